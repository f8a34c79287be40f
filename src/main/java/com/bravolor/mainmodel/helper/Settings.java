/*
 * Gives static access to the app's settings: user choices in SharedPreferences, per-build values
 * from DictionaryConfiguration.getResource(), and RemoteConfig caps for ads. Most build-time
 * getters go through getTypedPreference into getCachedOrCompute. On the first call with a non-null
 * Context, that method runs a ContextValueProvider and keeps the result in cacheMap under the
 * getter's key until clearCache or clearSdCache. User preferences are read on each call and
 * written with apply(), so a new value is visible in memory at once. Nearly every method returns a
 * fixed fallback for a null Context. Derived values, such as language codes, page visibility and
 * theme, combine these sources.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import app.backup.LanguageManager;

import app.res.AnimationRes;
import app.res.ArrayResourceIds;
import res.BoolRes;
import app.res.ColorRes;
import app.res.Drawables;
import res.IntegerRes;
import app.res.StringIds;

import app.ui2.TtsDialogFragment;

import config.RemoteConfig;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The unchecked warnings come from the (T) casts in getPreference, getFilterPreference and the
 * cache helpers. Those casts are not checked at run time inside this class.
 */
@SuppressWarnings("unchecked")
public class Settings {
    /**
     * A relative path with the platform separator between its two parts, for example
     * "bravolor/backup" on Android. Any caller must resolve it against a base directory before
     * using it.
     */
    public static final String backupPath = "bravolor" + File.separator + "backup";
    /**
     * A process-wide cache that maps each getter's key to the value its provider computed. The
     * same key must always be read with the same value type. The cast in getCachedOrCompute is
     * unchecked, so a key read as two types would only fail where the caller unboxes or assigns
     * the value.
     */
    private static final Map<String, Object> cacheMap = new HashMap<>();
    public static int unusedIndexA;
    public static int unusedIndexB;
    public static int unusedIndexD = 0;
    public static int defaultPageCount = 3;
    /**
     * Stays null until isEspressoRunning first runs, and then holds that method's one-time class
     * lookup result.
     */
    private static AtomicBoolean espressoPresent;
    /**
     * Built lazily by getCharacterMap from the characterMap string array. clearCache resets it to
     * null so that the next call rebuilds it.
     */
    private static Map<Character, Character> characterMap = null;
    /**
     * Holds the result of isCombinedModeEnabled once that method computes it. clearSdCache and
     * clearCache reset it to null, which forces a fresh read.
     */
    private static Boolean cachedNightMode = null;
    /**
     * Filled on the first is24HourFormat call. clearCache does not reset it, so the first answer
     * lasts for the rest of the process.
     */
    private static Boolean cached24HourFormat = null;
    public static int unusedIndexJ = 0;
    public static int defaultRoleSecond = 1;
    /**
     * The fallback that getToolbarCopyingType returns for a null Context. It equals
     * COPY_TYPE_BOTH.
     */
    public static int defaultCopyingType = 2;
    /** Copy types of the word page (the copy_types array): the word, its description, or both. */
    public static final int COPY_TYPE_TITLE = 0, COPY_TYPE_BOTH = 2;
    /** The shortest word start the word page searches for a selected word. */
    public static final int MIN_SEARCH_LENGTH = 2;
    private static AppType cachedAppType = null;

    /**
     * Cached under "app_store_app_url". With a null Context and nothing cached yet, it returns ""
     * and stores nothing, so a later call with a Context still reads the resource.
     */
    public static String getAppStoreUrl(Context context) {
        return Settings.getStringPreference(context, "app_store_app_url", "", context_ -> Settings.readAppStoreUrl(context_));
    }

    /**
     * Writes one value to the "filter_mode_preferences" file, and the runtime type of t picks the
     * typed putter. Only Boolean, Integer, String and Long are stored. A null or any other type
     * writes nothing. Both getFilterPreference and getPreference read back with the same type
     * rule.
     */
    public static <T> void putFilterPreference(Context context, String string, T t) {
        if (context == null) return;

        SharedPreferences.Editor edit = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        if (t instanceof Boolean) {
            edit.putBoolean(string, (Boolean) t);
        } else if (t instanceof Integer) {
            edit.putInt(string, (Integer) t);
        } else if (t instanceof String) {
            edit.putString(string, (String) t);
        } else if (t instanceof Long) {
            edit.putLong(string, (Long) t);
        }
        // apply() runs even when no branch matched. It then commits an empty edit.
        edit.apply();
    }

    /**
     * Returns the boolean stored under the key string StringIds.firstRunKey in the default
     * preferences, or false when it is absent. A null Context yields true.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) return true;
        return PreferenceStore.getDefaultPreferences(context).getBoolean(context.getString(StringIds.firstRunKey), false);
    }

    /**
     * Writes the key that isLanguageSwitchFlagSet reads. After this call, the stored value
     * replaces that method's resource default.
     */
    public static void setLanguageSwitchFlag(boolean flag, Context context) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(context).edit();
        editor.putBoolean(context.getString(StringIds.languageSwitchKey), flag);
        editor.apply();
    }

    /**
     * Maps the stored text-size choice to a platform TextAppearance style. For example, "1" gives
     * Small, "3" gives Large, and "2", a missing value or any other number gives Medium.
     */
    public static int getTextAppearance(Context context) {
        if (context == null) return android.R.style.TextAppearance_Medium;

        // The value is stored as a string and parsed here. The default "2" applies when the key is
        // absent, and a stored value that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(PreferenceStore.getDefaultPreferences(context)
                .getString(DictionaryConfiguration.getResource().getString(context, StringIds.textAppearanceKey), "2"))) {
            case 1: {
                return android.R.style.TextAppearance_Small;
            }
            case 3: {
                return android.R.style.TextAppearance_Large;
            }
            default: {
                return android.R.style.TextAppearance_Medium;
            }
        }
    }

    /**
     * Reads from the "filter_mode_preferences" store obtained through PreferenceStore. The class
     * of the default value t decides which typed getter runs and how the result is cast back. For
     * example, getPreference(ctx, "k", 5) calls getInt and returns an Integer.
     */
    public static <T> T getPreference(Context context, String string, T t) {
        if (context == null) return t;

        if (t instanceof Boolean) {
            return (T) Boolean.valueOf(PreferenceStore.getPreferences("filter_mode_preferences", context).getBoolean(string, ((Boolean) t).booleanValue()));
        }
        if (t instanceof Integer) {
            return (T) Integer.valueOf(PreferenceStore.getPreferences("filter_mode_preferences", context).getInt(string, ((Integer) t).intValue()));
        }
        if (t instanceof String) {
            return (T) PreferenceStore.getPreferences("filter_mode_preferences", context).getString(string, (String) t);
        }
        if (t instanceof Long) {
            return (T) Long.valueOf(PreferenceStore.getPreferences("filter_mode_preferences", context).getLong(string, ((Long) t).longValue()));
        }
        // A default of any other type, including null, is returned as is, and no preference is
        // read.
        return t;
    }

    /**
     * Works like getPreference but opens "filter_mode_preferences" directly with MODE_PRIVATE. It
     * is the read side of putFilterPreference, with the same four supported types and the same
     * fallback to t.
     */
    public static <T> T getFilterPreference(Context context, String string, T t) {
        if (context == null) return t;

        if (t instanceof Boolean) {
            return (T) Boolean.valueOf(context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getBoolean(string, ((Boolean) t).booleanValue()));
        }
        if (t instanceof Integer) {
            return (T) Integer.valueOf(context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getInt(string, ((Integer) t).intValue()));
        }
        if (t instanceof String) {
            return (T) context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getString(string, (String) t);
        }
        if (t instanceof Long) {
            return (T) Long.valueOf(context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getLong(string, ((Long) t).longValue()));
        }
        return t;
    }

    /**
     * A plain string read from the default preferences. A null Context returns the caller's
     * default string2.
     */
    public static String getPrefString(Context context, String string, String string2) {
        if (context == null) return string2;

        return PreferenceStore.getDefaultPreferences(context).getString(string, string2);
    }

    /**
     * Resolves where page n sits in the page order. A stored value under "page_order_id_" + n
     * wins, and otherwise the value comes from the integer resource with the same name.
     * savePageOrderId writes that key.
     */
    public static int getPageOrderId(Context context, int n) {
        if (context == null) return 0;

        // Looks the resource up by name at run time, so every page number needs a matching integer
        // resource named "page_order_id_<n>".
        int identifier = context.getResources().getIdentifier("page_order_id_" + n, "integer", context.getPackageName());
        return PreferenceStore.getDefaultPreferences(context).getInt("page_order_id_" + n, DictionaryConfiguration.getResource().getInteger(context, identifier));
    }

    /**
     * Reads the flag that setNightModeChanged writes. It is false when the flag was never set or
     * the Context is null.
     */
    public static boolean isNightModeChanged(Context context) {
        if (context == null) return false;

        return PreferenceStore.getDefaultPreferences(context).getBoolean("key_night_mode_changed", false);
    }

    /**
     * A stored user choice takes precedence over the per-build default in BoolRes.hintDefault. A
     * null Context is treated as enabled.
     */
    public static boolean isHintEnabled(Context context) {
        if (context == null)
            return true;

        return PreferenceStore.getDefaultPreferences(context).getBoolean(context.getString(StringIds.hintKey), DictionaryConfiguration.getResource().getBoolean(context, BoolRes.hintDefault));
    }

    /**
     * Same pattern as isHintEnabled, with its own key and a per-build default in
     * BoolRes.dialogDefault.
     */
    public static boolean isDialogEnabled(Context context) {
        if (context == null) return true;

        return PreferenceStore.getDefaultPreferences(context).getBoolean(context.getString(StringIds.dialogKey), DictionaryConfiguration.getResource().getBoolean(context, BoolRes.dialogDefault));
    }

    /**
     * True when both TTS language tags match ignoring case. For example, "en-GB" and "EN-gb" count
     * as equal, while "en-GB" and "en-US" do not. The second Context is not used.
     */
    private static Boolean isMonolingualLanguage(Activity activity, Context context) {
        return Settings.getFirstLanguageTts(activity).equalsIgnoreCase(Settings.getSecondLanguageTts(activity));
    }

    /**
     * Caches the comparison under "is_monolingual". Changing either TTS tag later does not change
     * this result until the cache is cleared.
     */
    public static boolean isMonolingual(Activity activity) {
        return Settings.getBooleanPreference(activity, "is_monolingual", false, context_ -> Settings.isMonolingualLanguage(activity, context_));
    }

    /**
     * The only build flag here whose null-Context default is true instead of false.
     */
    public static boolean isCompressorSupported(Context context) {
        return Settings.getBooleanPreference(context, "compressor_support", Boolean.TRUE, context_ -> Settings.readCompressorSupport(context, context_));
    }

    /**
     * Cached under "support_dropbox_backup", with false as the null-Context fallback.
     */
    public static boolean isDropboxBackupSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_dropbox_backup", false, Settings::readDropboxBackup);
    }

    /**
     * The two-argument readers such as readVkPageId ignore their second argument and use the
     * captured outer Context.
     */
    public static String getVkPageId(Context context) {
        return Settings.getStringPreference(context, "vk_page_id", "", context_ -> Settings.readVkPageId(context, context_));
    }

    public static String getFacebookPageId(Context context) {
        return Settings.getStringPreference(context, "facebook_page_id", "", context_ -> Settings.readFacebookPageId(context, context_));
    }

    public static String getContactEmail(Context context) {
        return Settings.getStringPreference(context, "contact_developer_email", "", context_ -> Settings.readContactEmail(context, context_));
    }

    /**
     * Cached string getter that returns "" until a Context is supplied.
     */
    public static String getRewardedAdUnitId(Context context) {
        return Settings.getStringPreference(context, "rewarded_ad_unit_id", "", context_ -> Settings.readRewardedAdUnitId(context_));
    }

    /**
     * Writes the key that getDefaultStartPage reads. That method still discards the stored page if
     * it is not visible.
     */
    public static void saveDefaultStartPage(Context context, int n) {
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("default_start_page", n);
        editor.apply();

    }

    /**
     * The stored choice in "filter_mode_preferences" wins. Otherwise the per-build integer
     * resource applies. saveToolbarCopyingType writes this key.
     */
    public static int getToolbarCopyingType(Context context) {
        if (context == null) return Settings.defaultCopyingType;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getInt("description_toolbar_copying_type", DictionaryConfiguration.getResource().getInteger(context, IntegerRes.descriptionToolbarCopyingType));
    }

    /**
     * Cached per-build flag. With a null Context and an empty cache, it returns false.
     */
    public static boolean isWhatsNewOnStartupUpdateShown(Context context) {
        return Settings.getBooleanPreference(context, "show_whatsnew_dialog_on_startup_update", false, context_ -> Settings.readWhatsNewUpdate(context, context_));
    }

    /**
     * With a null Context and an empty cache, it returns a new empty array. The cached array
     * itself is returned on later calls, so a caller that changes its elements changes them for
     * every caller.
     */
    public static String[] getAlphaList(Context context) {
        return Settings.getStringArrayPreference(context, "alpha_list", new String[]{}, context_ -> Settings.readAlphaList(context, context_));
    }

    public static String[] getAlphaListBothLang(Context context) {
        return Settings.getStringArrayPreference(context, "alpha_list_both_lang", new String[]{}, context_ -> Settings.readAlphaListBothLang(context, context_));
    }

    public static String[] getAlphaListSecondLang(Context context) {
        return Settings.getStringArrayPreference(context, "alpha_list_second_lang", new String[]{}, context_ -> Settings.readAlphaListSecondLang(context, context_));
    }

    /**
     * Takes an Activity but needs it only as a Context for the resource read.
     */
    public static boolean isSrSupportedLang1(Activity activity) {
        return Settings.getBooleanPreference(activity, "sr_support_lang_1", false, context_ -> Settings.readSrSupportLang1(context_));
    }

    public static boolean isSrSupportedLang2(Activity activity) {
        return Settings.getBooleanPreference(activity, "sr_support_lang_2", false, context_ -> Settings.readSrSupportLang2(context_));
    }

    /**
     * Cached per-build ad flag under "ads_support".
     */
    public static boolean isAdsSupported(Context context) {
        return Settings.getBooleanPreference(context, "ads_support", false, context_ -> Settings.readAdsSupport(context_));
    }

    public static boolean isInterstitialAdsSupported(Context context) {
        return Settings.getBooleanPreference(context, "interstitial_ads_support", false, context_ -> Settings.readInterstitialAdsSupport(context_));
    }

    public static String getAdUnitId(Context context) {
        return Settings.getStringPreference(context, "ad_unit_id", "", context_ -> Settings.readAppOpenAdUnitId(context_));
    }

    public static String getInterstitialAdUnitId(Context context) {
        return Settings.getStringPreference(context, "interstitial_ad_unit_id", "", context_ -> Settings.readInterstitialAdId(context_));
    }

    /**
     * Takes the remote value, or 10 when the remote value is missing, and caps it at 10, so the
     * remote value can only lower the count. For example, a remote value of 25 gives 10, and a
     * remote value of 4 gives 4.
     */
    public static int getInterstitialShowCountInterval(Context context) {
        return Math.min(RemoteConfig.getInt("interstitial_show_count_interval", 10, context), 10);
    }

    /**
     * The remote value is in seconds and is converted to milliseconds before the cap of 300000 ms.
     * For example, 120 becomes 120000, and 900 becomes 900000, which is capped to 300000.
     */
    public static long getInterstitialShowTimeInterval(Context context) {
        return Math.min(RemoteConfig.getInt("interstitial_show_time_interval", 300, context) * 1000L, 300000L);
    }

    /**
     * Cached per-build flag that decides whether closing the description shows an interstitial.
     */
    public static Boolean shouldShowInterstitialOnDescriptionClose(Context context) {
        return Settings.getBooleanPreference(context, "show_interstitial_ad_on_description_close", false, context_ -> Settings.isInterstitialOnDescriptionClose(context_));
    }

    /**
     * The per-build flag is resolved and cached first and then used as the default for the remote
     * "rewarded_ad" value, so the remote value can turn the feature on or off.
     */
    public static boolean isRewardedAdEnabled(Context context) {
        boolean booleanPreference = Settings.getBooleanPreference(context, "remove_ads_with_reward", false, context_ -> Settings.readRemoveAdsWithReward(context_));
        // RemoteConfig needs a Context. Without one, the result is false even if a cached local
        // flag says true.
        if (context == null) return false;

        return RemoteConfig.getBoolean("rewarded_ad", booleanPreference, context);
    }

    /**
     * The local interval defaults to 43200 and is cached. The remote value can only shorten it,
     * because the smaller of the two is returned. For example, a remote 3600 against a local 43200
     * gives 3600, and a remote 86400 gives 43200.
     */
    public static int getRewardedAdInterval(Context context) {
        int orDefault = Settings.getIntPreference(context, "ads_disable_interval", 43200, context_ -> Settings.readAdsDisableInterval(context_));
        if (context == null) return 43200;

        // The remote lookup uses the local value as its own default, so a missing remote entry
        // returns the local interval unchanged.
        return Math.min(RemoteConfig.getInt("rewarded_ad_time_interval", orDefault, context), orDefault);
    }

    /**
     * Cached per-build flag under "app_open_ad_support".
     */
    public static boolean isAppOpenAdSupported(Context context) {
        return Settings.getBooleanPreference(context, "app_open_ad_support", false, context_ ->
                Settings.readAppOpenAdSupport(context_));
    }

    public static boolean isWhatsNewDialogOnStartupShown(Context context) {
        return Settings.getBooleanPreference(context, "show_whatsnew_dialog_on_startup", false, context_ -> Settings.readWhatsNewStartup(context, context_));
    }

    /**
     * The interval is cached as an int and widened to long on return. The fallback is 60 when no
     * Context has been seen yet.
     */
    public static long getAppOpenAdInterval(Context context) {
        return Settings.getIntPreference(context, "app_open_ad_show_interval", 60,
                context_ -> Settings.readAppOpenAdInterval(context_));
    }

    /**
     * The three UI-language arrays are cached separately. Their elements are expected to line up
     * by index, and this method does not check that they do.
     */
    public static String[] getUiAvailableLanguages(Context context) {
        return Settings.getStringArrayPreference(context, "ui_available_languages_list", new String[]{}, context_ -> Settings.readUiAvailableLanguages(context, context_));
    }

    public static String[] getUiLanguageCountry(Context context) {
        return Settings.getStringArrayPreference(context, "ui_language_country", new String[]{}, context_ -> Settings.readUiLanguageCountry(context, context_));
    }

    public static String[] getUiLanguageTitles(Context context) {
        return Settings.getStringArrayPreference(context, "ui_language_titles", new String[]{}, context_ -> Settings.readUiLanguageTitles(context, context_));
    }

    /**
     * Cached per-build URL string, with "" as the null-Context fallback.
     */
    public static String getAppsListDataUrl(Context context) {
        return Settings.getStringPreference(context, "apps_list_data_url", "", context_ -> Settings.readAppsListDataUrl(context_));
    }

    public static String getAppsListVersionUrl(Context context) {
        return Settings.getStringPreference(context, "apps_list_version_url", "", context_ -> Settings.readAppsListVersionUrl(context_));
    }

    public static String getAppUnitsListDataUrl(Context context) {
        return Settings.getStringPreference(context, "app_units_list_data_url", "", context_ -> Settings.readAppUnitsListDataUrl(context_));
    }

    public static String getAppUnitsListVersionUrl(Context context) {
        return Settings.getStringPreference(context, "app_units_list_version_url", "", context_ -> Settings.readAppUnitsListVersionUrl(context_));
    }

    public static String getAppUnitsFileUrl(Context context) {
        return Settings.getStringPreference(context, "app_units_file_url", "", context_ -> Settings.readAppUnitsFileUrl(context_));
    }

    /**
     * Passes AppType.class, so getTypedPreference takes its generic branch. The result is cached
     * under "app_type", and Separated is the fallback when no Context has been seen yet.
     */
    public static AppType getAppType(Context context) {
        return Settings.getTypedPreference(context, "app_type", AppType.Separated, AppType.class, context_ ->
                Settings.readAppType(context_));
    }

    /**
     * True when either search feature is supported. The second Context is not used.
     */
    private static Boolean isSearchSettingsAvailable(Context context, Context context2) {
        return Settings.isSearchKeyboardSupported(context) || Settings.isSearchFilterSupported(context);
    }

    /**
     * The combined result is cached under its own key, apart from the two flags it reads. Clearing
     * the cache resets all three together.
     */
    public static boolean isSearchSettingsSupported(Context context) {
        return Settings.getBooleanPreference(context, "is_support_search_settings", false, context_ -> Settings.isSearchSettingsAvailable(context, context_));
    }

    public static boolean isSearchKeyboardSupported(Context context) {
        return Settings.getBooleanPreference(context, "search_keyboard_support", false, context_ -> Settings.readSearchKeyboardSupport(context_));
    }

    /**
     * Cached array of characters for the search keyboard, with an empty array as the null-Context
     * fallback.
     */
    public static String[] getSearchKeyboardCharacters(Context context) {
        return Settings.getStringArrayPreference(context, "search_keyboard_characters", new String[]{}, context_ -> Settings.readSearchKeyboardChars(context, context_));
    }

    public static boolean isSearchFilterSupported(Context context) {
        return Settings.getBooleanPreference(context, "search_filter_support", false, context_ -> Settings.readSearchFilterSupportFlag(context_));
    }

    /**
     * Cached per-build flag for editing words.
     */
    public static boolean isEditWordSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_edit_word", false, context_ -> Settings.readEditWordSupport(context_));
    }

    public static boolean isAddWordSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_add_new_word", false, context_ -> Settings.readAddWord(context_));
    }

    /**
     * Cached per-build flag for authentication.
     */
    public static boolean isAuthenticationSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_authentication", false, context_ -> Settings.readAuthenticationSupport(context_));
    }

    public static boolean isBackupSupported(Context context) {
        return Settings.getBooleanPreference(context, "backup_support", false, context_ -> Settings.readBackupSupport(context_));
    }

    public static boolean isExportSupported(Context context) {
        return Settings.getBooleanPreference(context, "export_support", false, context_ -> Settings.readExportSupport(context_));
    }

    /**
     * Cached per-build flag for in-app purchases.
     */
    public static boolean isIapSupported(Context context) {
        return Settings.getBooleanPreference(context, "iap_support", false, context_ -> Settings.readIapSupport(context_));
    }

    /**
     * Same shape as isRewardedAdEnabled. The cached build flag is the default for the remote value
     * of the same name, and a null Context yields false.
     */
    public static boolean isIapPermanentlyDisabled(Context context) {
        boolean booleanPreference = Settings.getBooleanPreference(context, "iap_support_permanently_disabled", false, context_ -> Settings.readIapPermanentlyDisabled(context_));
        if (context == null) return false;

        return RemoteConfig.getBoolean("iap_support_permanently_disabled", booleanPreference, context);
    }

    /**
     * Cached per-build flag, read through a two-argument provider that ignores its second Context.
     */
    public static boolean isStoragePermissionAdded(Context context) {
        return Settings.getBooleanPreference(context, "added_write_external_storage_permission", false, context_ -> Settings.readAddStoragePermission(context, context_));
    }


    /**
     * Uses a method reference, so the provider receives the same Context that was passed in.
     */
    public static boolean isWordleFirstLangSupported(Context context) {
        return Settings.getBooleanPreference(context, "wordle_support_first_language", false, Settings::readWordleFirstLang);
    }


    public static boolean isWordleSecondLangSupported(Context context) {
        return Settings.getBooleanPreference(context, "wordle_support_second_language", false, context_ -> Settings.readWordleSecondLang(context_));
    }


    /**
     * Cached per-build flag for the random-word feature.
     */
    public static boolean isRandomSupported(Activity activity) {
        return Settings.getBooleanPreference(activity, "random_support", false, Settings::readRandomSupport);
    }


    /**
     * Returns a boxed Boolean. A caller that unboxes it gets false when no Context has been seen
     * yet.
     */
    public static Boolean isFulltextSearchEnabled(Context context) {
        return Settings.getBooleanPreference(context, "is_fulltext_search_enabled", false, Settings::readFulltextSearch);
    }


    public static boolean isNormalizeTextEnabled(Context context) {
        return Settings.getBooleanPreference(context, "normalize_text", false, Settings::readNormalizeText);
    }


    /**
     * Cached per-build flag for text-to-speech.
     */
    public static boolean isTtsSupported(Context context) {
        return Settings.getBooleanPreference(context, "tts_support", false, context_ -> Settings.readTtsSupported(context_));
    }


    public static boolean isSrSupported(Context context) {
        return Settings.getBooleanPreference(context, "sr_support", false, context_ -> Settings.readSrSupport(context, context_));
    }

    /**
     * Cached, and also read by readRecentSearchesShown, readAlphabetShown and
     * isCombinedModeEnabled, so category mode turns those features off.
     */
    public static Boolean isCategoryModeEnabled(Context context) {
        return Settings.getBooleanPreference(context, "is_category_mode_enabled", false, Settings::readCategoryMode);
    }

    /**
     * The cached value already includes the category-mode check made in readRecentSearchesShown.
     */
    public static boolean isRecentSearchesShown(Context context) {
        return Settings.getBooleanPreference(context, "show_recent_searches", false, context_ -> Settings.readRecentSearchesShown(context, context_));
    }

    /**
     * Cached per-build flag for showing the extra title.
     */
    public static Boolean isAdditionalTitleShown(Context context) {
        return Settings.getBooleanPreference(context, "settings_show_additional_title", false, context_ -> Settings.readAdditionalTitle(context, context_));
    }


    /**
     * Falls back to "en_US" only while there is no Context and no cached value.
     */
    public static String getSrLang1(Activity activity) {
        return Settings.getStringPreference(activity, "sr_lang_1", "en_US", context_ -> Settings.readSrLang1(context_));
    }

    public static String getSrLang2(Activity activity) {
        return Settings.getStringPreference(activity, "sr_lang_2", "en_US", context_ -> Settings.readSrLang2(context_));
    }


    /**
     * Same fallback as getSrLang1, under the separate key "sr_language".
     */
    public static String getSrLanguage(Activity activity) {
        return Settings.getStringPreference(activity, "sr_language", "en_US", context_ -> Settings.readSrLanguage(context_));
    }


    /**
     * Cached per-build string, with "" as the fallback.
     */
    public static String getSpecialCharacter(Context context) {
        return Settings.getStringPreference(context, "special_character", "", context_ -> Settings.readSpecialCharacter(context, context_));
    }

    public static String getSpecialCharacterBeginning(Context context) {
        return Settings.getStringPreference(context, "special_character_begining", "", context_ -> Settings.readSpecialCharBeginning(context, context_));
    }


    /**
     * Cached short labels for the toolbar language toggle, one per language.
     */
    public static String getToolbarLangType1Short(Context context) {
        return Settings.getStringPreference(context, "toolbar_lang_type_1_short", "", context_ -> Settings.readToolbarLangType1(context, context_));
    }

    public static String getToolbarLangType2Short(Context context) {
        return Settings.getStringPreference(context, "toolbar_lang_type_2_short", "", context_ -> Settings.readToolbarLangType2(context, context_));
    }


    /**
     * Cached per-build flag for the page link.
     */
    public static Boolean isVkLinkSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_vk_link", false, Settings::readVkLinkSupport);
    }


    public static Boolean isFacebookLinkSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_facebook_link", false, Settings::readFacebookLink);
    }


    /**
     * Cached per-build flag for two-language support.
     */
    public static boolean isTwoLanguageSupported(Context context) {
        return Settings.getBooleanPreference(context, "support_two_language", false, Settings::readTwoLanguage);
    }


    /**
     * Cached as a raw string. Any parsing happens in the caller.
     */
    public static String getReplacerJson(Context context) {
        return Settings.getStringPreference(context, "replacer_json", "", context_ -> Settings.readReplacerJson(context_));
    }


    /**
     * Returned as a string. getPrimaryColorIndex parses the same resource with Integer.parseInt to
     * index the colour array.
     */
    public static String getDefaultColorIndex(Context context) {
        return Settings.getStringPreference(context, "defaultColorIndex", "0", context_ -> Settings.readDefaultColorIndex(context_));
    }


    /**
     * Cached per-build TTS flag for the first language.
     */
    public static boolean isTtsFirstLangSupported(Context context) {
        return Settings.getBooleanPreference(context, "tts_support_first_lang", false, context_ -> Settings.readTtsFirstLang(context_));
    }


    public static boolean isTtsSecondLangSupported(Context context) {
        return Settings.getBooleanPreference(context, "tts_support_second_lang", false, context_ -> Settings.readTtsSecondLang(context_));
    }

    /**
     * One of the few build flags whose null-Context fallback is true.
     */
    public static Boolean isIncludeTitleOnShare(Context context) {
        return Settings.getBooleanPreference(context, "include_title_on_share", true, Settings::readIncludeTitle);
    }



    /**
     * Defaults to true like isIncludeTitleOnShare.
     */
    public static Boolean isIncludeAppNameOnShare(Context context) {
        return Settings.getBooleanPreference(context, "include_app_name_on_share", true, Settings::readIncludeAppName);
    }

    /**
     * A narrower reset than clearCache. It drops only the cache entry under "sd" and the
     * combined-mode result, so the next isCombinedModeEnabled call reads the preferences again.
     */
    public static void clearSdCache() {
        cachedNightMode = null;
        cacheMap.remove("sd");
    }

    /**
     * The read* methods are the providers behind the cached getters. Each one makes a single
     * DictionaryConfiguration lookup and runs only on a cache miss with a non-null Context.
     */
    private static Boolean readWordleFirstLang(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.wordleFirstLanguage);
    }

    private static Boolean readWordleSecondLang(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.wordleSecondLanguage);
    }

    private static Boolean readRandomSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.randomSupport);
    }

    private static Boolean readFulltextSearch(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.fulltextSearch);
    }

    private static Boolean readNormalizeText(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.normalizeText);
    }

    private static Boolean readCategoryMode(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.categoryMode);
    }

    /**
     * Category mode forces false whatever the resource says. The category check goes through its
     * own cached getter.
     */
    private static Boolean readRecentSearchesShown(Context context, Context context2) {
        return !Settings.isCategoryModeEnabled(context) && DictionaryConfiguration.getResource().getBoolean(context, BoolRes.showRecentSearches);
    }

    /**
     * Same rule as readRecentSearchesShown: category mode hides the alphabet.
     */
    private static Boolean readAlphabetShown(Context context, Context context2) {
        return !Settings.isCategoryModeEnabled(context) && DictionaryConfiguration.getResource().getBoolean(context, BoolRes.showAlphabet);
    }

    private static Boolean readAdditionalTitle(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.showAdditionalTitle);
    }

    private static Boolean isInterstitialOnDescriptionClose(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.interstitialOnDescriptionClose);
    }

    private static Boolean readVkLinkSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.vkLink);
    }

    private static Boolean readFacebookLink(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.facebookLink);
    }

    private static Boolean readTwoLanguage(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.twoLanguage);
    }

    private static Boolean readIncludeTitle(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.includeTitleOnShare);
    }

    private static Boolean readIncludeAppName(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.includeAppNameOnShare);
    }

    /**
     * The two-argument providers ignore context2 and read with the first Context, which the
     * calling lambda captured.
     */
    private static Boolean readCompressorSupport(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.compressorSupport);
    }

    private static Boolean readRemoveAdsWithReward(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.removeAdsWithReward);
    }

    private static Boolean readTtsFirstLang(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.ttsFirstLang);
    }

    private static Boolean readTtsSecondLang(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.ttsSecondLang);
    }

    private static String readReplacerJson(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.replacerJson);
    }

    private static String readDefaultColorIndex(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.defaultColorIndex);
    }

    /**
     * Provides the string that getLocale wraps in a Locale.
     */
    private static String readLocale(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.locale);
    }

    private static String readSpecialCharacter(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.specialCharacter);
    }

    private static String readSpecialCharBeginning(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.specialCharacterBeginning);
    }

    private static String readSrLang1(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.srLang1);
    }

    private static String readSrLang2(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.srLang2);
    }

    private static String readSrLanguage(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.srLanguage);
    }

    private static Boolean readSrSupport(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.srSupport);
    }

    private static Boolean readSrSupportLang1(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.srSupportLang1);
    }

    private static Boolean readSrSupportLang2(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.srSupportLang2);
    }

    /**
     * Reads the integer through the Context's own resources instead of DictionaryConfiguration. A
     * value of 1 gives Single, and any other value gives Separated.
     */
    private static AppType readAppType(Context context) {
        return context.getResources().getInteger(IntegerRes.appType) == 1 ? AppType.Single : AppType.Separated;
    }

    /**
     * Cached per-build flag read by isTtsSupported.
     */
    private static Boolean readTtsSupported(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.ttsSupport);
    }

    private static String readToolbarLangType1(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.toolbarLangType1Short);
    }

    private static String readToolbarLangType2(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.toolbarLangType2Short);
    }

    /**
     * Provides the array of available UI languages.
     */
    private static String[] readUiAvailableLanguages(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.uiAvailableLanguages);
    }

    private static String[] readUiLanguageCountry(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.uiLanguageCountry);
    }

    private static String[] readUiLanguageTitles(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.uiLanguageTitles);
    }

    private static String readAppsListDataUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appsListDataUrl);
    }

    private static String readAppsListVersionUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appsListVersionUrl);
    }

    private static String readAppUnitsListDataUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appUnitsListDataUrl);
    }

    private static String readAppUnitsListVersionUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appUnitsListVersionUrl);
    }

    private static String readAppUnitsFileUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appUnitsFileUrl);
    }

    private static String readAppStoreUrl(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.appStoreAppUrl);
    }

    /**
     * Cached per-build flag for backup.
     */
    private static Boolean readBackupSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.backupSupport);
    }

    private static Boolean readExportSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.exportSupport);
    }

    private static Boolean readIapSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.iapSupport);
    }

    private static Boolean readIapPermanentlyDisabled(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.iapPermanentlyDisabled);
    }

    private static Boolean readSearchKeyboardSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.searchKeyboard);
    }

    private static String[] readSearchKeyboardChars(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.searchKeyboardCharacters);
    }

    private static Boolean readSearchFilterSupportFlag(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.searchFilter);
    }

    private static Boolean readEditWordSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.editWord);
    }

    private static Boolean readAddWord(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.addNewWord);
    }

    private static Boolean readAddStoragePermission(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.writeExternalStoragePermission);
    }

    private static Boolean readAuthenticationSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.authentication);
    }

    /**
     * Per-build flag passed to isDropboxBackupSupported as a method reference.
     */
    private static Boolean readDropboxBackup(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.dropboxBackup);
    }

    private static String readVkPageId(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.vkPageId);
    }

    private static String readFacebookPageId(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.facebookPageId);
    }

    private static String readContactEmail(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.contactDeveloperEmail);
    }

    private static String readRewardedAdUnitId(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.rewardedAdUnitId);
    }

    private static Boolean readWhatsNewStartup(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.whatsNewOnStartup);
    }

    private static Boolean readWhatsNewUpdate(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.whatsNewOnStartupUpdate);
    }

    private static String readAppOpenAdUnitId(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.adUnitId);
    }

    private static Boolean readAdsSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.adsSupport);
    }

    private static Boolean readAppOpenAdSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.appOpenAdSupport);
    }

    /**
     * Returned boxed so that it fits ContextValueProvider<Integer>. getIntPreference unboxes it.
     */
    private static Integer readAppOpenAdInterval(Context context) {
        return DictionaryConfiguration.getResource().getInteger(context, IntegerRes.appOpenAdShowInterval);
    }

    private static String readInterstitialAdId(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.interstitialAdUnitId);
    }

    private static Boolean readInterstitialAdsSupport(Context context) {
        return DictionaryConfiguration.getResource().getBoolean(context, BoolRes.interstitialAdsSupport);
    }

    private static Integer readAdsDisableInterval(Context context) {
        return DictionaryConfiguration.getResource().getInteger(context, IntegerRes.adsDisableInterval);
    }

    /**
     * Alphabet list for the first language, provided to getAlphaList.
     */
    private static String[] readAlphaList(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.alphaList);
    }

    private static String[] readAlphaListBothLang(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.alphaListBothLang);
    }

    private static String[] readAlphaListSecondLang(Context context, Context context2) {
        return DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.alphaListSecondLang);
    }

    /**
     * Reads the stored counter from the export preferences, adds one, stores it and returns the
     * new value. The first call returns 1, the next returns 2, and so on. A null Context returns 0
     * and stores nothing.
     */
    public static int incrementExportVersion(Context context) {
        if (context == null) return 0;

        SharedPreferences sharedPreferences = PreferenceStore.getExportPreferences(context);
        int n = sharedPreferences.getInt("export_ver", 0) + 1;
        sharedPreferences.edit()
                .putInt("export_ver", n)
                .apply();
        return n;
    }

    /**
     * Reads the flag that resetFlags sets back to 0. It is 0 when absent.
     */
    public static int getCurrentFlag(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getInt("current_flag", 0);
    }

    // Returns 1 for landscape rotations and 2 otherwise.
    public static int getScreenOrientation(Context context) {
        if (context == null) return 2;

        try {
            // The display rotation, not the device's sensor angle, decides the result. ROTATION_0
            // and ROTATION_180 fall to the default branch.
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    return 1;
                default:
                    return 2;
            }
        } catch (Exception e) {
            // Any failure, such as a missing window service, is reported to Crashlytics and
            // treated as not landscape.
            FirebaseCrashlytics.getInstance().recordException(e);
            return 2;
        }
    }

    /**
     * Removes both keys, so getFavoriteListPosition returns null until saveFavoriteListPosition
     * runs again.
     */
    public static void clearFavoriteListPosition(Context context) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.remove("favorite_list_first_visible_position");
        editor.remove("favorite_list_startoffset");
        editor.apply();
    }

    /**
     * Returns -1 when nothing has been saved. saveLastBookmarkSource writes this key.
     */
    public static int getLastBookmarkSource(Context context) {
        if (context == null) return -1;

        SharedPreferences sharedPreferences = PreferenceStore.getStatePreferences(context);
        return sharedPreferences.getInt("last_bookmark_source", -1);
    }

    /**
     * Unlike the bookmark and category sources, this defaults to 1 instead of -1.
     */
    public static int getLastDescriptionSource(Context context) {
        if (context == null) return 1;

        SharedPreferences prefs = PreferenceStore.getStatePreferences(context);
        return prefs.getInt("last_description_source", 1);
    }

    /**
     * Returns -1 when nothing has been saved. saveLastCategorySource writes this key.
     */
    public static int getLastCategorySource(Context context) {
        if (context == null) return -1;

        SharedPreferences prefs = PreferenceStore.getStatePreferences(context);
        return prefs.getInt("last_category_source", -1);
    }

    /**
     * On the first call the key "i_t" is still 0 or absent, so saveLaunchTime stores the current
     * time. apply() updates the in-memory preferences at once, so the read that follows already
     * sees the new value. Later calls return that first time.
     */
    public static long getInstallTime(Context context) {
        if (context == null) return System.currentTimeMillis();

        SharedPreferences prefs = PreferenceStore.getDefaultPreferences(context);
        if (prefs.getLong("i_t", 0) == 0L) {
            Settings.saveLaunchTime(context);
        }
        // The default here only matters if the write above did not take effect.
        return prefs.getLong("i_t", System.currentTimeMillis());
    }

    /**
     * Cached title derived from the second TTS tag. See buildSecondLanguageTitle.
     */
    public static String getSecondLanguageTitle(Context context) {
        return Settings.getStringPreference(context, "second_language_title", "", context_ -> Settings.buildSecondLanguageTitle(context, context_));
    }

    public static String getFirstLanguageTitle(Context context) {
        return Settings.getStringPreference(context, "first_language_title", "", context_ -> Settings.buildFirstLanguageTitle(context, context_));
    }

    /**
     * Takes the language part of the second TTS tag and names it in the app's UI locale from
     * LanguageManager. For example, "de-DE" gives the code "de", which is then displayed as
     * "German" in an English UI.
     */
    private static String buildSecondLanguageTitle(Context context, Context context_) {
        String string = Settings.getSecondLanguageTts(context);
        String code = "";
        // An underscore is checked before a hyphen. A tag with no separator, such as "de", leaves
        // the code empty.
        if (string.contains("_")) {
            code = string.split("_")[0];
        } else if (string.contains("-")) {
            code = string.split("-")[0];
        }
        // An empty code gives an empty display language, so the title comes back as "".
        Locale locale = new Locale(code);
        String title = locale.getDisplayLanguage(LanguageManager.getLocale(context));
        // Capitalises only the first character, using the default locale. A one-character title is
        // returned unchanged.
        return title.length() > 1
                ? title.substring(0, 1).toUpperCase() + title.substring(1)
                : title;
    }


    /**
     * A page is visible only if its build flag allows it. The user's stored switch
     * "page_visibility_" + n can then hide it. For example, a page whose build flag is false stays
     * hidden even if the stored switch is true.
     */
    public static boolean isPageVisible(Context context, int n) {
        if (!Settings.isFeatureEnabled(context, n))
            return false;

        // A null Context passes the build check, because isFeatureEnabled returns true for a null
        // Context, and then counts as visible.
        if (context == null) return true;

        // The default for the stored switch is the build flag, which is already true at this
        // point, so an unset switch means visible.
        return PreferenceStore.getPreferences("filter_mode_preferences", context)
                .getBoolean("page_visibility_" + n, Settings.isFeatureEnabled(context, n));
    }

    /**
     * Maps page numbers 1, 2, 3, 5, 7, 8, 9, 10, 11, 12 and 14 to their per-build "second status"
     * flags.
     */
    public static boolean isSecondFeatureEnabled(Context context, int n) {
        int n2;
        switch (n) {
            case 1: {
                n2 = BoolRes.pageSecondStatus1;
                break;
            }
            case 2: {
                n2 = BoolRes.pageSecondStatus2;
                break;
            }
            case 3: {
                n2 = BoolRes.pageSecondStatus3;
                break;
            }
            case 5: {
                n2 = BoolRes.pageSecondStatus5;
                break;
            }
            case 7: {
                n2 = BoolRes.pageSecondStatus7;
                break;
            }
            case 8: {
                n2 = BoolRes.pageSecondStatus8;
                break;
            }
            case 9: {
                n2 = BoolRes.pageSecondStatus9;
                break;
            }
            case 10: {
                n2 = BoolRes.pageSecondStatus10;
                break;
            }
            case 11: {
                n2 = BoolRes.pageSecondStatus11;
                break;
            }
            case 12: {
                n2 = BoolRes.pageSecondStatus12;
                break;
            }
            case 14: {
                n2 = BoolRes.pageSecondStatus14;
                break;
            }
            // Page numbers without a mapping, such as 4, 6 or 13, get -1, which makes the method
            // return true without a resource read.
            default: {
                n2 = -1;
            }
        }
        // Reads the resource only when both a mapping and a Context exist. Otherwise the result is
        // true.
        return n2 == -1 || context == null || DictionaryConfiguration.getResource().getBoolean(context, n2);
    }

    /**
     * The same page-number mapping as isSecondFeatureEnabled, but with the primary status flags.
     * isPageVisible uses this method as its build-level gate.
     */
    public static boolean isFeatureEnabled(Context context, int n) {
        int n2;
        switch (n) {
            case 1: {
                n2 = BoolRes.pageStatus1;
                break;
            }
            case 2: {
                n2 = BoolRes.pageStatus2;
                break;
            }
            case 3: {
                n2 = BoolRes.pageStatus3;
                break;
            }
            case 5: {
                n2 = BoolRes.pageStatus5;
                break;
            }
            case 7: {
                n2 = BoolRes.pageStatus7;
                break;
            }
            case 8: {
                n2 = BoolRes.pageStatus8;
                break;
            }
            case 9: {
                n2 = BoolRes.pageStatus9;
                break;
            }
            case 10: {
                n2 = BoolRes.pageStatus10;
                break;
            }
            case 11: {
                n2 = BoolRes.pageStatus11;
                break;
            }
            case 12: {
                n2 = BoolRes.pageStatus12;
                break;
            }
            case 14: {
                n2 = BoolRes.pageStatus14;
                break;
            }
            default: {
                n2 = -1;
            }
        }
        // Unmapped page numbers and a null Context both count as enabled.
        return n2 == -1 || context == null || DictionaryConfiguration.getResource().getBoolean(context, n2);
    }

    /**
     * Checks pages 5, 3, 8 and 2. The non-short-circuit |= means that all four lookups run even
     * after one returns true.
     */
    public static boolean isAnyPageVisible(Context context) {
        boolean bl = false;
        bl |= Settings.isPageVisible(context, 5);
        bl |= Settings.isPageVisible(context, 3);
        bl |= Settings.isPageVisible(context, 8);
        return bl |= Settings.isPageVisible(context, 2);
    }

    /**
     * Removes a key from the default preferences. Removing a key that does not exist is a no-op
     * commit.
     */
    public static void removePreference(Context context, String string) {
        if (context == null) return;
        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(context).edit();
        editor.remove(string);
        editor.apply();
    }

    /**
     * The callback that computes a cached value from a Context. getCachedOrCompute calls it at
     * most once per key while that key stays cached, and only with a non-null Context.
     */
    interface ContextValueProvider<T> {
        T provide(Context context);
    }

    /**
     * The same derivation as buildSecondLanguageTitle, applied to the first TTS tag. For example,
     * "en-GB" gives "English" in an English UI.
     */
    private static String buildFirstLanguageTitle(Context context, Context context_) {
        String string = Settings.getFirstLanguageTts(context);
        String code = "";
        if (string.contains("_")) {
            code = string.split("_")[0];
        } else if (string.contains("-")) {
            code = string.split("-")[0];
        }

        Locale locale = new Locale(code);
        String title = locale.getDisplayLanguage(LanguageManager.getLocale(context));
        return title.length() > 1
                ? title.substring(0, 1).toUpperCase() + title.substring(1)
                : title;
    }

    /**
     * Returns the part before the first "_" or "-". For example, "pt_BR" gives "pt", and a tag
     * without a separator gives "".
     */
    private static String buildSecondLanguageCode(Context context, Context context_) {
        String string = Settings.getSecondLanguageTts(context);
        String code = "";
        if (string.contains("_")) {
            code = string.split("_")[0];
        } else if (string.contains("-")) {
            code = string.split("-")[0];
        }
        return code;
    }

    /**
     * Returns the lowercased part after the separator. For example, "en-GB" gives "gb", and a tag
     * without a separator gives "".
     */
    private static String buildFirstLanguageCountryCode(Context context, Context context_) {
        String string = Settings.getFirstLanguageTts(context);
        String code = "";
        if (string.contains("_")) {
            // A tag that ends in its separator, such as "en_", splits into one element, so index 1
            // throws. getTypedPreference catches that, returns "" and caches nothing.
            code = string.split("_")[1];
        } else if (string.contains("-")) {
            code = string.split("-")[1];
        }
        return code.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Mirrors buildFirstLanguageCountryCode for the second TTS tag. For example, "fr_CA" gives
     * "ca".
     */
    private static String buildSecondLanguageCountryCode(Context context, Context context_) {
        String string = Settings.getSecondLanguageTts(context);
        String code = "";
        if (string.contains("_")) {
            code = string.split("_")[1];
        } else if (string.contains("-")) {
            code = string.split("-")[1];
        }
        return code.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Mirrors buildSecondLanguageCode for the first TTS tag.
     */
    private static String buildFirstLanguageCode(Context context, Context context_) {
        String string = Settings.getFirstLanguageTts(context);
        String code = "";
        if (string.contains("_")) {
            code = string.split("_")[0];
        } else if (string.contains("-")) {
            code = string.split("-")[0];
        }
        return code;
    }

    /**
     * Returns the characters of the on-screen keyboard for one language, in uppercase and then
     * lowercase form, without the "|", "+" and "-" markers.
     */
    public static String getKeyboardCharacters(Activity activity, int n) {
        Log.v("salam", "salam: getCharacters: 1");
        // n == 1 selects the second language. Any other value selects the first language, and
        // getKeyboardLabel uses the same rule.
        String language = (n == 1) ? Settings.getSecondLanguageCode(activity) : Settings.getFirstLanguageCode(activity);

        String keyboardLabel = Settings.getKeyboardLabel(activity, n);

        // Lowercasing with the language's own locale handles letters whose case mapping depends on
        // locale. For example, the label "AB|C" becomes "AB|Cab|c" and then "ABCabc".
        return (keyboardLabel + keyboardLabel.toLowerCase(new Locale(language))).replace("|", "").replace("+", "").replace("-", "");
    }

    /**
     * Builds the character replacement table once and then returns that same map on every later
     * call until clearCache.
     */
    public static Map<Character, Character> getCharacterMap(Context context) {
        // A null Context gets a new empty map that is not stored, so a later call with a Context
        // still builds the real table.
        if (context == null) return new HashMap<>();

        // The null check and the assignment are not synchronized, so two threads on the first call
        // could each build a table.
        if (Settings.characterMap == null) {
            Settings.characterMap = new HashMap<Character, Character>();
            // Each entry holds the source character at index 0 and its replacement at index 2.
            for (String string2 : DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.characterMap)) {
                Settings.characterMap.put(Character.valueOf(string2.charAt(0)), Character.valueOf(string2.charAt(2)));
            }
        }
        return Settings.characterMap;
    }

    /**
     * Chooses the keyboard layout for a language, falling back to the default keyboard string when
     * Helper returns an empty layout.
     */
    public static String getKeyboardLabel(Activity activity, int n) {
        String string = (n == 1) ? Settings.getSecondLanguageCode(activity) : Settings.getFirstLanguageCode(activity);
        // The lookup key is "keyboard_" followed by the language code. For example, a first
        // language code "de" looks up "keyboard_de".
        String string2 = Helper.getKeyboardLayout(activity, "keyboard_" + string);
        if (string2.isEmpty()) {
            string2 = activity.getString(StringIds.defaultKeyboard);
        }
        return string2;
    }

    /**
     * Writes the value that getPrimaryLanguage reads, in the state preferences.
     */
    public static void savePrimaryLanguage(Context context, int n) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putInt("primary_language", n);
        editor.apply();
    }

    /**
     * Defaults to 2 when nothing is saved or the Context is null.
     */
    public static int getPrimaryLanguage(Context context) {
        if (context == null) return 2;

        return PreferenceStore.getStatePreferences(context).getInt("primary_language", 2);
    }

    /**
     * Sets both current_flag and last_flag to 0 in a single edit.
     */
    public static void resetFlags(Activity activity) {
        if (activity == null) return;

        SharedPreferences.Editor editor = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("current_flag", 0);
        editor.putInt("last_flag", 0);
        editor.apply();
    }

    /**
     * Uses its own "shared_date" file. Both a missing value and a null Activity count as changed.
     */
    public static boolean isSharedDateChanged(Activity activity) {
        if (activity == null) return true;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_changed", true);
    }

    /**
     * Writes the flag that isSharedDateChanged reads.
     */
    public static void setSharedDateChanged(Activity activity, boolean bl) {
        if (activity == null) return;

        SharedPreferences.Editor editor = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_changed", bl);
        editor.apply();
    }

    /**
     * Pairs with getLastDescriptionSource, whose default is 1.
     */
    public static void saveLastDescriptionSource(Context context, int n) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putInt("last_description_source", n);
        editor.apply();
    }

    /**
     * Defaults to enabled both when the key is unset and when the Context is null.
     */
    public static boolean isPasteButtonEnabled(Context context) {
        if (context == null) return true;

        return PreferenceStore.getDefaultPreferences(context).getBoolean("paste_button_enabled", true);
    }

    // The order of the search page's history rows: 1 = oldest first, else newest first.
    public static int getHistorySortMode(Context context) {
        // A null Context or an unset key gives 0, which means the newest-first order.
        if (context == null) return 0;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getInt("history_sort_mode", 0);
    }

    /**
     * Pairs with getLastCategorySource.
     */
    public static void saveLastCategorySource(Context context, int n) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putInt("last_category_source", n);
        editor.apply();
    }

    /**
     * Pairs with getLastBookmarkSource.
     */
    public static void saveLastBookmarkSource(Context context, int n) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putInt("last_bookmark_source", n);
        editor.apply();
    }

    /**
     * Stored in the state preferences. No getter for it appears here.
     */
    public static void saveLastSearchKeyword(Context context, String keyword) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putString("last_search_keyword", keyword);
        editor.apply();
    }

    /**
     * The write side of getPreference. It uses the PreferenceStore handle for
     * "filter_mode_preferences" and follows the same rule of four types, where any other type is
     * ignored and an empty edit is still applied.
     */
    public static <T> void putPreference(Context context, String string, T t) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getPreferences("filter_mode_preferences", context).edit();
        if (t instanceof Boolean) {
            editor.putBoolean(string, (Boolean) t);
        } else if (t instanceof Integer) {
            editor.putInt(string, (Integer) t);
        } else if (t instanceof String) {
            editor.putString(string, (String) t);
        } else if (t instanceof Long) {
            editor.putLong(string, (Long) t);
        }
        editor.apply();
    }

    /**
     * Writes the key that getToolbarCopyingType reads, overriding its per-build default.
     */
    public static void saveToolbarCopyingType(int n, Activity activity) {
        if (activity == null) return;

        SharedPreferences.Editor editor = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("description_toolbar_copying_type", n);
        editor.apply();
    }

    public static TtsDialogFragment.Speed getTtsDialogSpeed(Context context) {
        if (context == null) return TtsDialogFragment.Speed.NORMAL;

        // The enum is stored by its string form. A stored string that matches no constant makes
        // valueOf throw IllegalArgumentException, and nothing here catches it.
        return TtsDialogFragment.Speed.valueOf(context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getString("tts_dialog_speed", TtsDialogFragment.Speed.NORMAL.toString()));
    }

    public static void saveTtsDialogSpeed(Activity activity, TtsDialogFragment.Speed speed) {
        if (activity == null) return;

        SharedPreferences.Editor editor = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        // Stored with toString(). Reading it back with valueOf works as long as toString returns
        // the constant's name.
        editor.putString("tts_dialog_speed", speed.toString());
        editor.apply();
    }

    /**
     * Returns null both when no language was saved and when the Context is null.
     */
    public static String getAppLanguage(Context context) {
        if (context == null) return null;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getString("application_language", null);
    }

    /**
     * Writes the value that getAppLanguage reads. Storing null through putString removes the key.
     */
    public static void saveAppLanguage(Context context, String string) {
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("application_language", string);
        editor.apply();
    }

    /**
     * One counter per language, under "key_language_state_" followed by the language. It is 0 when
     * unset.
     */
    public static int getLanguageState(String language, Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getInt("key_language_state_" + language, 0);
    }

    /**
     * Removes a key from "filter_mode_preferences", the file that putFilterPreference writes.
     */
    public static void removeFilterPreference(Context context, String string) {
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.remove(string);
        editor.apply();
    }

    /**
     * Removing the stored order makes getToolbarItemOrderId fall back to the item's integer
     * resource.
     */
    public static void removeToolbarItemOrderId(Activity activity, int n) {
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(activity).edit();
        editor.remove("description_toolbar_item_order_id_" + n);
        editor.apply();
    }

    /**
     * Removing the stored state makes getToolbarItemState fall back to the item's bool resource.
     */
    public static void removeToolbarItemState(Activity activity, int n) {
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(activity).edit();
        editor.remove("description_toolbar_item_state_" + n);
        editor.apply();
    }

    /**
     * Stored in the default preferences, while the item's on/off state lives in the state
     * preferences.
     */
    public static void saveToolbarItemOrderId(Activity activity, int n, int n2) {
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(activity).edit();
        editor.putInt("description_toolbar_item_order_id_" + n, n2);
        editor.apply();
    }

    /**
     * The stored order wins. Otherwise the integer resource named
     * "description_toolbar_item_order_id_<n>" is looked up by name at run time.
     */
    public static int getToolbarItemOrderId(Activity activity, int n) {
        if (activity == null) return 0;

        return PreferenceStore.getDefaultPreferences(activity).getInt("description_toolbar_item_order_id_" + n,
                DictionaryConfiguration.getResource().getInteger(activity, activity.getResources().getIdentifier("description_toolbar_item_order_id_" + n, "integer", activity.getPackageName())));
    }

    /**
     * Reads only the per-build bool resource. No user preference can change this result.
     */
    public static boolean getToolbarItemStatus(Activity activity, int n) {
        if (activity == null) return false;

        return DictionaryConfiguration.getResource().getBoolean(activity, activity.getResources().getIdentifier("description_toolbar_item_status_" + n, "bool", activity.getPackageName()));
    }

    /**
     * The user's stored state wins over the per-build default resource with the same name.
     */
    public static boolean getToolbarItemState(Activity activity, int n) {
        if (activity == null) return false;

        return PreferenceStore.getStatePreferences(activity).getBoolean("description_toolbar_item_state_" + n, DictionaryConfiguration.getResource().getBoolean(activity, activity.getResources().getIdentifier("description_toolbar_item_state_" + n, "bool", activity.getPackageName())));
    }

    /**
     * Writes the key that getToolbarItemState and removeToolbarItemState use.
     */
    public static void setToolbarItemState(Activity activity, int n, boolean bl) {
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(activity).edit();
        editor.putBoolean("description_toolbar_item_state_" + n, bl);
        editor.apply();
    }

    /**
     * False until setToolbarTooltipShown stores true for item n.
     */
    public static boolean isToolbarTooltipShown(Activity activity, int n) {
        if (activity == null) return false;

        return PreferenceStore.getDefaultPreferences(activity).getBoolean("description_toolbar_item_tooltip_showed_status_" + n, false);
    }

    /**
     * Writes one tooltip flag per toolbar item, in the default preferences.
     */
    public static void setToolbarTooltipShown(Activity activity, int n, boolean bl) {
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(activity).edit();
        editor.putBoolean("description_toolbar_item_tooltip_showed_status_" + n, bl);
        editor.apply();
    }

    /**
     * False until setQuizHintShown has run once.
     */
    public static boolean isQuizHintShown(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getBoolean("is_showed_quiz_next_question_hint", false);
    }

    /**
     * Sets the flag to true. Nothing here sets it back to false.
     */
    public static void setQuizHintShown(Context context) {
        if (context == null) return;

        context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit().putBoolean("is_showed_quiz_next_question_hint", true).apply();
    }

    /**
     * The read side of setLanguageSwitchFlag. The resource default applies until a value is
     * written, and a null Context counts as set.
     */
    public static boolean isLanguageSwitchFlagSet(Context context) {
        if (context == null) return true;

        return PreferenceStore.getDefaultPreferences(context).getBoolean(context.getString(StringIds.languageSwitchKey), DictionaryConfiguration.getResource().getBoolean(context, BoolRes.languageSwitchDefault));
    }

    /**
     * Writes the key that isKeyboardEnabled reads.
     */
    public static void setKeyboardStatus(Context context, boolean bl) {
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("keyboard_status", bl);
        editor.apply();
    }

    /**
     * Defaults to false, and a null Context also gives false.
     */
    public static boolean isKeyboardEnabled(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getBoolean("keyboard_status", false);
    }

    // Values are computed once per key and kept for the lifetime of the process.
    private static <T> T getCachedOrCompute(
            Context context, String string, T t, ContextValueProvider<T> contextValueProvider) {
        // A cached key is returned before the Context is checked, so a null Context still gets the
        // cached value once one exists.
        if (cacheMap.containsKey(string)) {
            return (T) cacheMap.get(string);
        }
        // A missing Context yields the caller's default, which is not cached. The next call with a
        // Context will still compute the value.
        if (context == null) {
            return t;
        }
        // The provider's result is cached even when it is null. containsKey then keeps returning
        // that null instead of recomputing.
        T t2 = contextValueProvider.provide(context);
        cacheMap.put(string, t2);
        return t2;
    }

    /**
     * Passes int.class, which is the same object as Integer.TYPE, so getTypedPreference takes its
     * unboxing branch. If the provider returns null, intValue() throws there, and the default
     * comes back instead.
     */
    private static int getIntPreference(
            Context context, String string, int defaultValue, ContextValueProvider<Integer> contextValueProvider) {
        return Settings.getTypedPreference(context, string, Integer.valueOf(defaultValue), int.class, contextValueProvider);
    }

    /**
     * String branch of getTypedPreference. Any exception in the provider falls back to
     * defaultValue.
     */
    private static String getStringPreference(
            Context context, String string, String defaultValue, ContextValueProvider<String> contextValueProvider) {
        return Settings.getTypedPreference(context, string, defaultValue, String.class, contextValueProvider);
    }

    /**
     * Routes through getTypedPreference's final generic branch, with the same caching and
     * fallback.
     */
    private static String[] getStringArrayPreference(
            Context context, String string, String[] defaultValue, ContextValueProvider<String[]> contextValueProvider) {
        return Settings.getTypedPreference(context, string, defaultValue, String[].class, contextValueProvider);
    }

    /**
     * Boolean branch. The getter returns a boxed value, which many callers unbox.
     */
    private static Boolean getBooleanPreference(
            Context context, String string, Boolean defaultValue, ContextValueProvider<Boolean> contextValueProvider) {
        return Settings.getTypedPreference(context, string, defaultValue, Boolean.class, contextValueProvider);
    }

    /**
     * Dispatches on requiredType, but every branch ends in getCachedOrCompute. Only the
     * Integer.TYPE branch changes the value, by unboxing and reboxing it.
     */
    private static <T> T getTypedPreference(
            Context context, String string, T defaultValue, Class<?> requiredType, ContextValueProvider<T> contextValueProvider) {
        try {
            if (requiredType == String.class) {
                return Settings.getCachedOrCompute(context, string, defaultValue, contextValueProvider);
            }
            if (requiredType == Integer.TYPE) {
                return (T) Integer.valueOf(
                        ((Integer) Settings.getCachedOrCompute(context, string, defaultValue, contextValueProvider)).intValue());
            }
            if (requiredType == Boolean.class) {
                return Settings.getCachedOrCompute(context, string, defaultValue, contextValueProvider);
            }
            return Settings.getCachedOrCompute(context, string, defaultValue, contextValueProvider);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * The TTS tag for the first language is the root of getFirstLanguageCode,
     * getFirstLanguageCountryCode and getFirstLanguageTitle. "en-GB" is the fallback before any
     * Context is seen.
     */
    public static String getFirstLanguageTts(Context context) {
        String defaultTts = "en-GB";
        return Settings.getStringPreference(context, "tts_first_lang", defaultTts, context_ -> Settings.readFirstLangTts(context_));
    }

    private static String readFirstLangTts(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.ttsFirstLang);
    }

    /**
     * Cached separately from the tag it is derived from, so both have to be cleared together for a
     * change to show.
     */
    public static String getFirstLanguageCode(Context context) {
        return Settings.getStringPreference(context, "first_language_code", "", context_ -> Settings.buildFirstLanguageCode(context, context_));
    }

    /**
     * Cached lowercase country part of the first TTS tag.
     */
    public static String getFirstLanguageCountryCode(Context context) {
        return Settings.getStringPreference(context, "first_language_country_code", "", context_ -> Settings.buildFirstLanguageCountryCode(context, context_));
    }

    /**
     * Cached language part of the second TTS tag. getKeyboardLabel and getKeyboardCharacters use
     * it when n == 1.
     */
    public static String getSecondLanguageCode(Context context) {
        String defaultPlaceholder = "";
        return Settings.getStringPreference(context, "second_language_code", defaultPlaceholder, context_ -> Settings.buildSecondLanguageCode(context, context_));
    }

    /**
     * Cached lowercase country part of the second TTS tag.
     */
    public static String getSecondLanguageCountryCode(Context context) {
        return Settings.getStringPreference(context, "second_language_country_code", "", context_ -> Settings.buildSecondLanguageCountryCode(context, context_));
    }

    /**
     * The second-language counterpart of getFirstLanguageTts, with the same "en-GB" fallback.
     */
    public static String getSecondLanguageTts(Context context) {
        String defaultTts = "en-GB";
        return Settings.getStringPreference(context, "tts_second_lang", defaultTts, context_ -> Settings.readSecondLangTts(context_));
    }

    private static String readSecondLangTts(Context context) {
        return DictionaryConfiguration.getResource().getString(context, StringIds.ttsSecondLang);
    }

    /**
     * Free bytes on the data partition that the app can use, according to StatFs. It takes no
     * Context and touches no cache.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * Overwrites "i_t" with the current time. getInstallTime calls it only when the key is still 0
     * or absent.
     */
    public static void saveLaunchTime(Context context) {
        if (context == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("i_t", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Read, add one, write. Starting from an unset key, the first call stores 1.
     */
    public static void incrementLaunchCount(Context context) {
        if (context == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        int newCount = sharedPreferences.getInt("i_c", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("i_c", newCount);
        editor.apply();
    }

    /**
     * Sets the counter back to 0 instead of removing it. getLaunchCount reads 0 either way.
     */
    public static void resetLaunchCount(Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(context).edit();
        editor.putInt("i_c", 0);
        editor.apply();
    }

    /**
     * The counter kept by incrementLaunchCount and resetLaunchCount.
     */
    public static int getLaunchCount(Context context) {
        if (context == null) return 0;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        return sharedPreferences.getInt("i_c", 0);
    }

    /**
     * The system 12/24-hour setting is read only once. A change made while the process runs is not
     * seen, because clearCache does not reset this field.
     */
    public static boolean is24HourFormat(Context context) {
        if (cached24HourFormat == null) {
            cached24HourFormat = DateFormat.is24HourFormat(context);
        }
        return cached24HourFormat;
    }

    /**
     * Reads the flag that setRecreateActivity writes in the default preferences.
     */
    public static boolean shouldRecreateActivity(Activity activity) {
        if (activity == null) return false;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        return sharedPreferences.getBoolean("recreate_activity", false);
    }

    /**
     * Writes the flag that shouldRecreateActivity reads.
     */
    public static void setRecreateActivity(Activity activity, boolean bl) {
        if (activity == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("recreate_activity", bl);
        editor.apply();
    }

    /**
     * Reads the flag that setAppRestored writes in the default preferences.
     */
    public static boolean isAppRestored(Activity activity) {
        if (activity == null) return false;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        return sharedPreferences.getBoolean("app_restored", false);
    }

    /**
     * Writes the flag that isAppRestored reads.
     */
    public static void setAppRestored(Activity activity, boolean bl) {
        if (activity == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("app_restored", bl);
        editor.apply();
    }

    /**
     * Forces every cached getter, the character map and the combined-mode result to be recomputed
     * on their next use. The 24-hour flag, the Espresso check and cachedAppType stay as they are.
     */
    public static void clearCache() {
        cacheMap.clear();
        characterMap = null;
        cachedNightMode = null;
    }

    /**
     * A stored user choice wins over the per-build default in BoolRes.nameFeatureDefault. A null
     * Context counts as enabled.
     */
    public static boolean isNameFeatureEnabled(Context context) {
        if (context == null) return true;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        return sharedPreferences.getBoolean(context.getString(StringIds.nameFeatureKey), DictionaryConfiguration.getResource().getBoolean(context, BoolRes.nameFeatureDefault));
    }

    /**
     * Combined mode is on only when recent searches are shown, category mode is off, and the user
     * preference, or its per-build default, is true.
     */
    public static boolean isCombinedModeEnabled(Context context) {
        // A cached result is returned without checking the Context. A changed preference is
        // therefore not seen until clearSdCache or clearCache resets the field.
        Boolean mode = cachedNightMode;
        if (mode != null) {
            return mode;
        }

        // A null Context with no cached result returns false and caches nothing.
        if (context == null) return false;
        
        boolean isEnabled;
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        isEnabled = sharedPreferences.getBoolean(context.getString(StringIds.combinedModeKey), DictionaryConfiguration.getResource().getBoolean(context, BoolRes.combinedModeDefault));
        // The first two conditions come from cached getters, while the preference is read fresh
        // here. For example, in category mode the result is false even if the preference is true.
        cachedNightMode = isRecentSearchesShown(context) && !isCategoryModeEnabled(context).booleanValue() && isEnabled;
        return cachedNightMode;
    }

    /**
     * Wraps the cached locale string in a new Locale on each call. The fallback is Locale("en")
     * before any Context has been seen.
     */
    public static Locale getLocale(Context context) {
        return new Locale(Settings.getStringPreference(context, "locale", "en", context_ -> Settings.readLocale(context, context_)));
    }

    /**
     * Returns the user's saved start page if that page is currently visible, and otherwise the
     * per-build default. For example, a saved page 7 whose build flag is off gives the resource
     * default.
     */
    public static int getDefaultStartPage(Context context) {
        if (context == null) return 1;
        
        int defaultPage = DictionaryConfiguration.getResource().getInteger(context, IntegerRes.defaultStartPage);
        SharedPreferences sharedPreferences = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        int startPage = sharedPreferences.getInt("default_start_page", defaultPage);
        
        // The per-build default is returned without a visibility check.
        return isPageVisible(context, startPage) ? startPage : defaultPage;
    }

    /**
     * Writes the flag that isNightModeChanged reads.
     */
    public static void setNightModeChanged(boolean bl, Context context) {
        if (context == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_night_mode_changed", bl);
        editor.apply();
    }

    /**
     * bl chooses between the two theme families, and the stored primary colour's index picks the
     * variant. Because setTheme only affects views inflated after the call, this has to run before
     * the activity's content view is set.
     */
    public static void applyTheme(boolean bl, Activity activity) {
        int colorIndex = Settings.getPrimaryColorIndex(activity);
        
        if (bl) {
            switch (colorIndex) {
                case 0:
                    activity.setTheme(AnimationRes.theme0);
                    break;
                case 1:
                    activity.setTheme(AnimationRes.theme1);
                    break;
                case 2:
                    activity.setTheme(AnimationRes.theme2);
                    break;
                case 3:
                    activity.setTheme(AnimationRes.theme3);
                    break;
                case 4:
                    activity.setTheme(AnimationRes.theme4);
                    break;
                case 5:
                    activity.setTheme(AnimationRes.theme5);
                    break;
                case 6:
                    activity.setTheme(AnimationRes.theme6);
                    break;
                case 7:
                    activity.setTheme(AnimationRes.theme7);
                    break;
                case 8:
                    activity.setTheme(AnimationRes.theme8);
                    break;
                case 9:
                    activity.setTheme(AnimationRes.theme9);
                    break;
                case 10:
                    activity.setTheme(AnimationRes.theme10);
                    break;
                case 11:
                    activity.setTheme(AnimationRes.theme11);
                    break;
                case 12:
                    activity.setTheme(AnimationRes.theme12);
                    break;
                case 13:
                    activity.setTheme(AnimationRes.theme13);
                    break;
                case 14:
                    activity.setTheme(AnimationRes.theme14);
                    break;
                // Indexes above 14 use the default theme of the family. getPrimaryColorIndex
                // returns 0 when the stored colour is not found.
                default:
                    activity.setTheme(AnimationRes.themeDefault);
                    break;
            }
        } else {
            switch (colorIndex) {
                case 0:
                    activity.setTheme(AnimationRes.themeAlt0);
                    break;
                case 1:
                    activity.setTheme(AnimationRes.themeAlt1);
                    break;
                case 2:
                    activity.setTheme(AnimationRes.themeAlt2);
                    break;
                case 3:
                    activity.setTheme(AnimationRes.themeAlt3);
                    break;
                case 4:
                    activity.setTheme(AnimationRes.themeAlt4);
                    break;
                case 5:
                    activity.setTheme(AnimationRes.themeAlt5);
                    break;
                case 6:
                    activity.setTheme(AnimationRes.themeAlt6);
                    break;
                case 7:
                    activity.setTheme(AnimationRes.themeAlt7);
                    break;
                case 8:
                    activity.setTheme(AnimationRes.themeAlt8);
                    break;
                case 9:
                    activity.setTheme(AnimationRes.themeAlt9);
                    break;
                case 10:
                    activity.setTheme(AnimationRes.themeAlt10);
                    break;
                case 11:
                    activity.setTheme(AnimationRes.themeAlt11);
                    break;
                case 12:
                    activity.setTheme(AnimationRes.themeAlt12);
                    break;
                case 13:
                    activity.setTheme(AnimationRes.themeAlt13);
                    break;
                case 14:
                    activity.setTheme(AnimationRes.themeAlt14);
                    break;
                default:
                    activity.setTheme(AnimationRes.themeAltDefault);
                    break;
            }
        }
        
        // setTaskDescription exists from Lollipop on, so older devices skip the recents label and
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BitmapFactory.decodeResource(activity.getResources(), Drawables.taskIcon);
            activity.setTaskDescription(new ActivityManager.TaskDescription(activity.getString(StringIds.appName), null,
                    Helper.getColor(activity, ColorRes.taskDescription)));
        }
    }

    /**
     * Writes the user switch that isPageVisible reads. It cannot make a page visible when its
     * build flag is off.
     */
    public static void setPageVisibility(Context context, int n, boolean bl) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceStore.getPreferences("filter_mode_preferences", context).edit();
        editor.putBoolean("page_visibility_" + n, bl);
        editor.apply();
    }

    /**
     * Save a string preference value
     */
    public static void saveString(Context context, String key, String value) {
        // The value goes to the default preferences, the same file that getPrefString reads.
        if (context == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The stored value is a colour, not an index. This method maps it back to its position in the
     * primaryColors array.
     */
    public static int getPrimaryColorIndex(Context context) {
        if (context == null) return 0;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        String[] colorArray = DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.primaryColors);
        // The default colour is the array entry at the per-build default index, which is parsed
        // from a string resource.
        int defaultColor = Color.parseColor(colorArray[Integer.parseInt(DictionaryConfiguration.getResource().getString(context, StringIds.defaultColorIndex))]);
        // The stored colour is compared as an ARGB int. For example, a stored 0xFF00FF00 matches
        // an entry "#00FF00".
        int selectedColor = sharedPreferences.getInt("key_primary_color", defaultColor);
        int indexForColor = 0;
        // The first entry that matches wins. If nothing matches, the index stays 0.
        for (int i = 0; i < colorArray.length; ++i) {
            if (Color.parseColor(colorArray[i]) != selectedColor) continue;
            indexForColor = i;
            break;
        }
        return indexForColor;
    }

    /**
     * Looks up the primary colour at the current index. A null Context gives -1, the int for
     * opaque white.
     */
    public static int getPrimaryColor(Context context) {
        if (context == null) return -1;
        
        String[] colors = DictionaryConfiguration.getResource().getStringArray(context, ArrayResourceIds.primaryColors);
        int color = Color.DKGRAY;
        try {
            // If the index falls outside the array, the colour stays Color.DKGRAY.
            String hexColor = colors[getPrimaryColorIndex(context)];
            color = Color.parseColor(hexColor);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return color;
    }

    /** The colour of the icons on the pages: the primary colour. */
    public static int getIconColor(Context context) {
        return getPrimaryColor(context);
    }

    /**
     * The secondary colour is paired with the primary one by index, so the two arrays are read in
     * parallel.
     */
    public static int getSecondaryColor(Activity activity) {
        if (activity == null) return Color.GREEN;
        
        String[] colors = DictionaryConfiguration.getResource().getStringArray(activity, ArrayResourceIds.secondaryColors);
        int color = Color.GREEN;
        try {
            // If secondaryColors is shorter than the chosen index allows, the colour stays
            // Color.GREEN.
            String hexColor = colors[Settings.getPrimaryColorIndex(activity)];
            color = Color.parseColor(hexColor);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return color;
    }

    /**
     * -1.0f means no size has been saved yet. Callers need to treat it as unset.
     */
    public static float getDescriptionTextSize(Activity activity) {
        if (activity == null) return -1.0f;
        
        float size;
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        size = sharedPreferences.getFloat("description_text_size", -1.0f);
        return size;
    }

    /**
     * Writes the size that getDescriptionTextSize reads. Any exception during the write is
     * swallowed.
     */
    public static void setDescriptionTextSize(Activity activity, float f) {
        if (activity == null) return;
        
        try {
            SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat("description_text_size", f);
            editor.apply();
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Writes the key that getPageOrderId reads, overriding the page's integer resource.
     */
    public static void savePageOrderId(Context context, int n, int n2) {
        if (context == null) return;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("page_order_id_" + n, n2);
        editor.apply();
    }

    /**
     * Returns the saved first visible row and its offset as a two-element array.
     */
    public static int[] getFavoriteListPosition(Context context) {
        int[] position = new int[]{-1, -1};
        // A null Context gives null, not the {-1, -1} array built above.
        if (context == null) return null;
        
        SharedPreferences sharedPreferences = PreferenceStore.getStatePreferences(context);
        position[0] = sharedPreferences.getInt("favorite_list_first_visible_position", -1);
        position[1] = sharedPreferences.getInt("favorite_list_startoffset", -1);
        // If either value is missing (-1) or negative, the whole result is null. For example, a
        // saved position 12 with no saved offset gives null.
        return position[0] < 0 || position[1] < 0 ? null : position;
    }

    /**
     * Saves the pair that getFavoriteListPosition reads back, with index 0 as the row and index 1
     * as the offset.
     */
    public static void saveFavoriteListPosition(Context context, int[] nArray) {
        if (context == null) return;
        // Any array that is not exactly two long is ignored and nothing is written.
        if (nArray.length != 2) return;
        
        SharedPreferences.Editor editor = PreferenceStore.getStatePreferences(context).edit();
        editor.putInt("favorite_list_first_visible_position", nArray[0]);
        editor.putInt("favorite_list_startoffset", nArray[1]);
        editor.apply();
    }

    /**
     * Cached result of readAlphabetShown, which already folds in category mode.
     */
    public static boolean isAlphabetShown(Context context) {
        return Settings.getBooleanPreference(context, "show_alphabet", false, context_ -> Settings.readAlphabetShown(context, context_));
    }

    /**
     * Writes the flag that isHistoryEnabled reads.
     */
    public static void setHistoryStatus(Context context, boolean history) {
        if (context == null) return;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("history_status", history);
        editor.apply();
    }

    /**
     * History counts as disabled when it was never set or the Context is null.
     */
    public static boolean isHistoryEnabled(Context context) {
        if (context == null) return false;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("history_status", false);
    }

    public static synchronized boolean isEspressoRunning() {
        // The method is synchronized, so the class lookup runs once even when several threads call
        // it first.
        if (espressoPresent == null) {
            boolean result = false;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                result = true;
            } catch (ClassNotFoundException ignored) {
            }
            espressoPresent = new AtomicBoolean(result);
        }
        return espressoPresent.get();
    }

    // Returns the stored flag and resets it to false.
    public static boolean consumeBooleanFlag(Activity activity, String key) {
        if (activity == null) return false;
        
        SharedPreferences sharedPreferences = PreferenceStore.getDefaultPreferences(activity);
        boolean flag = sharedPreferences.getBoolean(key, false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() clears the flag in memory at once, so a second call returns false even before
        // the write reaches disk.
        editor.putBoolean(key, false);
        editor.apply();
        return flag;
    }

    /**
     * The enum that getAppType and readAppType return. The resource value 1 maps to Single, and
     * any other value maps to Separated.
     */
    public enum AppType {
        Separated,
        Single
    }

}
