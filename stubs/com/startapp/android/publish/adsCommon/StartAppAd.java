/** Stand-in for the StartApp SDK's StartAppAd: no ad is ever shown. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void showAd(Context context) {
    }

    /** Answers adNotDisplayed at once, so the caller's follow-up runs. */
    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(null);
    }

    public void onBackPressed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
