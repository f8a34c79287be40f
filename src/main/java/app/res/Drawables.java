package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class Drawables {
    public static final int addToVocabulary = R.drawable.ic_blank;
    public static final int animatedPause = R.drawable.animated_pause;
    public static final int animatedPlay = R.drawable.animated_play;
    public static final int appIconPlaceholder = R.drawable.ic_blank;
    public static final int categoryDefault = R.drawable.category_default;
    public static final int categoryLargeDefault = R.drawable.category_large_default;
    public static final int clearIcon = R.drawable.ic_blank;
    public static final int copy = R.drawable.ic_blank;
    public static final int dictionary = R.drawable.ic_blank;
    public static final int editWord = R.drawable.ic_blank;
    public static final int favoriteOff = R.drawable.ic_blank;
    public static final int favoriteOn = R.drawable.favorite_on;
    public static final int feedback = R.drawable.ic_blank;
    public static final int flagBlank = R.drawable.ic_blank;
    public static final int flagBoth = R.drawable.ic_blank;
    public static final int flagFirst = R.drawable.ic_blank;
    public static final int flagSecond = R.drawable.ic_blank;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int notificationIcon = R.drawable.ic_blank;
    public static final int likeAddedImage = R.drawable.like_added;
    public static final int likedIcon = R.drawable.liked_icon;
    public static final int likeRemovedImage = R.drawable.like_removed;
    public static final int randomWord = R.drawable.ic_blank;
    public static final int removeFromVocabulary = R.drawable.ic_blank;
    public static final int reportError = R.drawable.ic_blank;
    public static final int settings = R.drawable.ic_blank;
    public static final int settingsActive = R.drawable.ic_blank;
    public static final int share = R.drawable.ic_blank;
    public static final int speakWord = R.drawable.ic_blank;
    public static final int speakWordSlowly = R.drawable.ic_blank;
    public static final int notLikedIcon = R.drawable.not_liked_icon;
    public static final int placeholderImage = R.drawable.like_added;
    public static final int tabIcon1 = R.drawable.ic_blank;
    public static final int tabIcon10 = R.drawable.ic_blank;
    public static final int tabIcon11 = R.drawable.ic_blank;
    public static final int tabIcon12 = R.drawable.ic_blank;
    public static final int tabIcon14 = R.drawable.ic_blank;
    public static final int tabIcon2 = R.drawable.ic_blank;
    public static final int tabIcon3 = R.drawable.ic_blank;
    public static final int tabIcon5 = R.drawable.ic_blank;
    public static final int tabIcon7 = R.drawable.ic_blank;
    public static final int tabIcon8 = R.drawable.ic_blank;
    public static final int tabIcon9 = R.drawable.ic_blank;
    public static final int taskIcon = R.drawable.task_icon;
    public static final int theme = R.drawable.ic_blank;
    public static final int themeActive = R.drawable.ic_blank;
    public static final int toolbarItemDefault = R.drawable.ic_blank;
    public static final int vocabulary = R.drawable.ic_blank;
    public static final int voiceIcon = R.drawable.ic_blank;
    public static final int widget_default_background = R.drawable.widget_default_background;
}
