/*
 * Ids of string resources, each under the name of its R.string entry; the text comes from
 * Context.getString(id).
 */
package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (strings).
 */
public final class StringRes {
    /**
     * A class named StringRes also exists in package mainres with other fields, so an import must
     * name the right package.
     */
    public static final int ads_info_message = R.string.ads_info_message;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int copy_type_title = R.string.copy_type_title;
    public static final int edit = R.string.edit;
    public static final int item_already_exists = R.string.item_already_exists;
    public static final int no_next_item = R.string.no_next_item;
    public static final int no_previous_item = R.string.no_previous_item;
    public static final int no_random_item = R.string.no_random_item;
    public static final int tts_language_not_supported = R.string.tts_language_not_supported;
    public static final int word_not_found = R.string.word_not_found;
}
