// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): a reward (never
// earned, as no rewarded ad loads).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
