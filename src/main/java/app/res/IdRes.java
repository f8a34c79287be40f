package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class IdRes {
    public static final int allCheckBox = R.id.allCheckBox;
    public static final int allRow = R.id.allRow;
    public static final int bookmarkCheckBox = R.id.bookmarkCheckBox;
    public static final int bookmarkRow = R.id.bookmarkRow;
    public static final int bookmarkText = R.id.bookmarkText;
    public static final int cancelButton = R.id.cancelButton;
    public static final int categoryCheckBox = R.id.categoryCheckBox;
    public static final int categoryRow = R.id.categoryRow;
    public static final int categoryText = R.id.categoryText;
    public static final int checkableGroup = R.id.checkableGroup;
    public static final int closeButton = R.id.closeButton;
    public static final int favoriteCheckBox = R.id.favoriteCheckBox;
    public static final int favoriteRow = R.id.favoriteRow;
    public static final int historyCheckBox = R.id.historyCheckBox;
    public static final int historyPeriodText = R.id.historyPeriodText;
    public static final int historyRow = R.id.historyRow;
    public static final int nextButton = R.id.nextButton;
    public static final int noteCheckBox = R.id.noteCheckBox;
    public static final int noteRow = R.id.noteRow;
    public static final int periodAll = R.id.periodAll;
    public static final int periodDay = R.id.periodDay;
    public static final int periodMonth = R.id.periodMonth;
    public static final int periodWeek = R.id.periodWeek;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int playPauseIcon = R.id.playPauseIcon;
    public static final int previousButton = R.id.previousButton;
    public static final int progressBar = R.id.progressBar;
    public static final int progressText = R.id.progressText;
    public static final int pulseView = R.id.pulseView;
    public static final int saveButton = R.id.saveButton;
    public static final int secondaryText = R.id.secondaryText;
    public static final int speedButton = R.id.speedButton;
    public static final int speedLabel = R.id.speedLabel;
    public static final int stopButton = R.id.stopButton;
    public static final int subtitleText = R.id.subtitleText;
}
