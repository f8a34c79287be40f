package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.res.StringIds;

import com.bravolor.mainmodel.helper.PreferenceStore;
import com.bravolor.mainmodel.helper.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The rewarded ad: watching one turns the ads off for the rewarded-ad interval (seconds). The time of the last
 * reward is kept in the default preferences.
 */
public class RewardAdManager {
    private static final String KEY_REWARD_TIME = "reward_ad_time";

    private final Context context;

    public RewardAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return PreferenceStore.getDefaultPreferences(context);
    }

    /** Whether a reward is in force, so the ads are off. */
    public boolean isAvailable() {
        long time = preferences().getLong(KEY_REWARD_TIME, 0);
        return time > 0 && System.currentTimeMillis() - time < Settings.getRewardedAdInterval(context) * 1000L;
    }

    public void reset() {
        preferences().edit().remove(KEY_REWARD_TIME).apply();
    }

    /** Loads a rewarded ad and shows it; the reward turns the ads off. Without an ad the user is told so. */
    public void show(final Activity activity) {
        RewardedAd.load(activity, Settings.getRewardedAdUnitId(activity), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        ad.show(activity, reward -> {
                            preferences().edit().putLong(KEY_REWARD_TIME, System.currentTimeMillis()).apply();
                            Toast.makeText(activity, StringIds.reward_ad_earned, Toast.LENGTH_LONG).show();
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Toast.makeText(activity, StringIds.reward_ad_not_available, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
