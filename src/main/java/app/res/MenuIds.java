/*
 * Gathers the menu resource ids of the generated R class under short constant names, so other code
 * can name a menu through this class instead of through R. Each field copies one R.menu value, and
 * most names are the resource name in camel case.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class MenuIds {
    public static final int actionModeMenu = R.menu.action_mode_menu;
    public static final int bookmark = R.menu.bookmark;
    public static final int bookmark_action = R.menu.bookmark_action;
    public static final int checkableList = R.menu.checkable_list;
    public static final int favoriteOptions = R.menu.favorite_options;
    public static final int apps = R.menu.apps;
    public static final int dictionaryListMenu = R.menu.dictionary_list_menu;
    public static final int historyPeriod = R.menu.history_period;
    public static final int historyPeriodMenu = R.menu.history_period_menu;
    public static final int languageMenu = R.menu.language_menu;
    public static final int menuOptions = R.menu.menu_options;
    public static final int mainMenu = R.menu.main_menu;
    public static final int optionsMenu = R.menu.option_menu;
    public static final int selectionActions = R.menu.selection_actions;
    public static final int selectionMenu = R.menu.selection_menu;
    /**
     * tab_options keeps the underscore of its resource name, as bookmark_action does, unlike the
     * camel-case fields around them.
     */
    public static final int tab_options = R.menu.tab_options;
}
