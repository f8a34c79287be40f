/*
 * Manages the app's SQLite dictionary file and every query the UI runs against it. It provisions
 * the file from a bundled asset. On upgrade it copies a fresh asset beside the current file,
 * merges the user tables across and swaps the files by renaming. Construction runs
 * prepareDatabase, which either opens the existing file or starts an AsyncTask copy that reports
 * progress, completion and errors through DatabaseListener. The static activeDatabaseName,
 * databasePath, dbVersion and instance fields are shared, so renaming through refreshDatabaseName
 * or getInstanceForDatabase changes the file every later helper opens. Reader methods build SQL
 * from SqlQueries templates or inline strings and map cursor rows into DictionaryItem,
 * HistoryItem, BookmarkItem, Entry and CategoryIcons objects, while exportData and importData move
 * user data to and from one JSON object with matching keys.
 */
package com.bravolor.mainmodel.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.backup.HistoryItem;
import app.backup.CategoryIcons;
import app.backup.DictionaryGroup;
import app.backup.BookmarkItem;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.alarm.WordFilterDialog;
import app.res.ArrayResourceIds;
import res.IntegerIds;
import app.res.StringIds;
import app.seeding.DatabaseSeeder;
import sql.SqlQueries;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import cipher.TextCipher;
import html.HtmlTagHandler;
import parser.DescriptionParser;
import app.ui.helpers.StringJoin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so onCreate seeds a brand-new file and onUpgrade starts the replace
 * copy. Many list readers catch cursor errors and return whatever they collected. Several of them
 * also pass query failures to resetDatabase before returning an empty list.
 */
public class DictionaryDatabase extends SQLiteOpenHelper {

    /**
     * Old schema version as recorded by onUpgrade. A failed replace copy writes it back into the
     * file, so the next open sees an outdated version and upgrades again.
     */
    private int version;
    private int newVersion;
    /**
     * Replaced when getInstance reuses the helper, so it refers to the last context handed in; the
     * copy task and all Settings lookups read it.
     */
    private Context context;
    /**
     * Shared helper handed out by getInstance. refreshDatabaseName clears it, and any call with a
     * non-null listener replaces it with a new helper.
     */
    public static DictionaryDatabase instance;
    /**
     * Raised in onPreExecute only when a listener is set, and lowered when a copy ends. While it
     * is true, prepareDatabase does not report onDatabaseOpened.
     */
    public static boolean isCopying;

    /**
     * -1 means not yet loaded. getInstance and getInstanceForDatabase read it once from the
     * integer resource before constructing, because SQLiteOpenHelper rejects versions below 1.
     */
    private static int dbVersion = -1;
    /**
     * Directory with a trailing slash, rebuilt by each constructor from the app data dir. File
     * paths below append the active name and suffixes such as .new, .old and -journal.
     */
    static String databasePath;
    /**
     * Set by onUpgrade, which SQLiteOpenHelper calls from inside getWritableDatabase in
     * prepareDatabase. It suppresses onDatabaseOpened, because the replace copy reports completion
     * instead.
     */
    private boolean upgraded;
    /**
     * Static, so it refers only to the most recently started copy; each call to
     * copyDatabaseFromAssets overwrites it with a new task.
     */
    private static AsyncTask<Boolean, Long, Integer> copyTask;
    /**
     * Receives copy, open and error events; it may be null, in which case copy failures fall back
     * to a toast and no progress is computed.
     */
    public DatabaseListener listener;
    public MainActivity.SessionListener callback;

    /**
     * Status codes returned by toggleFavorite. ADDED means a row exists or was just inserted,
     * REMOVED means exactly one row was deleted, and FAILED covers everything else.
     */
    public static int  ADDED=1, REMOVED=2, FAILED=3;

    /**
     * Name of the asset that copyDatabaseFromAssets streams byte for byte into the databases
     * directory.
     */
    private static String DATABASE_ASSET_NAME = "database.db";
    /**
     * Decides which file every helper opens. defaultDatabaseName is the fallback for the separated
     * app type and for a null or empty name passed to getInstanceForDatabase.
     */
    public static String activeDatabaseName = "dictionary66";
    public static String defaultDatabaseName = "dictionary66";
    /**
     * Placeholders in order: category join, sort column, sort direction and the start row of a
     * 100-row page. The WHERE keeps only notes whose item still exists in items_info.
     */
    String noteListQuery = " SELECT * from note LEFT JOIN items_info ON n_i_id=ii_i_id %s  WHERE ii_i_id IS NOT NULL  ORDER BY %s %s  LIMIT %s, 100";

    /**
     * Runs prepareDatabase before returning. Building an instance can therefore create the file,
     * start an asynchronous copy, or open the file and fire onDatabaseOpened.
     */
    public DictionaryDatabase(Context context, DatabaseListener listener) {
        super(context, activeDatabaseName, null, dbVersion);
        this.context = context;
        this.listener = listener;
        upgraded = false;
        // Must be set before prepareDatabase, which uses it for every existence check, delete and
        // temp path.
        databasePath = context.getApplicationInfo().dataDir + "/databases/";
        logDebug("init database file");

        prepareDatabase();
    }

    /**
     * A non-null listener always yields a fresh helper wired to that listener, which also reruns
     * prepareDatabase. A null listener reuses the existing helper and only swaps its context.
     */
    public static synchronized DictionaryDatabase getInstance(Context context, DatabaseListener listener) {
        // Loaded only while still negative, so later calls keep the first value read.
        if (dbVersion < 0 && context != null && context.getResources() != null)  dbVersion = context.getResources().getInteger(IntegerIds.databaseVersion);
        if (instance == null) {
            instance = new DictionaryDatabase(context, listener);
        } else if (listener != null) {
            instance = new DictionaryDatabase(context, listener);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Last handle opened by prepareDatabase or isDatabaseCorrupt. Each path closes it again right
     * away, so query methods never use it and open their own connection instead.
     */
    private SQLiteDatabase openDatabase;

    /**
     * Returns one more than the value read from SqlQueries.MAX_ITEM_ID; for example, 540 gives
     * 541. An empty result or a query error leaves -1, and addItem stores whatever this returns as
     * the new item id.
     */
    private int getNextItemId() {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        int nextItemCount = -1;

        try {
            cursor = database.rawQuery(SqlQueries.MAX_ITEM_ID, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                nextItemCount = cursor.getInt(0);

                // increment
                nextItemCount++;
            }

        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return nextItemCount;
    }

    /**
     * Probes with a read-only open rather than a file check. A file that exists but cannot be
     * opened therefore counts as missing and goes down the create-and-copy path.
     */
    private boolean databaseExists() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + getActiveDatabaseName(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
        }
        if (database != null) {
            database.close();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears the shared instance so the next getInstance opens the newly chosen file. For the
     * single app type the name is the active unit's uid plus .db, or an empty string when no unit
     * is active. The separated type restores the default name, and any other type leaves the name
     * unchanged.
     */
    public static void refreshDatabaseName(Context context) {
        instance = null;
        Settings.AppType appType = Settings.getAppType(context);

        if (appType == Settings.AppType.Single) {
            AppUnit unit = DictionaryConfiguration.getActiveAppUnit(context);
            activeDatabaseName = unit != null? unit.getUid() + ".db" : "";
        } else if (appType == Settings.AppType.Separated) {
            activeDatabaseName = defaultDatabaseName;
        }
    }

    /**
     * Chooses among three paths. If no file can be opened, an empty one is created and the asset
     * is copied over it. If the file fails to open in writable mode, it is deleted, recreated and
     * copied. Otherwise getWritableDatabase lets SQLiteOpenHelper run onCreate or onUpgrade, and
     * then the handle is closed again.
     */
    private void prepareDatabase() {
        if (!databaseExists()) {
            // create an empty database, and copy the database from assets folder.
            SQLiteDatabase database = null;
            try {
                // The empty corruption handler replaces the platform default, which deletes a
                // corrupt file. The outcome is left to this method's catch blocks and the copy.
                database = context.openOrCreateDatabase(getActiveDatabaseName(), Context.MODE_PRIVATE, null, new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase dbObj) {}
                });
                openDatabase = database;
            } catch (SQLiteFullException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                context.deleteDatabase(databasePath + getActiveDatabaseName());
                e.printStackTrace();
                if (listener != null) listener.onError(2);
                return;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                context.deleteDatabase(databasePath + getActiveDatabaseName());
                e.printStackTrace();
                if (listener != null) listener.onError(2);
                return;
            }
            // The file is closed before the copy because the task overwrites it from a background
            // thread with a plain FileOutputStream.
            if (database != null) {
                database.close();
            }
            copyDatabaseFromAssets(false);
        } else {
            // open already existing database. check status.
            if (isDatabaseCorrupt()) {
                //any error occurred opening the database, recreate it. (delete, create, open, copy).
                context.deleteDatabase(databasePath + getActiveDatabaseName());
                // Recreating the file through openOrCreateDatabase before copying makes sure the
                // databases directory and the target file exist when the task opens its output
                // stream.
                openDatabase = context.openOrCreateDatabase(getActiveDatabaseName(), Context.MODE_PRIVATE, null);
                openDatabase.close();

                copyDatabaseFromAssets(false);
            } else {
                // apply upgrade if needed.
                // open database
                openDatabase = getWritableDatabase();

                // The handle is closed at once. Opening it was only needed so SQLiteOpenHelper
                // could run onCreate or onUpgrade, and later queries open their own.
                openDatabase.close();

                // notify the listener.
                if (!upgraded && !isCopying) {
                    // Reached only when no upgrade ran and no copy is in flight. A listener
                    // therefore hears onDatabaseOpened here or, for an upgrade, the copy callbacks
                    // instead.
                    if (listener != null) {
                        listener.onDatabaseOpened();
                    }
                }
            }
        }
    }

    /**
     * Empty hook called at the end of every successful copy, after onCopyFinished and after
     * isCopying is lowered; it runs on the main thread.
     */
    private void onDatabaseReady() {
        // implement any code needed after database preparation.
    }

    /**
     * Switches the shared active name before building, so the returned helper and any helper
     * created afterwards use that file. The result is not stored in instance, and with no listener
     * it reports nothing about copying.
     */
    public static synchronized DictionaryDatabase getInstanceForDatabase(Context context, String databaseName) {
        activeDatabaseName = databaseName == null || databaseName.isEmpty() ? defaultDatabaseName:databaseName;

        if (dbVersion < 0 && context != null && context.getResources() != null)  dbVersion = context.getResources().getInteger(IntegerIds.databaseVersion);

        return new DictionaryDatabase(context, null);
    }

    /**
     * Streams the asset on a background thread and finishes on the main thread. With replaceFlag
     * false, the asset overwrites the active file directly. With true, it is written to a .new
     * file, the user tables of the current file are merged into it, and the two files are swapped
     * by renaming.
     */
    private void copyDatabaseFromAssets(boolean replaceFlag) {
        copyTask =  new AsyncTask<Boolean, Long, Integer>() {
                    // State shared by the task's callbacks: replacing mirrors the flag, tempPath
                    // is the file written, and totalSize with lastReported throttle progress. For
                    // example, with the name dictionary66 a replace writes dictionary66.new in the
                    // databases directory, while a first install writes dictionary66 itself.
                    boolean replacing;
                    long totalSize;
                    long lastReported;
                    String tempPath;
                    @Override
                    protected Integer doInBackground(Boolean... booleans) {
                        // detect replace state.
                        replacing = booleans[0];

                        // get path from instance
                        tempPath = replacing ? databasePath + getActiveDatabaseName() + ".new" : databasePath + getActiveDatabaseName();

                        // In replace mode, any .new file left from a failed run is removed first,
                        // so the stream starts from an empty file.
                        if (replacing) {
                            try {
                                // delete db first before override
                                getDatabaseFile(tempPath).delete();
                                if (getDatabaseFile(tempPath + "-journal").exists()) {
                                    getDatabaseFile(databasePath + getActiveDatabaseName() + "-journal").delete();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                        try {
                            // open the assets file
                            InputStream is = context.getAssets().open(DATABASE_ASSET_NAME);
                            // An exception from opening the asset, creating the file or anywhere
                            // in the loop makes the task return -1.
                            FileOutputStream os = new FileOutputStream(tempPath);
                            // The copy runs in 1024-byte chunks. After each chunk the running
                            // total is published, and onProgressUpdate turns it into a percentage.
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            // The loop stops when read returns -1 at end of stream; a read of 0
                            // also stops it.
                            long total = 0;
                            // Transfer bytes from the input file to the output file
                            while ((length = is.read(buffer)) > 0) {
                                os.write(buffer, 0, length);

                                total += length;
                                publishProgress(total);
                            }
                            // Close the streams
                            os.flush();
                            os.close();
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // The -1 exit code reaches onPostExecute, which deletes the partial
                            // file and passes the code to listener.onError.
                            return -1;
                        }
                        // 0 tells onPostExecute that the whole asset was written.
                        return 0;
                    }

                    // Runs on the main thread once doInBackground returns, so the merge, renames
                    // and listener calls below all happen there.
                    protected void onPostExecute(Integer exitCode) {
                        super.onPostExecute(exitCode);
                        // On failure the partly written target and its journal are removed, so a
                        // later start does not open a truncated file.
                        if (exitCode != 0) {
                            // error occurred.
                            try {
                                // delete the partially copied file
                                getDatabaseFile(tempPath).delete();
                                if (getDatabaseFile(tempPath + "-journal").exists()) {
                                    getDatabaseFile(tempPath + "-journal").delete();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }

                            // After a failed replace, the stored version is set back to the
                            // pre-upgrade value. The next open then compares it with dbVersion and
                            // runs onUpgrade, and with it the copy, again.
                            if (replacing) {
                                try {
                                    getReadableDatabase();

                                    SQLiteDatabase db = getWritableDatabase();
                                    db.setVersion(version);
                                    db.close();

                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }

                            }
                            // isCopying is lowered only on the listener path; without a listener,
                            // a short toast reports the failure instead.
                            if (listener != null) {
                                isCopying = false;
                                listener.onError(exitCode);
                            } else {
                                Toast.makeText(context, StringIds.copyFailed, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // move favorites, notes, history, edit, bookmarks if regular database exists.
                        if (getDatabaseFile(databasePath + getActiveDatabaseName() + ".new").exists()) {
                            // Only a replace writes a .new file, so a first-time copy skips this
                            // whole merge and goes straight to the completion callbacks.
                            SQLiteDatabase newDatabase = null;
                            try {
                                // attach two databases
                                newDatabase = getWritableDatabase();
                                // The current file is the main database and the fresh copy is
                                // attached as AttachedDB, so user rows can be moved with plain
                                // INSERT ... SELECT statements.
                                newDatabase.execSQL("ATTACH DATABASE ? as AttachedDB", new String[] {getDatabaseFile(databasePath + getActiveDatabaseName() + ".new").getPath()});
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // remap item ids through the conversion table and drop rows without a match.
                            if (newDatabase != null) {
                                try {
                                    // For example, favorite f_i_id 12 with an ids_convettor row
                                    // (oldid 12, newid 30) becomes 30. With no such row, the
                                    // subquery yields null and the DELETEs below drop the
                                    // favorite.
                                    newDatabase.execSQL("UPDATE favorite set f_i_id = (select newid from ids_convettor where oldid=f_i_id)");
                                    newDatabase.execSQL("UPDATE history set hi_i_id = (select newid from ids_convettor where oldid=hi_i_id)");
                                    newDatabase.execSQL("UPDATE bookmark_items set bi_i_id = (select newid from ids_convettor where oldid=bi_i_id)");
                                    newDatabase.execSQL("UPDATE note set n_i_id = (select newid from ids_convettor where oldid=n_i_id)");

                                    newDatabase.execSQL("DELETE FROM favorite where f_i_id is null");
                                    newDatabase.execSQL("DELETE FROM history where hi_i_id is null");
                                    newDatabase.execSQL("DELETE FROM bookmark_items where bi_i_id is null");
                                    newDatabase.execSQL("DELETE FROM note where n_i_id is null");

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            // insert items_from user.
                            try {
                                // Each table has its own try block, so one failing copy does not
                                // stop the others. SELECT * copies columns by position, so the
                                // user tables must have the same column order in both files.
                                newDatabase.execSQL("INSERT INTO AttachedDB.items_from_user SELECT * FROM items_from_user");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert favorites
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.favorite SELECT * FROM favorite");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert bookmark
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.bookmark_items SELECT * FROM bookmark_items");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert bookmarks
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.bookmarks SELECT * FROM bookmarks");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert history
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.history SELECT * FROM history");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert notes
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.note SELECT * FROM note");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // insert edits
                            try {
                                newDatabase.execSQL("INSERT INTO AttachedDB.edit SELECT * FROM edit");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // finally detach the database.
                            newDatabase.execSQL("DETACH AttachedDB");
                            // Detaching and closing must come before the renames below, which move
                            // the files out from under the helper's connection.
                            newDatabase.close();

                            // user data is saved, now move the files and delete the old one.
                            File regularDbFile = getDatabaseFile(databasePath + getActiveDatabaseName());
                            // The current file is kept as .old until the new file has taken its
                            // name, and it is deleted only when that rename succeeds. An existing
                            // .old file is not overwritten.
                            File oldDbFile = new File(databasePath + getActiveDatabaseName() + ".old");
                            if (regularDbFile.exists() && !oldDbFile.exists())
                                regularDbFile.renameTo(oldDbFile);

                            File newDbFile = new File(databasePath + getActiveDatabaseName() + ".new");
                            if (newDbFile.exists()) {
                                boolean status = newDbFile.renameTo(getDatabaseFile(databasePath + getActiveDatabaseName()));
                                if (status)
                                    oldDbFile.delete();
                            }
                            // reopen the database
                            try {
                                // Opening again after the swap lets SQLiteOpenHelper see the fresh
                                // file and its stored version.
                                getWritableDatabase().close();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        // notify that copying finished
                        if (listener != null) listener.onCopyFinished();
                        // Reached after both first-time and replace copies; isCopying is lowered
                        // before the ready hook runs.
                        isCopying = false;
                        // call the ready method.
                        onDatabaseReady();
                    }

                    // For example, a totalSize of 2,000,000 with 500,000 bytes written gives 25.
                    // The listener is called only when the whole percentage rises, so it hears
                    // about a hundred updates at most. totalSize is set only when a listener
                    // exists, which is also the only case where this division runs.
                    protected void onProgressUpdate(Long... values) {
                        super.onProgressUpdate(values);
                        // report progress to target listener
                        if (listener != null) {
                            long progress = values[0] * 100 / totalSize;
                            if (progress > lastReported) {
                                listener.onCopyProgress(progress, values[0]);
                                lastReported = progress;
                            }
                        }
                    }

                    // The expected size comes from a string resource parsed as a long, not from
                    // the asset itself, and percentages are measured against it. The portion value
                    // of 100 gives the listener the scale of onCopyProgress.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (listener != null) {
                            totalSize = Long.parseLong(context.getResources().getString(StringIds.databaseSize));
                            listener.onCopyStarted(totalSize, 100);
                            listener.onStatusText(context.getResources().getString(replaceFlag ? StringIds.statusReplacing : StringIds.statusCopying));
                            lastReported = 0;
                            isCopying = true;
                        }
                    }
                };

        // An AsyncTask can be executed only once, which is why a new task object is built on every
        // call.
        copyTask.execute(replaceFlag);
    }

    /**
     * True when BOOKMARK_ITEM_EXISTS returns any row. The arguments are bound bookmark id first,
     * then item id. A query error reads as false, so addItemToBookmark then attempts the insert.
     */
    private boolean hasBookmarkItem(int itemId, int bookmarkId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        boolean status = false;
        try {
            cursor = database.rawQuery(SqlQueries.BOOKMARK_ITEM_EXISTS, new String[] { "" + bookmarkId, "" + itemId });

            status = cursor.getCount() > 0;
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return status;
    }

    /**
     * Shared by the error paths of the list readers. Callers pass true when the error text starts
     * with "no such table:", which deletes the file. Either way, callback.onDatabaseError is
     * invoked when a callback is set.
     */
    private void resetDatabase(boolean reset) {
        if (reset) context.deleteDatabase(databasePath + getActiveDatabaseName());
        if (callback != null) callback.onDatabaseError();
    }

    /**
     * Counts the file as corrupt only when opening it writable throws. The empty handler stops the
     * platform from deleting a damaged file by itself, leaving deletion to prepareDatabase.
     */
    private boolean isDatabaseCorrupt() {
        boolean corrupt = false;

        try {
            openDatabase = context.openOrCreateDatabase(getActiveDatabaseName(), Context.MODE_PRIVATE, null, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                }
            });
        } catch (Exception e) {
            corrupt = true;
        }
        // When the open threw, openDatabase still holds an earlier handle, so the isOpen check
        // guards the close.
        if (openDatabase != null && openDatabase.isOpen()) openDatabase.close();

        return corrupt;
    }

    /**
     * Only the bookmarks table is touched here, and the count of deleted rows is returned.
     * Membership rows are removed separately through deleteBookmarkItemsOf.
     */
    public int deleteBookmark(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete("bookmarks", "b_id = ?", new String[] { "" + id });
    }

    /**
     * Reports only whether a match exists, using the same key preparation as findItemIdByText.
     * Panel 1 normalizes the key with the second language's locale, and any other value uses the
     * first.
     */
    public boolean hasSearchResults(String text, int selectedPanel) {
        boolean results = false;

        // getLocale
        String langCode = selectedPanel == 1 ? Settings.getSecondLanguageCode(context) : Settings.getFirstLanguageCode(context);
        Locale locale = new Locale(langCode);

        // prepare search text
        String sKey = Helper.normalizeSearchKey(text, this.context, locale);
        String selectQuery;
        String searchValue;

        // The panel filter is added only when two languages are configured; otherwise rows of
        // every language match.
        String langString = Settings.isTwoLanguageSupported(context) ? " AND ii_lang = "+selectedPanel : " ";
        String warp = Settings.getSpecialCharacterBeginning(context);
        String endWarp = Settings.getSpecialCharacter(context);

        // Full-text mode spaces out the key, putting a space after each character between the
        // configured start and end markers. For example, the key "abc" becomes start + "a b c " +
        // end, which must equal i_title exactly.
        if (Settings.isFulltextSearchEnabled(context)) {
            for (int i = 0; i < sKey.length(); i++) {
                char item = sKey.charAt(i);
                warp += item+" ";
            }
            warp += endWarp;

            searchValue = warp;
            selectQuery = "SELECT search_i_id FROM search_items LEFT JOIN items_info ON search_i_id=ii_i_id WHERE i_title=? "+langString;
        } else {
            // Without full text, the key gets only the start marker in front of it and is compared
            // with ii_col_text_1.
            searchValue = warp + sKey;
            selectQuery = "SELECT ii_i_id FROM items_info WHERE ii_col_text_1=?" + langString;
        }
        Log.v("jordan", "jordan: selectQuery: " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{searchValue});

            // A query error leaves the count at 0, so errors read as no results.
            count = cursor.getCount();

        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (count > 0) results = true;

        return results;
    }

    /**
     * Deletes one membership row by its own bi_id, unlike removeItemFromBookmark, which matches
     * the bookmark and item pair.
     */
    public int deleteBookmarkItem(int aid) {
        SQLiteDatabase database = this.getWritableDatabase();

        String deleteQuery = "bi_id = ? ";
        String[] deleteParameters = { "" + aid };

        int deletedItemCount = database.delete("bookmark_items", deleteQuery, deleteParameters);

        return deletedItemCount;
    }

    /**
     * Returns the number of rows removed, which is 0 when the item was not in that bookmark.
     */
    public int removeItemFromBookmark(int bookmarkId, int itemId) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        String deleteQuery = "bi_b_id = ? AND bi_i_id = ?";
        String[] deleteParameters = { "" + bookmarkId, "" + itemId };

        int deletedItemCount = writableDatabase.delete("bookmark_items", deleteQuery, deleteParameters);
        return deletedItemCount;
    }

    /**
     * Looks the item up by name only, through ITEM_ID_BY_TITLE. The result is -1 when there is no
     * row or the query fails, and importData relies on that -1 to decide whether to insert a user
     * item.
     */
    public int getItemId(DictionaryItem item) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int id = -1;
        try {
            cursor = db.rawQuery(SqlQueries.ITEM_ID_BY_TITLE, new String[]{item.name});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Removes every history row of the item and returns how many were deleted. The id is an int,
     * so only digits enter the WHERE text.
     */
    public long deleteHistoryForItem(int id) {
        SQLiteDatabase db;
        long affectedRows = 0;
        db = this.getWritableDatabase();
        affectedRows = db.delete("history", "hi_i_id="+id, null);
        return affectedRows;
    }

    /**
     * Deletes by note id, not by item id, and reports true when at least one row was removed.
     */
    public boolean deleteNote(int noteId) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();

        long result = db.delete("note","n_id="+noteId, null);

        return result > 0;
    }

    /**
     * Builds the backup JSON in sections. Favorites, history, edits and notes are exported only
     * for dictionary items, those whose ii_added is not 1, as item ids with timestamps. Items the
     * user added are exported in full under items, with their own flags, note, edit, history and
     * bookmark ids. importData recreates those by title rather than by id.
     */
    public JSONObject exportData(boolean generateVersion) {
        JSONArray favorityArray = new JSONArray();
        JSONArray noteArray = new JSONArray();
        JSONArray editArray = new JSONArray();
        JSONArray historyArray = new JSONArray();
        JSONArray bookmarks = new JSONArray();
        JSONArray itemsArray = new JSONArray();

        // favorites
        SQLiteDatabase db = getReadableDatabase();
        // ii_added IS NULL is tested separately because ii_added != 1 is not true for NULL in SQL.
        String sQuery = "SELECT * FROM favorite INNER JOIN items_info ON ii_i_id=f_i_id WHERE ii_added!=1 OR ii_added IS NULL;";

        Cursor cursor = db.rawQuery(sQuery,null);

        Log.v("jordan", "jordan: exportData: 1");

        try {
            int cursorCount = cursor.getCount();

            if (cursor.moveToFirst()) {
                do {
                    JSONObject favoriteItemObject = new JSONObject();

                    final int id = cursor.getInt(cursor.getColumnIndex("f_i_id"));
                    final int ts = cursor.getInt(cursor.getColumnIndex("f_created_date"));

                    favoriteItemObject.put("id", id);
                    favoriteItemObject.put("ts", ts);

                    favorityArray.put(favoriteItemObject);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // history
        sQuery = " SELECT * FROM history INNER JOIN items_info ON ii_i_id=hi_i_id WHERE ii_added!=1 OR ii_added IS NULL;";

        cursor = db.rawQuery(sQuery,null);
        try {
            int cursorCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    JSONObject historyItemObject = new JSONObject();

                    final int id = cursor.getInt(cursor.getColumnIndex("hi_i_id"));
                    final int ts = cursor.getInt(cursor.getColumnIndex("hi_created_date"));

                    historyItemObject.put("id", id);
                    historyItemObject.put("ts", ts);

                    historyArray.put(historyItemObject);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // edits
        sQuery = "SELECT * FROM edit INNER JOIN items_info ON ii_i_id=e_i_id WHERE ii_added!=1 OR ii_added IS NULL;";

        cursor = db.rawQuery(sQuery,null);
        try {
            int cursorCount = cursor.getCount();

            if (cursor.moveToFirst()) {
                do {
                    JSONObject editItemObject = new JSONObject();

                    final int id = cursor.getInt(cursor.getColumnIndex("e_i_id"));
                    // Edit bodies are stored as bytes and decoded here with the platform default
                    // charset; updateEdit and addEdit write them as UTF-8.
                    final String editString = new String(cursor.getBlob(cursor.getColumnIndex("e_desc")));
                    final int ts = cursor.getInt(cursor.getColumnIndex("e_updated_date"));

                    editItemObject.put("id", id);
                    editItemObject.put("desc", editString);
                    editItemObject.put("ts", ts);
                    editArray.put(editItemObject);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // note
        sQuery = "SELECT * FROM note INNER JOIN items_info ON ii_i_id=n_i_id WHERE ii_added!=1 OR ii_added IS NULL;";

        cursor = db.rawQuery(sQuery,null);
        try {
            int cursorCount = cursor.getCount();

            if (cursor.moveToFirst()) {
                do {
                    JSONObject noteObject = new JSONObject();

                    final int id = cursor.getInt(cursor.getColumnIndex("n_i_id"));
                    final String noteString = cursor.getString(cursor.getColumnIndex("n_note"));
                    final int orderStatus = cursor.getInt(cursor.getColumnIndex("n_position"));

                    noteObject.put("id", id);
                    noteObject.put("note", noteString);
                    noteObject.put("pos", orderStatus);
                    noteArray.put(noteObject);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // items added by the user
        sQuery = "SELECT * FROM items_info LEFT JOIN (SELECT h.hi_i_id, GROUP_CONCAT(h.hi_created_date) hs FROM history h GROUP BY h.hi_i_id) ON hi_i_id = ii_i_id LEFT JOIN (SELECT b.bi_i_id, GROUP_CONCAT(b.bi_b_id) bm FROM bookmark_items b GROUP BY b.bi_i_id) ON bi_i_id = ii_i_id LEFT JOIN items ON i_id = ii_i_id LEFT JOIN note ON  n_i_id = ii_i_id LEFT JOIN edit ON  e_i_id = ii_i_id LEFT JOIN search_items ON  search_i_id = ii_i_id WHERE ii_added = 1";

        // The two GROUP_CONCAT subqueries collapse history dates and bookmark ids into one comma
        // list per item, so each added item yields a single row with all its related values. For
        // example, history dates 100 and 200 give hs "100,200", which is exported as [100,200].
        cursor = db.rawQuery(sQuery,null);

        try {
            int cursorCount = cursor.getCount();

            if (cursor.moveToFirst()) {
                do {
                    JSONObject itemObject = new JSONObject();

                    final int id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    final String itemTitle = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    final String searchTitle = cursor.getString(cursor.getColumnIndex("i_title"));
                    final int lang = cursor.getInt(cursor.getColumnIndex("ii_lang"));
                    final String itemBodyString = new String(cursor.getBlob(cursor.getColumnIndex("i_body")));

                    // Flag columns may be NULL, and both NULL and any value other than 1 read as
                    // false.
                    final boolean isFavorite = !cursor.isNull(cursor.getColumnIndex("ii_fav")) && cursor.getInt(cursor.getColumnIndex("ii_fav")) == 1;
                    final boolean hasNote = !cursor.isNull(cursor.getColumnIndex("ii_note")) && cursor.getInt(cursor.getColumnIndex("ii_note")) == 1;
                    final String noteString = cursor.isNull(cursor.getColumnIndex("n_note")) ? "" : cursor.getString(cursor.getColumnIndex("n_note"));
                    // Reads 0 for an item without a note, because getInt on a NULL column returns
                    // 0.
                    final int orderStatus = cursor.getInt(cursor.getColumnIndex("n_position"));
                    final boolean hasEdit = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                    final String editStr = cursor.isNull(cursor.getColumnIndex("e_desc")) ? "" : new String(cursor.getBlob(cursor.getColumnIndex("e_desc")));
                    final String historyStr = cursor.isNull(cursor.getColumnIndex("hs")) ? "" : cursor.getString(cursor.getColumnIndex("hs"));
                    final String bookmarkStr = cursor.isNull(cursor.getColumnIndex("bm")) ? "" : cursor.getString(cursor.getColumnIndex("bm"));

                    itemObject.put("id", id);
                    itemObject.put("title", itemTitle);
                    itemObject.put("searchTitle", searchTitle);
                    itemObject.put("lang", lang);
                    itemObject.put("description", itemBodyString);
                    itemObject.put("favorite", isFavorite);
                    itemObject.put("note", hasNote);
                    itemObject.put("noteText", noteString);
                    itemObject.put("notePosition", orderStatus);
                    itemObject.put("edit", hasEdit);
                    itemObject.put("editText", editStr);

                    JSONArray hsArray = new JSONArray();

                    // Parts that are not numeric are recorded and skipped instead of failing the
                    // whole export.
                    if (!historyStr.isEmpty()) {
                        String[] hs =  historyStr.split(",");
                        for (String item : hs) {
                            try {
                                int h = Integer.parseInt(item);
                                hsArray.put(h);

                            } catch (NumberFormatException ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }

                    JSONArray bmArray = new JSONArray();
                    if (!bookmarkStr.isEmpty()) {
                        String[] bmStr =  bookmarkStr.split(",");
                        for (String item : bmStr) {
                            try {
                                int h = Integer.parseInt(item);
                                bmArray.put(h);

                            } catch (NumberFormatException ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }

                    itemObject.put("history", hsArray);
                    itemObject.put("bookmark", bmArray);

                    itemsArray.put(itemObject);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        // bookmarks
        List<BookmarkWithItems> bookmarkList = getBookmarksWithItems(true);

        Log.v("jordan", "jordan: bookmarks size: " + bookmarkList.size());

        // The bookmarks come from getBookmarksWithItems, which already excludes user-added items,
        // so each exported bookmark lists only dictionary item ids. Membership of the added items
        // travels in their own items entries.
        try {
            for(BookmarkWithItems b : bookmarkList) {
                b.itemIds.size();
            }
            for(BookmarkWithItems b : bookmarkList) {
                JSONObject bookmarkItemObject = new JSONObject();

                bookmarkItemObject.put("id", b.id);
                bookmarkItemObject.put("t", b.title);
                bookmarkItemObject.put("c", b.color);
                bookmarkItemObject.put("ts", b.createdDate);

                JSONArray itemArray = new JSONArray();

                for(int i : b.itemIds) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("id", i);
                    itemArray.put(itemObject);
                }
                bookmarkItemObject.put("items",itemArray);

                bookmarks.put(bookmarkItemObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These top-level keys must match what importData reads, including the spelling
        // "favority".
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("bookmark", bookmarks);
            dataObject.put("favority", favorityArray);
            dataObject.put("note", noteArray);
            dataObject.put("edit", editArray);
            dataObject.put("history", historyArray);
            dataObject.put("items", itemsArray);
            dataObject.put("name", context.getPackageName());

            // Only a versioned export gets a timestamp in milliseconds and the value returned by
            // Settings.incrementExportVersion.
            if (generateVersion) {
                dataObject.put("timestamp", System.currentTimeMillis());
                dataObject.put("version", Settings.incrementExportVersion(context));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Returns the id of the next, previous or a random item relative to itemId under the given
     * filters, or -1 when nothing qualifies. Each selected filter adds OR-ed membership
     * conditions. The list the user last sorted, picked by the stored description source, supplies
     * the sort key and an AND-ed position condition that places candidates after itemId in that
     * order.
     */
    public int getItemByFilters(List<FilterManager.FilterItem> filters, WordFilterDialog.ActionType action, int itemId) {
        FilterManager.FilterItem generalFilterItem = null, favoriteFilterItem = null, noteFilterItem = null;
        FilterManager.BookmarkFilter bookmarkFilterItem = null, categoryFilterItem = null;
        FilterManager.HistoryFilter historyFilterItem = null;

        // Each filter is found with List.indexOf against a probe FilterItem of the wanted type, so
        // which entry matches depends on FilterItem's equals. The bookmark, history and category
        // entries are cast to their subtypes.
        int iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.ALL));
        if (iFilter > -1) generalFilterItem = filters.get(iFilter);

        iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));
        if (iFilter > -1) favoriteFilterItem = filters.get(iFilter);

        iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.BOOKMARK));
        if (iFilter > -1) bookmarkFilterItem = (FilterManager.BookmarkFilter) filters.get(iFilter);

        iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.HISTORY));
        if (iFilter > -1) historyFilterItem = (FilterManager.HistoryFilter) filters.get(iFilter);

        iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.NOTE));
        if (iFilter > -1) noteFilterItem = filters.get(iFilter);

        iFilter = filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.CATEGORY));
        if (iFilter > -1) categoryFilterItem = (FilterManager.BookmarkFilter) filters.get(iFilter);

        // The source value decides which branch may override the sort: 3 for favorites, 8 for
        // notes, 5 for bookmarks, 2 for history and 1 for categories. Any other value keeps
        // ordering by item id.
        final int source =  Settings.getLastDescriptionSource(context);

        // continue.
        int resultItemId = -1;
        // The default walk is by item id ascending. When the ALL filter is present, the other
        // filters are ignored and only this order applies, plus a language condition unless its
        // priority is 2.
        String sortColumn = "ii_i_id", sortType = SqlQueries.SORT_ASC;
        List<String> sourceList = new ArrayList<>();
        // Membership conditions, later joined with OR, so an item qualifies by matching any
        // selected filter.
        List<String> conditions = new ArrayList<>();
        List<String> specialConditions = new ArrayList<>();
        // Position conditions, joined with AND, which keep only candidates lying after itemId in
        // the chosen order.
        List<String> whereConditions = new ArrayList<>();
        List<String> extraColumns = new ArrayList<>();
        ArrayList<String> thiredCondition = new ArrayList<>();
        // Sort keys for the final ORDER BY. The main key is inserted at index 0 at the end, ahead
        // of any tie-breaker added by the history branch, and PREVIOUS flips its direction so the
        // closest preceding item comes first.
        List<String> orderList = new ArrayList<>();

        // handle filters.
        {
            // first check general filters
            if (generalFilterItem != null) {
                // add self filter here
                whereConditions.add("( ii_i_id" + (action == WordFilterDialog.ActionType.TYPE_PREVIOUS ? "<" : ">") + itemId + " )");

                // add priority (language) filter
                if (generalFilterItem.priority != 2)
                    conditions.add(" ii_lang = " + generalFilterItem.priority + " ");

            } else {
                // check favorite filter
                if (favoriteFilterItem != null) {
                    // The favorites join makes f_id available for the position condition and sort
                    // below.
                    sourceList.add(" LEFT JOIN favorite ON f_i_id = ii_i_id ");
                    conditions.add(" ii_fav = 1 ");

                    // Sort settings come from what getFavorites last saved, so stepping follows
                    // the order the favorites list showed; the defaults apply if it never ran.
                    if (source == 3) {
                        sortColumn = Settings.getFilterPreference(context,"last_favorite_sort_column", "f_id");
                        sortType = Settings.getFilterPreference(context,"last_favorite_sort_type",SqlQueries.SORT_DESC);

                        // For NEXT the comparison follows the sort direction, and PREVIOUS inverts
                        // it. For example, sorted by f_id DESC, NEXT gives f_id < the current
                        // item's f_id and PREVIOUS gives f_id > it. The note, bookmark and history
                        // branches repeat this rule.
                        String symbol;
                        if (action == WordFilterDialog.ActionType.TYPE_PREVIOUS) {
                            symbol = (!sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        } else {
                            symbol = (sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        }

                        //where clause
                        if (sortColumn.equals("f_id")) {
                            whereConditions.add("( f_id" + symbol + " (SELECT f_id FROM favorite WHERE f_i_id = " + itemId + ") )");
                        } else if (sortColumn.equals("ii_i_title")) {
                            whereConditions.add("( ii_i_title" + symbol + " (SELECT ii_i_title FROM items_info WHERE ii_i_id = " + itemId + ") )");
                        }
                    }
                }

                // check note filter
                if (noteFilterItem != null) {
                    sourceList.add(" LEFT JOIN note ON n_i_id = ii_i_id ");
                    conditions.add(" ii_note = 1 ");

                    if (source == 8) {
                        sortColumn = Settings.getFilterPreference(context,"last_note_sort_column", "n_updated_date");
                        sortType = Settings.getFilterPreference(context,"last_note_sort_type",SqlQueries.SORT_DESC);

                        String symbol;
                        if (action == WordFilterDialog.ActionType.TYPE_PREVIOUS) {
                            symbol = (!sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        } else {
                            symbol = (sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        }

                        //where clause
                        if (sortColumn.equals("n_updated_date")) {
                            whereConditions.add("( n_updated_date" + symbol + " (SELECT n_updated_date FROM note WHERE n_i_id = " + itemId + ") )");
                        } else if (sortColumn.equals("ii_i_title")) {
                            whereConditions.add("( ii_i_title" + symbol + " (SELECT ii_i_title FROM items_info WHERE ii_i_id = " + itemId + ") )");
                        }
                    }
                }

                // check bookmarks filter
                if (bookmarkFilterItem != null) {
                    sourceList.add(" lEFT JOIN bookmark_items ON bi_i_id = ii_i_id ");
                    // A -1 among the selected ids means any bookmark; otherwise each id adds its
                    // own OR-ed condition. An empty or null id list also means any bookmark.
                    if (bookmarkFilterItem.bookmarkIds != null && bookmarkFilterItem.bookmarkIds.size() > 0) {
                        if (bookmarkFilterItem.bookmarkIds.indexOf(-1) > -1) {
                            conditions.add(" bi_b_id IS NOT NULL ");
                        } else {
                            // match bookmark ids
                            for(int bkid : bookmarkFilterItem.bookmarkIds) {
                                conditions.add(" bi_b_id = " + bkid + " ");
                            }
                        }
                    } else {
                        conditions.add(" bi_b_id IS NOT NULL ");
                    }

                    if (source == 5) {
                        sortColumn = Settings.getFilterPreference(context,"last_bookmark_sort_column", "bi_created_date");
                        sortType = Settings.getFilterPreference(context,"last_bookmark_sort_type",SqlQueries.SORT_DESC);

                        String symbol;
                        if (action == WordFilterDialog.ActionType.TYPE_PREVIOUS) {
                            symbol = (!sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        } else {
                            symbol = (sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        }

                        int bookmarkId = Settings.getLastBookmarkSource(context);

                        //where clause
                        if (sortColumn.equals("bi_id")) {
                            whereConditions.add("( bi_id" + symbol + " (SELECT bi_id FROM bookmark_items WHERE bi_i_id = " + itemId + " AND bi_b_id = " + bookmarkId + ") )");
                        } else if (sortColumn.equals("ii_i_title")) {
                            whereConditions.add("( ii_i_title" + symbol + " (SELECT ii_i_title FROM items_info WHERE ii_i_id = " + itemId + ") )");
                        }
                    }
                }

                // check history filter
                if (historyFilterItem != null) {
                    // period filter
                    String filterPeriod = "";
                    // Periods are measured back from now and compared in seconds with
                    // hi_created_date. For example, with DAY and a current time of 100,000,000 ms,
                    // (100,000,000 - 86,400,000) / 1000 = 13,600, so only entries after second
                    // 13,600 count.
                    if (historyFilterItem.period == FilterManager.Period.DAY) {
                        int seconds = (int) ((System.currentTimeMillis() - 86400000L) / 1000L);
                        filterPeriod = " hi_created_date >  "+seconds+" ";
                    } else if (historyFilterItem.period == FilterManager.Period.WEEK) {
                        int seconds = (int) ((System.currentTimeMillis() - 604800000L) / 1000L);
                        filterPeriod = " hi_created_date >  "+seconds+" ";
                    } else if (historyFilterItem.period == FilterManager.Period.MONTH) {
                        int seconds = (int) ((System.currentTimeMillis() - 2592000000L) / 1000L);
                        filterPeriod = " hi_created_date >  "+seconds+" ";
                    } else {
                        // No period set: any item with a row in the joined history view matches.
                        filterPeriod = " hi_id IS NOT NULL ";
                    }

                    if (source == 2) {
                        sortColumn = Settings.getFilterPreference(context,"last_history_sort_column", "hi_created_date");
                        sortType = Settings.getFilterPreference(context,"last_history_sort_type",SqlQueries.SORT_DESC);

                        String symbol;
                        if (action == WordFilterDialog.ActionType.TYPE_PREVIOUS) {
                            symbol = (!sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        } else {
                            symbol = (sortType.equals(SqlQueries.SORT_ASC)) ? ">" : "<";
                        }

                        // Several items can share a viewcount, so an equal count also qualifies
                        // when the item's latest visit lies past the current item's latest visit.
                        // hi_created_date is then added as a second sort key.
                        if (sortColumn.equals("viewcount")) {
                            whereConditions.add(" (viewcount" + symbol + " (SELECT count(*) FROM history hh  WHERE hh.hi_i_id = "+itemId+" ) OR ( viewcount = (SELECT count(*) FROM history hh  WHERE hh.hi_i_id = "+itemId+" )  AND hi_created_date"+symbol+" (SELECT hi_created_date FROM history hh where hh.hi_i_id = "+itemId+" ORDER BY hh.hi_created_date DESC LIMIT 1)) ) ");
                            // For PREVIOUS, the tie-breaker direction flips along with the main
                            // key.
                            orderList.add(" hi_created_date " + ((action == WordFilterDialog.ActionType.TYPE_PREVIOUS) ? (sortType.equals(SqlQueries.SORT_ASC) ? SqlQueries.SORT_DESC : SqlQueries.SORT_ASC) : sortType) + " ");
                        } else if (sortColumn.equals("hi_created_date")) {

                            whereConditions.add(" hi_created_date"+symbol+" (SELECT hi_created_date FROM history hh WHERE hh.hi_i_id = "+itemId+" ORDER BY hh.hi_created_date DESC LIMIT 1 ) ");
                        } else if (sortColumn.equals("hi_id")) {
                            whereConditions.add(" hi_id"+symbol+" (SELECT hi_id FROM history hh WHERE hh.hi_i_id = "+itemId+" ORDER BY hh.hi_id DESC LIMIT 1 ) ");
                        } else if (sortColumn.equals("ii_i_title")) {
                            whereConditions.add("( ii_i_title" + symbol + " (SELECT ii_i_title FROM items_info WHERE ii_i_id = " + itemId + ") )");
                        }
                    }

                    // add period to main query.
                    conditions.add(filterPeriod);
                    String newJoin;
                    // The joined view groups history per item, counting the rows as viewcount, and
                    // leaves out the current item's own rows.
                    newJoin = " LEFT JOIN (SELECT hi_id,hi_i_id, hi_created_date, count(*) viewcount FROM history WHERE hi_i_id != "+itemId+" GROUP BY hi_i_id ORDER BY hi_created_date) ON hi_i_id = ii_i_id ";

                    sourceList.add(newJoin);
                }

                // Category ids of -1 are skipped; each other id adds an OR-ed ii_col_int_2 match.
                if (categoryFilterItem != null) {
                    if (categoryFilterItem.bookmarkIds != null) {
                        for (int i : categoryFilterItem.bookmarkIds) {
                            // category is active.
                            if (i > -1) {
                                conditions.add(" ii_col_int_2 = " + i + " ");
                            }
                        }
                    }

                    // When the source is the category list, stepping is always by item id
                    // ascending and overrides any sort chosen above.
                    if (source == 1) {
                        sortType = SqlQueries.SORT_ASC;
                        whereConditions.add("( ii_i_id" + (action == WordFilterDialog.ActionType.TYPE_PREVIOUS ? "<" : ">") + itemId + " )");
                        sortColumn = "ii_i_id";
                    }
                }
            }

            // also add the default filter (item_id)
            if (whereConditions.size() == 0) whereConditions.add("( ii_i_id" + (action == WordFilterDialog.ActionType.TYPE_PREVIOUS ? "<" : ">") + itemId + " )");

            // add sort columns
            orderList.add( 0," "+sortColumn + " "+(action == WordFilterDialog.ActionType.TYPE_PREVIOUS ? (sortType.equals(SqlQueries.SORT_ASC) ? SqlQueries.SORT_DESC : SqlQueries.SORT_ASC) : sortType)+" ");
        }

        // build the query.
        {
            // columns.
            String columns = "ii_i_id, ii_i_title";
            columns += (extraColumns.isEmpty() ? "" : ", " + TextUtils.join(",", extraColumns));

            String query = "SELECT " + columns;

            query += " FROM items_info";

            query += TextUtils.join(" ", sourceList);

            // actions
            if (action == WordFilterDialog.ActionType.TYPE_RANDOM) {
                // A random pick ignores the position conditions. When there are no conditions, no
                // WHERE is added at all, so the current item itself can be returned.
                query += !conditions.isEmpty() ? " WHERE (" + TextUtils.join(" OR ", conditions) + ") AND ii_i_id != " + itemId + " " : "";
                query += TextUtils.join(" ",thiredCondition);
                query += " ORDER BY random() LIMIT 1";
            } else if (action == WordFilterDialog.ActionType.TYPE_NEXT) {
                String conditionTagLine = (conditions.isEmpty() ? "" : "(" + TextUtils.join(" OR ", conditions) + ") AND ");
                // Part 1 finds the first item past itemId in the sort order. Part 2 drops the
                // position condition and takes the first item of the whole filtered order, so
                // stepping past the end wraps around. For example, with ids 10, 20 and 30
                // ascending, NEXT from 30 gets nothing from part 1, and part 2 gives 10.
                String queryPart1 = query + " WHERE " + conditionTagLine + "ii_i_id != " + itemId + (whereConditions.isEmpty() ? "" : " AND "+TextUtils.join(" AND ",whereConditions)+" ") + TextUtils.join(" ",thiredCondition) + " ORDER BY " + TextUtils.join(", ",orderList) + " LIMIT 1";
                String queryPart2 = query + " WHERE " + conditionTagLine + "ii_i_id != " + itemId + TextUtils.join(" ",thiredCondition) + " ORDER BY " + TextUtils.join( ", ",orderList) + " LIMIT 1";

                // The outer LIMIT 1 takes part 1's row when it has one, and part 2 supplies the
                // fallback.
                query = "SELECT * FROM ("+queryPart1+") UNION ALL SELECT * FROM ("+queryPart2+") LIMIT 1";

            } else {
                // PREVIOUS builds the same pair; with the flipped order, stepping before the first
                // item wraps to the last.
                String conditionTagLine = (conditions.isEmpty() ? "" : "(" + TextUtils.join(" OR ", conditions) + ") AND ");
                String queryPart1 = query + " WHERE " + conditionTagLine + "ii_i_id != " + itemId + (whereConditions.isEmpty() ? "" : " AND "+TextUtils.join(" AND ",whereConditions)+" ") + TextUtils.join(" ",thiredCondition) + " ORDER BY " + TextUtils.join(", ",orderList) + " LIMIT 1";
                String queryPart2 = query + " WHERE " + conditionTagLine + "ii_i_id != " + itemId + TextUtils.join(" ",thiredCondition) + " ORDER BY " + TextUtils.join( ", ",orderList) + " LIMIT 1";
                query = "SELECT * FROM ("+queryPart1+") UNION ALL SELECT * FROM ("+queryPart2+") LIMIT 1";
            }

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;
            Log.v("jordan", "jordan: query: " + query);
            try {
                cursor = database.rawQuery(query, null);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A failed query returns -1 after the error has been recorded.
            if (cursor == null) return -1;
            // read from cursor.
            try {
                if (cursor.moveToFirst()) {
                    resultItemId = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                }

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return resultItemId;
    }

    /**
     * Removes the items_info row only and returns true when at least one row was deleted.
     */
    public boolean deleteItem(int aid) {
        SQLiteDatabase database = this.getWritableDatabase();

        int count = database.delete("items_info", "ii_i_id = ?", new String[]{"" + aid});

        return count >= 1;
    }

    /**
     * Builds the alphabet index list from Settings, not from database rows, choosing the
     * main-language, second-language or combined letters by the primary language setting. Ids
     * count down from zero; for example, letters a, b and c get ids 0, -1 and -2.
     */
    public List<DictionaryItem> getSourceItems() {
        SQLiteDatabase db = this.getReadableDatabase();

        List<DictionaryItem> sourceList = new ArrayList<DictionaryItem>();
        DictionaryItem sourceItem;

        boolean hasTwoLang = Settings.isTwoLanguageSupported(context);
        boolean isAdditionalActive = false, isMainActive = false, isBothActive = false;
        // find last state
        if (hasTwoLang) {
            int panel = Settings.getPrimaryLanguage(context);
            // Primary language 0 picks the main list, 1 the second list, and anything else the
            // combined list. Without two languages, the main list is used.
            if (panel == 0) {
                isMainActive = true;
            } else if (panel == 1) {
                isAdditionalActive = true;
            } else {
                isBothActive = true;
            }
        } else {
            isMainActive = true;
        }

        if (isMainActive) {
            String[] alphaList = Settings.getAlphaList(context);
            for (int i=0;i<alphaList.length;i++) {
                sourceItem = new DictionaryItem();
                sourceItem.name = alphaList[i];
                sourceItem.id = -i;
                sourceItem.order = DictionaryItem.typeWord;
                sourceList.add(sourceItem);
            }
        }
        if (isAdditionalActive) {
            String[] alphaList = Settings.getAlphaListSecondLang(context);
            for (int i=0;i<alphaList.length;i++) {
                sourceItem = new DictionaryItem();
                sourceItem.name = alphaList[i];
                sourceItem.id = -i;
                sourceItem.order = DictionaryItem.typeWord;
                sourceList.add(sourceItem);
            }
        }
        if (isBothActive) {
            String[] alphaList = Settings.getAlphaListBothLang(context);
            for (int i=0;i<alphaList.length;i++) {
                sourceItem = new DictionaryItem();
                sourceItem.name = alphaList[i];
                sourceItem.id = -i;
                sourceItem.order = DictionaryItem.typeWord;
                sourceList.add(sourceItem);
            }
        }

        return sourceList;
    }

    /**
     * Removes the item's edit rows by item id and returns true when any were deleted; getItem then
     * falls back to i_body.
     */
    public boolean deleteEdit(int id) {
        SQLiteDatabase database = this.getWritableDatabase();

        int count = database.delete("edit", "e_i_id = ?", new String[]{"" + id});

        return count >= 1;
    }

    /**
     * Returns null when there is no row or the query fails. The item count is not filled here,
     * unlike in getAllBookmarks.
     */
    public HistoryItem getBookmark(int aid) {
        HistoryItem bookmark = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SqlQueries.BOOKMARK_BY_ID, new String[]{"" + aid});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bookmark = new HistoryItem();
                bookmark.id = cursor.getInt(cursor.getColumnIndex("b_id"));
                bookmark.title = cursor.getString(cursor.getColumnIndex("b_title"));
                bookmark.color = cursor.getInt(cursor.getColumnIndex("b_color"));
                bookmark.createdAt = cursor.getInt(cursor.getColumnIndex("b_created_date"));
            }

        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return bookmark;
    }

    /**
     * Same deletion as deleteNote but through a bound argument; true when a row went.
     */
    public boolean deleteNoteById(int aid) {
        SQLiteDatabase database = this.getWritableDatabase();

        int count = database.delete("note", "n_id = ?", new String[]{"" + aid});

        return count >= 1;
    }

    /**
     * The first template slot gets a category join only in category mode, and the second gets the
     * bookmark id. A failed query goes through resetDatabase and returns an empty list. Rows store
     * the membership row id in bookmarkItemId and bi_created_date in groupId.
     */
    public List<DictionaryItem> getBookmarkItems(int bookmarkId) {
        List<DictionaryItem> itemsList = new ArrayList<DictionaryItem>();
        DictionaryItem item;
        String selectQuery = String.format(SqlQueries.BOOKMARK_ITEMS, Settings.isCategoryModeEnabled(context)? " LEFT JOIN category ON ii_col_int_2 = c_id " : " ", bookmarkId+"");

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return itemsList;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    item = new DictionaryItem();
                    item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    item.order = DictionaryItem.typeUnknown;
                    // level is the item's language only when two languages are configured, and 0
                    // otherwise.
                    item.level = (Settings.isTwoLanguageSupported(context)) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                    item.bookmarkItemId = cursor.getInt(cursor.getColumnIndex("bi_id"));
                    item.groupId = cursor.getInt(cursor.getColumnIndex("bi_created_date"));
                    item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                    item.hiddenFlag = !cursor.isNull(cursor.getColumnIndex("ii_added")) && cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;
                    item.starred = !cursor.isNull(cursor.getColumnIndex("ii_note")) && cursor.getInt(cursor.getColumnIndex("ii_note")) == 1;

                    if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                        item.category= new CategoryIcons();
                        item.category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                        item.category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                        item.category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    }
                    itemsList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemsList;
    }

    /**
     * Writes all four fields, so the caller's HistoryItem must also carry the current created
     * date. Returns the number of rows updated.
     */
    public int updateBookmark(HistoryItem bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("b_title", bookmark.title);
        contentValues.put("b_color", bookmark.color);
        contentValues.put("b_created_date", bookmark.createdAt);
        contentValues.put("b_updated_date", bookmark.updatedAt);
        return db.update("bookmarks", contentValues, "b_id = ? ", new String[] { "" + bookmark.id });
    }

    /**
     * An empty ids list means no bookmark filter. For example, ids [4, 7] with limit 10 and random
     * 0 produce the filter " AND bi_b_id IN (4,7)", ordering by bookmark and then membership id,
     * both descending, and " LIMIT  10". random 1 orders by RANDOM() instead, and a limit of 0 or
     * less adds no limit.
     */
    public List<Integer> getBookmarkItemIds(List<Integer> ids, int limit, int random) {
        List<Integer> items = new ArrayList<>();

        String filter = "";
        if (ids.size() > 0) {
            // filter by bookmark ids
            StringBuilder sb = new StringBuilder();
            for (Integer i : ids) {
                if (sb.length() == 0) {
                    sb.append("").append(i);
                } else {
                    sb.append(",").append(i);
                }
            }
            filter = " AND bi_b_id IN (" + sb.toString() + ")";
        }
        String sort = random == 1 ? " ORDER BY RANDOM()" : " ORDER BY bi_b_id DESC, bi_id DESC";
        String query = String.format(SqlQueries.BOOKMARK_ITEM_IDS, filter, sort, (limit > 0 ? " LIMIT  "+limit : ""));

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return items;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(cursor.getInt(cursor.getColumnIndex("ii_i_id")));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return items;
    }

    /**
     * Stores the text as UTF-8 bytes and stamps the current time in seconds. Returns false when
     * the item has no edit row, because update never inserts.
     */
    public boolean updateEdit(DictionaryItem item, String text) {
        int count;
        SQLiteDatabase database = this.getWritableDatabase();

        // prepare content values.
        ContentValues values = new ContentValues();
        values.put("e_desc", text.getBytes(Charset.forName("UTF-8")));
        values.put("e_updated_date", (int) (System.currentTimeMillis() / 1000));

        count = database.update("edit", values, "e_i_id = ? ", new String[]{"" + item.id});

        return count >= 1;
    }

    /**
     * Here the rawQuery call sits outside the try block, so an error from it reaches the caller.
     * updatedAt is taken from the bi_created_date column that ALL_BOOKMARKS returns.
     */
    public List<HistoryItem> getAllBookmarks() {
        List<HistoryItem> bookmarks = new ArrayList<>();
        HistoryItem bookmark;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SqlQueries.ALL_BOOKMARKS, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    bookmark = new HistoryItem();
                    bookmark.id = cursor.getInt(cursor.getColumnIndex("b_id"));
                    bookmark.title = cursor.getString(cursor.getColumnIndex("b_title"));
                    bookmark.color = cursor.getInt(cursor.getColumnIndex("b_color"));
                    bookmark.count = cursor.getInt(cursor.getColumnIndex("itemsCount"));
                    bookmark.createdAt = cursor.getInt(cursor.getColumnIndex("b_created_date"));
                    bookmark.updatedAt = cursor.getInt(cursor.getColumnIndex("bi_created_date"));

                    bookmarks.add(bookmark);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return bookmarks;
    }

    /**
     * Checks for an existing favorite first. With force, an existing row is kept and ADDED is
     * returned; importData passes true. Without force, an existing row is deleted. For example, if
     * item 9 is already a favorite, force false gives REMOVED and force true gives ADDED with no
     * change. If item 9 is not a favorite, it is inserted and ADDED is returned when the new row
     * id is positive.
     */
    public int toggleFavorite(int itemId, boolean force) {
        long cursorSize;
        int status = FAILED;
        SQLiteDatabase db;
        String selectQuery = SqlQueries.FAVORITE_BY_ITEM;
        String[] selectArgs = new String[]{String.valueOf(itemId)};

        db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, selectArgs);
            cursorSize = cursor.getCount();
        } catch (Exception e) {
            // close cursor (fail safe)
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return status;
        }

        if (!cursor.isClosed())
            cursor.close();
        if (cursorSize > 0 && force) {
            return ADDED;
        } else if (cursorSize > 0) {
            // favorite exists, so remove!
            cursorSize = db.delete("favorite", "f_i_id="+itemId, null);
            // Only exactly one deleted row counts as REMOVED; none or several leave the status at
            // FAILED.
            if (cursorSize == 1) status = REMOVED;
        } else {
            // not exists, add to favorite.
            ContentValues values = new ContentValues();
            values.put("f_i_id", itemId);
            Long affectedId = db.insert("favorite", null, values);

            if (affectedId > 0) {
                status = ADDED;
            }
            logDebug("add favorite: id: "+itemId);
        }
        return status;
    }

    /**
     * Fills only the id and color of each bookmark holding the item; getItemsPage calls it for
     * rows whose column 3 is positive. Query errors are not caught here.
     */
    public List<HistoryItem> getBookmarksForItem(int sKey) {
        List<HistoryItem> bookmarkList = new ArrayList<>();
        HistoryItem bookmark = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = String.format(SqlQueries.ITEM_BOOKMARK_COLORS,sKey+"");
        try {
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    bookmark = new HistoryItem();
                    bookmark.id = cursor.getInt(cursor.getColumnIndex("b_id"));
                    bookmark.color = cursor.getInt(cursor.getColumnIndex("b_color"));
                    bookmarkList.add(bookmark);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bookmarkList;
    }

    /**
     * Inserts only the item id and leaves hi_created_date to the table's default. Returns the new
     * row id, or -1 on failure.
     */
    public long addHistory(int itemId) {
        long affectedRowId = -1;
        SQLiteDatabase db= this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("hi_i_id", itemId);
        affectedRowId = db.insert("history", null, values);

        return affectedRowId;
    }

    /**
     * The ids are inlined into the template as a comma list, such as "2,5".
     */
    public List<HistoryItem> getBookmarksByIds(List<Integer> ids) {
        List<HistoryItem> bookmarkList = new ArrayList<>();
        HistoryItem bookmark = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = String.format(SqlQueries.BOOKMARKS_BY_IDS, TextUtils.join(",", ids) + "");
        try {
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    bookmark = new HistoryItem();
                    bookmark.id = cursor.getInt(cursor.getColumnIndex("b_id"));
                    bookmark.color = cursor.getInt(cursor.getColumnIndex("b_color"));
                    bookmark.title = cursor.getString(cursor.getColumnIndex("b_title"));

                    bookmarkList.add(bookmark);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bookmarkList;
    }

    /**
     * Matches by note id and takes n_updated_date from the Entry, so the caller must set the time.
     */
    public boolean updateNote(Entry note) {
        int count;
        SQLiteDatabase database = this.getWritableDatabase();

        // prepare content values.
        ContentValues values = new ContentValues();
        values.put("n_note", note.getNote());
        values.put("n_position", note.getStatus());
        values.put("n_updated_date", note.getUpdatedDate());

        count = database.update("note", values, "n_id = ? ", new String[]{"" + note.getId()});

        return count >= 1;
    }

    /**
     * The join yields one row per bookmark and item pair. Rows are folded into one
     * BookmarkWithItems per bookmark id, found with indexOf. A bookmark without any dictionary
     * item has no qualifying row and does not appear. For example, rows (1,10), (1,11) and (2,10)
     * give bookmark 1 with [10, 11] and bookmark 2 with [10].
     */
    public List<BookmarkWithItems> getBookmarksWithItems(boolean addIfEmpty) {
        List<BookmarkWithItems> bookmarks = new ArrayList<>();
        BookmarkWithItems bookmark;
        Settings.isTwoLanguageSupported(context);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(" SELECT b_id,ii_i_id,b_title,b_color,b_created_date FROM bookmarks LEFT JOIN bookmark_items ON b_id=bi_b_id LEFT JOIN items_info ON bi_i_id=ii_i_id WHERE ii_i_id IS NOT NULL AND ii_i_title IS NOT NULL " + " AND (ii_added!=1 OR ii_added IS NULL)", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return bookmarks;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("b_id"));
                    int itemId = cursor.getInt(cursor.getColumnIndex("ii_i_id"));

                    // A probe built with only the id is enough, because equals compares ids; its
                    // item list is never touched.
                    int index = bookmarks.indexOf(new BookmarkWithItems(id));

                    if (index > -1) {
                        // add the item to the existing bookmark.
                        bookmarks.get(index).addItemId(itemId);
                        continue;
                    } else {
                        String title = cursor.getString(cursor.getColumnIndex("b_title"));
                        int color = cursor.getInt(cursor.getColumnIndex("b_color"));
                        int createdDate = cursor.getInt(cursor.getColumnIndex("b_created_date"));

                        bookmark = new BookmarkWithItems();
                        bookmark.id = id;
                        bookmark.title = title;
                        bookmark.color = color;
                        bookmark.createdDate = createdDate;
                        bookmark.addItemId(itemId);

                        bookmarks.add(bookmark);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        Log.v("jordan", "jordan: getbookmark count: " + bookmarks.size());

        return bookmarks;
    }

    /**
     * Only title and color are set, so the created date and other columns come from table
     * defaults. Returns the new b_id, or -1 on failure.
     */
    public long addBookmark(HistoryItem bookmark) {
        long addedBookmarkId = -1;
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("b_title", bookmark.title);
        values.put("b_color", bookmark.color);

        logDebug("add bookmark: title:"+ bookmark.title+"; color:"+ bookmark.color);

        addedBookmarkId = db.insert("bookmarks", null, values);
        return addedBookmarkId;
    }

    /**
     * Lists the children of a category through SUB_CATEGORIES. Rows flagged new or updated are
     * moved ahead of the rest, and each group keeps cursor order; for example, A (new), B, C
     * (updated) becomes A, C, B.
     */
    public List<DictionaryItem> getCategoryItems(CategoryIcons category) {
        List<DictionaryItem> itemsList = new ArrayList<DictionaryItem>();

        String selectQuery = String.format(SqlQueries.SUB_CATEGORIES, category.first);

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return itemsList;
        }

        CategoryIcons item;
        int visualizerPosition = 0;

        try {
            if (cursor.moveToFirst()) {
                do {
                    item = new CategoryIcons();
                    // Category columns reuse CategoryIcons fields: first is c_id, last is the
                    // parent id, position and count hold the two index bounds that getItemsPage
                    // compares c_index_1 with, total is the item count, and mode is c_f_count,
                    // which getItemsPage tests for > 0.
                    item.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                    item.last = cursor.getInt(cursor.getColumnIndex("c_p_id"));
                    item.position = cursor.getInt(cursor.getColumnIndex("c_index_1"));
                    item.count = cursor.getInt(cursor.getColumnIndex("c_index_2"));
                    item.total = cursor.getInt(cursor.getColumnIndex("c_i_count"));
                    item.mode = cursor.getInt(cursor.getColumnIndex("c_f_count"));
                    item.name = cursor.getString(cursor.getColumnIndex("c_title"));
                    item.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    item.active =  !cursor.isNull(cursor.getColumnIndex("c_is_new")) && cursor.getInt(cursor.getColumnIndex("c_is_new")) == 1;
                    item.loaded = !cursor.isNull(cursor.getColumnIndex("c_is_updated")) && cursor.getInt(cursor.getColumnIndex("c_is_updated")) == 1;
                    item.order = DictionaryItem.typePhrase;

                    // new or updated categories go to the top
                    if (item.active || item.loaded) {
                        itemsList.add(visualizerPosition, item);
                        visualizerPosition++;
                    } else {
                        itemsList.add(item);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemsList;
    }

    /**
     * item.header is the item and item.stats the bookmark. Returns false when the pair already
     * exists or the insert fails. On success, item.id becomes the new membership row id, header
     * and stats are reloaded, and the header's bookmarkItemId is set to match.
     */
    public boolean addItemToBookmark(DictionaryGroup item) {
        // check if bookmarkItem exists, then return.
        if (hasBookmarkItem(item.header.id, item.stats.id)) return false;

        long addedBookmarkItemId = -1;
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bi_b_id", item.stats.id);
        values.put("bi_i_id", item.header.id);
        addedBookmarkItemId = db.insert("bookmark_items", null, values);

        // True here means failure, because insert returns -1 when it fails.
        boolean status =  addedBookmarkItemId < 0;

        if (status) {
            return false;
        } else {
            // update relation and return true
            item.id = (int) addedBookmarkItemId;
            item.header = getItem(item.header.id, false, false);
            item.stats = getBookmark(item.stats.id);
            item.header.bookmarkItemId = item.id;
            return true;
        }
    }

    /**
     * Loads the listed categories with the same column mapping and the same new-or-updated-first
     * ordering as getCategoryItems.
     */
    public List<CategoryIcons> getCategoriesByIds(List<Integer> ids) {
        List<CategoryIcons> categoryList = new ArrayList<>();
        CategoryIcons category;

        String query;
        query = String.format(SqlQueries.CATEGORIES_BY_IDS, TextUtils.join(",", ids));

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return categoryList;
        }

        int visualPosition = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    category = new CategoryIcons();
                    category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                    category.last = cursor.getInt(cursor.getColumnIndex("c_p_id"));
                    category.position = cursor.getInt(cursor.getColumnIndex("c_index_1"));
                    category.count = cursor.getInt(cursor.getColumnIndex("c_index_2"));
                    category.total = cursor.getInt(cursor.getColumnIndex("c_i_count"));
                    category.mode = cursor.getInt(cursor.getColumnIndex("c_f_count"));
                    category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                    category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    category.active =  !cursor.isNull(cursor.getColumnIndex("c_is_new")) && cursor.getInt(cursor.getColumnIndex("c_is_new")) == 1;
                    category.loaded = !cursor.isNull(cursor.getColumnIndex("c_is_updated")) && cursor.getInt(cursor.getColumnIndex("c_is_updated")) == 1;
                    category.order = DictionaryItem.typePhrase;

                    if (category.active || category.loaded) {
                        categoryList.add(visualPosition, category);
                        visualPosition++;
                    } else {
                        categoryList.add(category);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return categoryList;
    }

    /**
     * Inserts the text as UTF-8 bytes. A date below 0 leaves e_updated_date to the table default.
     * A constraint violation is recorded and returns false instead of throwing.
     */
    public boolean addEdit(DictionaryItem item, String text, int date) {
        long affectedId;
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("e_i_id", item.id);
        values.put("e_desc", text.getBytes(Charset.forName("UTF-8")));
        if (date > -1) values.put("e_updated_date", date);

        affectedId = -1;
        try {
            affectedId = database.insert("edit", null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return affectedId >= 0;
    }

    /**
     * random 1 orders by RANDOM(), otherwise by f_id descending; a limit of 0 or less returns all
     * favorites.
     */
    public List<Integer> getFavoriteIds(int limit, int random) {
        List<Integer> idsList = new ArrayList<>();
        String sort = random == 1 ? " ORDER BY RANDOM()" : " ORDER BY f_id DESC ";
        String query = String.format(SqlQueries.FAVORITE_IDS, sort, (limit > 0 ? " LIMIT "+limit : ""));

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return idsList;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    idsList.add(cursor.getInt(cursor.getColumnIndex("ii_i_id")));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return idsList;
    }

    /**
     * Reads the first column of ITEM_COUNT and returns 0 when there is no row or the query fails.
     */
    public int getItemCount() {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SqlQueries.ITEM_COUNT, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return count;
    }

    /**
     * Sort codes: 0 is f_id descending, 1 f_id ascending, 2 title descending, 3 title ascending,
     * and anything else behaves like 0. The choice is saved so getItemByFilters steps through
     * favorites in the same order. Rows start at offset, with 100 rows per page when the limit is
     * 0 or less.
     */
    public List<DictionaryItem> getFavorites(int offset, int limit, int sort) {
        List<DictionaryItem> list = new ArrayList<>();
        DictionaryItem item;

        boolean hasTwoLang = Settings.isTwoLanguageSupported(context);
        String sortColumn, sortType;

        // find sort column
        if (sort == 3) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "ii_i_title";
        } else if (sort == 2) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "ii_i_title";
        } else if (sort == 1) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "f_id";
        } else if (sort == 0) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "f_id";
        } else {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "f_id";
        }

        // save for reference.
        Settings.putFilterPreference(context,"last_favorite_sort_column", sortColumn);
        Settings.putFilterPreference(context,"last_favorite_sort_type", sortType);

        String query = String.format(SqlQueries.FAVORITES,
                Settings.isCategoryModeEnabled(context) ? " LEFT JOIN category ON ii_col_int_2 = c_id" : "",
                sortColumn,
                sortType,
                offset + "",
                (limit > 0 ? limit : 100));

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return list;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    item = new DictionaryItem();
                    item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    item.order = DictionaryItem.typeUnknown;
                    item.level = (hasTwoLang) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                    item.iconRes = 1;
                    // dates stored in milliseconds are converted to seconds
                    item.sortIndex = (cursor.getLong(cursor.getColumnIndex("f_created_date")) > Integer.MAX_VALUE) ? (int)(cursor.getLong(cursor.getColumnIndex("f_created_date")) / 1000L):cursor.getInt(cursor.getColumnIndex("f_created_date"));
                    item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                    item.hiddenFlag = !cursor.isNull(cursor.getColumnIndex("ii_added")) && cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;
                    item.starred = !cursor.isNull(cursor.getColumnIndex("ii_note")) && cursor.getInt(cursor.getColumnIndex("ii_note")) == 1;

                    if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("ii_col_int_2"))) {
                        item.category = new CategoryIcons();
                        item.category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                        item.category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                        item.category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    }

                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }

    /**
     * timespan is a lower bound in seconds on hi_created_date, and 0 or less counts everything.
     * The result is the number of rows the HISTORY_COUNT template returns, or 0 on error.
     */
    public int getHistoryCount(int timespan) {
        int idsList = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String query;
            // filter by last used time
            String timespanString = timespan > 0 ? " AND hi_created_date > "+timespan:"";

            query = String.format(SqlQueries.HISTORY_COUNT, timespanString);

            cursor = db.rawQuery(query, null);

            idsList = cursor.getCount();

        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return idsList;
    }

    /**
     * Same timespan rule as getHistoryCount. random 1 orders by RANDOM(), otherwise by hi_id
     * descending, and a limit of 0 or less returns all ids.
     */
    public List<Integer> getHistoryIds(int limit, int timespan, int random) {
        List<Integer> idsList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        String sort = random == 1 ? " ORDER BY RANDOM()" : " ORDER BY hi_id DESC ";
        String timespanString = timespan > 0 ? " AND hi_created_date > "+timespan:"";
        String query = String.format(SqlQueries.HISTORY_IDS, timespanString, sort, (limit > 0 ? " LIMIT "+limit : ""));

        try {
            cursor = db.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return idsList;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    idsList.add(cursor.getInt(cursor.getColumnIndex("ii_i_id")));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return idsList;
    }

    /**
     * Unlike addHistory, the time is given by the caller; importData uses it to restore the visits
     * of user-added items.
     */
    public long addHistoryAt(int itemId, int ts) {
        long affectedId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("hi_i_id", itemId);
        values.put("hi_created_date", ts);

        affectedId = db.insert("history",null,values);

        return affectedId;
    }

    /**
     * Sort codes: 0 and unknown values are hi_id descending, 1 hi_id ascending, 2 title
     * descending, 3 title ascending, 4 viewcount descending and 5 viewcount ascending. The choice
     * is saved for getItemByFilters. Visit times are converted to seconds with the same
     * milliseconds rule as getFavorites.
     */
    public List<DictionaryItem> getHistory(int sort, int timespan) {
        List<DictionaryItem> itemList = new ArrayList<DictionaryItem>();
        BookmarkItem item;

        String sortColumn;
        String sortType;

        // find sort column
        if (sort == 1) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "hi_id";
        } else if (sort == 5) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "viewcount";
        } else if (sort == 4) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "viewcount";
        } else if (sort==3) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "ii_i_title";
        } else if (sort==2) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "ii_i_title";
        } else {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "hi_id";
        }

        // save for reference.
        Settings.putFilterPreference(context,"last_history_sort_column", sortColumn);
        Settings.putFilterPreference(context,"last_history_sort_type", sortType);

        // sortType fills two slots of the HISTORY template, followed by the timespan and a fixed
        // page size of 100.
        String query = String.format(SqlQueries.HISTORY,
                (Settings.isCategoryModeEnabled(context) ? " LEFT JOIN category ON ii_col_int_2 = c_id " : " "),
                sortColumn,
                sortType,
                sortType,
                timespan + "",
                "100");

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return itemList;
        }

        try {
            if (cursor.moveToFirst()) {

                do {
                    item = new BookmarkItem();
                    // dates stored in milliseconds are converted to seconds
                    item.createdSeconds = (cursor.getLong(cursor.getColumnIndex("hi_created_date")) > Integer.MAX_VALUE) ? (int)(cursor.getLong(cursor.getColumnIndex("hi_created_date")) / 1000L) : cursor.getInt(cursor.getColumnIndex("hi_created_date"));
                    item.rank = cursor.getInt(cursor.getColumnIndex("hi_id"));
                    item.visitCount = cursor.getInt(cursor.getColumnIndex("viewcount"));

                    item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    item.level = Settings.isTwoLanguageSupported(context) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                    // iconRes carries the raw ii_fav value, and 0 when it is NULL.
                    item.iconRes = cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav"));
                    item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                    item.hiddenFlag = !cursor.isNull(cursor.getColumnIndex("ii_added")) && cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;
                    item.starred = !cursor.isNull(cursor.getColumnIndex("ii_note")) && cursor.getInt(cursor.getColumnIndex("ii_note")) == 1;

                    if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                        item.category = new CategoryIcons();
                        item.category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                        item.category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                        item.category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    }

                    itemList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        } finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Finds titles of exactly textSize characters built only from characters in charsString, in
     * the given language when two are configured. It returns the match at position secondNumber
     * modulo the match count; for example, 7 with 3 matches returns the row at position 1. The
     * hash order keeps the same secondNumber on the same item while the data stays unchanged.
     */
    public DictionaryItem getRandomItemMatching(int lang, int textSize, int secondNumber, String charsString) {
        boolean hasTwoLang = Settings.isTwoLanguageSupported(context);
        String sql = "";

        List<String> whereList = new ArrayList<>();
        List<String> selectList = new ArrayList<>();

        // select
        String charsFilter = StringJoin.Companion.joinChars("','", "('", "')", charsString);

        // Each position i becomes a column a<i> holding that character, and each one must appear
        // in the quoted list built from charsString. For example, textSize 3 with the characters
        // "act" accepts "cat" but not "cab".
        for (int i=1;i<=textSize;i++) {
            selectList.add("substr(ii_i_title,"+i+",1) a"+i);
            // The a1..aN conditions rely on SQLite accepting result-column aliases in WHERE.
            whereList.add("a"+i+" in "+charsFilter);
        }
        selectList.add("ii_i_id");
        selectList.add("ii_i_title");
        // pseudo-random but stable order
        selectList.add("((1103515245*ii_i_id+12345)%2147483648) order_column");

        //base condition
        if (hasTwoLang) {
            whereList.add("ii_lang = " + lang);
        }

        // keywords
        whereList.add("LENGTH(ii_i_title) = " + textSize);

        // order_column is a linear congruential mix of the id, taken modulo 2^31. For example, id
        // 1 maps to 1,103,527,590 and id 2 to 59,559,187, so id 2 sorts first. The order looks
        // shuffled but is the same on every run.
        sql = "SELECT "+ StringJoin.Companion.joinList(",","","",selectList)+" FROM items_info WHERE "+ StringJoin.Companion.joinList(" AND ","","",whereList)+" ORDER BY order_column ";

        Log.v("jordandb","jordandb: sql:" + sql);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        DictionaryItem matchedItem = null;

        try {
            cursor = db.rawQuery(sql, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return matchedItem;
        }

        try {
            int currentPosition = secondNumber % cursor.getCount();

            if (cursor.getCount() > 0) {
                cursor.moveToPosition(currentPosition);

                matchedItem = new DictionaryItem();

                matchedItem.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                matchedItem.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return matchedItem;
    }

    /**
     * Stores a user item in items_from_user, not items_info. Its id is one past the current
     * maximum from getNextItemId and is written back into item. The body is item.text encoded with
     * the platform default charset. The search title is derived from the normalized name, while
     * iu_title keeps the name as given.
     */
    public boolean addItem(DictionaryItem item) {
        long resultId;

        // create content values
        SQLiteDatabase db = this.getWritableDatabase();

        item.id = getNextItemId();
        item.rawData = item.text.getBytes();
        String title = Helper.normalizeTitle(item.name, this.context);
        String sTitle = Helper.toSearchTitle(this.context, title);

        ContentValues values = new ContentValues();
        values.put("iu_i_id", item.id);
        values.put("iu_lang", item.level);
        values.put("iu_title", item.name);
        values.put("iu_s_title", sTitle);
        values.put("iu_body", item.rawData);

        resultId = db.insert("items_from_user", null, values);

        return resultId >= 0;
    }

    /**
     * Loads one item with its edit and, in category mode, its category. An edited item takes its
     * body from e_desc and any other item from i_body. loadBookmarks adds the bookmarks that hold
     * the item into senses. Returns null when the item is missing or the query fails.
     */
    public DictionaryItem getItem(int itemId, boolean loadBookmarks, boolean loadNote) {
        boolean hasTwoLang = Settings.isTwoLanguageSupported(context);
        DictionaryItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM items_info LEFT JOIN items ON ii_i_id=i_id LEFT JOIN edit ON ii_i_id=e_i_id";
            query += (Settings.isCategoryModeEnabled(context)? " LEFT JOIN category ON ii_col_int_2 = c_id " : " ");
            query += " WHERE ii_i_id=?";

            cursor = db.rawQuery(query, new String[]{itemId + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.level = (hasTwoLang) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                item.iconRes = (cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav")));
                item.starred = !cursor.isNull(cursor.getColumnIndex("ii_note")) && cursor.getInt(cursor.getColumnIndex("ii_note")) == 1;

                item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                item.hiddenFlag = !cursor.isNull(cursor.getColumnIndex("ii_added")) && cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;

                if (item.pinned) {
                    item.rawData = cursor.getBlob(cursor.getColumnIndex("e_desc"));
                } else {
                    item.rawData = cursor.getBlob(cursor.getColumnIndex("i_body"));
                }

                if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                    item.category= new CategoryIcons();
                    item.category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                    item.category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                    item.category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                }
                // add bookmarks
                if (loadBookmarks) {
                    item.senses = getItemBookmarks(itemId);
                }
            }

        } catch (RuntimeException e) {

        } finally {

            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
    }

    /**
     * Fills only the id. The title is bound twice, once for the equality test and once for the
     * length comparison, and both must hold.
     */
    public DictionaryItem getItemByTitle(String title, boolean loadBookmarks, boolean loadNote) {
        Log.v("jordan","jordan: getItem1: "+ title);
        Settings.isTwoLanguageSupported(context);
        DictionaryItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM items_info WHERE ii_i_title = ? AND LENGTH(ii_i_title)=LENGTH(?)";
            cursor = db.rawQuery(query, new String[]{title, title});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));

                Log.v("jordan","jordan: getItem2: "+ item.id);
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
    }

    /**
     * Returns the id, title and color of every bookmark holding the item; errors yield whatever
     * was read so far.
     */
    public List<HistoryItem> getItemBookmarks(int itemId) {
        List<HistoryItem> bookmarkList = new ArrayList<>();
        HistoryItem bookmark;

        SQLiteDatabase db= this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SqlQueries.ITEM_BOOKMARKS,new String[] { ""+itemId });

            if (cursor.moveToFirst()) {
                do {
                    bookmark = new HistoryItem();
                    bookmark.id = cursor.getInt(cursor.getColumnIndex("b_id"));
                    bookmark.title = cursor.getString(cursor.getColumnIndex("b_title"));
                    bookmark.color = cursor.getInt(cursor.getColumnIndex("b_color"));
                    bookmarkList.add(bookmark);
                } while(cursor.moveToNext());
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return bookmarkList;
    }

    /**
     * Inserts without checking for an existing pair, unlike addItemToBookmark, and returns the row
     * id or -1.
     */
    public long addItemToBookmarkById(int itemId, int bookmarkId) {
        long addedBookmarkItemId = -1;
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bi_i_id", itemId);
        values.put("bi_b_id", bookmarkId);

        logDebug("add bookmark: itemId:"+itemId+"; bookmarkId:"+bookmarkId);
        addedBookmarkItemId=db.insert("bookmark_items",null,values);

        return addedBookmarkItemId;
    }

    /**
     * Prepares the key exactly as hasSearchResults does. Returns the first matching id, or null
     * when nothing matches or the query fails.
     */
    public Integer findItemIdByText(String sKey, int selectedPanel) {
        // getLocale
        String langCode = selectedPanel == 1 ? Settings.getSecondLanguageCode(context) : Settings.getFirstLanguageCode(context);
        Locale serviceLocale = new Locale(langCode);

        // prepare search text
        String encodedKey = Helper.normalizeSearchKey(sKey, this.context, serviceLocale);
        String selectQuery;
        String searchValue;

        String langString = Settings.isTwoLanguageSupported(context) ? " AND ii_lang = "+selectedPanel : " ";
        String warp = Settings.getSpecialCharacterBeginning(context);
        String endWarp = Settings.getSpecialCharacter(context);

        if (Settings.isFulltextSearchEnabled(context)) {
            for (int i = 0; i < encodedKey.length(); i++) {
                char item = encodedKey.charAt(i);
                warp += item+" ";
            }
            warp += endWarp;

            searchValue = warp;
            // Both the full-text and plain branches select ii_i_id, so the result reads from the
            // same column either way.
            selectQuery = "SELECT ii_i_id FROM search_items LEFT JOIN items_info ON search_i_id=ii_i_id WHERE i_title=? "+langString;
        } else {
            searchValue = warp + encodedKey;
            selectQuery = "SELECT ii_i_id FROM items_info WHERE ii_col_text_1=?" + langString;
        }
        Log.v("jordan","jordan: selectQuery: "+selectQuery);

        SQLiteDatabase dbR = this.getReadableDatabase();
        Cursor cursor;
        Integer result = null;

        try {
            cursor = dbR.rawQuery(selectQuery, new String[]{searchValue});
        } catch (RuntimeException e) {
            return result;
        }

        if (cursor == null) {
            return result;
        } else {

            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Each visit becomes a BookmarkItem with its history row id in rank and its time in seconds,
     * divided by 1000 when the stored value exceeds Integer.MAX_VALUE.
     */
    public List<BookmarkItem> getHistoryForItem(int itemId) {
        List<BookmarkItem> historyList = new ArrayList<>();
        BookmarkItem item;

        SQLiteDatabase db= this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(SqlQueries.ITEM_HISTORY, new String[] {""+itemId});

            if (cursor.moveToFirst()) {
                do {
                    item = new BookmarkItem();
                    item.rank = cursor.getInt(cursor.getColumnIndex("hi_id"));
                    item.createdSeconds = (cursor.getLong(cursor.getColumnIndex("hi_created_date")) > Integer.MAX_VALUE) ? (int)(cursor.getLong(cursor.getColumnIndex("hi_created_date")) / 1000L) : cursor.getInt(cursor.getColumnIndex("hi_created_date"));
                    historyList.add(item);
                } while(cursor.moveToNext());
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return historyList;
    }

    /**
     * Only the item id, text and position are written, so the created and updated dates come from
     * table defaults. On success the new row id is copied into the Entry.
     */
    public boolean addNote(Entry note) {
        long insertNote;
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values= new ContentValues();
        values.put("n_i_id", note.getItemId());
        values.put("n_note", note.getNote());
        values.put("n_position", note.getStatus());

        insertNote = database.insert("note", null, values);

        if (insertNote < 0) {
            return false;
        } else {
            note.setId((int)insertNote);
            return true;
        }
    }

    /**
     * Returns the item's note, or null; when several rows exist, only the first is read.
     */
    public Entry getNote(int itemId) {
        Entry note = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SqlQueries.NOTE_BY_ITEM, new String[] { "" + itemId });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                note = new Entry();
                note.setItemId(itemId);
                note.setId(cursor.getInt(cursor.getColumnIndex("n_id")));
                note.setNote(cursor.getString(cursor.getColumnIndex("n_note")));
                note.setStatus(cursor.getInt(cursor.getColumnIndex("n_position")));
                note.setCreatedDate(cursor.getInt(cursor.getColumnIndex("n_created_date")));
                note.setUpdatedDate(cursor.getInt(cursor.getColumnIndex("n_updated_date")));
            }

        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return note;
    }

    /**
     * The ids are joined into a comma list such as "3,8,15". ITEMS_BY_IDS takes the note columns,
     * category columns, category join, note join and that list, in that order. With
     * loadDescription, each body is decoded, passed through TextCipher and DescriptionParser, and
     * flattened from HTML to plain text.
     */
    public List<DictionaryItem> getItemsByIds(int[] ids, boolean loadDescription, boolean addNote) {
        List<DictionaryItem> items = new ArrayList<DictionaryItem>();
        DictionaryItem item;
        boolean compressionEnabled = Settings.isCompressorSupported(context);
        boolean twoLanguageEnabled = Settings.isTwoLanguageSupported(context);

        // find in items_info, and get description from every thing else.
        String columnAddition = (Settings.isCategoryModeEnabled(context) ? "c_id, c_title," : "");
        String joinStatement = (Settings.isCategoryModeEnabled(context) ? " LEFT JOIN category ON ii_col_int_2 = c_id " : "");
        String filterString = "";

        for (int id : ids)
            if (filterString.isEmpty()) filterString = ""+id;
            else filterString += ","+id;

        String noteColumns = (addNote ? "n_i_id,n_note,":"");
        String noteJoin = (addNote ? " LEFT JOIN note ON n_i_id = ii_i_id":"");

        String query = String.format(SqlQueries.ITEMS_BY_IDS, noteColumns, columnAddition, joinStatement, noteJoin, filterString);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return items;
        }

        if (cursor == null) {
            return null;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        item = new DictionaryItem();
                        item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                        item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                        // Flags are read without NULL checks; getInt on NULL returns 0, so NULL
                        // reads as false.
                        item.pinned = cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                        item.hiddenFlag = cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;
                        item.level = (twoLanguageEnabled) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                        if (item.name == null) {
                            item.name = "";
                        }
                        if (loadDescription) {
                            byte[] itemData = cursor.getBlob(item.pinned ? cursor.getColumnIndex("e_desc") : cursor.getColumnIndex("i_body"));
                            // original bodies may be compressed, edited and user-added ones are plain
                            String rawString = (compressionEnabled && !item.pinned && !item.hiddenFlag) ? Helper.decompress(itemData) : new String(itemData);
                            rawString = new TextCipher(context).transform(item.name, rawString);
                            String cleanString = Html.fromHtml(new DescriptionParser(context).parse("", rawString), null, new HtmlTagHandler()).toString();

                            if (addNote && !cursor.isNull(cursor.getColumnIndex("n_i_id"))) {
                                String note = cursor.getString(cursor.getColumnIndex("n_note"));

                                cleanString = note + "\n---\n" + cleanString;
                            }
                            // The category title is prepended last, so it ends up first: category
                            // title, blank line, note, "---", then the body.
                            if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                                String ct = cursor.getString(cursor.getColumnIndex("c_title"));
                                cleanString = ct + "\n\n" + cleanString;
                            }

                            item.pronunciation = cleanString;
                        }

                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return items;
    }

    // Get First Int
    public int getFirstInt() {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = null;
        // Stays 1 when FIRST_ITEM_ID returns no row or the query fails.
        int firstId = 1;

        try {
            cursor = database.rawQuery(SqlQueries.FIRST_ITEM_ID, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                firstId = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return firstId;
    }

    /**
     * Builds the same character-by-position columns and WHERE clause as getRandomItemMatching,
     * without the order column, and returns how many rows match; errors give 0.
     */
    public int countMatchingItems(int lang, int textSize, String charsString) {
        String sql = "";

        List<String> whereList = new ArrayList<>();
        List<String> columns = new ArrayList<>();

        // select
        String charsFilter = StringJoin.Companion.joinChars("','", "('", "')", charsString);

        for (int i=1;i<=textSize;i++) {
            columns.add("substr(ii_i_title,"+i+",1) a"+i);
            whereList.add("a"+i+" in "+charsFilter);
        }

        columns.add("ii_i_id");
        columns.add("ii_i_title");

        //base condition
        if (Settings.isTwoLanguageSupported(context)) {
            whereList.add("ii_lang = " + lang);
        }

        // keywords
        whereList.add("LENGTH(ii_i_title) = " + textSize);

        sql = "SELECT "+ StringJoin.Companion.joinList(",","","",columns)+" FROM items_info WHERE "+ StringJoin.Companion.joinList(" AND ","","",whereList);

        Log.v("jordandb","jordandb: sql:" + sql);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        int count = 0;
        try {
            cursor = db.rawQuery(sql, null);
            count = cursor.getCount();

        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return count;
    }

    /**
     * For example, categories [3, 5] with panelType 1 produce " WHERE ii_col_int_2 IN (3,5) AND
     * ii_lang = 1 ". A panelType other than 0 or 1 adds no language filter, and a limit of 0 or
     * less adds no LIMIT.
     */
    public List<Integer> getItemIds(int limit, int panelType, List<Integer> categories) {
        List<Integer> items = new ArrayList<>();

        StringBuilder queryBuilder = new StringBuilder();

        // category.
        if (categories != null && categories.size() > 0) {
            // categorized items.
            StringBuilder sb = new StringBuilder();
            for (Integer i : categories) {
                if (sb.length() == 0) {
                    sb.append("").append(i);
                } else {
                    sb.append(",").append(i);
                }
            }

            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }

            queryBuilder.append("ii_col_int_2 IN (" + sb.toString() + ")");
        }
        // panel type
        if (panelType == 0) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }
            queryBuilder.append(" ii_lang = 0 ");
        } else if (panelType == 1) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }
            queryBuilder.append("  ii_lang = 1 ");
        }

        String query = String.format(SqlQueries.ITEM_IDS,
                (queryBuilder.length() > 0 ? " WHERE " + queryBuilder.toString() : ""),
                (limit > 0 ? "LIMIT " + limit : ""));

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return items;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(cursor.getInt(cursor.getColumnIndex("ii_i_id")));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return items;
    }

    /**
     * Uses the same filter building as getItemIds but returns ids and titles as DictionaryItem
     * objects, built through the four-argument constructor with two zero arguments.
     */
    public List<DictionaryItem> getItemsList(int limit, int panelType, List<Integer> categories) {
        List<DictionaryItem> items = new ArrayList<>();

        StringBuilder queryBuilder = new StringBuilder();

        // category.
        if (categories != null && categories.size() > 0) {
            // categorized items.
            StringBuilder sb = new StringBuilder();
            for (Integer i : categories) {
                if (sb.length() == 0) {
                    sb.append("").append(i);
                } else {
                    sb.append(",").append(i);
                }
            }

            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }

            queryBuilder.append("ii_col_int_2 IN (" + sb.toString() + ")");
        }
        // panel type
        if (panelType == 0) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }
            queryBuilder.append(" ii_lang = 0 ");
        } else if (panelType == 1) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }
            queryBuilder.append("  ii_lang =1 ");
        }

        String query = String.format(SqlQueries.ITEMS,
                (queryBuilder.length() > 0 ? " WHERE " + queryBuilder.toString() : ""),
                (limit > 0 ? "LIMIT " + limit : ""));

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return items;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    String title = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    DictionaryItem item = new DictionaryItem(id, title, 0, 0);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return items;
    }

    /**
     * Returns one 100-row page of items, and sometimes categories, for the list screen. It
     * combines the language panel, category bounds and the search key into one query. Rows are
     * then read by column position, and a flag in column 13 tells category rows apart from item
     * rows.
     */
    public List<DictionaryItem> getItemsPage(String title, int from, CategoryIcons category, boolean fullSearch) {
        String searchKey = Helper.prepareSearchKey(title, this.context);

        // Only the first page gets the children; later pages come back empty, so paging ends after
        // them.
        if (category != null && category.mode > 0 && !fullSearch && searchKey.isEmpty()) {
            // categories with sub-categories list their children instead
            if (from > 0) return new ArrayList<>();
            return getCategoryItems(category);
        }

        // A non-empty title that normalizes to an empty key leaves nothing to search for, so
        // outside a category this returns no rows.
        List<DictionaryItem> rows = new ArrayList<DictionaryItem>();
        /* check if searching & in categorized modes, return empty list */
        if (category == null && !title.isEmpty() && searchKey.isEmpty()) return rows;

        String query = "";
        // filter conditions.
        List<String> conditions = new ArrayList<>();

        //base condition
        boolean hasTwoLang = Settings.isTwoLanguageSupported(context);
        if (hasTwoLang) {
            int panelType = Settings.getPrimaryLanguage(context);
            //lang two.
            if (panelType == 0 || panelType == 1) {
                // Primary language 0 or 1 limits rows to that language; any other value shows
                // both.
                conditions.add("ii_lang="+panelType+" ");
            }
        }

        // These four columns fill fixed positions in PAGE_COLUMNS. Without category mode, the
        // constants 9, 10, 11 and 12 hold those positions, so every later column keeps its index.
        String colIncrementor = (Settings.isCategoryModeEnabled(context) ? "c_id, c_title,c_icon,c_index_1, " : " 9, 10, 11, 12, ");
        String joinStatement = (Settings.isCategoryModeEnabled(context) ? " LEFT JOIN category ON ii_col_int_2 = c_id " : " ");

        // prepare the query
        query = String.format(SqlQueries.PAGE_COLUMNS, colIncrementor);
        // set left join or content tables..
        String selectQuery;
        if (Settings.isFulltextSearchEnabled(context))
            selectQuery =  query + SqlQueries.SEARCH_ITEMS_SOURCE + joinStatement;
        else
            selectQuery = query + SqlQueries.ITEMS_SOURCE + joinStatement;

        // The shared CategoryIcons.getInstance() object gets no category condition here; it is
        // handled by CATEGORY_FILTER below.
        if (category != null && category != CategoryIcons.getInstance()) {
            // mode 0 restricts rows to that exact category. Otherwise rows must have c_index_1
            // strictly between position and count; for example, 10 and 20 keep values 11 through
            // 19.
            if (category.mode == 0) {
                // sub cat.
                conditions.add("ii_col_int_2 = " + category.first);
            } else {
                conditions.add("c_index_1 > "+category.position);
                conditions.add("c_index_1 < "+category.count);
            }
        }

        // The search condition keeps a %s placeholder, which Helper.applyFulltextSearch or
        // Helper.applyLikeSearch fills from the key below.
        if (!searchKey.isEmpty()) {
            // prepare and return search query.
            conditions.add(Settings.isFulltextSearchEnabled(context) ? "i_title MATCH %s ": "ii_col_text_1 LIKE %s ");
        }

        selectQuery +=  (conditions.size() > 0 ? " WHERE "+TextUtils.join(" AND ",conditions) : " ");

        if (!searchKey.isEmpty()) {
            // handle search query
            selectQuery = Settings.isFulltextSearchEnabled(context) ? Helper.applyFulltextSearch(context, selectQuery, searchKey) : Helper.applyLikeSearch(context, selectQuery, searchKey);
        }

        // In category mode, for the shared instance or a parent category, the built query is
        // wrapped by CATEGORY_FILTER together with the search key.
        if (Settings.isCategoryModeEnabled(context) && category != null && (category == CategoryIcons.getInstance() || category.mode > 0)) {
            selectQuery = String.format(SqlQueries.CATEGORY_FILTER, searchKey, selectQuery);
        }

        // Pages hold 100 rows: from 0 gives rows 1 to 100, and from 100 gives rows 101 to 200.
        selectQuery += " LIMIT " + (from)+",100";
        Log.v("jordan","jordan: selectQuery: "+selectQuery);

        SQLiteDatabase dbR = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = dbR.rawQuery(selectQuery, null);
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return rows;
        }

        if (cursor == null) {
            return null;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // column 13 marks category rows
                        if (cursor.getInt(13) == 1) {
                            CategoryIcons tempCategory = new CategoryIcons();

                            // Category rows and item rows use the same positions with different
                            // meanings, so these indices must stay in step with PAGE_COLUMNS and
                            // CATEGORY_FILTER.
                            tempCategory.first = cursor.getInt(0);
                            tempCategory.last = cursor.getInt(1);
                            tempCategory.name = cursor.getString(2);
                            tempCategory.enabled = !cursor.isNull(4) && cursor.getInt(4) == 1;
                            tempCategory.total = cursor.getInt(5);
                            tempCategory.mode = cursor.getInt(6);
                            tempCategory.position = cursor.getInt(7);
                            tempCategory.count = cursor.getInt(8);
                            tempCategory.active = !cursor.isNull(9) && cursor.getInt(9) == 1;
                            tempCategory.loaded = !cursor.isNull(10) && cursor.getInt(10) == 1;
                            tempCategory.order = DictionaryItem.typePhrase;

                            rows.add(tempCategory);
                        } else {
                            DictionaryItem temp = new DictionaryItem();
                            temp.id = cursor.getInt(0);
                            temp.name = cursor.getString(1);
                            temp.order = DictionaryItem.typeUnknown;
                            temp.level = (hasTwoLang) ? cursor.getInt(8) : 0;
                            temp.pinned = !cursor.isNull(6) && cursor.getInt(6) == 1;
                            temp.hiddenFlag = !cursor.isNull(7) && cursor.getInt(7) == 1;

                            temp.iconRes = (cursor.isNull(2) ? 0 : cursor.getInt(2));
                            temp.starred = !cursor.isNull(5) && cursor.getInt(5) == 1;
                            temp.priority = (cursor.isNull(3) ? 0 : cursor.getInt(3));
                            temp.flags = (cursor.isNull(4) ? 0 : cursor.getInt(4));
                            // Bookmarks are loaded only when column 3 is positive, which costs one
                            // extra query per such row.
                            temp.senses = temp.priority > 0 ? getBookmarksForItem(temp.id) : null;

                            if (temp.name == null) temp.name = "";
                            // An item's category fields come from positions 9 to 11, the columns
                            // added through colIncrementor.
                            if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                                temp.category = new CategoryIcons();
                                temp.category.first = cursor.getInt(9);
                                temp.category.name = cursor.getString(10);
                                temp.category.enabled = !cursor.isNull(11) && cursor.getInt(11) == 1;
                            }
                            rows.add(temp);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return rows;
    }

    /**
     * Sort codes: 0 and unknown values are n_updated_date descending, 1 n_updated_date ascending,
     * 2 title descending and 3 title ascending. The choice is saved for getItemByFilters. The
     * limit argument fills the start-row slot of noteListQuery, so each call returns up to 100
     * notes from that row on.
     */
    public List<Entry> getNotes(int limit, int sort) {
        List<Entry> list = new ArrayList<>();
        String sortColumn;
        String sortType;

        // add join for category.
        String categoryJoin = (Settings.isCategoryModeEnabled(context) ? " LEFT JOIN category ON ii_col_int_2 = c_id " : " ");

        if (sort == 3) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "ii_i_title";
        } else if (sort == 2) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "ii_i_title";
        } else if (sort == 1) {
            sortType = SqlQueries.SORT_ASC;
            sortColumn = "n_updated_date";
        } else if (sort == 0) {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "n_updated_date";
        } else {
            sortType = SqlQueries.SORT_DESC;
            sortColumn = "n_updated_date";
        }

        // save for reference.
        Settings.putFilterPreference(context,"last_note_sort_column", sortColumn);
        Settings.putFilterPreference(context,"last_note_sort_type", sortType);

        String query = String.format(noteListQuery,
                categoryJoin,
                sortColumn,
                sortType,
                "" + limit);

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(query, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (String.valueOf(e.getMessage()).startsWith("no such table:")) {
                resetDatabase(true);
            } else {
                resetDatabase(false);
            }
            return list;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    Entry note= new Entry();

                    // add note fields
                    note.info = new DictionaryItem();
                    note.setId(cursor.getInt(cursor.getColumnIndex("n_id")));
                    note.setItemId(cursor.getInt(cursor.getColumnIndex("n_i_id")));
                    note.setNote(cursor.getString(cursor.getColumnIndex("n_note")));
                    note.setStatus(cursor.getInt(cursor.getColumnIndex("n_position")));
                    note.setCreatedDate(cursor.getInt(cursor.getColumnIndex("n_created_date")));
                    note.setUpdatedDate(cursor.getInt(cursor.getColumnIndex("n_updated_date")));

                    // add item fields
                    note.info.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                    note.info.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                    note.info.order = DictionaryItem.typeUnknown;
                    note.info.level = Settings.isTwoLanguageSupported(context) ? cursor.getInt(cursor.getColumnIndex("ii_lang")) : 0;
                    note.info.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                    note.info.hiddenFlag = !cursor.isNull(cursor.getColumnIndex("ii_added")) && cursor.getInt(cursor.getColumnIndex("ii_added")) == 1;
                    note.info.starred = true;

                    if (Settings.isCategoryModeEnabled(context) && !cursor.isNull(cursor.getColumnIndex("c_id"))) {
                        note.info.category= new CategoryIcons();
                        note.info.category.first = cursor.getInt(cursor.getColumnIndex("c_id"));
                        note.info.category.name = cursor.getString(cursor.getColumnIndex("c_title"));
                        note.info.category.enabled = !cursor.isNull(cursor.getColumnIndex("c_icon")) && cursor.getInt(cursor.getColumnIndex("c_icon")) == 1;
                    }

                    list.add(note);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {

        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

	/**
	 * Loads the item from FIRST_ITEM with its id read from i_id. Its body comes from e_desc when
	 * the item is edited and from i_body otherwise. Returns null when there is no row or the query
	 * fails.
	 */
	public DictionaryItem getFirstItem() {
        DictionaryItem item  = null;

        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(SqlQueries.FIRST_ITEM, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("i_id"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                item.rawData = cursor.getBlob((item.pinned) ? cursor.getColumnIndex("e_desc") : cursor.getColumnIndex("i_body"));

                item.iconRes = (cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav")));
                item.level = cursor.isNull(cursor.getColumnIndex("ii_lang")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_lang"));
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
	}

	/**
	 * Same mapping as getFirstItem, over the row returned by LAST_ITEM.
	 */
	public DictionaryItem getLastItem() {
        DictionaryItem item  = null;

        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(SqlQueries.LAST_ITEM, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("i_id"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                item.rawData = cursor.getBlob((item.pinned) ? cursor.getColumnIndex("e_desc") : cursor.getColumnIndex("i_body"));

                item.iconRes = (cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav")));
                item.level = cursor.isNull(cursor.getColumnIndex("ii_lang")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_lang"));
            }
        } catch (RuntimeException e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
	}

    /**
     * Empties every bookmark but keeps the bookmarks themselves; returns the number of membership
     * rows removed.
     */
    public long deleteAllBookmarkItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        long deletedBookmarkItemRows = db.delete("bookmark_items", null, null);

        return deletedBookmarkItemRows;
    }

    /**
     * Same mapping as getFirstItem, over the row returned by RANDOM_ITEM.
     */
    public DictionaryItem getRandomItem() {
        DictionaryItem item  = null;

        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(SqlQueries.RANDOM_ITEM, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("i_id"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                item.rawData = cursor.getBlob((item.pinned) ? cursor.getColumnIndex("e_desc") : cursor.getColumnIndex("i_body"));

                item.iconRes = cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav"));
                item.level = cursor.isNull(cursor.getColumnIndex("ii_lang")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_lang"));
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
    }

    /**
     * Membership rows are deleted first, then the bookmarks; only the bookmark count is returned.
     */
    public long deleteAllBookmarks() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("bookmark_items", null, null);

        // delete source
        long deletedBookmarkRows = db.delete("bookmarks", null, null);

        return deletedBookmarkRows;
    }

    /**
     * Reads i_body even for edited items, unlike getItem, and fills the id, title and raw ii_fav
     * value.
     */
    public DictionaryItem getItemBody(int itemId) {
        DictionaryItem item  = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SqlQueries.ITEM_BODY, new String[]{"" + itemId});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("i_id"));
                item.rawData = cursor.getBlob(cursor.getColumnIndex("i_body"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.iconRes = cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav"));
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
    }

    /**
     * Clears the favorite table and returns the number of rows removed.
     */
    public long deleteAllFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        long deletedFavoriteRows = db.delete("favorite", null, null);

        return deletedFavoriteRows;
    }

    /**
     * Lowercases the key with the app locale, lets Helper.applySearch complete SqlQueries.SEARCH
     * with it, and returns at most 100 id and title pairs. A failed query returns the empty list.
     */
    public List<DictionaryItem> searchItemsByText(String key) {
        List<DictionaryItem> run = new ArrayList<DictionaryItem>();
        DictionaryItem item;

        // populate results
        String keyword = key.toLowerCase(Settings.getLocale(context));
        String selectQuery = SqlQueries.SEARCH;

        // search
        selectQuery = Helper.applySearch(context, selectQuery, keyword);

        // add limits
        selectQuery += " LIMIT 0, 100";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return run;
        }

        if (cursor == null) {
            return null;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        item = new DictionaryItem();
                        item.id = cursor.getInt(cursor.getColumnIndex("search_i_id"));
                        item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                        run.add(item);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return run;
    }

    /**
     * Clears all history and returns the number of rows removed.
     */
    public long deleteAllHistory() {
        SQLiteDatabase db = this.getWritableDatabase();

        long deletedHistoryRows = 0;
        deletedHistoryRows = db.delete("history",null,null);

        return deletedHistoryRows;
    }

    /**
     * Picks an item from all of items_info at position seed modulo the item count. It uses the
     * same hash order as getRandomItemMatching, so a given seed keeps returning the same item
     * while the data stays unchanged.
     */
    public DictionaryItem getItemAtIndex(int seed) {
        DictionaryItem item = null;
        // pseudo-random but stable order
        String sql = "SELECT *, ((1103515245*ii_i_id+12345)%2147483648) order_column  FROM items_info LEFT JOIN edit ON ii_i_id=e_i_id LEFT JOIN items ON ii_i_id=i_id ORDER BY order_column ";

        Log.v("jordandb","jordandb: sql:" + sql);

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);

            int currentPosition = seed % cursor.getCount();
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(currentPosition);

                item = new DictionaryItem();
                item.id = cursor.getInt(cursor.getColumnIndex("ii_i_id"));
                item.name = cursor.getString(cursor.getColumnIndex("ii_i_title"));
                item.rawData = cursor.getBlob(cursor.getColumnIndex("i_body"));
                item.pinned = !cursor.isNull(cursor.getColumnIndex("ii_edited")) && cursor.getInt(cursor.getColumnIndex("ii_edited")) == 1;
                item.iconRes = cursor.isNull(cursor.getColumnIndex("ii_fav")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_fav"));
                // Overrides the i_body read above with e_desc when the item is edited.
                item.rawData = cursor.getBlob((item.pinned) ? cursor.getColumnIndex("e_desc") : cursor.getColumnIndex("i_body"));
                item.level = cursor.isNull(cursor.getColumnIndex("ii_lang")) ? 0 : cursor.getInt(cursor.getColumnIndex("ii_lang"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.v("jordandb","jordandb: "+e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return item;
    }

    /**
     * Removes history rows whose time is greater than timestamp and returns how many were deleted.
     */
    public long deleteHistoryAfter(int timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "hi_created_date > ? ";
        String[] args = { ""+timestamp };

        return db.delete("history",where, args);
    }

    /**
     * Imports sections in a fixed order: favorites, notes, edits, history, bookmarks, then
     * user-added items. The items section depends on the bookmark id map built before it. Each
     * loop checks cancellation before every record, so a cancel skips the rest of every later
     * section too. Returns false only when a JSON or SQL error aborts the import.
     */
    public boolean importData(JSONObject payload, ImportListener listener) {
        SQLiteDatabase db = getWritableDatabase();
        boolean success = true;

        try{
            if (payload.has("favority")) {
                JSONArray array = payload.getJSONArray("favority");
                int max = array.length();

                for (int i=0;i<array.length();i++) {
                    if (listener != null && listener.isCancelled()) break;
                    int id = ((JSONObject) array.get(i)).getInt("id");
                    // INSERT ... SELECT ... WHERE NOT EXISTS skips favorites that are already
                    // present, so importing the same file twice adds nothing.
                    db.execSQL("INSERT INTO favorite (f_i_id) SELECT "+id+
                            " WHERE NOT EXISTS(SELECT 1 FROM favorite WHERE f_i_id = "+id+");");

                    if (listener != null) listener.onProgress(i, max);
                }
            }

            if (payload.has("note")) {
                JSONArray array = payload.getJSONArray("note");
                int max = array.length();

                for (int i=0;i<array.length();i++) {
                    if (listener != null && listener.isCancelled()) break;
                    int id = ((JSONObject) array.get(i)).getInt("id");
                    String desc = ((JSONObject) array.get(i)).getString("note");
                    int pos = ((JSONObject) array.get(i)).getInt("pos");

                    Entry note = new Entry();
                    note.setItemId(id);
                    note.setNote(desc);
                    note.setStatus(pos);
                    // Notes go through addNote, which does not check for an existing note on the
                    // same item.
                    addNote(note);

                    if (listener != null) listener.onProgress(i, max);
                }
            }

            if (payload.has("edit")) {
                JSONArray array = payload.getJSONArray("edit");
                int max = array.length();

                for (int i=0;i<array.length();i++) {
                    if (listener != null && listener.isCancelled()) break;
                    int id = ((JSONObject) array.get(i)).getInt("id");
                    String desc = ((JSONObject) array.get(i)).getString("desc");
                    int ts = ((JSONObject) array.get(i)).getInt("ts");

                    DictionaryItem item = new DictionaryItem();
                    item.id = id;
                    // addEdit returns false on a constraint conflict; that result is ignored and
                    // the import continues.
                    addEdit(item, desc, ts);

                    if (listener != null) listener.onProgress(i, max);
                }
            }

            if (payload.has("history")) {
                JSONArray array = payload.getJSONArray("history");
                int max = array.length();

                for (int i=0;i<array.length();i++) {
                    if (listener != null && listener.isCancelled()) break;
                    int id = ((JSONObject) array.get(i)).getInt("id");
                    int ts = ((JSONObject) array.get(i)).getInt("ts");
                    // A time below 1 is replaced with the current time in seconds.
                    if (ts < 1) ts = (int) (System.currentTimeMillis() / 1000L);

                    // A visit is skipped when the same item and time already exist; for example,
                    // importing id 5 at time 1000 twice leaves one row.
                    db.execSQL("INSERT INTO history (hi_i_id,hi_created_date) SELECT "+id+","+ts+" WHERE NOT EXISTS(SELECT 1 FROM history WHERE hi_i_id="+id+" AND hi_created_date="+ts+");");

                    if (listener != null) listener.onProgress(i, max);
                }
            }

            // maps exported bookmark ids to local ones
            HashMap<Integer,Integer> bookmarkMap = new HashMap<>();

            // The map must be filled before the items section, which translates each added item's
            // bookmark ids through it. A bookmark without an id is stored under the key -1.
            if (payload.has("bookmark")) {
                JSONArray array = payload.getJSONArray("bookmark");
                // Bookmark progress counts member items rather than bookmarks, so the total is
                // summed before the loop.
                int totalItemCount = 0;

                for (int i=0;i<array.length();i++) {
                    if (((JSONObject) array.get(i)).has("items")) {
                        totalItemCount += ((JSONObject) array.get(i)).getJSONArray("items").length();
                    }
                }

                int processedCount = 0;

                for (int i=0;i<array.length();i++) {
                    if (listener != null && listener.isCancelled()) {
                        break;
                    }

                    int existingId = -1;
                    Log.v("jordan", "jordan: bookmark 2. #"+i);
                    if (((JSONObject) array.get(i)).has("id"))
                        existingId = ((JSONObject) array.get(i)).getInt("id");
                    int ts = ((JSONObject) array.get(i)).getInt("ts");
                    int c = ((JSONObject) array.get(i)).getInt("c");
                    String t = ((JSONObject) array.get(i)).getString("t");

                    // search here if exists, skip insert.
                    db.execSQL("INSERT INTO bookmarks(b_title,b_color,b_created_date) SELECT ?,?,? WHERE NOT EXISTS(SELECT 1 FROM bookmarks WHERE b_title = ? and b_color = ? and b_created_date=?);",new String[] {t, ""+c, ""+ts,t, ""+c, ""+ts });
                    // get the local id to map with the exported one.
                    Cursor cursor = null;
                    int lastId = -1;

                    try {
                        // Bookmarks match on title, color and creation date together. An identical
                        // existing bookmark is reused, and this lookup returns its local id
                        // whether it was just inserted or already there.
                        cursor = db.rawQuery("SELECT * FROM bookmarks WHERE b_title=? AND b_color=? AND b_created_date=?", new String[]{t, "" + c, "" + ts});

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            lastId = cursor.getInt(cursor.getColumnIndex("b_id"));
                        }
                    } catch (RuntimeException e) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) cursor.close();
                    }
                    // lastId stays -1 when the lookup failed, and then no members are added for
                    // that bookmark.
                    bookmarkMap.put(existingId, lastId);

                    // add items here.
                    if (lastId > -1 && ((JSONObject) array.get(i)).has("items")) {
                        JSONArray itemArray = ((JSONObject) array.get(i)).getJSONArray("items");

                        for (int j = 0; j < itemArray.length(); j++) {
                            if (listener != null && listener.isCancelled()) {
                                break;
                            }
                            int itemId = ((JSONObject) itemArray.get(j)).getInt("id");
                            // Duplicate memberships are skipped the same way as favorites.
                            db.execSQL("INSERT INTO bookmark_items(bi_b_id,bi_i_id) SELECT ?,? WHERE NOT EXISTS(SELECT 1 FROM bookmark_items WHERE bi_b_id=? and bi_i_id=?);", new String[]{"" + lastId, "" + itemId, "" + lastId, "" + itemId});

                            // report progress
                            if (listener != null) listener.onProgress(processedCount, totalItemCount);
                            processedCount++;
                        }
                    }
                }
            }

            // import user added items
            if (payload.has("items")) {
                JSONArray array = payload.getJSONArray("items");
                int max = array.length();

                for (int i = 0; i < array.length(); i++) {
                    if (listener != null && listener.isCancelled()) break;

                    int id = ((JSONObject) array.get(i)).getInt("id");
                    String title = ((JSONObject) array.get(i)).getString("title");
                    String sTitle = ((JSONObject) array.get(i)).getString("searchTitle");
                    int lang = ((JSONObject) array.get(i)).getInt("lang");
                    String bodyString = ((JSONObject) array.get(i)).getString("description");
                    boolean isFavorite = ((JSONObject) array.get(i)).getBoolean("favorite");
                    boolean hasNote = ((JSONObject) array.get(i)).getBoolean("note");
                    String noteString = ((JSONObject) array.get(i)).getString("noteText");
                    int noteStatus = ((JSONObject) array.get(i)).getInt("notePosition");
                    boolean hasEdit = ((JSONObject) array.get(i)).getBoolean("edit");
                    String editString = ((JSONObject) array.get(i)).getString("editText");
                    JSONArray hArray = ((JSONObject) array.get(i)).getJSONArray("history");
                    JSONArray bArray = ((JSONObject) array.get(i)).getJSONArray("bookmark");

                    int currentId;

                    DictionaryItem item = new DictionaryItem();
                    item.name = title;
                    // Existence is decided by title alone, through getItemId.
                    currentId = getItemId(item);
                    item.id = currentId;

                    // insert the item only when it does not exist yet
                    if (currentId == -1) {
                        item.name = title;
                        item.level = lang;
                        item.text = bodyString;

                        // addItem assigns a new item.id. When the item already existed, its
                        // current id is used instead, and the favorite, note, edit, history and
                        // bookmark steps below all use that id.
                        addItem(item);
                    }
                    // force true keeps an existing favorite instead of toggling it off.
                    if (isFavorite) toggleFavorite(item.id, true);
                    if (hasNote) {
                        Entry note = new Entry();
                        note.setItemId(item.id);
                        note.setNote(noteString);
                        note.setStatus(noteStatus);

                        addNote(note);
                    }
                    if (hasEdit) addEdit(item, editString, -1);

                    for (int j = 0; j < hArray.length(); j++) {
                        int historyStamp = hArray.getInt(j);

                        addHistoryAt(item.id, historyStamp);
                    }

                    for (int j = 0; j < bArray.length(); j++) {
                        int bookmarkId = bArray.getInt(j);

                        if (bookmarkMap.containsKey(bookmarkId)) {
                            int matchedBookmarkId = bookmarkMap.get(bookmarkId);
                            addItemToBookmarkById(item.id, matchedBookmarkId);
                        }
                    }

                    if (listener != null) listener.onProgress(i, max);
                }
            }
        } catch (JSONException | SQLException e) {
            e.printStackTrace();
            // An error stops all remaining sections. Rows written before it stay, because no
            // transaction wraps the import.
            success = false;
        }
        // Closes the shared writable handle; the next getReadableDatabase or getWritableDatabase
        // call reopens it.
        db.close();
        return success;
    }

    public long deleteAllNotes() {
        SQLiteDatabase db;
        long deletedEditRows = 0;
        db = this.getWritableDatabase();

        deletedEditRows = db.delete("note", null, null);
        return deletedEditRows;
    }

    /**
     * SQLiteOpenHelper calls this when it opens a file whose stored version is 0. Seeding is
     * handed to DatabaseSeeder with this helper and the context.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logDebug("on Create");
        DatabaseSeeder.seedDatabase(db, this, context);
    }

    /**
     * Turning off write-ahead logging keeps a single database file with a rollback journal, the
     * layout the copy and rename steps handle with their -journal cleanup.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    /**
     * Records both versions and marks the upgrade, then starts a replace copy. Entries in
     * recopyVersions have the form old-new, such as 3-4. A valid entry equal to this upgrade
     * starts recopyDatabase, but only under one specific package name. With no match, the same
     * replace copy runs directly.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        this.version = i;
        this.newVersion = i1;
        this.upgraded = true;

        if (context != null) {
            // "old-new" version pairs that need a special re-copy
            String[] matches = context.getResources().getStringArray(ArrayResourceIds.recopyVersions);
            String packageName = context.getPackageName();
            boolean recopied = false;

            for (int p=0;p<matches.length;p++) {

                String[] splitedVersionString = matches[p].split("-");

                // Entries that do not split into exactly two integers are skipped.
                if (splitedVersionString.length != 2 || !isNumeric(splitedVersionString[0]) || !isNumeric(splitedVersionString[1]))
                    continue;

                int oldVersion = Integer.parseInt(splitedVersionString[0]);
                int newVersion = Integer.parseInt(splitedVersionString[1]);

                if (i == oldVersion && i1 == newVersion && packageName.equals("org.example.dictionary")) {
                    // re-copy
                    recopyDatabase();
                    recopied = true;
                }
            }

            // Each matching entry starts its own copy, so a single copy starts unless several
            // entries list the same pair.
            if (!recopied) copyDatabaseFromAssets(true);
        }
    }

    /**
     * Removes every membership of one bookmark and returns the count; the bookmark row stays.
     */
    public int deleteBookmarkItemsOf(int bookmarkId) {
        return getWritableDatabase().delete("bookmark_items", "bi_b_id = ?", new String[]{"" + bookmarkId});
    }

    /**
     * Accepts exactly what Integer.parseInt accepts: "-3" passes, while "3.0", "" and values
     * beyond the int range do not.
     */
    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void logDebug(String message) {
        Log.v("database", "database: "+message);
    }

    /**
     * Starts the same replace copy that onUpgrade otherwise starts directly.
     */
    private void recopyDatabase() {
        copyDatabaseFromAssets(true);
    }

    private String getActiveDatabaseName() {
        return activeDatabaseName;
    }

    /**
     * Callers pass full paths; getDatabasePath returns a path that starts with a separator as a
     * File for that same path.
     */
    private File getDatabaseFile(String path) {
        return context.getDatabasePath(path);
    }

    /**
     * Gets the readable handle first, which may open the file, then closes it if it is open.
     */
    public synchronized void closeDatabase() {
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Copy events arrive on the main thread from the AsyncTask: onCopyStarted and onStatusText
     * first, then onCopyProgress with whole percentages and bytes written, then onCopyFinished or
     * onError. onError receives 2 when the file cannot be created and -1 when the asset copy
     * fails. onDatabaseOpened comes from the constructor only when no copy or upgrade started.
     */
    public interface DatabaseListener {
        void onCopyStarted(long total, int portion);
        void onStatusText(String str);
        void onCopyProgress(long progressPercent, long position);
        void onCopyFinished();
        void onDatabaseOpened();
        void onError(int exitCode);
    }

    /**
     * isCancelled is polled before each record and, for bookmarks, before each member. onProgress
     * receives the index reached and the total of the current section.
     */
    public interface ImportListener {
        void onProgress(int current, int max);
        boolean isCancelled();
    }

    /**
     * Groups item ids under one bookmark for exportData. equals and hashCode use the id alone, so
     * List.indexOf can find a bookmark by id.
     */
    static class BookmarkWithItems {
        int id;
        String title;
        int color;
        int createdDate;

        List<Integer> itemIds;

        BookmarkWithItems() {
            itemIds = new ArrayList<>();
        }

        /**
         * Lookup-only constructor: itemIds stays null, so an object built this way must never
         * receive addItemId.
         */
        BookmarkWithItems(int id) {
            this.id = id;
        }

        public void addItemId(int id) {
            itemIds.add(id);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BookmarkWithItems that = (BookmarkWithItems) o;

            return id == that.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }
}
