// Stand-in for the rate-this-app prompt (rating.RatePrompt, a library not served here): counts launches from init
// and days from the first init (SharedPreferences "rate_prompt"); show() opens the rate dialog once both reach the
// Config's numbers. "Rate now" opens the app's store page and "No, thanks" stop the prompt for good; "Later" or
// cancelling starts the count again. The listener hears each answer.
package rating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RatePrompt {
    private static final String PREFS = "rate_prompt";
    private static Config config = new Config(7, 10);
    private static Listener listener;

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private boolean showOnLaunch = true;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setShowOnLaunch(boolean showOnLaunch) {
            this.showOnLaunch = showOnLaunch;
        }
    }

    public interface Listener {
        void onYes();

        void onNo();

        void onCancel();
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_time")) editor.putLong("install_time", System.currentTimeMillis());
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
        if (config.showOnLaunch) show(context);
    }

    private static boolean isDue(Context context) {
        SharedPreferences prefs = prefs(context);
        long installed = prefs.getLong("install_time", System.currentTimeMillis());
        return !prefs.getBoolean("opt_out", false)
                && prefs.getInt("launch_times", 0) >= config.launchTimes
                && System.currentTimeMillis() - installed >= TimeUnit.DAYS.toMillis(config.installDays);
    }

    public static void show(Context context) {
        if (!isDue(context)) return;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    prefs(context).edit().putBoolean("opt_out", true).apply();
                    openStorePage(context);
                    if (listener != null) listener.onYes();
                })
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    prefs(context).edit().putBoolean("opt_out", true).apply();
                    if (listener != null) listener.onNo();
                })
                .setNeutralButton("Later", (dialog, which) -> later(context))
                .setOnCancelListener(dialog -> later(context))
                .show();
    }

    private static void later(Context context) {
        prefs(context).edit().putLong("install_time", System.currentTimeMillis()).putInt("launch_times", 0).apply();
        if (listener != null) listener.onCancel();
    }

    private static void openStorePage(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
