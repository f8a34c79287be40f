// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): full-screen ad
// events (never raised, as no ad loads).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
