/** Stand-in for Facebook Audience Network's InterstitialAd: never loaded, so never shown. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
