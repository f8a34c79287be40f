/*
 * Holds process-wide filter state in static fields and turns it into a database query for moving
 * between words. search uses the hand-set filters when the mode is MANUAL and that list is not
 * empty. Otherwise it builds one filter from the stored source of the last opened list.
 * FilterRegistry keeps a separate list of search filters. It is built lazily, with a keyboard
 * filter when supported, and adding a filter there replaces one of the same type.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import app.alarm.WordFilterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of the word page's next/previous/random (set by WordFilterDialog, or taken from the list the word was
 * opened from) and the search filters (match mode, special-letters keyboard).
 */
public class FilterManager {

    public enum FilterType { ALL, FAVORITE, BOOKMARK, HISTORY, NOTE, CATEGORY, FILTER, KEYBOARD }

    public enum Period { HOUR, DAY, WEEK, MONTH, ALL }

    public enum FilterMode { AUTO, MANUAL }

    /**
     * Shared by every caller. addFilter appends without removing an earlier filter of the same
     * type, unlike FilterRegistry.addFilter.
     */
    public static List<FilterItem> filters = new ArrayList<>();
    public static FilterMode mode = FilterMode.AUTO;

    public static void addFilter(FilterItem item) {
        filters.add(item);
    }

    public static void clearFilters() {
        filters.clear();
    }

    public static void setMode(FilterMode filterMode) {
        mode = filterMode;
    }

    /** The id of the next, previous or a random word after itemId through the active filters, or -1. */
    public static int search(Context context, int itemId, WordFilterDialog.ActionType action) {
        List<FilterItem> active = mode == FilterMode.MANUAL && !filters.isEmpty() ? filters : sourceFilters(context);
        return DictionaryDatabase.getInstance(context, null).getItemByFilters(active, action, itemId);
    }

    /** The filter of the list the word page was opened from. */
    private static List<FilterItem> sourceFilters(Context context) {
        List<FilterItem> list = new ArrayList<>();
        // Source codes map to filters: 3 is favourites, 2 is history, 5 is a bookmark list, 8 is
        // notes, and 1 is a category when category mode is on. Any other value, including 1 with
        // category mode off, gives the ALL filter.
        int source = Settings.getLastDescriptionSource(context);
        if (source == 3) {
            list.add(new FilterItem(FilterType.FAVORITE));
        } else if (source == 2) {
            // Covers every period, since HistoryFilter starts with Period.ALL.
            list.add(new HistoryFilter());
        } else if (source == 5) {
            BookmarkFilter filter = new BookmarkFilter(FilterType.BOOKMARK);
            if (Settings.getLastBookmarkSource(context) > -1) filter.bookmarkIds.add(Settings.getLastBookmarkSource(context));
            list.add(filter);
        } else if (source == 8) {
            list.add(new FilterItem(FilterType.NOTE));
        } else if (source == 1 && Settings.isCategoryModeEnabled(context)) {
            BookmarkFilter filter = new BookmarkFilter(FilterType.CATEGORY);
            filter.bookmarkIds.add(Settings.getLastCategorySource(context));
            list.add(filter);
        } else {
            list.add(new FilterItem(FilterType.ALL));
        }
        return list;
    }

    public static class FilterItem {
        public FilterType type;
        /** Language of the ALL filter: 0, 1, or 2 for both. */
        public int priority = 2;

        public FilterItem(FilterType type) {
            this.type = type;
        }

        /**
         * Equality and the hash use only the type, so two filters of one type are equal even with
         * different ids, periods or modes. FilterRegistry.addFilter relies on this to replace a
         * filter by its type.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof FilterItem && ((FilterItem) o).type == type;
        }

        @Override
        public int hashCode() {
            return type.hashCode();
        }
    }

    /** Bookmark lists (or categories) to take the words from; -1 means all lists. */
    public static class BookmarkFilter extends FilterItem {
        public List<Integer> bookmarkIds = new ArrayList<>();

        public BookmarkFilter(FilterType type) {
            super(type);
        }
    }

    public static class HistoryFilter extends FilterItem {
        public Period period = Period.ALL;

        public HistoryFilter() {
            super(FilterType.HISTORY);
        }
    }

    public static class MatchFilter extends FilterItem {
        /**
         * defaultMatchMode is fixed at START_WITH, and matchMode holds the mode in use. The
         * no-argument constructor starts it at that default.
         */
        public final FilterRegistry.MatchMode defaultMatchMode = FilterRegistry.MatchMode.START_WITH;
        public FilterRegistry.MatchMode matchMode;

        public MatchFilter() {
            this(FilterRegistry.MatchMode.START_WITH);
        }

        public MatchFilter(FilterRegistry.MatchMode matchMode) {
            super(FilterType.FILTER);
            this.matchMode = matchMode;
        }
    }

    public static class KeyboardFilter extends FilterItem {
        public boolean enabled;

        public KeyboardFilter() {
            this(false);
        }

        public KeyboardFilter(boolean enabled) {
            super(FilterType.KEYBOARD);
            this.enabled = enabled;
        }

        /**
         * Only stores the flag. A FilterRegistry list built later reads this setting for its
         * keyboard filter.
         */
        public void apply(Context context) {
            Settings.setKeyboardStatus(context, enabled);
        }
    }

    /** The search filters in force. */
    public static class FilterRegistry {
        public enum MatchMode { START_WITH, END_WITH }

        public static List<FilterItem> registeredFilters;

        public static List<FilterItem> getFilters(Context context) {
            // Built on the first call only, and later calls ignore the context. With a null
            // context the list starts empty.
            if (registeredFilters == null) {
                registeredFilters = new ArrayList<>();
                if (context != null && Settings.isSearchKeyboardSupported(context))
                    registeredFilters.add(new KeyboardFilter(Settings.isKeyboardEnabled(context)));
            }
            return registeredFilters;
        }

        /**
         * Removes any filter of the same type, then appends the new one, so each type appears once
         * and the latest is last. getFilters or reset must run first, because the list is null
         * until then.
         */
        public static void addFilter(FilterItem item) {
            registeredFilters.remove(item);
            registeredFilters.add(item);
        }

        public static void reset() {
            // The list becomes empty but not null, so getFilters will not add the keyboard filter
            // again afterwards.
            registeredFilters = new ArrayList<>();
        }
    }
}
