/*
 * Turns a screen and an action into one info-level log line under the "Analytics" tag. The enum
 * overload hands the action's lowercased name to the string overload, so both routes produce the
 * same text. The Context argument is accepted by both but read by neither.
 */
package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage events (screen and action). No analytics service here: events are written to the log.
 */
public class Analytics {

    public enum AnalyticsScreen {
        BOOKMARK, DONATE_MANAGER, EDIT, EDIT_MANAGER, ERROR, FAVORITE, HISTORY_MANAGER, HOME, MAIN,
        NOTE_MANAGER, PAGE_APPS, PAGE_BOOKMARK, PAGE_DESCRIPTION, PAGE_NOTE, QUIZ, RATE_THIS_APP,
        SEARCH_SETTINGS, SETTINGS, TAB_VISIBILITY, TRAINING, TTS_PLAYER, WORD_GENERATOR, page_search, page_favorite
    }

    public enum AnalyticsAction {
        ABOUT, ADD, ADDED, ADD_NEW_WORD, BACKUP_FAIL, BACKUP_SUCCESS, BOOKMARK, BOOKMARK_MANAGER, CANCEL,
        CHANGED, CLEAR_BOOKMARK, CLEAR_BOOKMARK_ITEM, CLEAR_FAVORITE, CLEAR_HISTORY, CLEAR_ITEMS, CLEAR_NOTE,
        CONSUME, COPY, COPYING_MANAGER, CREDITS, DELETE, DELETED, EDITED, EXPORT_DLG, EXTERNAL_SEARCH,
        FAVORITE, FAV_DELETE, FINISH, HISTORY, LAUNCH, LIKE, NEW, NEXT, NIGHT_MODE_DISABLED,
        NIGHT_MODE_ENABLED, NO, NOTE_MANAGER, OPEN, OPENED, OPEN_LINK, OPEN_VK, PAUSE, PLAY, PREVIOUS, QUIZ,
        RANDOM, RATE, REFRESH, REMOVE, RESET, RESTORED, RESTORE_DROPBOX, RESTORE_ERROR_1, RESTORE_ERROR_2,
        RESTORE_FAIL, RESTORE_FILE, RESTORE_SUCCESS, RESUME, REVOKE, SAVE, SEARCH, SHARE, SHARE_TEXT, SHOWED,
        SPEECH_RECOGNIZE_DLG, SPEED, STOP, SUBMIT_IDEA, SUCCESS, TAB_VISIBILITY, TOOLBAR_MANAGER, TRAINING,
        TRY_AGAIN, TRY_OTHERS, TTS, TTS_FROM_TLBR, TTS_PLAYER, UPDATE, UPDATED, YES
    }

    public static void logEvent(AnalyticsScreen screen, AnalyticsAction action, Context context) {
        // The constant's name is lowercased before it is passed on, so ADD_NEW_WORD reaches the
        // log as "add_new_word".
        logEvent(screen, action.name().toLowerCase(), context);
    }

    public static void logEvent(AnalyticsScreen screen, String action, Context context) {
        // Only the screen name is lowercased here; a string action is written as given. Example:
        // screen HOME with action "open" logs "home: open".
        Log.i("Analytics", screen.name().toLowerCase() + ": " + action);
    }
}
