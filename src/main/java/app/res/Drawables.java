/*
 * Holds drawable resource ids, each read once when the class initializes. Most names are
 * camel-case forms of the drawable names, but a few keep the snake-case resource name and some
 * differ from the file. The nested AppResources.Drawables has the same simple name and different
 * fields, so the import decides which one a caller reaches.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class Drawables {
    public static final int addToVocabulary = R.drawable.add_to_vocabulary;
    public static final int animatedPause = R.drawable.animated_pause;
    public static final int animatedPlay = R.drawable.animated_play;
    public static final int appIconPlaceholder = R.drawable.app_icon_placeholder;
    public static final int categoryDefault = R.drawable.category_default;
    public static final int categoryLargeDefault = R.drawable.category_large_default;
    public static final int clearIcon = R.drawable.clear_icon;
    public static final int copy = R.drawable.copy;
    public static final int dictionary = R.drawable.dictionary;
    public static final int editWord = R.drawable.edit_word;
    public static final int favoriteOff = R.drawable.favorite_off;
    public static final int favoriteOn = R.drawable.favorite_on;
    public static final int feedback = R.drawable.feedback;
    /**
     * The flag drawables cover four states: blank, both, first and second.
     */
    public static final int flagBlank = R.drawable.flag_blank;
    public static final int flagBoth = R.drawable.flag_both;
    public static final int flagFirst = R.drawable.flag_first;
    public static final int flagSecond = R.drawable.flag_second;
    /**
     * ic_notification and notificationIcon hold the same id, so a change to that drawable shows
     * under both names.
     */
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int notificationIcon = R.drawable.ic_notification;
    public static final int likeAddedImage = R.drawable.like_added;
    public static final int likedIcon = R.drawable.liked_icon;
    public static final int likeRemovedImage = R.drawable.like_removed;
    public static final int randomWord = R.drawable.random_word;
    public static final int removeFromVocabulary = R.drawable.remove_from_vocabulary;
    public static final int reportError = R.drawable.report_error;
    /**
     * settings and theme each have a separate active drawable next to the plain one.
     */
    public static final int settings = R.drawable.settings;
    public static final int settingsActive = R.drawable.settings_active;
    public static final int share = R.drawable.share;
    public static final int speakWord = R.drawable.speak_word;
    public static final int speakWordSlowly = R.drawable.speak_word_slowly;
    public static final int notLikedIcon = R.drawable.not_liked_icon;
    public static final int placeholderImage = R.drawable.like_added;
    /**
     * Tab icons exist only for 1, 2, 3, 5, 7, 8, 9, 10, 11, 12 and 14; a tab number without a
     * constant has no drawable here.
     */
    public static final int tabIcon1 = R.drawable.tab_icon_1;
    public static final int tabIcon10 = R.drawable.tab_icon_10;
    public static final int tabIcon11 = R.drawable.tab_icon_11;
    public static final int tabIcon12 = R.drawable.tab_icon_12;
    public static final int tabIcon14 = R.drawable.tab_icon_14;
    public static final int tabIcon2 = R.drawable.tab_icon_2;
    public static final int tabIcon3 = R.drawable.tab_icon_3;
    public static final int tabIcon5 = R.drawable.tab_icon_5;
    public static final int tabIcon7 = R.drawable.tab_icon_7;
    public static final int tabIcon8 = R.drawable.tab_icon_8;
    public static final int tabIcon9 = R.drawable.tab_icon_9;
    public static final int taskIcon = R.drawable.task_icon;
    public static final int theme = R.drawable.theme;
    public static final int themeActive = R.drawable.theme_active;
    /**
     * The field name differs from the resource, which is ic_blank.
     */
    public static final int toolbarItemDefault = R.drawable.ic_blank;
    public static final int vocabulary = R.drawable.vocabulary;
    public static final int voiceIcon = R.drawable.voice_icon;
    /**
     * This field keeps the resource's own snake-case name.
     */
    public static final int widget_default_background = R.drawable.widget_default_background;
}
