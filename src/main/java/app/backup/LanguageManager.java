/*
 * Loads the app's UI languages from settings once and works out which one is current, caching the
 * answer in static fields. loadLanguages must run before getCurrentLanguage, which reads the list
 * without a check. saveLanguage stores a choice and clears the cached language, so the next
 * getCurrentLanguage call works it out again.
 */
package app.backup;

import android.content.Context;
import android.os.Build;

import com.bravolor.mainmodel.helper.Settings;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageManager {
    private static List<LanguageEntry> languages;
    private static String fallbackLanguage = "en";
    private static String defaultLanguage;
    public static String currentLanguage;
    /**
     * Filled once from the context's locale on the first getCurrentLanguage call; saveLanguage
     * does not reset it.
     */
    public static String currentCountry;
    private static HashMap<String, String> languageNames;

    public static String getCurrentLanguage(Context context) {
        if (currentCountry == null){
            currentCountry = getLocale(context).getCountry();
        }

        if (currentLanguage != null){
            return currentLanguage;
        }

        String code = Settings.getAppLanguage(context);
        // a saved language that is not supported falls back to the device locale
        if (code != null && !code.isEmpty() && languages.contains(new LanguageEntry(code))){
            if (languages.contains(new LanguageEntry(code)))
                currentLanguage = code;
            else currentLanguage = fallbackLanguage;
        }
        else {
            // The device locale's language is used when it is in the list. Otherwise the
            // defaultLanguage string resource read by loadLanguages is used.
            code = getLocale(context).getLanguage();
            if (languages.contains(new LanguageEntry(code)))
                currentLanguage = code;
            else currentLanguage = defaultLanguage;
        }

        return currentLanguage;
    }

    public static Locale getLocale(Context context){
        // From API 24 (N) the first of the configured locale list is taken; earlier versions have
        // a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static void saveLanguage(Context context, String language){
        Settings.saveAppLanguage(context, language);
        currentLanguage = null;
    }

    public static void loadLanguages(Context context) {
        // The list is built once per process, so later calls keep the first result even if the
        // settings change.
        if (languages != null){
            return;
        }

        String[] keys = Settings.getUiAvailableLanguages(context);
        String[] titles = Settings.getUiLanguageTitles(context);
        String[] countryCodes = Settings.getUiLanguageCountry(context);

        defaultLanguage = context.getResources().getString(StringIds.defaultLanguage);

        languageNames = new HashMap<>();
        // Each item is split on "-" and only the first two fields are kept. For example,
        // "fr-France" maps fr to France, and an item with no dash is skipped.
        for (String country: countryCodes) {
            String[] fields = country.split("-");
            if (fields.length > 1){
                languageNames.put(fields[0], fields[1]);
            }
        }

        HashMap<String, String> titleMap = new HashMap<>();
        for (String title: titles){
            String[] fields = title.split("-");
            if (fields.length > 1){
                titleMap.put(fields[0], fields[1]);
            }
        }

        languages = new ArrayList<>();
        // Languages keep the order of the available keys, and a key with no title pair is left
        // out.
        for (String key: keys){
            if (titleMap.containsKey(key)){
                languages.add(new LanguageEntry(key, titleMap.get(key)));
            }
        }
    }

    public static List<LanguageEntry> getLanguages() {
        return languages;
    }

    public static class LanguageEntry{
        public String key;
        public String title;

        public LanguageEntry() {
        }

        public LanguageEntry(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public LanguageEntry(String key) {
            this.key = key;
        }

        /**
         * Hash and equality use key alone, so new LanguageEntry(code) finds a listed entry
         * whatever its title.
         */
        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof LanguageEntry)) return false;
            LanguageEntry other = (LanguageEntry) obj;
            return key != null ? key.equals(other.key) : other.key == null;
        }

        @Override
        public String toString() {
            return "key: " + key + "; \t title: " + title;
        }
    }
}
