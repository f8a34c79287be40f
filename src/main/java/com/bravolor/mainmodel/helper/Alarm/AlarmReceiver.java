/*
 * Handles both the boot broadcast and the per-item alarm broadcasts that AlarmController sets up.
 * On boot it registers all alarms again. On an alarm it loads the item and checks that it is
 * enabled and selected for today. It then counts the delivery, picks one random dictionary entry
 * matching the item's source, and decodes its text. Finally it posts a notification that opens
 * MainActivity. showNotification is static and only builds and posts the notification from the
 * text it is given.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.backup.DictionaryItem;
import app.alarm.WordFilterDialog;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.FilterManager;

import cipher.TextCipher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.res.Drawables;
import app.res.StringIds;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String default_notification_channel_id = "default";

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.v("devtag", "devtagalarm: onReceiver" + intent.getAction());
        AlarmController alarmController = new AlarmController(context);


        // Boot clears all AlarmManager alarms, so they are rebuilt from storage here and nothing
        // else is done.
        if (intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {

            AlarmController.registerAlarms(context);
            return;
        }


        // addAlarm always puts ALARM_ID on its intents; other intents without it are ignored.
        if (!intent.hasExtra(AlarmItem.ALARM_ID)) return;
        int alarmId = intent.getExtras().getInt(AlarmItem.ALARM_ID);

        AlarmItem alarmItem = alarmController.getAlarmItem(alarmId);

        // A deleted or disabled item stops its repeating alarm here, so a leftover alarm ends at
        // its next delivery.
        if (alarmItem == null || alarmItem.enabled == false) {
            AlarmController.cancelAlarm(context, alarmId);
            return;
        }

        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK numbers days 1 for Sunday through 7 for Saturday, the same numbering as
        // selectedDays. The alarm fires every day, and on days that are not selected it just
        // returns.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        if (!alarmItem.selectedDays.contains(dayOfWeek)) return;


        // The count is saved before the Single mode checks and the search, so a delivery that
        // finds no entry still counts.
        alarmItem.count++;
        alarmController.updateAlarmItemCount(alarmItem);


        if (Settings.getAppType(context) == Settings.AppType.Single) {

            // In Single mode the item must name an app unit whose database file and configuration
            // exist. The configuration is then switched to that unit before the database is
            // opened.
            if (alarmItem.appUnitUid == null || alarmItem.appUnitUid.trim().isEmpty()) return;
            if (!AppUnitUtils.isDatabaseFileAvailable(alarmItem.appUnitUid, context)) return;
            if (DictionaryConfiguration.getAppUnit(alarmItem.appUnitUid, context) == null) return;


            DictionaryConfiguration.init(context, DictionaryConfiguration.getAppUnit(alarmItem.appUnitUid, context));
        }


        DictionaryDatabase db;

        db = DictionaryDatabase.getInstance(context, null);


        List<FilterManager.FilterItem> filterItems = new ArrayList<>();

        // Only one filter is built, chosen in the order favorite, history, bookmark, random. With
        // no source set the list stays empty and nothing is shown.
        if (alarmItem.sourceSet.getFavoriteSet() != null) {
            filterItems.add(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));
        } else if (alarmItem.sourceSet.getHistorySet() != null) {
            filterItems.add(new FilterManager.HistoryFilter());
        } else if (alarmItem.sourceSet.getBookmarkSet() != null) {


            FilterManager.BookmarkFilter bookmarkFilter = new FilterManager.BookmarkFilter(FilterManager.FilterType.BOOKMARK);
            bookmarkFilter.bookmarkIds.addAll(alarmItem.sourceSet.getBookmarkSet().bookmarks);
            filterItems.add(bookmarkFilter);

        } else if (alarmItem.sourceSet.getRandomSet() != null) {
            // In category mode the random source's category ids become a CATEGORY filter, left
            // empty when categories is null. Otherwise the filter is ALL, with its priority set to
            // the source's language value.
            if (Settings.isCategoryModeEnabled(context)) {
                FilterManager.BookmarkFilter bookmarkFilter = new FilterManager.BookmarkFilter(FilterManager.FilterType.CATEGORY);
                if (alarmItem.sourceSet.getRandomSet().categories != null) {
                    bookmarkFilter.bookmarkIds.addAll(alarmItem.sourceSet.getRandomSet().categories);
                }
                filterItems.add(bookmarkFilter);
            } else {
                FilterManager.FilterItem randomFilterItem = new FilterManager.FilterItem(FilterManager.FilterType.ALL);
                randomFilterItem.priority = alarmItem.sourceSet.getRandomSet().language;
                filterItems.add(randomFilterItem);
            }
        }

        if (filterItems.size() == 0) return;


        Settings.saveLastDescriptionSource(context, -1);
        // Asks the database for one random matching item id; a negative id means no match.
        int itemId = db.getItemByFilters(filterItems, WordFilterDialog.ActionType.TYPE_RANDOM, -1);

        if(itemId < 0) return;

        DictionaryItem item = db.getItem(itemId, false, false);

        if (item == null) return;

        String data;

        // Compressed text is expected only when the compressor is supported and the item is
        // neither pinned nor hidden. If decompression throws, the entry's name is used as the
        // text. Other entries are read as raw bytes in the platform default charset.
        if (Settings.isCompressorSupported(context) && item.pinned == false && item.hiddenFlag == false) {

            try {
                data = Helper.decompress(item.rawData);
            } catch (Exception e) {
                e.printStackTrace();
                data = item.name;
            }
        } else {
            data = new String(item.rawData);
        }
        // Decryption is keyed by the entry's name and applies after both branches.
        data = new TextCipher(context).decrypt(item.name, data);


        String category = "";
        if (Boolean.valueOf(Settings.isCategoryModeEnabled(context)) && item.category != null) {
            category = "<i>" + "(" + item.category.name + ")" + "</i>" + "<br>";
        }

        String title = context.getString(StringIds.reminderChannelName) + ": " + alarmItem.title;
        String body = "<b>" + item.name + "</b>" + "<br>" + category + data;
        // The cut counts HTML tags as characters. A 120-character body keeps its first 100
        // characters plus "...", even if that splits a tag.
        if (body.length() > 100) body = body.substring(0, 100) + "...";

        showNotification(context, itemId, alarmId, MainActivity.class, Html.fromHtml(body), title);
    }

    /**
     * On Android O and later, creates or updates the reminder channel. It then posts a
     * high-priority, auto-cancelling notification with the default notification sound. Tapping it
     * opens cls with the item and alarm ids.
     */
    public static void showNotification(Context context, int itemId, int alarmId,
                                        Class<?> cls, Spanned msg, String title) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        String notification_channel_id = context.getPackageName() + ".reminder";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(StringIds.reminderChannelName);
            String description = context.getString(StringIds.reminderChannelName);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(notification_channel_id, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }



        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, notification_channel_id)
                        .setSmallIcon(Drawables.notificationIcon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setColor(Settings.getPrimaryColor(context))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(alarmSound)
                        .setAutoCancel(true);




        Intent resultIntent = new Intent(context, cls);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The action includes the current time, so each notification's Intent differs. With
        // request code 0 shared by all of them, each therefore gets its own PendingIntent instead
        // of overwriting another notification's extras.
        resultIntent.setAction("reminder_" + alarmId + "_" + System.currentTimeMillis());

        resultIntent.putExtra(AlarmItem.ITEM_ID, itemId);
        resultIntent.putExtra(AlarmItem.ALARM_ID, alarmId);
        resultIntent.putExtra("FROM_NOTIFICATION", true);


        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        int requestID = alarmId;
// Creates an explicit intent for an Activity in your app
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, flag | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);


        Notification notification = mBuilder.build();
        // The notification id is alarmId + 10000, so a new delivery from the same alarm replaces
        // that alarm's previous notification, while different alarms show side by side.
        notificationManager.notify(requestID + 10000, notification);

    }

    public static final String NOTIFICATION_CHANNEL_ID = "10001";
}
