/** Stand-in for Google Mobile Ads' InterstitialAd: only used as a field type. */
package com.google.android.gms.ads;

public class InterstitialAd {
}
