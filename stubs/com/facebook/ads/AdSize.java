/** Stand-in for Facebook Audience Network's AdSize: only the size the app asks for. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
