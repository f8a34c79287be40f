package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources, by kind.
 */
public final class AppResources {

    public static final class IdRes {
        public static final int categoryContainer = R.id.categoryContainer;
        public static final int categoryIcon = R.id.categoryIcon;
        public static final int categoryText = R.id.categoryText;
        public static final int checkBox = R.id.checkBox;
        public static final int checkBoxContainer = R.id.checkBoxContainer;
        public static final int dateText = R.id.dateText;
        public static final int deleteButton = R.id.deleteButton;
        public static final int deleteIcon = R.id.deleteIcon;
        public static final int favoriteIcon = R.id.favoriteIcon;
        public static final int flagIcon = R.id.flagIcon;
        public static final int historyColorBar = R.id.historyColorBar;
        public static final int historyDate = R.id.historyDate;
        public static final int historyTime = R.id.historyTime;
        public static final int historyTitle = R.id.historyTitle;
        public static final int noteIcon = R.id.noteIcon;
        public static final int positionText = R.id.positionText;
        public static final int rowBackground = R.id.rowBackground;
        public static final int tagIcon = R.id.tagIcon;
        public static final int titleText = R.id.titleText;
        public static final int wordCheckBox = R.id.wordCheckBox;
        public static final int wordDate = R.id.wordDate;
        public static final int wordFlagFirst = R.id.wordFlagFirst;
        public static final int wordFlagSecond = R.id.wordFlagSecond;
        public static final int wordHiddenBadge = R.id.wordHiddenBadge;
        public static final int wordIcon = R.id.wordIcon;
        public static final int wordIndex = R.id.wordIndex;
        public static final int wordLanguage = R.id.wordLanguage;
        public static final int wordOverlay = R.id.wordOverlay;
        public static final int wordPinnedBadge = R.id.wordPinnedBadge;
        public static final int wordRow = R.id.wordRow;
        public static final int wordSelectionOverlay = R.id.wordSelectionOverlay;
        public static final int wordStarredBadge = R.id.wordStarredBadge;
        public static final int wordTitle = R.id.wordTitle;
    }

    public static final class LayoutRes {
        public static final int historyItem = R.layout.bookmark_list_item;
        public static final int itemRow = R.layout.favorite_item;
        public static final int wordItem = R.layout.bookmark_word_item;
    }

    public static final class StringIds {
        public static final int confirmDelete = R.string.confirmDelete;
        public static final int deleteConfirm = R.string.deleteConfirm;
    }
}
