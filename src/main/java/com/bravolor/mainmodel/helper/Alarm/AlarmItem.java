/*
 * Describes one reminder as AlarmController stores it through Gson: its daily time, the weekdays
 * on which a delivery is shown, its word source and the app unit it belongs to. Identity is the id
 * alone, through equals and hashCode. The controller relies on this when it finds, replaces or
 * removes items with a bare new AlarmItem(id). getCalendar turns hour and minute into the next
 * trigger time.
 */
package com.bravolor.mainmodel.helper.Alarm;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmItem {
    public String appUnitUid;
    public boolean enabled;
    public int id;
    /**
     * AlarmReceiver increments this for each delivery that falls on a selected day.
     */
    public int count = 0;
    public int hour;
    public int minute;
    public String title;
    public boolean is24hours;
    public SourceSet sourceSet;

    //1 = sunday, 2 = monday, 3 = tuesday, ... 7 saturday
    public List<Integer> selectedDays;


    /**
     * Leaves selectedDays and sourceSet null. It serves as a lookup key, and as the starting
     * object before the controller fills the fields.
     */
    public AlarmItem(int id) {
        this.id = id;
    }

    public AlarmItem(int id, String title) {
        this.id = id;
        this.title = title;
        this.selectedDays = new ArrayList<Integer>();
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AlarmItem other = (AlarmItem) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * Returns the next hour:minute, today or tomorrow if it has already passed: at 16:00, an item
     * set for 15:10 yields 15:10 tomorrow. The second is id % 59, so id 61 gives :02 and items
     * sharing a minute usually start at different seconds. Milliseconds keep their current value.
     */
    public Calendar getCalendar() {

        Calendar calNow = Calendar.getInstance();
        Calendar calSet = (Calendar) calNow.clone();

        calSet.set(Calendar.HOUR_OF_DAY, hour);
        calSet.set(Calendar.MINUTE, minute);
        calSet.set(Calendar.SECOND, id % 59);

        if (calSet.before(calNow)) calSet.add(Calendar.DATE, 1);

        return calSet;
    }


    /**
     * Zero-pads to two digits, e.g. 7 becomes "07"; getMinute does the same.
     */
    public String getHour() {
        return (this.hour < 10 ? "0" : "") + this.hour;
    }

    public String getMinute() {
        return (this.minute < 10 ? "0" : "") + this.minute;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static final String ALARM_ID = "alarm_id";
    public static final String ITEM_ID = "item_id_from_alarm";

    /**
     * Each constructor sets exactly one source field. After Gson reads the set back, whichever
     * fields were stored are set.
     */
    public static class SourceSet {

        public AlarmSource.AlarmRandomSource randomSource;
        public AlarmSource.AlarmBookmarkSource bookmarkSource;
        public AlarmSource.AlarmFavoriteSet favoriteSource;
        public AlarmSource.AlarmHistorySet historySource;

        public SourceSet(AlarmSource.AlarmRandomSource randomSource) {
            this.randomSource = randomSource;

        }

        /**
         * Checks random first, then favorite, history and bookmark, and falls back to Random when
         * all are null.
         */
        public AlarmSource.SourceType source() {
            if (randomSource != null) return AlarmSource.SourceType.Random;
            if (this.favoriteSource != null) return AlarmSource.SourceType.Favorite;
            if (this.historySource != null) return AlarmSource.SourceType.History;
            if (this.bookmarkSource != null) return AlarmSource.SourceType.Bookmark;


            return AlarmSource.SourceType.Random;
        }


        public SourceSet(AlarmSource.AlarmFavoriteSet favoriteSource) {

            this.favoriteSource = favoriteSource;

        }

        public SourceSet(AlarmSource.AlarmHistorySet historySource) {

            this.historySource = historySource;

        }

        public SourceSet(AlarmSource.AlarmBookmarkSource bookmarkSource) {

            this.bookmarkSource = bookmarkSource;

        }

        public AlarmSource.AlarmBookmarkSource getBookmarkSet() {
            return bookmarkSource;
        }

        public AlarmSource.AlarmFavoriteSet getFavoriteSet() {
            return favoriteSource;
        }

        public AlarmSource.AlarmHistorySet getHistorySet() {
            return historySource;
        }

        public AlarmSource.AlarmRandomSource getRandomSet() {
            return randomSource;
        }
    }
}
