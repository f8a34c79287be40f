package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage analytics: each event (a screen and an action) is recorded to the log.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    public static class AnalyticsScreen {
        public static final String BOOKMARK = "bookmark", DONATE_MANAGER = "donate_manager", EDIT = "edit",
                EDIT_MANAGER = "edit_manager", ERROR = "error", FAVORITE = "favorite", HISTORY_MANAGER = "history_manager",
                HOME = "home", MAIN = "main", NOTE_MANAGER = "note_manager", PAGE_APPS = "page_apps",
                PAGE_BOOKMARK = "page_bookmark", PAGE_DESCRIPTION = "page_description", PAGE_NOTE = "page_note",
                QUIZ = "quiz", RATE_THIS_APP = "rate_this_app", SEARCH_SETTINGS = "search_settings", SETTINGS = "settings",
                TAB_VISIBILITY = "tab_visibility", TRAINING = "training", TTS_PLAYER = "tts_player",
                WORD_GENERATOR = "word_generator", page_favorite = "page_favorite", page_search = "page_search";
    }

    public static class AnalyticsAction {
        public static final String ABOUT = "about", ADD = "add", ADDED = "added", ADD_NEW_WORD = "add_new_word",
                BACKUP_FAIL = "backup_fail", BACKUP_SUCCESS = "backup_success", BOOKMARK = "bookmark",
                BOOKMARK_MANAGER = "bookmark_manager", CANCEL = "cancel", CHANGED = "changed",
                CLEAR_BOOKMARK = "clear_bookmark", CLEAR_BOOKMARK_ITEM = "clear_bookmark_item",
                CLEAR_FAVORITE = "clear_favorite", CLEAR_HISTORY = "clear_history", CLEAR_ITEMS = "clear_items",
                CLEAR_NOTE = "clear_note", CONSUME = "consume", COPY = "copy", COPYING_MANAGER = "copying_manager",
                CREDITS = "credits", DELETE = "delete", DELETED = "deleted", EDITED = "edited", EXPORT_DLG = "export_dlg",
                EXTERNAL_SEARCH = "external_search", FAVORITE = "favorite", FAV_DELETE = "fav_delete", FINISH = "finish",
                HISTORY = "history", LAUNCH = "launch", LIKE = "like", NEW = "new", NEXT = "next",
                NIGHT_MODE_DISABLED = "night_mode_disabled", NIGHT_MODE_ENABLED = "night_mode_enabled", NO = "no",
                NOTE_MANAGER = "note_manager", OPEN = "open", OPENED = "opened", OPEN_LINK = "open_link",
                OPEN_VK = "open_vk", PAUSE = "pause", PLAY = "play", PREVIOUS = "previous", QUIZ = "quiz",
                RANDOM = "random", RATE = "rate", REFRESH = "refresh", REMOVE = "remove", RESET = "reset",
                RESTORED = "restored", RESTORE_DROPBOX = "restore_dropbox", RESTORE_ERROR_1 = "restore_error_1",
                RESTORE_ERROR_2 = "restore_error_2", RESTORE_FAIL = "restore_fail", RESTORE_FILE = "restore_file",
                RESTORE_SUCCESS = "restore_success", RESUME = "resume", REVOKE = "revoke", SAVE = "save",
                SEARCH = "search", SHARE = "share", SHARE_TEXT = "share_text", SHOWED = "showed",
                SPEECH_RECOGNIZE_DLG = "speech_recognize_dlg", SPEED = "speed", STOP = "stop",
                SUBMIT_IDEA = "submit_idea", SUCCESS = "success", TAB_VISIBILITY = "tab_visibility",
                TOOLBAR_MANAGER = "toolbar_manager", TRAINING = "training", TRY_AGAIN = "try_again",
                TRY_OTHERS = "try_others", TTS = "tts", TTS_FROM_TLBR = "tts_from_tlbr", TTS_PLAYER = "tts_player",
                UPDATE = "update", UPDATED = "updated", YES = "yes";
    }

    /** Other names the callers use for the screens and actions. */
    public static class Page extends AnalyticsScreen {
    }

    public static class Category extends AnalyticsScreen {
    }

    public static class Action extends AnalyticsAction {
    }

    private Analytics() {
    }

    public static void logEvent(String screen, String action, Context context) {
        Log.i(TAG, screen + ": " + action);
    }

    public static void log(String screen, String action, Context context) {
        logEvent(screen, action, context);
    }

    public static void track(String screen, String action, Context context) {
        logEvent(screen, action, context);
    }

    public static void logAction(String screen, String action, Context context) {
        logEvent(screen, action, context);
    }
}
