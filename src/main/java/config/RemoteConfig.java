package config;

import android.content.Context;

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
}
