package obmevio.looprang.effectphoto.videotrim.interfaces;

import android.net.Uri;

/**
 * What the trimmer view reports: its three buttons, and the chosen range in milliseconds.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);

    void skipAction();

    void getPosition(float start, float end, boolean isOnStart);
}
