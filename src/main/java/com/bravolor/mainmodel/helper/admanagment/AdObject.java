/*
 * Describes one promoted app: the package it points to, a priority, optional lists of package ids
 * and categories it applies to, and an optional active window. The window bounds are given as
 * yyyy-MM-dd text and stored as epoch milliseconds. An object is filled either through the
 * Initialization callback passed to the constructor or, after build(), through the setters and add
 * methods. Every field may stay null, so readers must null-check it.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AdObject {

    public String packageId;
    public Priority priority;
    public List<String> includePackageIds;
    public List<String> includeCategories;
    /**
     * Epoch milliseconds at midnight, in the default time zone, of the parsed day; it stays null
     * until setEndData parses successfully.
     */
    public Long endData;
    public Long startDate;

    /**
     * The callback runs once the object exists and fills its fields; passing null leaves every
     * field null.
     */
    public AdObject(Initialization init) {
        if( init != null )
            init.onInit(this);
    }

    /**
     * Creates the list on first use and appends on every call, so repeated or duplicate values are
     * all kept.
     */
    public void addCategory(String ... pid ) {
        if( includeCategories == null )
            includeCategories =  new ArrayList<>();

        includeCategories.addAll(Arrays.asList(pid));
    }

    public void addPackageId(String ... pid) {
        if( includePackageIds == null )
            includePackageIds =  new ArrayList<>();

        includePackageIds.addAll(Arrays.asList(pid));
    }

    /**
     * Any failure, such as null or text not in yyyy-MM-dd form, is swallowed and leaves the
     * previous endData value in place.
     */
    public void setEndData(String t ) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date dt = df.parse(t);


            // The Timestamp holds the same millisecond value as the parsed Date, so endData is
            // just the parsed time.
            Timestamp timestamp = new Timestamp(dt.getTime());
            endData = timestamp.getTime();
        }
        catch (Exception ignore)
        {

        }
    }

    public void setStartDate(String t ) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date dt = df.parse(t);

            Timestamp timestamp = new Timestamp(dt.getTime());
            startDate = timestamp.getTime();
        }
        catch (Exception ignore)
        {

        }
    }

    /**
     * Returns an object with every field null, ready for the fluent setters.
     */
    public static AdObject build() {
        return new AdObject(null);
    }

    public AdObject setPackageId(String p) {
        packageId = p;
        return this;
    }

    public interface Initialization {
        void  onInit(AdObject ao);
    }

    public enum Priority {
        High,
        Normal,
        Low
    }

}
