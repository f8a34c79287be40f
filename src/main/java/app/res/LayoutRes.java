/*
 * Holds layout resource ids under field names, each read once when the class initializes. Names
 * mix camel case with the resource's own snake case, and several differ from the layout file. The
 * nested AppResources.LayoutRes has the same simple name and reuses some field names for other
 * layouts, so the import decides what a name such as historyItem means.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class LayoutRes {
    /**
     * Only partly alphabetical: activitySettings comes after dialog_donate.
     */
    public static final int activityDictionaryList = R.layout.activity_dictionary_list;
    public static final int activityMain = R.layout.activity_main;
    public static final int activitySinglePage = R.layout.activity_single_page;
    public static final int activitySplashScreen = R.layout.activity_splash_screen;
    public static final int appListItem = R.layout.app_list_item;
    public static final int dialog_donate = R.layout.dialog_donate;
    public static final int activitySettings = R.layout.activity_settings;
    public static final int dialogLogin = R.layout.dialog_login;
    public static final int editItemDialog = R.layout.edit_item_dialog;
    public static final int entryListItem = R.layout.entry_list_item;
    public static final int fragment_bookmark = R.layout.fragment_bookmark;
    public static final int fragment_download = R.layout.fragment_download;
    public static final int fragmentFavorite = R.layout.fragment_favorite;
    /**
     * This historyItem is history_item; AppResources.LayoutRes.historyItem is bookmark_list_item.
     */
    public static final int historyItem = R.layout.history_item;
    public static final int insertLinkDialog = R.layout.insert_link_dialog;
    public static final int labelEditDialog = R.layout.label_edit_dialog;
    public static final int fragment_description = R.layout.fragment_description;
    public static final int fragment_description_web = R.layout.fragment_description;
    public static final int historyDialog = R.layout.history_dialog;
    public static final int fragmentApps = R.layout.fragment_apps;
    public static final int fragmentExplanation = R.layout.fragment_explanation;
    public static final int fragmentImage = R.layout.fragment_image;
    public static final int fragmentDictionaryList = R.layout.fragment_dictionary_list;
    public static final int layoutOptions = R.layout.layout_options;
    /**
     * pageSearchLayout, sortPopupLayout and symbolItemLayout add a Layout suffix that their
     * resource names lack.
     */
    public static final int pageSearchLayout = R.layout.page_search;
    public static final int searchSettingsDialog = R.layout.search_settings_dialog;
    public static final int sortPopupLayout = R.layout.sort_popup;
    /**
     * These two spinner fields keep the resource names exactly as they are.
     */
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int symbolItemLayout = R.layout.symbol_item;
    public static final int tabBarItem = R.layout.tab_bar_item;
    public static final int tabListItem = R.layout.tab_list_item;
    public static final int tabVisibilityDialog = R.layout.tab_visibility_dialog;
    public static final int toolbar_spinner = R.layout.toolbar_spinner;
    public static final int toolbarManagerDialog = R.layout.toolbar_manager_dialog;
    public static final int ttsDialog = R.layout.tts_dialog;
    public static final int wordFilterDialog = R.layout.word_filter_dialog;
    /**
     * This wordItem is word_item; AppResources.LayoutRes.wordItem is bookmark_word_item.
     */
    public static final int wordItem = R.layout.word_item;
    public static final int item_dictionary_spinner = R.layout.item_dictionary_spinner;
    public static final int selectableItem = R.layout.selectable_item;
    public static final int fragmentChoice = R.layout.fragment_choice;
    public static final int fragmentChoicePortrait = R.layout.fragment_choice;
    /**
     * fragmentQuiz and fragmentFlashcard read quiz_session and flashcard_face, not layouts with a
     * fragment_ prefix.
     */
    public static final int fragmentQuiz = R.layout.quiz_session;
    public static final int fragmentFlashcard = R.layout.flashcard_face;
    public static final int itemChoice = R.layout.item_choice;
    /**
     * The field keeps a layout_ prefix that its resource, training_setup_dialog, lacks.
     */
    public static final int layout_training_setup_dialog = R.layout.training_setup_dialog;
    public static final int trainingLayout = R.layout.training_session;
    public static final int trainingLayoutAlt = R.layout.training_session;
    /**
     * This is app_unit_list_item, a different layout from AppResources.LayoutRes.appUnitItem,
     * which is app_unit_item.
     */
    public static final int app_unit_list_item = R.layout.app_unit_list_item;
    public static final int backup_dialog = R.layout.backup_dialog;
}
