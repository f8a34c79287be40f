/*
 * Hosts the dictionary's tabbed pages as fragments in one container, each under the tag "page_" +
 * tab id, with a tab bar built from the visible tabs in their saved order. Selecting a tab hides
 * the other pages and creates the chosen one on first use. A word page (tag "description") and a
 * training run (tag "training") are placed over the pages. Events from one page come in through
 * the host methods and are passed to every live BookmarkFragment. The activity also handles
 * reminders in the options menu, the donate dialog with its rewarded ad, interstitial ads after
 * words are closed, and recreation when settings change.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.alarm.AlarmDialogFragment;
import ads.RewardAdManager;
import app.alarm.DonateDialogFragment;
import app.backup.BasePage;
import app.backup.BookmarkFragment;
import app.backup.BookmarkItem;
import app.backup.CategoryIcons;
import app.backup.DictionaryGroup;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.HistoryItem;
import app.backup.LanguageManager;
import app.backup.LocaleContextWrapper;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;
import resources.AnimRes;
import app.ui2.DescriptionFragment;
import app.store.AppStore;
import app.ui2.AppListFragment;
import app.ui2.OptionsFragment;
import app.ui2.PageSearchFragment;
import com.bravolor.mainmodel.pages.PageWordle;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;

/**
 * The main screen: the pages (tabs) in a container above a tab bar of the visible pages, the word page, and the
 * host calls through which the pages tell one another about changes.
 */
public class MainActivity extends BasePage implements DonateDialogFragment.DonateDialogListener,
        AlarmDialogFragment.AlarmChangeListener {

    /** Told by the database and the pages when the session must end (a database error) or may go on. */
    public interface SessionListener {
        /**
         * Implementations decide what ending the session means; the database callback set in
         * onCreate restarts at the splash screen.
         */
        void onExitRequested();

        void onExitAllowed();

        /**
         * By default a database error counts as an exit request, while the completion callbacks
         * below all count as allowing the session to go on.
         */
        default void onDatabaseError() {
            onExitRequested();
        }

        default void onComplete() {
            onExitAllowed();
        }

        default void onLoaded() {
            onExitAllowed();
        }

        default void onExit() {
            onExitAllowed();
        }
    }

    public interface ExitListener extends SessionListener {
    }

    /**
     * Picks the enter animation in openWord: ENTER_FROM_LEFT uses the platform slide-in-left, and
     * ENTER_FROM_RIGHT the app's page_enter.
     */
    public enum SlideDirection {
        ENTER_FROM_LEFT,
        ENTER_FROM_RIGHT
    }

    /**
     * Run by onAttachAdWithFlag after an open word page is closed, or at once when none was open.
     */
    public interface DescriptionCloseCallback {
        void onClosed();
    }

    /**
     * An intent with this extra set to true makes onNewIntent clear the settings cache and
     * recreate. onCreate strips it so the rebuilt activity does not recreate again.
     */
    public static final String EXTRA_RECREATE = "recreate_activity";
    /**
     * Set by a reminder notification. handleIntent opens that word and removes the extra, so
     * recreating the activity with the same intent does not open it again.
     */
    public static final String EXTRA_ITEM_ID_FROM_ALARM = "item_id_from_alarm";
    /**
     * Bundle key for the shown tab. onCreate uses it only if that tab is still visible.
     */
    private static final String KEY_CURRENT_TAB = "current_tab";
    /**
     * Fragment tag of the word page. openWord removes any page with this tag first, so at most one
     * exists.
     */
    static final String DESCRIPTION_TAG = "description";

    /** The tabs in their default order, with their titles and icons. */
    static final int[] TAB_IDS = {9, 1, 3, 5, 8, 2, 10, 12, 11, 7, 14};
    /**
     * TAB_TITLES and TAB_ICONS are parallel to TAB_IDS: index i of each belongs to the same tab,
     * so the three arrays must change together.
     */
    static final int[] TAB_TITLES = {StringIds.tabTitle9, StringIds.tabTitle1, StringIds.tabTitle3, StringIds.tabTitle5,
            StringIds.tabTitle8, StringIds.tabTitle2, StringIds.tabTitle10, StringIds.tabTitle12, StringIds.tabTitle11,
            StringIds.tabTitle7, StringIds.tabTitle14};
    static final int[] TAB_ICONS = {Drawables.tabIcon9, Drawables.tabIcon1, Drawables.tabIcon3, Drawables.tabIcon5,
            Drawables.tabIcon8, Drawables.tabIcon2, Drawables.tabIcon10, Drawables.tabIcon12, Drawables.tabIcon11,
            Drawables.tabIcon7, Drawables.tabIcon14};

    /**
     * Holds the tab pages, and the word page when no run is visible.
     */
    FrameLayout pageContainer;
    /**
     * Holds a training or quiz run. Its visibility decides which container openWord puts the word
     * page in.
     */
    FrameLayout trainingContainer;
    LinearLayout tabBar;
    View tabScroll;
    /**
     * Tab ids shown in the bar, in bar order. selectTab ignores any id not in this list.
     */
    final List<Integer> visibleTabs = new ArrayList<>();
    /**
     * -1 until the first selectTab; getMenuResId returns it as it is.
     */
    int currentTab = -1;
    /**
     * Set by onShow, cleared by onHide and closeWord, and read by canShowAd.
     */
    boolean descriptionExpanded;
    /** The word that was opened last (the word page shows it). */
    public int openedItemId = -1;

    /** Makes the page of a tab; a page joins the main screen by a case here. */
    protected BookmarkFragment createPage(int tabId) {
        // Ids without a case (2, 10, 11) give null, and buildTabBar then leaves those tabs out
        // even when they are set visible.
        switch (tabId) {
            case 1:
                return new PageSearchFragment();
            case 3:
                return new app.ui2.FavoriteFragment();
            case 5:
                return new app.ui2.BookmarkFragment();
            case 7:
                return new AppListFragment();
            case 8:
                return new app.ui2.EntryListFragment();
            case 9:
                return new OptionsFragment();
            case 12:
                return new app.ui2.QuizFragment();
            case 14:
                return new PageWordle();
            default:
                return null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Languages are loaded before the wrap so the current language picked from them sets the
        // locale of this activity's resources.
        LanguageManager.loadLanguages(newBase);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageManager.getCurrentLanguage(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflate with
        // it.
        Settings.applyTheme(Settings.isNightMode(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityMain);
        Toolbar toolbar = findViewById(IdRes.toolbar);
        // The layout's toolbar is used only when the theme gives no action bar; otherwise it is
        // hidden so only one bar shows.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        pageContainer = findViewById(IdRes.pageContainer);
        trainingContainer = findViewById(IdRes.trainingContainer);
        // a run that removes itself (other sets, back) gives the pages back
        trainingContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Posted so the removal has finished before onResume2 looks for the training
                // fragment and hides the container only when none is left.
                trainingContainer.post(() -> onResume2());
            }
        });
        tabBar = findViewById(IdRes.tabBar);
        tabScroll = findViewById(IdRes.tabScroll);
        // Sets the callback on the instance getInstance returns; on an exit request the splash
        // screen is started and this activity finishes.
        DictionaryDatabase.getInstance(this, null).callback = new SessionListener() {
            @Override
            public void onExitRequested() {
                // the database was reset: the splash prepares it again
                startActivity(new Intent(MainActivity.this, SplashScreenActivity.class));
                finish();
            }

            @Override
            public void onExitAllowed() {
            }
        };
        // Both recreate markers are cleared so this fresh instance does not recreate again in
        // onNewIntent or onResume.
        getIntent().removeExtra(EXTRA_RECREATE);
        Settings.setRecreateActivity(this, false);
        Analytics.logEvent(Analytics.AnalyticsScreen.MAIN, Analytics.AnalyticsAction.OPENED, this);

        // the other apps list: each load's end goes to the pages
        AppStore.getInstance(this).setListener((count, result) -> {
            // Each finished load of the app list, with its count and result, is forwarded to every
            // live page.
            for (BookmarkFragment page : getPages()) page.onAppsLoaded(count, result);
        });
        AppStore.getInstance(this).refresh(false);

        buildTabBar();
        // Start tab: the saved one, else the default start page, else the first visible tab. For
        // example, saved 12 but hidden, with default 3 visible, gives 3.
        int start = savedInstanceState != null ? savedInstanceState.getInt(KEY_CURRENT_TAB, -1) : -1;
        if (!visibleTabs.contains(start)) {
            start = Settings.getDefaultStartPage(this);
        }
        if (!visibleTabs.contains(start) && !visibleTabs.isEmpty()) {
            start = visibleTabs.get(0);
        }
        // With no visible tab at all, start is not in the list and selectTab returns without
        // showing a page.
        selectTab(start);
        // Handled after a tab is shown so a reminder's word opens over a page.
        handleIntent(getIntent());
    }

    /** The tab bar: the visible pages in their saved order. */
    void buildTabBar() {
        // Cleared first so a rebuild does not add tabs twice.
        visibleTabs.clear();
        tabBar.removeAllViews();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // findPage is checked first so an existing page keeps its tab. createPage only tests
            // whether the id has a page class, and the page it makes here is dropped.
            if (Settings.isPageVisible(this, TAB_IDS[i]) && (findPage(TAB_IDS[i]) != null || createPage(TAB_IDS[i]) != null)) {
                order.add(i);
            }
        }
        // Sorts indexes into TAB_IDS rather than ids, so titles and icons stay matched. Tabs with
        // equal order ids keep their default order because List.sort is stable.
        order.sort((a, b) -> Integer.compare(Settings.getPageOrderId(this, TAB_IDS[a]), Settings.getPageOrderId(this, TAB_IDS[b])));
        for (int i : order) {
            final int id = TAB_IDS[i];
            TextView tab = (TextView) getLayoutInflater().inflate(LayoutRes.tabBarItem, tabBar, false);
            tab.setText(TAB_TITLES[i]);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
            // The tag carries the tab id, which the selection loop in selectTab compares against.
            tab.setTag(id);
            tab.setOnClickListener(v -> selectTab(id));
            tabBar.addView(tab);
            visibleTabs.add(id);
        }
        // One tab or none needs no bar.
        tabScroll.setVisibility(visibleTabs.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public BookmarkFragment findPage(int tabId) {
        // Null when the page was never created, or for an id with no page class.
        return (BookmarkFragment) getSupportFragmentManager().findFragmentByTag(pageTag(tabId));
    }

    static String pageTag(int tabId) {
        return "page_" + tabId;
    }

    public BookmarkFragment getCurrentPage() {
        return findPage(currentTab);
    }

    /** Shows the page of a tab, making it the first time. */
    public void selectTab(int tabId) {
        if (!visibleTabs.contains(tabId)) {
            return;
        }
        // Any open word page is closed first, which may also count toward an interstitial ad.
        onAttachAd(null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Other pages are hidden, not removed, so each keeps its state between tab switches.
        for (int id : visibleTabs) {
            BookmarkFragment page = findPage(id);
            if (page != null && id != tabId) {
                transaction.hide(page);
            }
        }
        BookmarkFragment page = findPage(tabId);
        if (page == null) {
            page = createPage(tabId);
            transaction.add(pageContainer.getId(), page, pageTag(tabId));
        } else {
            transaction.show(page);
        }
        // commitNow so findPage and the toolbar refresh below see the new state at once.
        transaction.commitNow();
        currentTab = tabId;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // Only the tab whose tag equals the chosen id is marked selected.
            tab.setSelected(Integer.valueOf(tabId).equals(tab.getTag()));
        }
        // page is not null here, because every id in visibleTabs had an existing page or a page
        // class when the bar was built.
        page.refreshToolbar();
        supportInvalidateOptionsMenu();
    }

    /** The live pages, to pass an event on to each (each one ignores the events of its own tab). */
    public List<BookmarkFragment> getPages() {
        // Any BookmarkFragment the manager holds is included, not only tab pages.
        List<BookmarkFragment> pages = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookmarkFragment) {
                pages.add((BookmarkFragment) fragment);
            }
        }
        return pages;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a recreate request the cached settings are dropped and the activity rebuilt; the
        // intent is not stored.
        if (intent.getBooleanExtra(EXTRA_RECREATE, false)) {
            Settings.clearCache();
            recreate();
            return;
        }
        setIntent(intent);
        // Shared text switches to the search tab, and handleSharedText runs only once that page
        // has a view.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            selectTab(1);
            BookmarkFragment page = findPage(1);
            if (page instanceof PageSearchFragment && page.getView() != null) {
                ((PageSearchFragment) page).handleSharedText();
            }
        }
        handleIntent(intent);
    }

    /** A reminder's notification opens its word. */
    void handleIntent(Intent intent) {
        // Only a positive id opens a word, so -1 (no extra) and 0 are ignored. The word's source
        // tab is saved as -1.
        int itemId = intent.getIntExtra(EXTRA_ITEM_ID_FROM_ALARM, -1);
        if (itemId > 0) {
            intent.removeExtra(EXTRA_ITEM_ID_FROM_ALARM);
            onScroll(itemId, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLoading();
        // A pending recreate or night-mode switch rebuilds the activity and skips the rest, since
        // the new instance reloads everything.
        if (Settings.shouldRecreateActivity(this) || Settings.isNightModeChanged(this)) {
            Settings.setNightModeChanged(false, this);
            recreate();
            return;
        }
        // the user data that the settings screen cleared
        boolean history = Settings.consumeBooleanFlag(this, "key_up_his");
        boolean favorites = Settings.consumeBooleanFlag(this, "key_up_fav");
        boolean notes = Settings.consumeBooleanFlag(this, "key_up_note");
        boolean bookmarks = Settings.consumeBooleanFlag(this, "key_up_book");
        boolean bookmarkItems = Settings.consumeBooleanFlag(this, "key_up_book_itm");
        // Each flag is consumed once and applied to every live page, and onRefresh runs for each
        // page even when no flag was set.
        for (BookmarkFragment page : getPages()) {
            if (history) page.onListCleared();
            if (favorites) page.onFavoritesCleared(-1);
            if (notes) page.onNotesCleared(-1);
            if (bookmarks) page.onCountChanged2(-1);
            if (bookmarkItems) page.onPositionSelected(-1);
            page.onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading started in onResume stops here, so it runs only while the activity is in front.
        stopLoading();
    }

    // ---- the menu of the options page: random-word cards and donations ----

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Donate shows only where in-app purchases are supported and not disabled for good, and
        // random words only where supported. Items missing from the menu are skipped.
        MenuItem donate = menu.findItem(IdRes.donateItem);
        if (donate != null) {
            donate.setVisible(Settings.isIapSupported(this) && !Settings.isIapPermanentlyDisabled(this));
        }
        MenuItem random = menu.findItem(IdRes.randomWordsItem);
        if (random != null) {
            random.setVisible(Settings.isRandomSupported(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDonateFinished() {
        // Found by the tag it is shown under in onOptionsItemSelected. Allowing state loss lets it
        // close even after the state was saved.
        Fragment donate = getSupportFragmentManager().findFragmentByTag("donate");
        if (donate instanceof DonateDialogFragment) {
            ((DonateDialogFragment) donate).dismissAllowingStateLoss();
        }
    }

    /** The rewarded-ad row of the donate dialog is offered; the ad is loaded when asked for. */
    @Override
    public boolean shouldShowAd() {
        return true;
    }

    /** The rewarded-ad row was tapped. */
    @Override
    public void onPause2() {
        // A new manager is made for each tap. The reward time is kept in preferences, so nothing
        // is lost when the manager is dropped.
        new RewardAdManager(this).show(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open word page, then asks a running training, then the current
        // page, and only then leaves the activity.
        if (isActive()) {
            onAttachAd(null);
            return;
        }
        Fragment training = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (training != null) {
            // a run asks before it quits (BookmarkFragment.shouldShowOptions)
            if (!(training instanceof BookmarkFragment) || ((BookmarkFragment) training).shouldShowOptions()) {
                // A run that is not a BookmarkFragment is removed without asking. onResume2 then
                // hides its container and refreshes the pages.
                getSupportFragmentManager().beginTransaction().remove(training).commitNow();
                onResume2();
            }
            return;
        }
        BookmarkFragment page = getCurrentPage();
        // A page that returns false has handled back itself.
        if (page != null && !page.shouldShowOptions()) {
            return;
        }
        super.onBackPressed();
    }

    // ---- the word page ----

    /** Opens a word from a page (tab is the page's id, saved as the word's source). */
    @Override
    public void onScroll(int itemId, int tab) {
        // The source tab is saved before the word page is made. Reminders pass -1 and the word
        // game passes 14.
        Settings.saveLastDescriptionSource(this, tab);
        openWord(itemId, SlideDirection.ENTER_FROM_RIGHT);
    }

    @Override
    public void openItem(int itemId) {
        // Words opened this way count as coming from the current tab.
        onScroll(itemId, currentTab);
    }

    @Override
    public void onPositionChanged(int itemId) {
        // Unlike onScroll, the saved source tab is left as it was.
        openWord(itemId, SlideDirection.ENTER_FROM_RIGHT);
    }

    @Override
    public void onResult(int itemId, SlideDirection enter) {
        openWord(itemId, enter);
    }

    /** The one place that opens a word: the word page comes over the current page, sliding in from the given side. */
    void openWord(int itemId, SlideDirection enter) {
        // An open word page is replaced by the new one. ENTER_FROM_LEFT slides in from the left,
        // any other value uses page_enter, and the exit has no animation (0).
        openedItemId = itemId;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter == SlideDirection.ENTER_FROM_LEFT ? android.R.anim.slide_in_left : AnimRes.page_enter, 0);
        Fragment open = getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG);
        if (open != null) {
            transaction.remove(open);
        }
        // over a training run (a card's open-word button)
        FrameLayout container = trainingContainer.getVisibility() == View.VISIBLE ? trainingContainer : pageContainer;
        // commitNow runs before setActive so the page is in place by the time back handling sees
        // the active state.
        transaction.add(container.getId(), DescriptionFragment.newInstance(itemId), DESCRIPTION_TAG).commitNow();
        setActive(true);
    }

    /** Closes the word page. */
    void closeWord() {
        Fragment open = getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG);
        if (open != null) {
            getSupportFragmentManager().beginTransaction().remove(open).commitNow();
        }
        // Cleared even when no page was found, so the active and expanded states do not outlast
        // the page.
        setActive(false);
        descriptionExpanded = false;
    }

    @Override
    public void onAttachAd(DescriptionCloseCallback cb) {
        onAttachAdWithFlag(cb, true);
    }

    @Override
    public void onAttachAdWithFlag(DescriptionCloseCallback cb, boolean animate) {
        // The ad check runs only when a word page was really closed, so each closed word counts
        // once. The callback runs either way.
        if (isActive()) {
            closeWord();
            showInterstitialAd();
        }
        if (cb != null) {
            cb.onClosed();
        }
    }

    /**
     * Counts closed words across closes and is reset only when an interstitial loads.
     */
    private int closedWords;
    /**
     * 0 at start, so the time gap is met on the first check.
     */
    private long lastInterstitialTime;

    /** After a word is closed: now and then (count and time intervals) an interstitial ad, when ads may show. */
    void showInterstitialAd() {
        // The checks stop at the first one that fails, so closedWords grows only when ads may
        // show. With a count interval of 3, the first two closes return at the counter and the
        // third goes on to the time check; if that fails, the counter keeps its value and the next
        // close tries again.
        if (!Settings.isInterstitialAdsSupported(this) || !Settings.shouldShowInterstitialOnDescriptionClose(this)
                || !MyApplication.canShowAds(this) || ++closedWords < Settings.getInterstitialShowCountInterval(this)
                || System.currentTimeMillis() - lastInterstitialTime < Settings.getInterstitialShowTimeInterval(this)) {
            return;
        }
        InterstitialAd.load(this, Settings.getInterstitialAdUnitId(this), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Counter and time are reset only when an ad actually loads, so a failed
                        // load leaves the next close free to try again.
                        closedWords = 0;
                        lastInterstitialTime = System.currentTimeMillis();
                        ad.show(MainActivity.this);
                    }
                });
    }

    @Override
    public boolean canShowAd() {
        // True while the word page reports itself expanded.
        return descriptionExpanded;
    }

    @Override
    public void onShow() {
        descriptionExpanded = true;
    }

    @Override
    public void onHide() {
        descriptionExpanded = false;
    }

    @Override
    public void onCategorySelected(CategoryIcons category) {
        // Switches to the search tab first, then gives each live page the category with the fixed
        // argument 4.
        selectTab(1);
        for (BookmarkFragment page : getPages()) {
            page.openCategory(4, category);
        }
    }

    @Override
    public void onItemSelected(int itemId) {
        // Words opened here are saved with source tab 14, the tab whose page is PageWordle.
        onScroll(itemId, 14);
    }

    // ---- bars, tabs, training ----

    /** An action mode started or ended: the tab bar hides while one is on. */
    @Override
    public void onRefresh() {
        // The bar shows only when isDirty and isVisible are both false and more than one tab is
        // visible. Every page is then refreshed.
        tabScroll.setVisibility(!isDirty() && !isVisible() && visibleTabs.size() > 1 ? View.VISIBLE : View.GONE);
        for (BookmarkFragment page : getPages()) {
            page.onRefresh();
        }
    }

    /** Hides the keyboard. */
    @Override
    public void hideKeyboard() {
        for (BookmarkFragment page : getPages()) {
            page.hideKeyboard();
        }
    }

    /** A page was made the default start page. */
    @Override
    public void onDefaultStartPageChanged(int tabId) {
        // Each live page updates its menu for the new default start tab.
        for (BookmarkFragment page : getPages()) {
            page.uncheckStaleMenuItem(tabId);
        }
    }

    /** The tab settings were changed. */
    @Override
    public void onExit() {
        // Recreates only when the settings flagged it, so the bar is rebuilt with the new
        // visibility and order.
        if (Settings.shouldRecreateActivity(this)) {
            recreate();
        }
    }

    @Override
    public int getMenuResId() {
        // The current tab id, or -1 before any tab is chosen.
        return currentTab;
    }

    @Override
    public FrameLayout getBannerContainer() {
        // Returns the training container.
        return trainingContainer;
    }

    @Override
    public String getFragmentTag() {
        // The tag under which onBackPressed and onResume2 look up a running training.
        return "training";
    }

    @Override
    public void onTrainingStarted() {
        // A run shows over the pages, and the tab bar hides while it lasts.
        trainingContainer.setVisibility(View.VISIBLE);
        tabScroll.setVisibility(View.GONE);
    }

    /** A training or quiz run ended. */
    @Override
    public void onResume2() {
        // The hierarchy listener calls this after every child removal, so this check keeps the
        // container while a run fragment remains.
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag()) != null) {
            return; // the run's summary still shows
        }
        trainingContainer.setVisibility(View.GONE);
        onRefresh();
    }

    // ---- reminders: a menu of the reminders, each opens its dialog ----

    static final int REMINDER_GROUP = 11;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built each time the menu is created. The alarm callbacks invalidate the menu, so added
        // or deleted reminders show on the next build.
        SubMenu reminders = menu.addSubMenu(Menu.NONE, Menu.NONE, 200, StringIds.reminders);
        // Item id 0 is the add entry, and each reminder uses its own id, which
        // onOptionsItemSelected turns into an edit dialog.
        reminders.add(REMINDER_GROUP, 0, 0, StringIds.alarmAdd);
        for (AlarmItem alarm : new AlarmController(this).getAlarmItems()) {
            reminders.add(REMINDER_GROUP, alarm.id, 0, alarm.title);
        }
        getMenuInflater().inflate(MenuIds.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.settingsItem) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        // the options page's items: donations and the random-word cards
        if (item.getItemId() == IdRes.donateItem) {
            DonateDialogFragment.newInstance().show(getSupportFragmentManager(), "donate");
            return true;
        } else if (item.getItemId() == IdRes.randomWordsItem) {
            startActivity(new Intent(this, SinglePageActivity.class));
            return true;
        }
        // Items outside the reminder group go to the superclass.
        if (item.getGroupId() != REMINDER_GROUP) {
            return super.onOptionsItemSelected(item);
        }
        // Id 0 opens an add dialog for a new reminder; any other id edits the reminder with that
        // id.
        AlarmDialogFragment dialog = item.getItemId() == 0
                ? AlarmDialogFragment.newInstance(0, AlarmDialogFragment.ACTION_ADD)
                : AlarmDialogFragment.newInstance(item.getItemId(), AlarmDialogFragment.ACTION_EDIT);
        // The activity listens so the menu is rebuilt after an add, change or delete.
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "alarm_dialog");
        return true;
    }

    @Override
    public void onAlarmAdded() {
        // Rebuilds the menu so the reminders submenu lists the current titles.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onAlarmUpdated() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onAlarmDeleted() {
        supportInvalidateOptionsMenu();
    }

    // ---- page events: passed on to the live pages ----

    @Override
    public void onFavoriteAdded(int tab, DictionaryItem item) {
        // Each page event is forwarded unchanged to every live page, including the page that sent
        // it.
        for (BookmarkFragment page : getPages()) page.onFavoriteAdded(tab, item);
    }

    @Override
    public void onFavoriteRemoved(int tab, int itemId) {
        for (BookmarkFragment page : getPages()) page.onFavoriteRemoved(tab, itemId);
    }

    @Override
    public void onWordEditAdded(int tab, DictionaryItem item) {
        for (BookmarkFragment page : getPages()) page.onWordEditAdded(tab, item);
    }

    @Override
    public void onWordEditUpdated(int tab, DictionaryItem item) {
        for (BookmarkFragment page : getPages()) page.onWordEditUpdated(tab, item);
    }

    @Override
    public void onWordEditRemoved(int tab, DictionaryItem item) {
        for (BookmarkFragment page : getPages()) page.onWordEditRemoved(tab, item);
    }

    @Override
    public void onWordDeleted(int tab, int itemId) {
        // closeWord closes whatever word page is open; itemId is not checked against the open
        // word.
        closeWord(); // the open word was deleted
        for (BookmarkFragment page : getPages()) page.onWordDeleted(tab, itemId);
    }

    @Override
    public void onEntryAdded(int tab, Entry entry) {
        // Entry events arrive here as entries and reach the pages as note events.
        for (BookmarkFragment page : getPages()) page.onNoteAdded(tab, entry);
    }

    @Override
    public void onEntryChanged(int tab, Entry entry) {
        for (BookmarkFragment page : getPages()) page.onNoteUpdated(tab, entry);
    }

    @Override
    public void onEntryRemoved(int tab, Entry entry) {
        for (BookmarkFragment page : getPages()) page.onNoteDeleted(tab, entry);
    }

    @Override
    public void onWordViewed(int tab, BookmarkItem item) {
        for (BookmarkFragment page : getPages()) page.onWordViewed(tab, item);
    }

    @Override
    public void onBookmarkListAdded(int tab, HistoryItem list) {
        for (BookmarkFragment page : getPages()) page.onBookmarkListAdded(tab, list);
    }

    @Override
    public void onBookmarkListUpdated(int tab, HistoryItem list) {
        for (BookmarkFragment page : getPages()) page.onBookmarkListUpdated(tab, list);
    }

    @Override
    public void onBookmarkListWordAdded(int tab, DictionaryGroup group) {
        for (BookmarkFragment page : getPages()) page.onBookmarkListWordAdded(tab, group);
    }

    @Override
    public void onBookmarkListWordRemoved(int tab, int listId, int itemId) {
        for (BookmarkFragment page : getPages()) page.onBookmarkListWordRemoved(tab, listId, itemId);
    }

    @Override
    public void onBookmarkListCleared(int tab, int listId) {
        for (BookmarkFragment page : getPages()) page.onBookmarkListCleared(tab, listId);
    }

    /** All favourites were removed. */
    @Override
    public void onFavoritesCleared(int tab) {
        for (BookmarkFragment page : getPages()) page.onFavoritesCleared(tab);
    }

    /** All notes were removed. */
    @Override
    public void onNotesCleared(int tab, int count) {
        // Only the tab is passed on; count is not forwarded.
        for (BookmarkFragment page : getPages()) page.onNotesCleared(tab);
    }

    @Override
    public void onBookmarkListDeleted(int tab, int listId) {
        // The list is taken once per event, so a page added during the loop misses that event.
        for (BookmarkFragment page : getPages()) page.onBookmarkListDeleted(tab, listId);
    }
}
