/*
 * Downloads a remotely hosted app list in two steps and keeps it in private SharedPreferences so
 * it can be read back later. initializeAndUpdate builds both URLs from remote config and skips the
 * work unless the run is forced or the last successful save is more than three hours old. It then
 * tells the listener a run started and fetches a version number. Only when that number is positive
 * does it store the version and fetch the list body. Both requests run on the AsyncTask thread
 * pool and report through OnFetchListener, while the isRunning flag, set by the version step and
 * cleared by the list step or by a failed version step, keeps a second run from starting.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppDataHolder;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import cache.CacheHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import config.RemoteConfig;

/**
 * The state that matters is persisted under the SHARED_PREFERENCES file, so every instance reads
 * and writes the same stored values.
 */
public class Manager {

    /**
     * Counts consecutive failures recorded by saveErrorEvent; saveVersion and resetErrorEvent set
     * it back to 0.
     */
    private static final String KEY_ERROR_COUNT = "key_error_count_v3";
    private static final String KEY_VERSION = "key_appadds_version_v3";
    /**
     * Holds the raw response body of the list request, stored unparsed and read back by getData.
     */
    private static final String KEY_DATA = "key_app_date_v3";
    /**
     * Time in milliseconds of the last successful list save; checkDate compares against it and
     * saveErrorEvent may backdate it.
     */
    private static final String KEY_LAST_UPDATE_DATE = "key_last_update_date_v3";

    /**
     * These three keys are written only by resetLimitParams in this class.
     */
    private static final String KEY_LIMIT_COUNT = "key_limit_count_v3";
    private static final String KEY_LIMIT_TIME = "key_limit_time_v3";
    private static final String KEY_REQUEST_COUNT = "key_request_count_v3";

    private static final String SHARED_PREFERENCES = "dictionary_manager_preferences_v3";
    private static final int LIMIT_ERROR_COUNT = 3;
    /**
     * Three hours, 10,800,000 ms: the minimum age of the last update before a non-forced run
     * proceeds.
     */
    private static final long checkTimeInterval = 1000 * 60 * 60 * 3;
    /**
     * Five hours, 18,000,000 ms; because it exceeds checkTimeInterval, a timestamp backdated by it
     * makes checkDate pass at once.
     */
    private static final long errorTimeInterval = 1000 * 60 * 60 * 5;

    /**
     * When the object comes from getInstance, this is the context passed on the first call; later
     * calls don't replace it.
     */
    Context context;

    public enum ProcessResultEnum {
        ERROR, SUCCESS, NO_INTERNET, NO_NEW_APPS, CANCELLED, VERSION_FETCHED, FINISHED
    }

    /**
     * showToast is filled from forceUpdate in every result built in this class, so callers can
     * tell a forced run from an unforced one.
     */
    public static class ProcessResult {
        public ProcessResultEnum result;
        public boolean showToast;

        public ProcessResult(ProcessResultEnum result, boolean showToast) {
            this.result = result;
            this.showToast = showToast;
        }
    }

    /**
     * Started is sent before the version request; Finished carries the outcome of whichever step
     * ended the run.
     */
    public interface DictionaryManagerListener {
        void onDictionaryManagerProcessStarted();

        void onDictionaryManagerProcessFinished(ProcessResult processResult);
    }

    private static Manager instance;

    private String versionUrl, listUrl;
    boolean forceUpdate;
    boolean isRunning;
    DictionaryManagerListener listener;

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static Manager getInstance(Context context) {
        if (instance == null)
            instance = new Manager(context);
        return instance;
    }

    public Manager(Context context) {
        this.context = context;
    }


    /**
     * First step of a run: POSTs to versionUrl and reads an integer "version" field from the JSON
     * reply. Returns at once, without calling onFetchListener, if a run is already in progress.
     */
    private void fetchVersion(OnFetchListener onFetchListener) {

        if (isRunning)
            return;
        isRunning = true;

        new AsyncTask<String, String, Integer>() {
            // Defaults to ERROR so that I/O and JSON failures, which don't set it, are reported as
            // ERROR.
            ProcessResultEnum failure = ProcessResultEnum.ERROR;

            @Override
            protected Integer doInBackground(String... strings) {

                if (!Helper.isNetworkAvailable(context)) {
                    failure = ProcessResultEnum.NO_INTERNET;
                    return -1;
                }

                // Checked before the connection is opened, so a cancelled task makes no request.
                if (isCancelled()) {
                    failure = ProcessResultEnum.CANCELLED;
                    return -1;
                }

                StringBuilder stringBuilder = new StringBuilder();

                try {

                    URL url = new URL(versionUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Sends an empty User-Agent header and a POST with no body, since nothing is
                    // written to the output side.
                    urlConnection.setRequestProperty("User-Agent", "");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(30 * 1000);
                    urlConnection.setReadTimeout(30 * 1000);
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String temp;

                    // readLine drops line breaks, so the body is joined into one line; this
                    // doesn't change how the JSON parses.
                    while ((temp = bufferedReader.readLine()) != null) {
                        stringBuilder.append(temp);
                    }

                    try {

                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        // getInt throws JSONException if the field is missing or not a number,
                        // which lands in the catch below.
                        return jsonObject.getInt("version");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Each parse or I/O failure in this step increments the stored error
                        // count; see saveErrorEvent.
                        saveErrorEvent();
                        return -1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    saveErrorEvent();
                    return -1;
                }
            }


            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // A version of 0 or below also counts as failure: a reply of {"version":0} is
                // reported as ERROR. isRunning is cleared here because no list step will follow.
                if (result <= 0) {
                    if (onFetchListener != null)
                        onFetchListener.onFinished(false, 0, new ProcessResult(failure, forceUpdate));
                    isRunning = false;
                } else {
                    // Clears the cache for any positive version, whether or not it differs from
                    // the stored one; isRunning stays true so fetchData runs under the same guard.
                    CacheHelper.clear(context);
                    if (onFetchListener != null)
                        onFetchListener.onFinished(true, result, new ProcessResult(ProcessResultEnum.VERSION_FETCHED, forceUpdate));
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Second step: POSTs to listUrl with short timeouts of 3 s to connect and 5 s to read. On
     * success it stores the raw body and stamps the update time.
     */
    private void fetchData(OnFetchListener onFetchListener) {

        new AsyncTask<String, String, String>() {

            // Stays 1 unless I/O or JSON parsing fails; onPostExecute reads it to choose the
            // outcome.
            int result = 1;

            @Override
            protected String doInBackground(String... strings) {
                Log.v("alex", "alex: fetch data: 2");

                if (!Helper.isNetworkAvailable(context)) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // NO_INTERNET report below is the only one for this run.
                    cancel(true);
                    if (onFetchListener != null)
                        onFetchListener.onFinished(false, 0, new ProcessResult(ProcessResultEnum.NO_INTERNET, forceUpdate));
                    isRunning = false;
                    return null;
                }

                // A cancelled task also skips onPostExecute, so this callback is the run's only
                // report.
                if (isCancelled()) {
                    if (onFetchListener != null)
                        onFetchListener.onFinished(false, 0, new ProcessResult(ProcessResultEnum.CANCELLED, forceUpdate));
                    return null;
                }

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    Log.v("alex", "alex: list url: " + listUrl);

                    URL url = new URL(listUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String temp = "";

                    while ((temp = bufferedReader.readLine()) != null) {
                        stringBuilder.append(temp);
                    }


                    // only checks that the response is valid JSON
                    try {

                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());

                    } catch (JSONException e) {

                        e.printStackTrace();
                        saveErrorEvent();

                        result = -1;

                    }
                } catch (IOException e) {
                    // Unlike the JSON branch, an I/O failure here doesn't increment the error
                    // count.
                    e.printStackTrace();

                    result = -1;

                }

                // The partial or empty body is returned even on failure; onPostExecute ignores it
                // when result is -1.
                return stringBuilder.toString();
            }


            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                if (result == -1) {

                    if (onFetchListener != null)
                        onFetchListener.onFinished(false, 0, new ProcessResult(ProcessResultEnum.ERROR, forceUpdate));

                } else {
                    // Stores the body as a string without building objects; getAppData parses it
                    // again on each call.
                    saveData(data);
                    // Only this success path moves the update time forward, which restarts the
                    // three-hour wait in checkDate.
                    saveLastUpdateDate(System.currentTimeMillis());

                    if (onFetchListener != null)
                        onFetchListener.onFinished(true, 0, new ProcessResult(ProcessResultEnum.SUCCESS, forceUpdate));
                }

                isRunning = false;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }

    /**
     * Parses the stored string on every call. An empty stored value makes Gson return null, and a
     * malformed one is logged to Crashlytics with its raw text and also yields null.
     */
    public AppDataHolder getAppData() {

        Gson gson = new Gson();
        AppDataHolder appDataHolder = null;

        try {
            appDataHolder = gson.fromJson(getData(), AppDataHolder.class);
        } catch (ExceptionInInitializerError | com.google.gson.JsonParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log(getData());
            e.printStackTrace();
        }

        return appDataHolder;
    }

    /**
     * Returns a new list on every call, empty when nothing is stored or the data can't be parsed.
     */
    public List<AppUnit> getAppUnitObjects() {
        AppDataHolder appDataHolder = getAppData();
        List<AppUnit> appUnits = new ArrayList<>();
        if (appDataHolder != null && appDataHolder.appObjects != null) {
            appUnits.addAll(appDataHolder.appObjects);
        }
        return appUnits;
    }

    /**
     * With no stored date the default 0 makes the elapsed time huge, so the first unforced run
     * proceeds. Otherwise more than 3 hours must have passed, so a save 2 h ago returns false.
     */
    private boolean checkDate() {

        if (forceUpdate) {
            return true;
        }

        long lastDate = getLastUpdateDate();
        return System.currentTimeMillis() - lastDate > checkTimeInterval;

    }


    /**
     * Writes the version, body and timestamp, then zeroes the limit counters through
     * resetLimitParams.
     */
    private void saveData(int version, String data) {
        saveVersion(version);
        saveData(data);
        saveLastUpdateDate(System.currentTimeMillis());
        resetLimitParams();
    }

    private void saveData(String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DATA, data);
        editor.apply();
    }

    private void resetErrorEvent() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }

    /**
     * The first three failures store 1, 2 and 3. The fourth computes 4 > LIMIT_ERROR_COUNT, stores
     * 0 and sets the last update time to five hours ago, so the next unforced checkDate passes.
     */
    private void saveErrorEvent() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int count = sharedPreferences.getInt(KEY_ERROR_COUNT, 0) + 1;

        if (count > LIMIT_ERROR_COUNT) {
            editor.putInt(KEY_ERROR_COUNT, 0);
            editor.putLong(KEY_LAST_UPDATE_DATE, System.currentTimeMillis() - errorTimeInterval);
        } else {
            editor.putInt(KEY_ERROR_COUNT, count);
        }

        editor.apply();

    }


    /**
     * Also zeroes the error count, so a successful version fetch ends a run of failures.
     */
    private void saveVersion(int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_VERSION, version);
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }

    private void saveLastUpdateDate(long date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_LAST_UPDATE_DATE, date);
        editor.apply();
    }

    /**
     * Returns 0 when no version has been stored yet.
     */
    private int getVersion() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_VERSION, 0);
    }


    private String getData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DATA, "");
    }

    private long getLastUpdateDate() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(KEY_LAST_UPDATE_DATE, 0);
    }


    /**
     * With finished false it sends the start notice and ignores the result. Nothing is sent when
     * no listener is set. processResult must be non-null because it is logged before the listener
     * check.
     */
    private void setProcessResult(boolean finished, ProcessResult processResult) {

        Log.v("alex", "alex: setProcessResult 1: " + finished + " : " + processResult.result);

        if (listener != null) {

            if (!finished) {
                Log.v("alex", "alex: setProcessResult 2: " + finished + " : " + processResult.result);
                listener.onDictionaryManagerProcessStarted();
            } else {
                Log.v("alex", "alex: setProcessResult 3: " + finished + " : " + processResult.result);
                listener.onDictionaryManagerProcessFinished(processResult);
            }

        }

    }

    /**
     * The URLs and forceUpdate are refreshed on every call, even one that checkDate then stops, so
     * both fetch steps use the values from the latest call.
     */
    public void initializeAndUpdate(boolean forceUpdate) {

        // the timestamp parameter keeps responses from being served from a cache
        versionUrl = RemoteConfig.getInstance(context).getString("app_units_list_version_url") + "?cache=" + System.currentTimeMillis();
        listUrl = RemoteConfig.getInstance(context).getString("app_units_list_data_url") + "?cache=" + System.currentTimeMillis();

        this.forceUpdate = forceUpdate;

        if (!checkDate()) {
            return;
        }

        // Sent for each call that passes checkDate, before any request starts.
        setProcessResult(false, new ProcessResult(ProcessResultEnum.SUCCESS, forceUpdate));

        fetchVersion(new OnFetchListener() {

            @Override
            public void onFinished(boolean success, int version, ProcessResult processResult) {

                // Only VERSION_FETCHED continues to the list step; any other outcome from
                // fetchVersion ends the run and goes to the listener unchanged.
                if (processResult.result == ProcessResultEnum.VERSION_FETCHED) {
                    // The version is saved before the list fetch, so it stays stored even if the
                    // list request then fails.
                    saveVersion(version);
                    fetchData(new OnFetchListener() {

                        @Override
                        public void onFinished(boolean success, int version, ProcessResult processResult) {
                            Log.v("alex", "alex: fetch data: 1: " + success);

                            setProcessResult(true, processResult);
                        }
                    });
                } else {
                    setProcessResult(true, processResult);
                }

            }
        });

    }

    /**
     * Zeroes both limit counts and records the current time as the start of the limit window.
     */
    public void resetLimitParams() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_LIMIT_COUNT, 0);
        editor.putInt(KEY_REQUEST_COUNT, 0);
        editor.putLong(KEY_LIMIT_TIME, System.currentTimeMillis());
        editor.apply();

    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setListener(DictionaryManagerListener listener) {
        this.listener = listener;
    }

    /**
     * The version argument is set only by fetchVersion callbacks; fetchData passes 0.
     */
    interface OnFetchListener {
        void onFinished(boolean success, int version, ProcessResult processResult);
    }

}
