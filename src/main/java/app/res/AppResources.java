/*
 * Groups resource ids into nested holder classes by kind: view ids, layouts, strings, one array
 * and drawables. Three nested classes share simple names with top-level classes of the same
 * package: LayoutRes, ArrayResourceIds and Drawables. Inside AppResources the nested ones shadow
 * the top-level ones; elsewhere the import decides which one is meant. Fields with equal names in
 * the two can hold different ids.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Containers of the identifiers to access resources, grouped by kind.
 */
public final class AppResources {

    /**
     * Every field name here equals its id name, unlike some of the layout constants below.
     */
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
        /**
         * The list starts its alphabetical order again here and again at androidBadge, so find a
         * name by searching rather than by its place.
         */
        public static final int cancelButton = R.id.cancelButton;
        public static final int noteDate = R.id.noteDate;
        public static final int noteIndex = R.id.noteIndex;
        public static final int noteInput = R.id.noteInput;
        public static final int noteTypeFirst = R.id.noteTypeFirst;
        public static final int noteTypeGroup = R.id.noteTypeGroup;
        public static final int noteTypeSecond = R.id.noteTypeSecond;
        public static final int saveButton = R.id.saveButton;
        public static final int androidBadge = R.id.androidBadge;
        public static final int featuredBadge = R.id.featuredBadge;
        /**
         * These are view ids. The top-level Drawables class has a flagFirst field too, but that
         * one is a drawable.
         */
        public static final int flagFirst = R.id.flagFirst;
        public static final int flagSecond = R.id.flagSecond;
        public static final int greenBadge = R.id.greenBadge;
        public static final int iconView = R.id.iconView;
        public static final int indexLabel = R.id.indexLabel;
        public static final int infoView = R.id.infoView;
        public static final int installedBadge = R.id.installedBadge;
        public static final int iosBadge = R.id.iosBadge;
        public static final int languageLabel = R.id.languageLabel;
        public static final int pinIcon = R.id.pinIcon;
        public static final int redBadge = R.id.redBadge;
        public static final int selectedMarker = R.id.selectedMarker;
        public static final int subtitleView = R.id.subtitleView;
    }

    /**
     * Field names do not follow file names. historyItem is bookmark_list_item and wordItem is
     * bookmark_word_item, whereas app.res.LayoutRes maps the same two names to history_item and
     * word_item.
     */
    public static final class LayoutRes {
        public static final int historyItem = R.layout.bookmark_list_item;
        public static final int itemRow = R.layout.favorite_item;
        public static final int wordItem = R.layout.bookmark_word_item;
        public static final int noteDialog = R.layout.note_dialog;
        public static final int noteListItem = R.layout.note_list_item;
        public static final int appUnitItem = R.layout.app_unit_item;
    }

    /**
     * confirmDelete and deleteConfirm are two separate string resources despite their similar
     * names.
     */
    public static final class StringIds {
        public static final int confirmDelete = R.string.confirmDelete;
        public static final int deleteConfirm = R.string.deleteConfirm;
        public static final int deleteNoteConfirmation = R.string.deleteNoteConfirmation;
        public static final int noteDeleted = R.string.noteDeleted;
        public static final int noteEmptyError = R.string.noteEmptyError;
        public static final int noteSaved = R.string.noteSaved;
        public static final int operationFailed = R.string.operationFailed;
        public static final int appKey = R.string.appKey;
        public static final int backupNameTitle = R.string.backupNameTitle;
        public static final int backupUploaded = R.string.backupUploaded;
        public static final int downloadingBackup = R.string.downloadingBackup;
        public static final int invalidAccessToken = R.string.invalidAccessToken;
        public static final int linkRequired = R.string.linkRequired;
        public static final int loadingBackups = R.string.loadingBackups;
        public static final int nameRequired = R.string.nameRequired;
        public static final int noBackupsFound = R.string.noBackupsFound;
        public static final int notLinked = R.string.notLinked;
        public static final int progressTitle = R.string.progressTitle;
        public static final int restoreDownloaded = R.string.restoreDownloaded;
        public static final int selectBackup = R.string.selectBackup;
        public static final int unlinked = R.string.unlinked;
        public static final int uploadingBackup = R.string.uploadingBackup;
    }

    /**
     * Only noteTypes lives here; the other array ids are in the top-level ArrayResourceIds.
     */
    public static final class ArrayResourceIds {
        public static final int noteTypes = R.array.noteTypes;
    }

    /**
     * These three drawable ids do not appear in the top-level Drawables class of the same simple
     * name.
     */
    public static final class Drawables {
        public static final int defaultIcon = R.drawable.default_icon;
        public static final int pinFilled = R.drawable.pin_filled;
        public static final int pinOutline = R.drawable.pin_outline;
    }
}
