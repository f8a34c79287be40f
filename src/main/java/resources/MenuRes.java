package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (menus).
 */
public final class MenuRes {
    public static final int description_overflow = R.menu.description_overflow;
    public static final int text_selection = R.menu.text_selection;
    public static final int tts_languages = R.menu.tts_languages;
}
