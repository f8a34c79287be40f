package com.bravolor.mainmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import ads.RewardAdManager;

import com.bravolor.mainmodel.helper.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The application. Keeps whether a rewarded ad is ready (no app-open ad is put over it) and shows an app-open ad
 * when the app comes to the front, at most once per app-open interval (seconds).
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static boolean ready;
    private int startedActivities;
    private long lastAppOpenAdTime;

    public static void setReady(boolean value) {
        ready = value;
    }

    /** Ads are shown when the app supports them and neither the "remove ads" purchase nor a reward is in force. */
    public static boolean canShowAds(Context context) {
        return Settings.isAdsSupported(context)
                && !"1".equals(Settings.getPrefString(context, "remove_ads_state", "0"))
                && !new RewardAdManager(context).isAvailable();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (startedActivities++ > 0 || ready || !Settings.isAppOpenAdSupported(this) || !canShowAds(this)
                || System.currentTimeMillis() - lastAppOpenAdTime < Settings.getAppOpenAdInterval(this) * 1000L) {
            return;
        }
        AppOpenAd.load(this, Settings.getAdUnitId(this), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        lastAppOpenAdTime = System.currentTimeMillis();
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }
                });
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
