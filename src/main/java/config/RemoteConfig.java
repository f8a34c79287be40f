package config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Remote configuration: no remote service here, so every value is its default (the passed one, or for strings the
 * string resource named like the key in camel case, e.g. app_units_list_data_url -> appUnitsListDataUrl).
 */
public class RemoteConfig {
    private final Context context;

    private RemoteConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RemoteConfig getInstance(Context context) {
        return new RemoteConfig(context);
    }

    public interface ConsentCallback {
        void onConsentResult(boolean canShowAds);
    }

    /** Nothing to fetch: the values are the defaults. */
    public static void initialize(Context context) {
    }

    /** No ad consent form here (ads are a stand-in that never loads): answers "no ads" on the main thread. */
    public static void requestConsent(Activity activity, ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onConsentResult(false));
    }

    public static int getInt(String key, int defaultValue, Context context) {
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return defaultValue;
    }

    public String getString(String key) {
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') upper = true;
            else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        int id = context.getResources().getIdentifier(name.toString(), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Told when the values are fetched; success is false when only the defaults are there. */
    public interface Callback {
        void onReady(boolean success);
    }

    /** There is nothing to fetch: the callback hears at once that the defaults stand. */
    public static void fetch(Context context, Callback callback) {
        callback.onReady(false);
    }
}
