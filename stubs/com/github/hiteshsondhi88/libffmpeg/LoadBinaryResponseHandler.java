/** Stand-in for FFmpeg Android's LoadBinaryResponseHandler: empty callbacks, run on the main thread. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
