// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): there is no ad
// service, so there is nothing to initialize and no sound to set; every ad load reports "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }
}
