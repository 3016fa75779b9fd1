/** Stand-in for FFmpeg Android's LoadBinaryResponseHandler: empty callbacks, run on the main thread. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
