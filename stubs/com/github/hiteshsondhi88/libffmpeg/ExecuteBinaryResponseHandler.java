/** Stand-in for FFmpeg Android's ExecuteBinaryResponseHandler: empty callbacks, run on the main thread. */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
