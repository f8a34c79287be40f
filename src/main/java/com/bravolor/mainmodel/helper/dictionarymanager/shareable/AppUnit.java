/*
 * Describes one catalog entry, a dictionary database or an app, as a flat set of public nullable
 * fields, and lets callers look those fields up by a string key. The four get…Param methods each
 * map a key, often with an alias spelling, to one field and return null for unknown keys, so
 * callers can read configuration without naming fields. Typed getters supply defaults for missing
 * values, and a few keys route through those getters, so they never yield null.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

public class AppUnit {

    public static String APPUNIT_ID = "app_unit_id";
    /**
     * Callback handed to the AppUnit(Initialization) constructor so a caller can fill in fields on
     * the new object inline.
     */
    public interface Initialization {
        void onInit(AppUnit dictionary);
    }

    /**
     * Boxed types throughout, so an unset value stays null; the getters near the end turn selected
     * nulls into defaults.
     */
    public Integer id;
    public Integer size;
    public Integer actual_size;
    public Integer version;
    public Integer configuration_version;
    public Integer type;
    public LocaleObj icon;
    public LocaleObj flag;
    public LocaleObj information;
    public LocaleObj title;
    public String package_id;
    public String external_url;
    public Integer[] dev_group;
    public String ad_unit_id;
    public String sr_first_language_locale;
    public String sr_second_language_locale;
    public String tts_first_language_locale;
    public String tts_second_language_locale;
    public String uid;
    public String language_1_short_name;
    public String language_2_short_name;
    public String token_id;

    public String[] alphabet_list;
    public String[] virtual_keyboard_characters;
    public String[] search_replacer_map;
    public String[] replacer_map;
    public String[] alphabet_list_second_language;
    public String[] alphabet_list_both_language;
    public String[] replacer_json;

    public Integer featured_order;
    public Integer featured_show_count;
    public Integer orderId;

    public Integer dictionary_type;

    public LocaleObj language;
    public LocaleObj first_language_title;
    public LocaleObj second_language_title;
    public AppGroups groups;

    public String keyword;

    public Boolean supports_feature_note;
    public Boolean supports_feature_favorite;
    public Boolean supports_feature_bookmark;
    public Boolean supports_feature_history;
    public Boolean supports_feature_quiz;
    public Boolean supports_feature_flashcard;
    public Boolean support_random;
    public Boolean export_support;
    public Boolean backup_support;
    public Boolean compressor_support;
    public Boolean supports_speech_recognize;
    public Boolean supports_sr_first_language;
    public Boolean supports_sr_second_language;
    public Boolean support_tts;
    public Boolean support_tts_first_language;
    public Boolean support_tts_second_language;
    public Boolean supports_full_text_search;
    public Boolean supports_two_language;
    public Boolean support_add_new_word;
    public Boolean support_edit_word;
    public Boolean show_alphabet;
    public Boolean show_recent_searches;
    public Boolean supports_virtual_keyboard;
    public Boolean search_filter_support;
    public Boolean is_using_gzip_compressor;
    public Boolean is_fulltext_search_enabled;
    public Boolean supports_search_in_clipboard;
    public Boolean normalize_search_text;
    public Boolean promotional;
    public Boolean featured;
    public Boolean hide;
    public Boolean include_app_name_on_share;
    public Boolean include_title_on_share;


    public Boolean isInstalled;
    public String fts_special_character;
    public String fts_special_beginning_character;


    public AppUnit(){}
    /**
     * Calls onInit with this before the constructor returns; no field has an initializer, so the
     * callback sees every field still null, and a null callback throws NullPointerException.
     */
    public AppUnit(Initialization initialization){
        initialization.onInit(this);
    }

    public AppUnit(String uid){this.uid = uid;}

    /**
     * Maps a key to one of the array fields; plural spellings are aliases, so "replacer_maps" and
     * "replacer_map" return the same array reference. An unknown key returns null, and so does a
     * known key whose field is unset, so callers cannot tell the two apart. A null name throws
     * NullPointerException, as switching on a null String does.
     */
    public String[] getStringArrayParam(String name)
    {
        switch (name)
        {
            case "search_replacer_map":
            case "search_replacer_maps":
                return search_replacer_map;
            case "replacer_map":
            case "replacer_maps":
                return replacer_map;
            case "replacer_json":
            case "replacer_jsons":
                return replacer_json;
            case "virtual_keyboard_characters":
            case "search_keyboard_characters":
                return virtual_keyboard_characters;
            case "alpha_list_second_lang":
                return alphabet_list_second_language;
            case "alpha_list_both_lang":
                return alphabet_list_both_language;
            case "alpha_list":
                return alphabet_list;
            default:
                return null;
        }
    }

    /**
     * Same lookup for string fields: "package_id" and "uid" go through their getters and return ""
     * when unset, while every other key returns the raw field, which may be null.
     */
    public String getStringParam(String name)
    {
        switch (name)
        {
            case "token_id":
                return token_id;
            case "language_1_short_name":
            case "toolbar_lang_type_1_short":
                return language_1_short_name;
            case "language_2_short_name":
            case "toolbar_lang_type_2_short":
                return language_2_short_name;
            case "package_id":
                return getPackageId();
            case "special_character_begining":
            case "fts_special_beginning_character":
                return fts_special_beginning_character;
            case "special_character":
            case "fts_special_character":
                return fts_special_character;
            case "uid":
                return getUid();
            case "sr_lang_1":
            case "sr_first_language_locale":
                return sr_first_language_locale;
            case "sr_lang_2":
            case "sr_second_language_locale":
                return sr_second_language_locale;
            case "tts_first_lang":
            case "tts_first_language_locale":
                return tts_first_language_locale;
            case "tts_second_lang":
            case "tts_second_language_locale":
                return tts_second_language_locale;
            case "keyword":
                return keyword;
            case "external_url":
                return external_url;
            case "ad_unit_id":
                return ad_unit_id;
            default:
                return null;
        }
    }

    /**
     * Integer lookup: "size", "actual_size" and "dictionary_type" go through getters and yield 0
     * when unset, while the other keys return the raw, possibly null field. "type" returns the raw
     * field, not getType(), so it does not get the AndroidApplication default.
     */
    public Integer getIntegerParam(String name)
    {
        switch (name)
        {
            case "id":
                return id;
            case "size":
                return getSize();
            case "actual_size":
                return getActualSize();
            case "version":
                return version;
            case "configuration_version":
                return configuration_version;
            case "type":
                return type;
            case "dictionary_type":
                return getDictionaryType();
            case "word_count":
                return word_count;
            case "featured_order":
                return featured_order;
            case "featured_show_count":
                return featured_show_count;
            default:
                return null;
        }
    }

    /**
     * Boolean lookup returning the boxed field, so an unset flag comes back as null rather than
     * false, and callers that unbox it must check first.
     */
    public Boolean getBooleanParam(String name)
    {
        switch (name)
        {
            case "normalize_search_text":
                return normalize_search_text;
            // Derived rather than stored: true only when dictionary_type equals
            // DictionaryType.Categorical, which is 3 unless that static has been reassigned.
            case "is_category_mode_enabled":
                return dictionary_type == DictionaryType.Categorical;
            // Fixed answer with no backing field, so this key is false for every entry.
            case "apps_page_availability":
                return false;
            case "supports_two_language":
            case "support_two_language":
                return supports_two_language;
            case "supports_search_in_clipboard":
                return supports_search_in_clipboard;
            case "supports_sr_first_language":
            case "sr_support_lang_1":
                return supports_sr_first_language;
            case "supports_sr_second_language":
            case "sr_support_lang_2":
                return supports_sr_second_language;
            case "include_app_name_on_share":
                return include_app_name_on_share;
            case "include_title_on_share":
                return include_title_on_share;
            case "support_tts":
                return support_tts;
            case "support_tts_first_language":
            case "tts_support_first_lang":
                return support_tts_first_language;
            case "support_tts_second_language":
            case "tts_support_second_lang":
                return support_tts_second_language;
            case "is_fulltext_search_enabled":
                return is_fulltext_search_enabled;
            case "supports_virtual_keyboard":
            case "search_keyboard_support":
                return supports_virtual_keyboard;
            case "is_using_gzip_compressor":
                return is_using_gzip_compressor;
            case "supports_feature_bookmark":
                return supports_feature_bookmark;
            case "random_support":
            case "support_random":
                return support_random;
            case "backup_support":
                return backup_support;
            case "search_filter_support":
                return search_filter_support;
            case "show_alphabet":
                return show_alphabet;
            case "support_add_new_word":
                return support_add_new_word;
            case "supports_feature_note":
                return supports_feature_note;
            case "supports_feature_quiz":
                return supports_feature_quiz;
            case "export_support":
                return export_support;
            case "featured":
                return featured;
            case "support_edit_word":
                return support_edit_word;
            case "supports_speech_recognize":
                return supports_speech_recognize;
            case "promotional":
                return promotional;
            case "supports_feature_flashcard":
                return supports_feature_flashcard;
            case "show_recent_searches":
                return show_recent_searches;
            case "supports_feature_favorite":
                return supports_feature_favorite;
            case "supports_feature_history":
                return supports_feature_history;
            case "compressor_support":
                return compressor_support;
            case "supports_full_text_search":
                return supports_full_text_search;

            default:
                return null;
        }
    }

    /**
     * Falls back to AppUnitType.AndroidApplication (2) when type is unset, so an entry without a
     * type is treated as an Android app.
     */
    public int getType() {
        return type == null ? AppUnitType.AndroidApplication : type;
    }
    /**
     * These getters replace null with a neutral value: 0 for the counts and the type, an empty
     * LocaleObj with its own list for text, and "" for identifiers. The LocaleObj fallback is
     * built new on every call, so anything added to it is not kept.
     */
    public int getDictionaryType() {return  dictionary_type == null ? 0 : dictionary_type;}
    public int getActualSize() { return actual_size == null ? 0 : actual_size; }
    public int getSize() { return size == null ? 0 : size; }
    public LocaleObj getTitle() { return title == null ? new LocaleObj() : title; }
    public LocaleObj getInformation() { return information == null ? new LocaleObj() : information; }
    public String getUid() { return uid == null ? "" : uid; }
    public String getPackageId() { return package_id == null ? "" : package_id; }
    /**
     * A null flag counts as not featured.
     */
    public boolean isFeatured() {return featured != null && featured; }

    /**
     * Declared last but read by getIntegerParam under "word_count"; it has no getter, so that key
     * may return null.
     */
    public Integer word_count;

}
