/*
 * Builds a context whose resources resolve in a chosen language. wrap copies the base
 * configuration, sets the locale on the copy and wraps the resulting configuration context. A null
 * or empty language returns the context unchanged.
 */
package app.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Wraps a context so that its resources use the app's chosen language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, so String.format and other
        // locale-sensitive calls follow the language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
