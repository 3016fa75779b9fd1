/*
 * Sends one package name to a server as a URL-encoded form POST and returns the whole response
 * body as one string, with null standing for any failure. The connection is opened, written,
 * checked and read in that order inside one try, and the finally block disconnects it on every
 * outcome.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the apps-grid server. Calls block, so they run from an AsyncTask.
 */
public class API {

    private static final String TAG = "API";

    /**
     * POSTs packageName as a form field and returns the response body, or null when the request
     * fails.
     */
    public static String callAPI(Context context, String url, String packageName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10000 ms, ten seconds, one for connecting and one for each wait on
            // data, so a silent server ends in a null rather than a call that never returns.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or the request body cannot be
            // written.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // URL-encoding keeps the value inside one field; a name "a b&c" is sent as
            // packageName=a+b%26c.
            os.write(("packageName=" + URLEncoder.encode(packageName, "UTF-8")).getBytes("UTF-8"));
            os.close();
            // Any status other than 200 gives the same null as an exception, so a caller cannot
            // tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body of several lines comes back joined into
                // one.
                body.append(line);
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            Log.e(TAG, "callAPI: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
