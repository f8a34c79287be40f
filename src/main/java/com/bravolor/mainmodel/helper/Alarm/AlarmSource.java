/*
 * Defines the kinds of word source a reminder can use, with each subclass setting sourceType in
 * its constructor. AlarmItem.SourceSet holds them, and AlarmReceiver turns the one that is set
 * into a database filter. Random carries a language value and optional category ids, Bookmark
 * carries a list of bookmark ids, and Favorite and History carry no data.
 */
package com.bravolor.mainmodel.helper.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmSource {


    public enum SourceType {
        Random,
        Favorite,
        Bookmark,
        History
    }


    public static class AlarmRandomSource extends AlarmSource {
        public List<Integer> categories;
        public int language;

        /**
         * The list is kept as given and may be null; AlarmReceiver skips null categories.
         */
        public AlarmRandomSource(int language, List<Integer> categories) {
            sourceType = SourceType.Random;
            this.language = language;
            this.categories = categories;
        }

        public AlarmRandomSource(int language) {
            sourceType = SourceType.Random;
            this.language = language;
            this.categories = new ArrayList<>();
        }
    }


    public static class AlarmBookmarkSource extends AlarmSource {
        public List<Integer> bookmarks;
        public AlarmBookmarkSource(List<Integer> bookmarks) {
            this.bookmarks = bookmarks;
            sourceType = SourceType.Bookmark;
        }
    }



    public static class AlarmFavoriteSet extends AlarmSource
    {
        public AlarmFavoriteSet() {
            sourceType = SourceType.Favorite;
        }
    }

    public static class AlarmHistorySet extends AlarmSource
    {
        public AlarmHistorySet() {
            sourceType = SourceType.History;
        }
    }


    /**
     * Package-private, but Gson still writes it with the owning SourceSet. AlarmReceiver decides
     * by which SourceSet field is non-null, not by this value.
     */
    SourceType sourceType;

    AlarmSource()
    {

    }

    AlarmSource(SourceType sourceType)
    {
        this.sourceType = sourceType;
    }

}
