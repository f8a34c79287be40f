/*
 * Keeps a downloaded JSON list of apps in private SharedPreferences and serves it from there.
 * refresh works on a background thread. It reads a version number from one URL, and it fetches the
 * list from a second URL only when that version is newer or no list is stored. It then saves both
 * and posts the outcome to the main thread. getAppData and getApps read only the stored copy, so
 * they work offline. The refreshing flag drops overlapping refresh calls until that post clears
 * it.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The developer's other apps: the list is fetched from the apps list URLs (a version first, then the list when the
 * version is new), kept in preferences, and read from there. The end of each load goes to the listener (the host).
 */
public class AppStore {

    public enum LoadStatus {
        SUCCESS, NO_INTERNET, NO_NEW_APPS, ERROR
    }

    /** How a load ended and whether the user asked for it; the pages receive it. */
    public static class ItemChangeListener {
        public LoadStatus status;
        public boolean userInitiated;

        ItemChangeListener(LoadStatus status, boolean userInitiated) {
            this.status = status;
            this.userInitiated = userInitiated;
        }
    }

    public interface Listener {
        void onAppsLoaded(int count, ItemChangeListener result);
    }

    /**
     * The version and the raw list text are written together in one edit, so the stored version
     * describes the stored list.
     */
    private static final String PREFERENCES = "app_store_preferences";
    private static final String KEY_VERSION = "key_apps_version";
    private static final String KEY_DATA = "key_apps_data";

    private static AppStore instance;

    private final Context context;
    /**
     * Tied to the main looper, so the listener runs on the UI thread even though refresh works on
     * a plain Thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    public boolean refreshing;

    private AppStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppStore(context);
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * If Gson returns null or throws on malformed text, an empty AppData is returned instead, so
     * callers never get null.
     */
    public AppData getAppData() {
        AppData appData = null;
        try {
            appData = new Gson().fromJson(preferences().getString(KEY_DATA, ""), AppData.class);
        } catch (JsonParseException e) {
            Log.w("AppStore", "apps list: " + e);
        }
        return appData != null ? appData : new AppData();
    }

    public List<AppObject> getApps() {
        List<AppObject> apps = new ArrayList<>();
        AppData appData = getAppData();
        if (appData.appObjects != null) {
            for (AppObject app : appData.appObjects) {
                // A null isHidden counts as visible. Stored entries with null, false and true give
                // a list of two.
                if (app.isHidden == null || !app.isHidden) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    /** Fetches the list in the background; a list already of the server's version is not fetched again. */
    public void refresh(final boolean userInitiated) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The current time as a query parameter makes each URL distinct, so an HTTP cache cannot
        // serve a stale version or list.
        final String versionUrl = Settings.getAppsListVersionUrl(context) + "?cache=" + System.currentTimeMillis();
        final String listUrl = Settings.getAppsListDataUrl(context) + "?cache=" + System.currentTimeMillis();
        new Thread(() -> {
            LoadStatus status;
            if (!Helper.isNetworkAvailable(context)) {
                status = LoadStatus.NO_INTERNET;
            } else {
                try {
                    int version = new JSONObject(read(versionUrl)).getInt("version");
                    // The list is fetched only when the server version exceeds the stored one (0
                    // if none) or no list is stored. With stored version 4 and server version 4
                    // the result is NO_NEW_APPS, while server version 5 fetches the list.
                    if (version <= preferences().getInt(KEY_VERSION, 0) && preferences().contains(KEY_DATA)) {
                        status = LoadStatus.NO_NEW_APPS;
                    } else {
                        String data = read(listUrl);
                        // The list is parsed here only to check it. Invalid text throws
                        // JSONException and ends as ERROR before it can replace the stored list.
                        new JSONObject(data);
                        preferences().edit().putInt(KEY_VERSION, version).putString(KEY_DATA, data).apply();
                        status = LoadStatus.SUCCESS;
                    }
                } catch (IOException | JSONException e) {
                    Log.w("AppStore", "apps list: " + e);
                    status = LoadStatus.ERROR;
                }
            }
            final ItemChangeListener result = new ItemChangeListener(status, userInitiated);
            handler.post(() -> {
                // The flag is cleared before the listener runs, so the listener may start another
                // refresh. The count covers visible apps only and is read after the save.
                refreshing = false;
                if (listener != null) {
                    listener.onAppsLoaded(getApps().size(), result);
                }
            });
        }).start();
    }

    /**
     * Reads the whole body as UTF-8, allowing 3 s to connect and 5 s per read. An HTTP error
     * status makes getInputStream throw IOException, and the finally block disconnects the
     * connection.
     */
    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

}
