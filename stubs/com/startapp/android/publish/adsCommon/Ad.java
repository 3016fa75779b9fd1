/** Stand-in for the StartApp SDK's Ad: what display listeners are handed. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
