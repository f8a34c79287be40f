package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class LayoutRes {
    public static final int activityDictionaryList = R.layout.activity_dictionary_list;
    public static final int activityMain = R.layout.activity_main;
    public static final int activitySplashScreen = R.layout.activity_splash_screen;
    public static final int editItemDialog = R.layout.edit_item_dialog;
    public static final int entryListItem = R.layout.entry_list_item;
    public static final int fragment_bookmark = R.layout.fragment_bookmark;
    public static final int fragment_download = R.layout.fragment_download;
    public static final int fragmentFavorite = R.layout.fragment_favorite;
    public static final int historyItem = R.layout.history_item;
    public static final int insertLinkDialog = R.layout.insert_link_dialog;
    public static final int labelEditDialog = R.layout.label_edit_dialog;
    public static final int pageSearchLayout = R.layout.page_search;
    public static final int searchSettingsDialog = R.layout.search_settings_dialog;
    public static final int sortPopupLayout = R.layout.sort_popup;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int symbolItemLayout = R.layout.symbol_item;
    public static final int tabBarItem = R.layout.tab_bar_item;
    public static final int tabListItem = R.layout.tab_list_item;
    public static final int tabVisibilityDialog = R.layout.tab_visibility_dialog;
    public static final int toolbar_spinner = R.layout.toolbar_spinner;
    public static final int ttsDialog = R.layout.tts_dialog;
    public static final int wordFilterDialog = R.layout.word_filter_dialog;
    public static final int wordItem = R.layout.word_item;
    public static final int item_dictionary_spinner = R.layout.item_dictionary_spinner;
    public static final int selectableItem = R.layout.selectable_item;
}
