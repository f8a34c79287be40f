/*
 * Keeps the list of reminder items as one Gson JSON string in a private SharedPreferences file,
 * and mirrors each item with a daily repeating AlarmManager broadcast to AlarmReceiver. The public
 * operations follow one pattern: load the whole list, change it, save it back, then add or cancel
 * the matching system alarm. The system alarm for an item is addressed only by its id, through a
 * PendingIntent whose request code is id + 10000, so addAlarm, cancelAlarm and hasAlarm must all
 * use that same formula. The static helpers take a Context, while the instance methods use the one
 * given to the constructor.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.Settings;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.res.StringIds;

public class AlarmController {


    public static final String KEY_ALARM_ITEMS = "KEY_ALARM_ITEMS";
    private static final String KEY_PREFERENCE = "REMINDER_PREFERENCES";
    /**
     * Context used by every instance method for preferences and for scheduling.
     */
    private Context activity;

    public AlarmController(Context activity) {
        this.activity = activity;
    }


    /**
     * Schedules one item. Any pending alarm for the id is cancelled first, so the new start time
     * replaces it. The AlarmReceiver component is then set to enabled, and an RTC_WAKEUP alarm is
     * started at calNow, repeating every 86,400,000 ms. The request code is alarmId + 10000, so id
     * 3 uses 10003.
     */
    private static void addAlarm(Context context, int alarmId, Calendar calNow) {

        if (hasAlarm(context, alarmId)) cancelAlarm(context, alarmId);


        Intent alertIntent = new Intent(context, AlarmReceiver.class);
        alertIntent.putExtra(AlarmItem.ALARM_ID, alarmId);


        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId + 10000,
                alertIntent, PendingIntent.FLAG_IMMUTABLE);


        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


        // Inexact repeating lets the system batch deliveries, so a reminder may arrive somewhat
        // after its set minute.
        if (alarms != null) {
            // repeats once a day
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, calNow.getTimeInMillis(), 1000 * 60 * 60 * 24, pi);
        }
    }

    // if alarm not found, it just don't do anything
    static void cancelAlarm(Context context, int alarmId) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }


        // Without FLAG_NO_CREATE this returns the existing PendingIntent or creates one.
        // PendingIntents match on request code and intent component, not on extras, so this plain
        // Intent finds the one addAlarm made with the ALARM_ID extra.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId + 10000,
                new Intent(context, AlarmReceiver.class),
                flag
        );

        // Removing it from AlarmManager stops future deliveries, and cancelling the PendingIntent
        // itself makes hasAlarm report false afterwards.
        alarms.cancel(pi);

        pi.cancel();
    }

    /**
     * Any stored item whose minute is outside 0..59 gets a new random minute from 5 to 55, since
     * nextInt(51) yields 0..50. Such an item is rescheduled if it is enabled and already has a
     * pending alarm, and cancelled if it is disabled. The list is saved only when at least one
     * item changed.
     */
    public static void fixAlarmsBug(Context context) {
        AlarmController alarmController = new AlarmController(context);
        List<AlarmItem> items = alarmController.load();
        boolean needSave = false;
        for (AlarmItem alarmItem : items) {
            if (alarmItem.minute > 59 || alarmItem.minute < 0) {
                needSave = true;
                alarmItem.minute = new Random().nextInt(51) + 5;

                if(alarmItem.enabled)
                {
                    if (AlarmController.hasAlarm(context, alarmItem.id)) {

                        AlarmController.cancelAlarm(context, alarmItem.id);

                        AlarmController.addAlarm(context, alarmItem.id, alarmItem.getCalendar());
                    }
                }
                else {
                    AlarmController.cancelAlarm(context, alarmItem.id);
                }

            }
        }

        if(needSave)
        {
            alarmController.save(items);
        }
    }

    /**
     * Reads the first type argument of the class's generic superclass and canonicalizes it with
     * Gson's type helper. The cast requires that superclass to be parameterized.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Reports whether a PendingIntent for this id exists. FLAG_NO_CREATE makes getBroadcast return
     * null instead of creating one, so the check creates nothing. The extra takes no part in
     * matching.
     */
    public static boolean hasAlarm(Context context, int alarmId) {

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(AlarmItem.ALARM_ID, alarmId);

        int flag = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent test = PendingIntent.getBroadcast(context, alarmId + 10000,
                alarmIntent,
                flag);


        return (test != null);

    }

    /**
     * Guarded by the is_reminder_first_time_init preference, this seeds two reminders for all
     * seven weekdays, each with a random minute between 5 and 55 and a random source built with
     * language value 2. The first is at 15:MM and stored disabled; the second is at 12:MM and
     * stored enabled. Each getNextId call reads the list after the previous addAlarmItem saved, so
     * the ids are consecutive, e.g. 1 and 2 on an empty list. In Single app mode each item is tied
     * to the active app unit's uid when there is one.
     */
    public static void initAlarmsFirstTime(Context context) {

        boolean is_sync_dialog_init = Settings.getPreference(context, "is_reminder_first_time_init", false);

        if (is_sync_dialog_init == false) {

            AlarmController alarmController = new AlarmController(context);


            AlarmItem alarmItem = new AlarmItem(alarmController.getNextId());
            alarmItem.title = context.getString(StringIds.alarmTitlePrefix) + " " + alarmItem.id;
            alarmItem.is24hours = Settings.is24HourFormat(context);
            alarmItem.hour = 15;

            alarmItem.minute = new Random().nextInt(51) + 5;

            alarmItem.selectedDays = Arrays.asList(Calendar.MONDAY
                    , Calendar.TUESDAY
                    , Calendar.WEDNESDAY
                    , Calendar.THURSDAY
                    , Calendar.FRIDAY
                    , Calendar.SATURDAY
                    , Calendar.SUNDAY);

            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
            alarmItem.enabled = false;
            if (Settings.getAppType(context) == Settings.AppType.Single) {
                if (DictionaryConfiguration.getActiveAppUnit(context) != null) alarmItem.appUnitUid = DictionaryConfiguration.getActiveAppUnit(context).getUid();
            }



            // addAlarmItem schedules the system alarm whatever enabled holds. When that alarm
            // first fires, the receiver sees enabled is false and cancels it.
            alarmController.addAlarmItem(alarmItem);



            alarmItem = new AlarmItem(alarmController.getNextId());
            alarmItem.title = context.getString(StringIds.alarmTitlePrefix) + " " + alarmItem.id;
            alarmItem.is24hours = Settings.is24HourFormat(context);
            alarmItem.hour = 12;

            alarmItem.minute = new Random().nextInt(51) + 5;

            alarmItem.selectedDays = Arrays.asList(Calendar.MONDAY
                    , Calendar.TUESDAY
                    , Calendar.WEDNESDAY
                    , Calendar.THURSDAY
                    , Calendar.FRIDAY
                    , Calendar.SATURDAY
                    , Calendar.SUNDAY);

            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
            alarmItem.enabled = true;
            if (Settings.getAppType(context) == Settings.AppType.Single) {
                if (DictionaryConfiguration.getActiveAppUnit(context) != null) alarmItem.appUnitUid = DictionaryConfiguration.getActiveAppUnit(context).getUid();
            }

            alarmController.addAlarmItem(alarmItem);


            // This is set only after both items are stored, so an exception before this point lets
            // the seeding run again on the next call.
            Settings.putPreference(context, "is_reminder_first_time_init", true);
        }
    }

    /**
     * Deserializes the whole stored list. A null result from Gson becomes a new empty ArrayList,
     * so callers can add to it and save it. The anonymous TypeToken subclass keeps the
     * ArrayList<AlarmItem> type argument for Gson.
     */
    private List<AlarmItem> load() {
        SharedPreferences prefs = activity.getSharedPreferences(
                KEY_PREFERENCE, 0);

        String json = prefs.getString(KEY_ALARM_ITEMS, "");

        Type listType = new TypeToken<ArrayList<AlarmItem>>() {
        }
                .getType();

        List<AlarmItem> alarmItems = new Gson().fromJson(json, listType);

        if (alarmItems == null)
            return new ArrayList<AlarmItem>();
        else return alarmItems;
    }

    /**
     * Rebuilds system alarms from storage; AlarmReceiver calls it after BOOT_COMPLETED. An enabled
     * item gets an alarm only if none is pending, so an existing start time is kept. A disabled
     * item has any leftover alarm cancelled.
     */
    public static void registerAlarms(Context context) {


        AlarmController alarmController = new AlarmController(context);
        List<AlarmItem> items = alarmController.load();
        for (AlarmItem alarmItem : items) {
            if (alarmItem.enabled) {

                if (!AlarmController.hasAlarm(context, alarmItem.id)) {
                    AlarmController.addAlarm(context, alarmItem.id, alarmItem.getCalendar());
                }
            } else {

                AlarmController.cancelAlarm(context, alarmItem.id);
            }
        }
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so a
     * load right after save already sees the new list.
     */
    private void save(List<AlarmItem> alarmItems) {
        SharedPreferences prefs = activity.getSharedPreferences(KEY_PREFERENCE, 0);
        SharedPreferences.Editor editor = prefs.edit();


        editor.putString(KEY_ALARM_ITEMS, new Gson().toJson(alarmItems));
        editor.apply();

    }

    /**
     * Appends and persists the item, then schedules its system alarm without checking enabled. The
     * id should come from getNextId, because lookups through equals compare only ids and indexOf
     * would find the older entry of a duplicate.
     */
    public void addAlarmItem(AlarmItem alarmItem) {
        List<AlarmItem> items = load();
        items.add(alarmItem);
        save(items);
        addAlarm(activity, alarmItem.id, alarmItem.getCalendar());
    }

    /**
     * Changes only the passed objects in memory and saves nothing. An enabled item with no pending
     * PendingIntent is marked disabled; disabled items stay as they are.
     */
    public void checkAlarmItemsStatus(List<AlarmItem> alarmItemList) {
        for (AlarmItem alarmItem : alarmItemList) {
            if (!alarmItem.enabled) continue; //don't change the ones that we already know it's disabled

            alarmItem.enabled = AlarmController.hasAlarm(activity, alarmItem.id);

        }
    }


    /**
     * In Single app mode with an active app unit, only items whose appUnitUid equals that unit's
     * uid are chosen; otherwise every stored item is. The chosen items' alarms are cancelled and
     * they are removed from the full list by id before saving, so items of other units survive.
     */
    public void clearAll() {

        List<AlarmItem> allItems = load();
        List<AlarmItem> items = allItems;
        if (Settings.getAppType(activity) == Settings.AppType.Single) {
            if (DictionaryConfiguration.getActiveAppUnit(activity) != null) {
                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(activity);
                items = new ArrayList<AlarmItem>(Collections2.filter(
                        items,
                        item -> item.appUnitUid != null && item.appUnitUid.equals(activeAppUnit.getUid())));
            }
        }

        for (AlarmItem item : items) {
            cancelAlarm(activity, item.id);
        }
        allItems.removeAll(items);
        save(allItems);
    }

    /**
     * Uses the same selection as clearAll. The filtered ArrayList holds the same object references
     * as allItems, so setting enabled to false on them is what gets saved with allItems.
     */
    public void disableAll() {

        List<AlarmItem> allItems = load();
        List<AlarmItem> items = allItems;
        if (Settings.getAppType(activity) == Settings.AppType.Single) {
            if (DictionaryConfiguration.getActiveAppUnit(activity) != null) {
                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(activity);
                items = new ArrayList<AlarmItem>(Collections2.filter(
                        items,
                        item -> item.appUnitUid != null && item.appUnitUid.equals(activeAppUnit.getUid())));
            }
        }

        for (AlarmItem item : items) {
            cancelAlarm(activity, item.id);
            item.enabled = false;
        }
        save(allItems);
    }

    /**
     * Finds the stored copy by id and stores the new flag there, then syncs the system alarm.
     * Enabling schedules only when nothing is pending, and disabling always cancels. The alarm
     * calls use the passed object's id and time even if no stored item matched.
     */
    public void enableAlarmItem(AlarmItem alarmItem, boolean enabled) {
        List<AlarmItem> items = load();
        if (items.contains(alarmItem)) {
            items.get(items.indexOf(alarmItem)).enabled = enabled;
        }
        save(items);

        if (enabled) {
            if (AlarmController.hasAlarm(activity, alarmItem.id) == false) {
                addAlarm(activity, alarmItem.id, alarmItem.getCalendar());
            }
        } else {
            cancelAlarm(activity, alarmItem.id);
        }
    }

    /**
     * Uses the same selection as clearAll. addAlarm cancels and reschedules each chosen item, so
     * its start moves to the next occurrence of its time. The references shared with allItems
     * carry enabled = true into the save.
     */
    public void enableAll() {

        List<AlarmItem> allItems = load();
        List<AlarmItem> items = allItems;
        if (Settings.getAppType(activity) == Settings.AppType.Single) {
            if (DictionaryConfiguration.getActiveAppUnit(activity) != null) {
                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(activity);
                items = new ArrayList<AlarmItem>(Collections2.filter(
                        items,
                        item -> item.appUnitUid != null && item.appUnitUid.equals(activeAppUnit.getUid())));
            }
        }

        for (AlarmItem item : items) {
            addAlarm(activity, item.id, item.getCalendar());
            item.enabled = true;
        }
        save(allItems);
    }

    /**
     * Returns the stored item with this id, found through the id-only equals, or null when there
     * is none. Each call deserializes storage again, so the result is a new object, not one held
     * elsewhere.
     */
    public AlarmItem getAlarmItem(int alarmItemId) {
        List<AlarmItem> items = load();
        if (items.contains(new AlarmItem(alarmItemId))) {
            return items.get(items.indexOf(new AlarmItem(alarmItemId)));
        }

        return null;
    }

    /**
     * Returns the items for the active app unit in Single mode, using the same filter as clearAll,
     * or all items otherwise. They are sorted by id from highest to lowest, e.g. ids 1, 3, 2 come
     * back as 3, 2, 1.
     */
    public List<AlarmItem> getAlarmItems() {
        List<AlarmItem> items = load();

        if (Settings.getAppType(activity) == Settings.AppType.Single) {
            if (DictionaryConfiguration.getActiveAppUnit(activity) != null) {
                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(activity);
                items = new ArrayList<AlarmItem>(Collections2.filter(
                        items,
                        item -> item.appUnitUid != null && item.appUnitUid.equals(activeAppUnit.getUid())));
            }
        }

        Collections.sort(items, new Comparator<AlarmItem>() {
            @Override
            public int compare(AlarmItem o1, AlarmItem o2) {
                // Returns 1 when o1's id is smaller, which places larger ids first.
                return o1.id < o2.id ? 1 : -1;
            }
        });
        return items;
    }

    /**
     * Returns one more than the largest stored id: ids 1, 4, 2 give 5, and an empty list gives 1.
     * Ids freed below the maximum are not reused.
     */
    public int getNextId() {
        int id = 0;
        List<AlarmItem> items = load();
        for (AlarmItem item : items) {
            if (id < item.id) id = item.id;
        }

        return ++id;
    }


    /**
     * Removes by id using a bare AlarmItem, since equals compares only ids. The system alarm is
     * cancelled even if no item was stored.
     */
    public void removeAlarmItem(int alarmItemId) {
        List<AlarmItem> items = load();
        items.remove(new AlarmItem(alarmItemId));
        save(items);
        cancelAlarm(activity, alarmItemId);
    }


    /**
     * Replaces the stored entry with the passed object but keeps the stored count, so the caller's
     * copy cannot overwrite the counter kept by AlarmReceiver. The replaced entry moves to the end
     * of the list. An enabled item is rescheduled from its new time; a disabled one keeps whatever
     * alarm state it has.
     */
    public void updateAlarmItem(AlarmItem alarmItem) {
        List<AlarmItem> items = load();
        if (items.contains(alarmItem)) {
            int currentCount = items.get(items.indexOf(alarmItem)).count;
            items.remove(new AlarmItem(alarmItem.id));
            alarmItem.count = currentCount;
            items.add(alarmItem);
        }

        if (alarmItem.enabled) {
            cancelAlarm(activity, alarmItem.id);
            addAlarm(activity, alarmItem.id, alarmItem.getCalendar());
        }
        save(items);
    }


    /**
     * Replaces the stored entry as a whole, count included, and touches no alarm. AlarmReceiver
     * calls it after incrementing count.
     */
    public void updateAlarmItemCount(AlarmItem alarmItem) {
        List<AlarmItem> items = load();
        if (items.contains(alarmItem)) {
            items.remove(new AlarmItem(alarmItem.id));
            items.add(alarmItem);
        }
        save(items);
    }


}
