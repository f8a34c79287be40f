/*
 * Builds, filters, caches and sorts the toolbar menu items. buildItems adds items in a fixed
 * order, each one depending on a page-visibility or feature flag from Settings, and then calls
 * refreshState on each so their availability, enabled state and sort order are loaded. getItems
 * builds only once and keeps the result in a static list. It removes items that are unavailable or
 * disabled, then sorts the rest by sortOrder. reload discards the cached list and rebuilds it with
 * the given activity.
 */
package app.backup;

import android.app.Activity;

import com.bravolor.mainmodel.helper.OptionDialogHelper;
import com.bravolor.mainmodel.helper.Settings;

import app.res.Drawables;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuItems {

    /**
     * Shared across calls and activities, and getItems returns this same list object to every
     * caller, so changes made by a caller show up for the others.
     */
    private static List<MenuItem2> cachedItems;

    public static List<MenuItem2> buildItems(Activity activity) {
        List<MenuItem2> items = new ArrayList<>();

        // Items guarded by isPageVisible take numeric page ids. Items from share onward are added
        // on every build, and only filtering in getItems can drop them.
        if (Settings.isPageVisible(activity, 3))
            items.add(new OptionDialogHelper());

        // Add Settings Item
        if (Settings.isPageVisible(activity, 5))
            items.add(new SettingsItem());

        // Add theme item
        if (Settings.isPageVisible(activity, 8))
            items.add(new ThemeItem());

        if (Settings.isTtsSupported(activity)) {
            items.add(new ExtraItem(5, Drawables.speakWord, StringIds.speakWord, StringIds.speakWord));
            items.add(new ExtraItem(7, Drawables.speakWordSlowly, StringIds.speakWordSlowly, StringIds.speakWordSlowly));
        }

        if (Settings.isRandomSupported(activity)) {
            // Built with the seven-argument constructor, so these items are wide and highlighted
            // and carry their own subtitle.
            items.add(new MenuItem2(6, Drawables.randomWord, StringIds.randomWordTitle, StringIds.randomWordDescription, true, true, StringIds.randomWordSubtitle));
        }

        if (Settings.isEditWordSupported(activity))
            items.add(new MenuItem2(10, Drawables.editWord, StringIds.editWord, StringIds.editWord));

        if (Settings.isPageVisible(activity, 2))
            items.add(new MenuItem2(14, Drawables.vocabulary, StringIds.vocabularyTitle, StringIds.vocabularyDescription));

        items.add(new MenuItem2(4, Drawables.dictionary, StringIds.dictionary, StringIds.dictionary));
        items.add(new MenuItem2(8, Drawables.share, StringIds.shareTitle, StringIds.shareDescription, true, true, StringIds.shareSubtitle));
        items.add(new MenuItem2(9, Drawables.copy, StringIds.copyTitle, StringIds.copyDescription, true, true, StringIds.copySubtitle));
        items.add(new MenuItem2(12, Drawables.addToVocabulary, StringIds.addToVocabulary, StringIds.addToVocabulary));
        items.add(new MenuItem2(13, Drawables.removeFromVocabulary, StringIds.removeFromVocabulary, StringIds.removeFromVocabulary));
        items.add(new MenuItem2(16, Drawables.reportError, StringIds.reportError, StringIds.reportError, true, true, StringIds.reportErrorSubtitle));
        items.add(new FeedbackItem());

        // Refresh item state
        for (MenuItem2 item: items) {
            item.refreshState(activity);
        }

        return items;
    }

    public static List<MenuItem2> getItems(Activity activity) {
        if (cachedItems == null) {
            cachedItems = buildItems(activity);

            // Remove status not supported menu
            for(int i = 0; i < cachedItems.size(); i++) {
                if (!cachedItems.get(i).isAvailable() || !cachedItems.get(i).isEnabled()) {
                    cachedItems.remove(i);
                    i--;
                }
            }

            sortItems(cachedItems);
        }

        return cachedItems;
    }

    /**
     * Clears the cache first because getItems rebuilds only when cachedItems is null.
     */
    public static void reload(Activity activity) {
        cachedItems = null;
        getItems(activity);
    }

    /**
     * Sorts in place by ascending sortOrder, and a null list is ignored.
     */
    public static void sortItems(List<MenuItem2> items) {
        if (items == null)
            return;

        Collections.sort(items, new Comparator<MenuItem2>() {
            @Override
            public int compare(MenuItem2 o1, MenuItem2 o2) {
                return o1.sortOrder > o2.sortOrder? 1: -1;
            }
        });
    }
}
