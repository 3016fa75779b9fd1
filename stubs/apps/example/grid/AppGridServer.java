/**
 * Stand-in for the apps-grid server (http://apps.example/grid/): GetAppGrid.php lists
 * stubs/apps-grid.tsv minus the asking package, SaveAppCount.php counts per package.
 */
package apps.example.grid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class AppGridServer {
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/grid/GetAppGrid.php", ex -> {
            String pkg = packageName(ex);
            StringBuilder sb = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get("stubs/apps-grid.tsv"))) {
                String[] f = line.split("\t");
                if (f.length == 3 && !f[1].equals(pkg)) {
                    sb.append(sb.length() > 0 ? "," : "").append("{\"appName\":").append(q(f[0]))
                            .append(",\"appIcon\":").append(q(f[2])).append(",\"appPackageName\":").append(q(f[1])).append('}');
                }
            }
            send(ex, "application/json", ("{\"data\":[" + sb + "]}").getBytes("UTF-8"));
        });
        server.createContext("/grid/SaveAppCount.php", ex -> {
            int n = COUNTS.merge(packageName(ex), 1, Integer::sum);
            send(ex, "application/json", ("{\"status\":\"ok\",\"count\":" + n + "}").getBytes("UTF-8"));
        });
        server.createContext("/grid/icon.png", ex -> send(ex, "image/png", Files.readAllBytes(Paths.get("stubs/icon.png"))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    private static String packageName(HttpExchange ex) throws IOException {
        Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String kv : (s.hasNext() ? s.next() : "").split("&")) {
            if (kv.startsWith("packageName=")) {
                return URLDecoder.decode(kv.substring(12), "UTF-8");
            }
        }
        return "";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
