package app.res;

import com.bravolor.mainmodel.R;

/**
 * Containers of the identifiers to access resources, grouped by kind.
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int noteDialog = R.layout.note_dialog;
        public static final int noteListItem = R.layout.note_list_item;
        public static final int appUnitItem = R.layout.app_unit_item;
    }

    public static final class IdRes {
        public static final int cancelButton = R.id.cancelButton;
        public static final int deleteButton = R.id.deleteButton;
        public static final int noteDate = R.id.noteDate;
        public static final int noteIndex = R.id.noteIndex;
        public static final int noteInput = R.id.noteInput;
        public static final int noteTypeFirst = R.id.noteTypeFirst;
        public static final int noteTypeGroup = R.id.noteTypeGroup;
        public static final int noteTypeSecond = R.id.noteTypeSecond;
        public static final int saveButton = R.id.saveButton;
        public static final int androidBadge = R.id.androidBadge;
        public static final int featuredBadge = R.id.featuredBadge;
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

    public static final class ArrayResourceIds {
        public static final int noteTypes = R.array.noteTypes;
    }

    public static final class StringIds {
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

    public static final class Drawables {
        public static final int defaultIcon = R.drawable.ic_blank;
        public static final int pinFilled = R.drawable.ic_blank;
        public static final int pinOutline = R.drawable.pin_outline;
    }
}
