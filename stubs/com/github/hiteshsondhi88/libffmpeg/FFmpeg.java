/**
 * Stand-in for FFmpeg Android's FFmpeg: runs the host's `ffmpeg` (on PATH) as a
 * process, one command at a time, off the main thread; callbacks run on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();
    private boolean running;

    /**
     * The context is ignored here; the library uses it to locate its installed binary.
     */
    public static FFmpeg getInstance(Context context) {
        return INSTANCE;
    }

    /** Answers onSuccess when `ffmpeg -version` runs, else onFailure. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Runs ffmpeg -version on the calling thread and blocks until it exits, where the library
        // loads its binary in a background task.
        boolean ok = run(new StringBuilder(), new ExecuteBinaryResponseHandler(), "-version") == 0;
        post(() -> {
            if (ok) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        });
    }

    public void execute(String[] args, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
            post(handler::onStart);
        }
        new Thread(() -> {
            StringBuilder out = new StringBuilder();
            int code = run(out, handler, args);
            // Cleared before the result is delivered, so onSuccess may start the next command.
            synchronized (this) {
                running = false;
                post(() -> {
                    if (code == 0) {
                        handler.onSuccess(out.toString());
                    } else {
                        handler.onFailure(out.toString());
                    }
                    handler.onFinish();
                });
            }
        }).start();
    }

    private int run(StringBuilder out, ExecuteBinaryResponseHandler handler, String... args) {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ffmpeg";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    out.append(line).append('\n');
                    String l = line;
                    post(() -> handler.onProgress(l));
                }
            }
            return p.waitFor();
        } catch (Exception e) {
            out.append(e);
            return -1;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
