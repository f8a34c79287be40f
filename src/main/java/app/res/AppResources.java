package app.res;

import com.bravolor.mainmodel.R;

/**
 * Containers of the identifiers to access resources, grouped by type.
 */
public final class AppResources {

    public static final class StringIds {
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
}
