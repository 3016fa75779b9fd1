/** Stand-in for Facebook Audience Network's NativeBannerAd: no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }

    public void registerViewForInteraction(View view, AdIconView icon, List<View> clickable) {
    }
}
