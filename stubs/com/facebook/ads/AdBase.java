/** Stand-in base for Facebook Audience Network ads: no ad ever loads; loadAd posts onError. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {
    AdListener listener;

    public void loadAd() {
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, new AdError("No fill")));
        }
    }

    public void destroy() {
    }
}
