/** Stand-in for Facebook Audience Network's NativeAdBase: never loads, so has no content. */
package com.facebook.ads;

public abstract class NativeAdBase extends AdBase {
    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void unregisterView() {
    }

    /**
     * Fixed null, unlike Audience Network, which returns the loaded ad's name.
     */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
