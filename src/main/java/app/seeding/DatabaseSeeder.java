/*
 * Seeds a SQLite database with sample rows from a JSON string resource, and does so only when the
 * Espresso test class can be loaded. seedDatabase parses the JSON once, then, for each feature
 * flag that Settings reports enabled, inserts favorites, bookmarks with their items, notes, or
 * history rows. Rows use listed item ids, titles resolved through items_info, or random items. A
 * failed insert is logged and skipped, except in the random-fill loops, which retry it. Timestamps
 * step backward so that later rows are older.
 */
package app.seeding;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringIds;

public class DatabaseSeeder {

  /**
   * Null until the first check, then holds the cached lookup result; only read or written inside
   * the synchronized method.
   */
  private static AtomicBoolean espressoPresent;

  /**
   * Runs the reflective class lookup once; synchronized so that concurrent first callers cannot
   * race on the lazy initialisation.
   */
  public static synchronized boolean isEspressoPresent() {
    if (espressoPresent == null) {
      boolean present;
      try {
        Class.forName("androidx.test.espresso.Espresso");
        present = true;
      } catch (ClassNotFoundException e) {
        present = false;
      }
      espressoPresent = new AtomicBoolean(present);
    }
    return espressoPresent.get();
  }

  // Fills the database with data described by a JSON string resource; only runs under Espresso.
  public static void seedDatabase(SQLiteDatabase db, DictionaryDatabase dictionaryDatabase, Context ctx) {
    Log.v("database", "database: runSQL 1");
    // Outside instrumented tests this returns before touching the resource or the database.
    if (!isEspressoPresent()) {
      return;
    }
    String comment = ctx.getString(StringIds.seed_data);
    Log.v("database", "database: runSQL 2. " + comment);
    // A blank resource skips all seeding; malformed JSON throws here and lands in the outer catch,
    // so nothing is inserted.
    if (!comment.trim().isEmpty()) {
      try {
        JSONObject jsonObject = new JSONObject(comment);

        String itemTitle = null;
        if (jsonObject.has("item_title")) {
          itemTitle = jsonObject.getString("item_title");
        }

        // -1 marks the key as absent, so the later checks treat 0 and every positive value as real
        // item ids.
        int itemId = -1;
        if (jsonObject.has("item_id")) {
          itemId = jsonObject.getInt("item_id");
        }

        if (Settings.isFeatureEnabled(ctx, 3)) {
          JSONArray favorites;
          if (jsonObject.has("favorite")) {
            favorites = jsonObject.getJSONArray("favorite");
          } else {
            favorites = new JSONArray();
          }

          // The single item id is appended so it also gets an explicit favorite row.
          if (itemId > -1) {
            favorites.put(itemId);
          }

          // The id starts above the listed count and drops only on a successful insert. With two
          // listed favorites the ids run 52, 51, and the fifty random rows then take 50 down to 1.
          int id = 50 + favorites.length();
          // Favorites use millisecond timestamps, starting about 1,000 seconds back and stepping
          // 10,000,000 ms per row.
          long createdDate = System.currentTimeMillis() - 1_000_000L;

          for (int i = 0; i < favorites.length(); i++) {
            Object val = favorites.get(i);
            try {
              // Integer entries are item ids and String entries are titles looked up in
              // items_info; other types are skipped without consuming an id or date.
              if (val instanceof Integer) {
                db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" + id + "," + favorites.getInt(i) + "," + createdDate + ")");
              } else if (val instanceof String) {
                db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" + id + ", (SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?)," + createdDate + ")", new Object[] {favorites.getString(i)});
              }
              createdDate -= 10_000_000L;
              id--;
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          // 50 random favorites; a failed insert is retried
          for (int i = 0; i < 50; i++) {
            try {
              // The random id falls in 1 to count-1; with 10 items, ABS(RANDOM()) % 9 + 1 gives 1
              // to 9. The loop ends only after 50 inserts succeed.
              db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" + id + ",(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)," + createdDate + ")");
              createdDate -= 10_000_000L;
              id--;
            } catch (Exception ex) {
              ex.printStackTrace();
              i--;
            }
          }

          if (itemTitle != null && !itemTitle.isEmpty()) {
            try {
              // No f_id is supplied, so the database assigns it, and a failure here is silently
              // ignored.
              db.execSQL("INSERT INTO `favorite`(`f_i_id`,`f_created_date`) VALUES ((SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?)," + createdDate + ")", new Object[] {itemTitle});
            } catch (Exception ex) {
            }
          }
        }

        if (Settings.isFeatureEnabled(ctx, 5)) {
          JSONArray bookmarks;

          if (jsonObject.has("bookmark")) {
            bookmarks = jsonObject.getJSONArray("bookmark");
          } else {
            bookmarks = new JSONArray();
          }

          // Bookmark dates are in seconds, truncated to int, and step back 1000 seconds after each
          // successful insert.
          long bookmarkDate = (int) (System.currentTimeMillis() / 1000L);
          for (int i = 0; i < bookmarks.length(); i++) {
            JSONObject obj = bookmarks.getJSONObject(i);
            // getInt runs outside the inner try, so a missing or non-numeric id or color throws
            // JSONException and ends all remaining seeding.
            int id = obj.getInt("id");

            String bookmarkTitle;
            if (obj.has("title")) {
              bookmarkTitle = obj.getString("title");
            } else {
              // For id 4 the title becomes the default text followed by " 4".
              bookmarkTitle = ctx.getString(StringIds.bookmark_default_title) + " " + id;
            }

            int bookmarkColor = obj.getInt("color");

            try {
              db.execSQL("INSERT INTO `bookmarks`(`b_id`,`b_title`,`b_color`,`b_created_date`,`b_updated_date`) VALUES (" + id + ",?," + bookmarkColor + "," + bookmarkDate + "," + bookmarkDate + ")", new Object[] {bookmarkTitle});
              bookmarkDate -= 1000L;
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          JSONArray bookmarkItems;
          if (jsonObject.has("bookmark_item")) {
            bookmarkItems = jsonObject.getJSONArray("bookmark_item");
          } else {
            bookmarkItems = new JSONArray();
          }

          // Bookmark items start 1000 seconds before now and step back 1000 seconds per successful
          // insert.
          long createdDate = (int) (System.currentTimeMillis() / 1000L) - 1000;

          for (int i = 0; i < bookmarkItems.length(); i++) {
            JSONObject obj = bookmarkItems.getJSONObject(i);
            Object id = obj.get("id");
            int bookmark = obj.getInt("bookmark");
            try {
              if (id instanceof Integer) {
                // bi_id counts down from the array length regardless of success; three entries get
                // ids 3, 2, 1.
                db.execSQL("INSERT INTO `bookmark_items`(`bi_id`,`bi_b_id`,`bi_i_id`,`bi_created_date`) VALUES (" + (bookmarkItems.length() - i) + "," + bookmark + "," + obj.getInt("id") + "," + createdDate + ")");
              } else if (id instanceof String) {
                db.execSQL("INSERT INTO `bookmark_items`(`bi_id`,`bi_b_id`,`bi_i_id`,`bi_created_date`) VALUES (" + (bookmarkItems.length() - i) + "," + bookmark + ",(SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?)," + createdDate + ")", new Object[] {obj.getString("id")});
              }
              createdDate -= 1000L;
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }

        if (Settings.isFeatureEnabled(ctx, 8)) {
          JSONArray notes = new JSONArray();

          if (jsonObject.has("note")) {
            notes = jsonObject.getJSONArray("note");
          }

          long createdDate = (int) (System.currentTimeMillis() / 1000L) - 1100;

          for (int i = 0; i < notes.length(); i++) {
            JSONObject obj = notes.getJSONObject(i);

            // Either a fixed item id or an SQL expression picking a random item
            String val;
            if (obj.has("id")) {
              // The id must be numeric here, because getInt throws on other values and aborts the
              // rest of the seeding.
              val = "" + obj.getInt("id");
            } else {
              val = "(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)";
            }

            int position;
            if (obj.has("position")) {
              position = obj.getInt("position");
            } else {
              position = 0;
            }

            String note;
            if (obj.has("note")) {
              note = obj.getString("note");
            } else {
              note = ctx.getString(StringIds.note_default_text) + " " + (i + 1);
            }

            try {
              db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES (" + val + ",?," + position + "," + createdDate + "," + createdDate + ")", new Object[] {note});
              // Each successful note moves the date back 1123 seconds.
              createdDate -= 1123L;
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          // 50 notes on random items; a failed insert is retried
          for (int i = 0; i < 50; i++) {
            // Numbering continues after the listed notes; with two listed notes, the random ones
            // are numbered 3 to 52.
            String note = ctx.getString(StringIds.note_default_text) + " " + (notes.length() + i + 1);
            try {
              db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES ((ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1),?,0," + createdDate + "," + createdDate + ")", new Object[] {note});
              createdDate -= 1123L;
            } catch (Exception ex) {
              ex.printStackTrace();
              i--;
            }
          }

          // The title note and the item-id note below share the same createdDate, because neither
          // decrements it.
          if (itemTitle != null) {
            if (!itemTitle.isEmpty()) {
              try {
                db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES ((SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?),?,0," + createdDate + "," + createdDate + ")", new Object[] {itemTitle, ctx.getString(StringIds.note_default_text)});
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }

          if (itemId > -1) {
            try {
              db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES (" + itemId + ",?,0," + createdDate + "," + createdDate + ")", new Object[] {ctx.getString(StringIds.note_default_text)});
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }

        if (Settings.isFeatureEnabled(ctx, 2)) {
          JSONArray history = new JSONArray();

          if (jsonObject.has("history")) {
            history = jsonObject.getJSONArray("history");
          }

          long createdDate = (int) (System.currentTimeMillis() / 1000L) - 1029;

          for (int i = 0; i < history.length(); i++) {
            // A non-integer entry throws outside the inner try and ends the remaining seeding.
            int historyItemId = history.getInt(i);
            try {
              // hi_id counts down from the list length; three entries get ids 3, 2, 1.
              db.execSQL("INSERT INTO `history`(`hi_id`,`hi_i_id`,`hi_created_date`,`hi_updated_date`) VALUES (" + (history.length() - i) + "," + historyItemId + "," + createdDate + "," + createdDate + ")");
              createdDate -= 1029L;
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          // 50 random history entries; a failed insert is retried
          for (int i = 0; i < 50; i++) {
            try {
              // Random entries take ids above the listed ones; with three listed entries they run
              // 53 down to 4, and a retried insert reuses the same id because i is restored.
              db.execSQL("INSERT INTO `history`(`hi_id`,`hi_i_id`,`hi_created_date`,`hi_updated_date`) VALUES (" + (history.length() + 50 - i) + ",(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)," + createdDate + "," + createdDate + ")");
              createdDate -= 1029L;
            } catch (Exception ex) {
              ex.printStackTrace();
              i--;
            }
          }
        }
      } catch (JSONException e) {
        // Any JSON error ends seeding here, but rows already inserted stay in place.
        e.printStackTrace();
      }
    }
  }
}
