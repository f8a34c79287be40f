/*
 * Shows a full-screen dialog with a preference screen for backing up and restoring per-app
 * dictionary data, either to gzip files on the device or to Firebase Storage. The outer fragment
 * only sets up the window and the close button, and adds the nested BackupPreferenceFragment as a
 * child. That preference fragment sends each preference click to an offline backup, offline
 * restore, cloud upload or cloud restore flow. A backup is the JSON export of a
 * DictionaryDatabase, gzip-compressed, and is stored either as a dated file or at
 * "<uid>/apps/<package>/data.backup", with item counts kept as custom metadata. Runs over several
 * units are chained by index: each result callback starts the next step, so units are handled one
 * after another. Both classes share the static hostActivity and appContext fields; appContext is
 * taken from the fragment in onCreate, and hostActivity is only read here.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.LocaleObj;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.PreferenceStore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import analytics.Analytics;
import backup.AutoBackupScheduler;
import app.callback.ResultCallback;
import app.backup.LanguageManager;
import filepicker.FilePicker;
import filepicker.FilePickerCallback;
import app.res.AnimationRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.res.StyleIds;
import app.dialog.ProgressDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog shell around the backup preferences. onCreate caches the Firebase handles and a database,
 * onCreateView inflates the layout, routes the close button through onClick and adds a
 * BackupPreferenceFragment into the preferences container, and onResume stretches the window to
 * full screen.
 */
public class BackupDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Static, so one value is shared by every instance and by the nested fragment, which uses it
     * for alert dialogs, permission checks, string lookups and the restored flag. It is only read
     * in this file.
     */
    public static AppCompatActivity hostActivity;
    /**
     * Assigned from getContext() in onCreate, so each new instance overwrites it. The nested
     * fragment uses it for the package name in storage paths, the list locale, preferences and
     * analytics.
     */
    static Context appContext;
    private FirebaseAuth auth;
    private FirebaseStorage storage;
    /**
     * Default DictionaryDatabase, fetched with a null name in onCreate.
     */
    private DictionaryDatabase backupDatabase;
    private StorageReference storageRef;
    public String label = "";


    /**
     * Creates the fragment with an empty arguments bundle, so setArguments has already been called
     * before the fragment is attached.
     */
    public static BackupDialogFragment newInstance() {
        BackupDialogFragment f = new BackupDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Orders ascending by orderId. The backup chooser sets orderId to 0 for the active unit and 1
     * for every other unit, so the subtraction stays within -1..1 and the active unit sorts to
     * index 0.
     */
    private static int compareBackupOrder(AppUnit o1, AppUnit o2) {
        return o1.orderId - o2.orderId;
    }

    /**
     * Action for the snackbar's dismiss button. Tapping a snackbar action already closes the bar,
     * so nothing more is done here.
     */
    private static void onSnackbarAction(View view) {
    }

    /**
     * Same ascending orderId rule as compareBackupOrder, used by the cloud upload chooser, where
     * the active unit also has orderId 0.
     */
    private static int compareSelectedOrder(AppUnit o1, AppUnit o2) {
        return o1.orderId - o2.orderId;
    }

    /**
     * Hands the filled temp file to the callback once the Storage download has finished. The
     * snapshot is not needed.
     */
    private static void onDownloadSuccess(BackupPreferenceFragment.DownloadCallback callback, File tempFile, FileDownloadTask.TaskSnapshot taskSnapshot) {
        callback.onDownloaded(tempFile);
    }

    /**
     * Passes a Storage download error to the callback unchanged, so the caller decides whether to
     * skip or stop.
     */
    private static void onDownloadFailure(BackupPreferenceFragment.DownloadCallback callback, Exception error) {
        callback.onFailure(error);
    }

    /**
     * Passes raw byte counts to onProgress. Any percentage is left to the callback.
     */
    private static void onDownloadProgress(BackupPreferenceFragment.DownloadCallback callback, FileDownloadTask.TaskSnapshot taskSnapshot) {
        long downloaded = taskSnapshot.getBytesTransferred();
        long total = taskSnapshot.getTotalByteCount();
        callback.onProgress(downloaded, total);
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this fragment as its click listener; any other id is ignored.
        int id = v.getId();
        if (id == IdRes.close_button) {
            dismissDialog();
        }
    }

    /**
     * Runs before any view is built, so onCreateView can check auth and the nested fragment can
     * rely on appContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.auth = FirebaseAuth.getInstance();
        this.storage = FirebaseStorage.getInstance();
        this.storageRef = storage.getReference();
        appContext = getContext();
        this.backupDatabase = DictionaryDatabase.getInstance(appContext, null);
    }

    /**
     * Builds a plain Dialog that can be cancelled by tapping outside. Its transparent window
     * background lets the layout's own background and shape show through.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.backup_dialog, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        // Enter and exit animations come from the style resource AnimationRes.dialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Inflates the dialog content and attaches the preference screen. When FirebaseAuth could not
     * be obtained, it also shows a blocking exit dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.backup_dialog, container, false);
        view.findViewById(IdRes.close_button).setOnClickListener(this);
        // The preference screen is added as a child fragment into the preferences container each
        // time the view is created.
        getChildFragmentManager().beginTransaction()
                .add(IdRes.preferences_container, new BackupPreferenceFragment())
                .commit();
        // A null auth blocks the user with a non-cancelable dialog whose only button finishes the
        // host activity.
        if (this.auth == null) {
            new AlertDialog.Builder(hostActivity)
                    .setTitle(StringIds.exit)
                    .setMessage(StringIds.restart_required)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.exit, (dialog, which) -> closeAndExit(dialog, which))
                    .create().show();
        }
        return view;
    }

    /**
     * Dismisses the blocking dialog before finishing the activity that holds this fragment.
     */
    private void closeAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting MATCH_PARENT on the live dialog window in onResume makes the dialog fill the
        // screen in both directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Scale from 0 to 1 around the view centre (0.5, 0.5 relative to itself), lasting 200 ms
        // after a 400 ms delay, with an overshoot interpolator.
        Animation a = new ScaleAnimation(0, 1, 0, 1
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(200);
        a.setStartOffset(400);
        a.setInterpolator(getActivity(), android.R.anim.overshoot_interpolator);
    }

    private void dismissDialog() { getDialog().dismiss(); }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Preference screen that runs every backup and restore flow. It listens for changes to the two
     * auto-backup switches between onResume and onPause, and holds its own Firebase handles, set
     * in onCreatePreferences.
     */
    public static class BackupPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        private FirebaseAuth auth;
        private FirebaseStorage storage;
        private StorageReference storageRef;
        boolean backupPending = false;
        /**
         * Set to true when the user cancels a cloud restore progress dialog, and reset to false at
         * the start of each cloud restore. The old-apps flow checks it before listing backups and
         * stops with a snackbar if it is set.
         */
        boolean restartRequired = false;

        /**
         * Turns the listAll result of the user's apps folder into one CloudBackup per sub-folder,
         * named after the folder (a package id) and with no account. onListed runs right away with
         * the list, before any metadata arrives. Each entry's metadata is filled in later, and
         * onMetadataLoaded lets an open chooser redraw. A failed task or a null result gives
         * onListed(false, null).
         */
        private static void handleCloudListing(CloudListCallback callback, Task<ListResult> task) {
            if (task.isSuccessful() && task.getResult() != null) {
                ListResult dataSnapshot = task.getResult();

                List<CloudBackup> cloudBackups = new ArrayList<>();

                for (StorageReference sub : dataSnapshot.getPrefixes()) {
                    CloudBackup cloudBackup = new CloudBackup(sub.getName(), null);
                    cloudBackups.add(cloudBackup);
                    Log.v("jdoe", "jdoe path: " + sub.getName());
                    // One metadata request per folder runs in parallel, and the requests may
                    // finish in any order after onListed has already returned.
                    sub.child("data.backup").getMetadata()
                            .addOnSuccessListener(metadata -> updateMetadataAndLog(cloudBackup, callback, sub, metadata))
                            .addOnFailureListener(e4 -> logMetadataError(e4));
                }

                callback.onListed(true, cloudBackups);
            } else {
                callback.onListed(false, null);
            }
        }

        /**
         * Stores the metadata on the entry already handed to onListed, then signals the listener
         * so size and time can appear in the open list.
         */
        private static void updateMetadataAndLog(CloudBackup cloudBackup, CloudListCallback callback, StorageReference sub, StorageMetadata metadata) {
            cloudBackup.metadata = metadata;
            callback.onMetadataLoaded();
            Log.v("jdoe", "jdoe: getMetadata: " + sub.child("data.backup").getPath());
        }

        /**
         * A missing data.backup or a metadata error is only logged; that entry keeps null metadata
         * and shows an empty summary.
         */
        private static void logMetadataError(Exception e7) {
            Log.v("jdoe", "jdoe: getMetadata: error:" + e7.getMessage());
        }

        /**
         * Stores metadata for a backup found under another account. Unlike updateMetadataAndLog,
         * no listener is told.
         */
        private static void updateFileMetadata(CloudBackup newCb, StorageReference sub, StorageMetadata metadata) {
            newCb.metadata = metadata;
            Log.v("jdoe", "jdoe fb: " + sub.getName());
        }

        /**
         * Success step of listCloudApps for account i. It adds one CloudBackup per sub-folder
         * tagged with that account and starts a metadata fetch for each, then lists account i+1 or
         * calls onComplete after the last. Example with three accounts: i=0 and i=1 recurse, and
         * i=2 completes. The metadata fetches are not awaited.
         */
        private void collectPrefixes(CloudAccount account, List list, int i, List accounts, OnDoneCallback onDoneCallback, ListResult listResult) {
            for (StorageReference sub : listResult.getPrefixes()) {
                CloudBackup newCb = new CloudBackup(sub.getName(), account);
                list.add(newCb);
                Log.v("jdoe", "jdoefb: 1 prefix: " + sub.getPath() + " : " + sub.getName());
                sub.child("data.backup").getMetadata()
                        .addOnSuccessListener(metadata -> updateFileMetadata(newCb, sub, metadata));
            }

            // The accounts are listed strictly one after another, so onComplete runs only after
            // the final account's listing returns.
            if (i + 1 < accounts.size()) {
                listCloudApps(accounts, i + 1, list, onDoneCallback);
            } else {
                onDoneCallback.onComplete();
            }
        }

        /**
         * A listing error for any account ends the whole walk with onComplete. Accounts after it
         * are not listed, and the list keeps only what was gathered so far.
         */
        private static void onFolderListError(OnDoneCallback onDoneCallback, Exception e2) {
            Log.v("jdoe", "jdoefb: error: " + e2.getMessage());
            onDoneCallback.onComplete();
        }

        /**
         * Reports a failed listing of the user's apps folder to the chooser callback with a null
         * list.
         */
        private static void onListCloudFailed(CloudListCallback callback, Exception e3) {
            // Uh-oh, an error occurred!
            callback.onListed(false, null);
        }

        /**
         * Positive-button handler of the offline chooser. It collects the checked units by
         * position, skips any position outside the list, shows a progress dialog and writes one
         * backup file per unit into backupDir through backupAllUnits.
         */
        private void startRestoreSelected(Set set, List list, File backupDir, DialogInterface dialog, int which) {
            List<AppUnit> selected1 = new ArrayList<>();
            for (Integer idx : (Set<Integer>) set) {
                if (idx >= 0 && idx < list.size()) {
                    AppUnit lu = (AppUnit) list.get(idx);
                    selected1.add(lu);
                }
            }

            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, StringIds.backupProgressMessage);
            pdf.show(getActivity().getSupportFragmentManager(), "progress_dialog_fragment");

            BackupPreferenceFragment.backupAllUnits(getContext(), backupDir, selected1, 0,
                    new BackupResultCallback(this, pdf));
        }

        /**
         * Called with the folder picked in offlineBackup, so file is a directory. It builds the
         * units to back up and either asks the user to choose or starts at once.
         */
        private void showRestoreChooser(File file, String fileName) {
            List<AppUnit> availableUnits = new ArrayList<>();
            Set<Integer> selectedPositions = new HashSet<>();
            AppUnit currentUnit;
            // In the Single app type, every installed unit is listed. Position 0 is checked when
            // the active unit is among them; it lines up with that unit only because the sort
            // below moves orderId 0 to the front.
            if (Settings.getAppType(getContext()) == Settings.AppType.Single) {
                currentUnit = DictionaryConfiguration.getActiveAppUnit(getContext());
                List<AppUnit> units = Manager.getInstance(getContext()).getAppUnitObjects();
                for (AppUnit unit : units) {
                    if (AppUnitUtils.isInstalledAndAvailable(unit.uid, getContext())) {

                        unit.orderId = 1;
                        availableUnits.add(unit);

                        if (currentUnit != null && unit.getUid().equals(currentUnit.getUid())) {
                            selectedPositions.add(0);
                            unit.orderId = 0;
                        }
                    }
                }
                Collections.sort(availableUnits, (o1, o2) -> compareBackupOrder(o1, o2));
            } else {
                // Otherwise one unit holding only this app's package id stands for the whole app.
                // backupAllUnits picks the default database and the package-id file name when the
                // uid is empty.
                AppUnit single = new AppUnit();
                single.package_id = getContext().getPackageName();
                availableUnits.add(single);
                selectedPositions.add(0);
            }

            // Reads selectedPositions when clicked, not when built, so checks changed in the list
            // are taken into account.
            DialogInterface.OnClickListener restoreClick = (dialog, which) -> startRestoreSelected(selectedPositions, availableUnits, file, dialog, which);

            if (Settings.getAppType(getContext()) == Settings.AppType.Single) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringIds.backup_action);
                builder.setNegativeButton(android.R.string.cancel, null);
                // The adapter is given the same selectedPositions set that restoreClick reads.
                builder.setAdapter(
                        new AppUnitListAdapter(this, getContext(), LayoutRes.app_unit_list_item, IdRes.title, availableUnits.toArray(new AppUnit[0]), selectedPositions),
                        null);
                builder.setPositiveButton(StringIds.backup_action, restoreClick);
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // Without a chooser, the single pre-checked entry is processed at once, with a
                // null dialog and which = 0.
                restoreClick.onClick(null, 0);
            }
        }

        /**
         * Callback of readBackupName. It checks that the name stored in the backup matches
         * something this app can restore into, then imports the file with progress shown on pdf.
         */
        private void restoreFile(File file, ProgressDialogFragment pdf, boolean ok, String packageName) {
            if (!ok) {
                // Reached when the file could not be read or held no "name" field.
                showMessage(null, getContext(), getString(StringIds.invalid_backup_file));
                return;
            }

            DictionaryDatabase currentDatabase;

            // In the Separated type, a file named after this app's package goes into the default
            // database; any other name is rejected as invalid.
            if (Settings.getAppType(getContext()) == Settings.AppType.Separated) {
                if (packageName == null || packageName.equals(getContext().getPackageName())) {
                    currentDatabase = DictionaryDatabase.getInstance(hostActivity, null);
                } else {
                    showMessage(null, getContext(), getString(StringIds.invalid_backup_file));
                    return;
                }
            } else {
                // Otherwise the stored name must map to an installed, available unit, whose
                // database file is named uid + ".db".
                AppUnit unit = DictionaryConfiguration.findAppUnitByPackageId(packageName, getContext());
                if (unit == null || !AppUnitUtils.isInstalledAndAvailable(unit.getUid(), getContext())) {
                    showMessage(getView(), getContext(), getString(StringIds.app_not_installed));
                    return;
                }
                currentDatabase = DictionaryDatabase.getInstanceForDatabase(getContext(), unit.getUid() + ".db");
            }

            readBackupFile(file, currentDatabase, new RestoreResultCallback(this, pdf), new RestoreProgressCallback(this, pdf));
        }

        /**
         * Accepts only regular files whose name has a dot after the first character. For example,
         * "en.backup" gives ext "backup", while ".backup" has its dot at index 0 and is skipped.
         * Skipped files leave the picker open.
         */
        private void onBackupFileChosen(FilePicker filePicker, ProgressDialogFragment pdf, File file, String name) {
            if (file.isFile() && name.lastIndexOf(".") > 0) { // file
                String ext = name.subSequence(name.lastIndexOf(".") + 1, name.length()).toString();
                if ("backup".contains(ext)) {
                    filePicker.dismiss();
                    readBackupName(file, (ok, packageName) -> restoreFile(file, pdf, ok, packageName));
                }
            }
        }

        /**
         * Positive-button handler of the cloud chooser. It keeps the checked positions that fall
         * inside the list, shows a progress dialog and uploads those units one after another.
         */
        private void startBackupSelected(Set set, List list, DialogInterface dialog, int which) {
            List<AppUnit> selected = new ArrayList<>();
            for (Integer idx : (Set<Integer>) set) {
                if (idx >= 0 && idx < list.size()) {
                    AppUnit lu = (AppUnit) list.get(idx);
                    selected.add(lu);
                }
            }

            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, StringIds.backupProgressMessage);
            pdf.show(getActivity().getSupportFragmentManager(), "progress_dialog_fragment");

            BackupPreferenceFragment.uploadAllUnits(getContext(), selected, 0, new TaskResultCallback(this, pdf));
        }

        /**
         * Handles the query for user records with the signed-in email. Each child becomes a
         * CloudAccount, with its key as uid plus its email and project. Those accounts are then
         * listed for backups unless the user cancelled meanwhile.
         */
        private void handleCloudDataResult(ProgressDialogFragment pdf, Task<DataSnapshot> task) {
            if (!task.isSuccessful()) {
                // The exception message is shown to the user as well as logged, and the progress
                // dialog is closed.
                Log.e("jdoe", "jdoe: Error getting data" + task.getException().getMessage());
                showMessage(getView(), getContext(), hostActivity.getString(StringIds.errorOccurred) + ": " + task.getException().getMessage());
                ProgressDialogFragment.dismissSafely(pdf, hostActivity);
            } else {
                // No matching record, or one with no children, ends the flow with a "not found"
                // message.
                if (task.getResult() == null || task.getResult().getChildrenCount() == 0) {
                    showMessage(getView(), appContext, hostActivity.getString(StringIds.not_found));
                    ProgressDialogFragment.dismissSafely(pdf, hostActivity);
                } else {
                    List<CloudAccount> accounts = new ArrayList<>();
                    for (DataSnapshot data : task.getResult().getChildren()) {
                        String email = (String) data.child("email").getValue();
                        String project = (String) data.child("project").getValue();
                        String uid = data.getKey();
                        CloudAccount account = new CloudAccount(uid, email, project);
                        accounts.add(account);
                    }
                    List<CloudBackup> cloudBackups = new ArrayList<>();

                    pdf.setProgressText(getString(StringIds.loadingBackups));

                    // Cancelling the progress dialog while the query ran sets restartRequired, so
                    // the listing is skipped.
                    if (restartRequired) {
                        ProgressDialogFragment.dismissSafely(pdf, hostActivity);
                        Snackbar.make(getView(), getString(StringIds.operationCancelled), Snackbar.LENGTH_LONG)
                                .setAction(StringIds.dismiss, null).show();
                    } else {
                        // Lists accounts from index 0. The AppSelectionLoader receives the same
                        // cloudBackups list that listCloudApps fills.
                        listCloudApps(accounts, 0, cloudBackups, new AppSelectionLoader(this, pdf, cloudBackups));
                    }
                }
            }
        }

        /**
         * NEW_TASK together with CLEAR_TASK drops the current task and starts MainActivity fresh,
         * so restored databases are opened anew.
         */
        private void restartApp(DialogInterface dialog, int which) {
            Intent mStartActivity = new Intent(getContext(), MainActivity.class);
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }

        /**
         * Final step of a multi-backup restore. It closes the progress dialog and forces a restart
         * through a non-cancelable dialog.
         */
        private void showRestartDialog(ProgressDialogFragment pdf) {
            ProgressDialogFragment.dismissSafely(pdf, hostActivity);

            new AlertDialog.Builder(hostActivity)
                    .setMessage(StringIds.restart_required)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> restartApp(dialog, which))
                    .create().show();
        }

        /**
         * Receives the files that downloaded. An empty list means every download failed, and only
         * an error is shown.
         */
        private void restoreAll(List files, ProgressDialogFragment pdf) {
            if (files.size() == 0) {
                showMessage(getView(), getContext(), hostActivity.getString(StringIds.errorOccurred));
                return;
            }

            // Imports the files one by one. The restart dialog follows the last import whatever
            // each import returned.
            restoreNext(files, 0, () -> showRestartDialog(pdf));

        }

        /**
         * Fills the online category summary with the last upload's time, device and item counts,
         * read from the custom metadata of this app's cloud backup. Runs only with a signed-in
         * user.
         */
        private void loadCloudBackupSummary() {
            if (getActivity() == null) return;
            if (auth != null && auth.getCurrentUser() != null) {
                PreferenceCategory category = (PreferenceCategory) findPreference("online_backup_category");
                if (category == null) return;

                // Offline, the last summary cached in preferences is shown instead, or an empty
                // string if none was ever saved.
                if (!Helper.isNetworkAvailable(getActivity())) {
                    category.setSummary(Html.fromHtml(Settings.getFilterPreference(getActivity(), "online_backup_metadata_summary", "")));
                    return;
                }

                // Same path that uploadBackup writes for this app's package, so the metadata
                // belongs to the latest upload.
                String path = auth.getCurrentUser().getUid()
                        + "/apps/" + appContext.getPackageName() + "/data.backup";

                this.storageRef.child(path).getMetadata()
                        .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata storageMetadata) {
                                Log.v("jdoe", "jdoe: loadCloudBackupMetadata: " + storageMetadata.toString());

                                // These keys match the ones set in onUploadSuccess. Any key that
                                // is absent gives null, and its line is left out below.
                                String timeUpdated = storageMetadata.getCustomMetadata("time");
                                String device = storageMetadata.getCustomMetadata("device");
                                String favorite = storageMetadata.getCustomMetadata("favorite");
                                String bookmark = storageMetadata.getCustomMetadata("bookmark");
                                String bookmark_item = storageMetadata.getCustomMetadata("bookmarkitem");
                                String history = storageMetadata.getCustomMetadata("history");
                                String note = storageMetadata.getCustomMetadata("note");
                                String added = storageMetadata.getCustomMetadata("added");
                                String edited = storageMetadata.getCustomMetadata("edited");


                                String text = "";

                                // The last upload error saved by onUploadFailure is shown in red
                                // at the top. An empty value means the last upload succeeded.
                                if (getActivity() != null) {
                                    String ex = Settings.getFilterPreference(getActivity(), "backup_online_last_exception", "");
                                    text += ex.isEmpty() ? "" : "<font color='red'>" + ex + "</font><br>";
                                }

                                // "time" holds epoch milliseconds as written by onUploadSuccess,
                                // and the device tag follows after a slash when present.
                                if (timeUpdated != null)
                                    text += getString(StringIds.last_backup) + " " + Helper.formatTime(Long.parseLong(timeUpdated), getActivity()) + (device != null ? " / " + device : "") + "<br>";
                                // feature ids: 3 favorites, 5 bookmarks, 2 history, 8 notes
                                if (Settings.isFeatureEnabled(getActivity(), 3))
                                    text += favorite != null ? getString(StringIds.favorites) + ": " + favorite + "<br>" : "";
                                // Feature 5 gates two lines: bookmarks and bookmark items.
                                if (Settings.isFeatureEnabled(getActivity(), 5))
                                    text += bookmark != null ? getString(StringIds.bookmarks) + ": " + bookmark + "<br>" : "";
                                if (Settings.isFeatureEnabled(getActivity(), 5))
                                    text += bookmark_item != null ? getString(StringIds.bookmark_items) + ": " + bookmark_item + "<br>" : "";
                                if (Settings.isFeatureEnabled(getActivity(), 2))
                                    text += history != null ? getString(StringIds.history) + ": " + history + "<br>" : "";
                                if (Settings.isFeatureEnabled(getActivity(), 8))
                                    text += note != null ? getString(StringIds.notes) + ": " + note + "<br>" : "";
                                // Added and edited word counts appear only when the app supports
                                // those features.
                                if (Settings.isAddWordSupported(getActivity()))
                                    text += added != null ? getString(StringIds.added_words) + ": " + added + "<br>" : "";
                                if (Settings.isEditWordSupported(getActivity()))
                                    text += edited != null ? getString(StringIds.edited_words) + ": " + edited : "";

                                // Cached so the summary can still be shown when there is no
                                // network.
                                Settings.putFilterPreference(getActivity(), "online_backup_metadata_summary", text);

                                category.setSummary(Html.fromHtml(text));

                                Log.v("jdoe", "jdoe: loadCloudBackupMetadata 4 : " + text);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Uh-oh, an error occurred!
                        Log.v("jdoe", "jdoe: " + exception.getMessage());
                    }
                });

            }
        }

        /**
         * Backs up to a folder the user picks. Permission is checked first; when it is missing,
         * the request is sent with code 1990, and onRequestPermissionsResult calls this method
         * again once the result arrives.
         */
        private void offlineBackup() {
            backupPending = false;

            if (getActivity() == null) return;

            if (!checkStoragePermission(1990)) return;

            // DIRECTORY_ONLY makes the callback receive the chosen folder, and showRestoreChooser
            // then writes the files into it.
            FilePicker filePicker = FilePicker.PickerFactory.create(getActivity());
            filePicker.setMode(FilePicker.PickerMode.DIRECTORY_ONLY);
            filePicker.setCallback((file, name) -> showRestoreChooser(file, name));
            filePicker.show();
        }

        /**
         * Uploads backups to cloud storage after a network check. In the Separated type it uploads
         * this app alone; otherwise it lets the user pick among installed units.
         */
        private void backupToCloud() {
            if (getActivity() == null) return;
            if (!Helper.isNetworkAvailable(hostActivity)) {
                showMessage(getView(), getContext(), getString(StringIds.noInternet));
                return;
            }

            if (Settings.getAppType(getContext()) == Settings.AppType.Separated) {

                // Only package_id is set, so uploadAllUnits opens the database from whatever uid
                // the unit has by default, and uploadBackup stores it under this app's package.
                AppUnit unit = new AppUnit();
                unit.package_id = getContext().getPackageName();
                List<AppUnit> units = new ArrayList<>();
                units.add(unit);

                ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, StringIds.backupProgressMessage);
                pdf.show(getActivity().getSupportFragmentManager(), "progress_dialog_fragment");

                // Turns the result code into a message: SUCCESS gives backupSuccess,
                // FILE_NOT_FOUND gives storage_not_accessible, FAILURE gives backupFailed and
                // NO_CONNECTION gives noInternet. Any other code keeps backupSuccess.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(boolean successful, int errorCode) {
                        ProgressDialogFragment.dismissSafely(pdf, getActivity());
                        int resId = StringIds.backupSuccess;
                        if (errorCode != ResultCallback.SUCCESS) {
                            if (errorCode == ResultCallback.FILE_NOT_FOUND) resId = StringIds.storage_not_accessible;
                            else if (errorCode == ResultCallback.FAILURE) resId = StringIds.backupFailed;
                            else if (errorCode == ResultCallback.NO_CONNECTION) resId = StringIds.noInternet;
                        }
                        showMessage(getView(), getContext(), getString(resId));
                    }

                    @Override
                    public void onUploadCompleted() {
                        // Called only after the new metadata is saved, so the refreshed summary
                        // shows the new counts.
                        loadCloudBackupSummary();
                    }
                };

                BackupPreferenceFragment.uploadAllUnits(getContext(), units, 0, callback);

            } else {

                AppUnit currentUnit = DictionaryConfiguration.getActiveAppUnit(getContext());

                List<AppUnit> appUnits = Manager.getInstance(getContext()).getAppUnitObjects();

                List<AppUnit> list = new ArrayList<>();

                Set<Integer> selectedIndices = new HashSet<>();
                // Position 0 is always pre-checked. After the sort below, that is the active unit
                // when one is installed, or otherwise whichever unit comes first.
                selectedIndices.add(0);

                for (AppUnit unit : appUnits) {
                    if (AppUnitUtils.isInstalledAndAvailable(unit.uid, getContext())) {

                        // orderId is set on the shared AppUnit objects returned by the manager,
                        // then lowered to 0 for the active unit.
                        unit.orderId = 1;
                        list.add(unit);

                        if (currentUnit != null && unit.getUid().equals(currentUnit.getUid())) {
                            unit.orderId = 0;
                        }
                    }
                }
                Collections.sort(list, (o1, o2) -> compareSelectedOrder(o1, o2));

                DialogInterface.OnClickListener backupClick = (dialog, which) -> startBackupSelected(selectedIndices, list, dialog, which);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringIds.backup_action);
                builder.setNegativeButton(android.R.string.cancel, null);

                // Adapter that draws one row per unit, with number, localized title, icon and a
                // checkbox that mirrors selectedIndices.
                ArrayAdapter<AppUnit> adapter = new ArrayAdapter<AppUnit>(getContext(), LayoutRes.app_unit_list_item, IdRes.title, list.toArray(new AppUnit[0])) {

                    // The locale is read once when the adapter is built; titles and icons use its
                    // language code.
                    final Locale locale = LanguageManager.getLocale(appContext);

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {

                        final View view = super.getView(position, convertView, parent);
                        final AppUnit dict = getItem(position);
                        final TextView number = (TextView) view.findViewById(IdRes.number);
                        final TextView title = (TextView) view.findViewById(IdRes.title);
                        final TextView summary = (TextView) view.findViewById(IdRes.summary);
                        final ImageView image = (ImageView) view.findViewById(IdRes.icon);
                        final CheckBox checkbox = (CheckBox) view.findViewById(IdRes.checkbox);
                        final TextView shadow_none = (TextView) view.findViewById(IdRes.not_available);

                        boolean avail = AppUnitUtils.isInstalledAndAvailable(dict.getUid(), getContext());

                        // Rows are recycled, so the check state is reset from the set on every
                        // getView rather than kept in the view.
                        checkbox.setChecked(selectedIndices.contains(position));

                        shadow_none.setVisibility(avail ? View.GONE : View.VISIBLE);
                        view.setEnabled(avail);
                        title.setEnabled(avail);
                        summary.setEnabled(avail);
                        image.setEnabled(avail);
                        number.setEnabled(avail);
                        view.setClickable(avail);
                        checkbox.setEnabled(avail);
                        // The checkbox itself ignores taps; the row click below is the only way to
                        // toggle, which keeps the box and the set in step.
                        checkbox.setClickable(false);

                        number.setText((position + 1) + "");
                        title.setText(dict.getTitle().getData(locale.getLanguage()));
                        summary.setText("");

                        LocaleObj icon = dict.icon;
                        if (icon != null) {
                            String iconUrl = icon.getData(locale.getLanguage());
                            // A relative icon value is turned into a full URL through the
                            // icon_url_format string, filled with the package id and that value.
                            // Picasso shows the placeholder if loading fails.
                            if (iconUrl != null && !iconUrl.startsWith("http"))
                                iconUrl = String.format(getString(StringIds.icon_url_format), dict.getPackageId(), iconUrl);
                            Picasso.get().load(iconUrl).error(Drawables.appIconPlaceholder).into(image);
                        } else {
                            image.setImageResource(Drawables.appIconPlaceholder);
                        }

                        view.setOnClickListener(view1 -> toggleItem(checkbox, selectedIndices, position, view1));

                        return view;
                    }

                    // Flips the checkbox, then adds or removes the position so the set matches
                    // what is shown. Positions are list indices, not unit ids.
                    private static void toggleItem(CheckBox checkbox, Set set, int position, View view1) {
                        checkbox.setChecked(!checkbox.isChecked());
                        if (checkbox.isChecked()) set.add(position);
                        else set.remove(position);
                    }
                };

                builder.setAdapter(adapter, null);
                builder.setPositiveButton(StringIds.backup_action, backupClick);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * The Single type restores from a chooser of the user's own backups; the other type
         * restores this app's own backup directly.
         */
        private void restoreFromCloudChoice() {
            if (Settings.getAppType(getContext()) == Settings.AppType.Single) {
                restoreFromCloudSingle();
            } else {
                restoreFromCloud();
            }
        }

        /**
         * Downloads this app's backup from the default bucket. The result is handled by
         * DownloadListener with the progress dialog.
         */
        private void restoreFromCloud() {
            restartRequired = false;

            if (getActivity() == null) return;

            if (auth == null || auth.getCurrentUser() == null) return;

            if (!Helper.isNetworkAvailable(hostActivity)) {
                showMessage(getView(), getContext(), getString(StringIds.noInternet));
                return;
            }

            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, -1);
            pdf.show(getActivity().getSupportFragmentManager(), "restore_progress_dialog_fragment");
            // Cancelling the progress dialog sets restartRequired.
            pdf.setCancelAction((dialog, which) -> onRestoreRestartAck(dialog, which));

            String myPackagename = getContext().getPackageName();

            // An empty storage path makes downloadFromStorage use the default FirebaseStorage
            // instance.
            String pathStorage = "";
            String pathMeta = auth.getCurrentUser().getUid() + "/apps/" + myPackagename + "/data.backup";
            downloadFromStorage(pathStorage, pathMeta, new DownloadListener(this, pdf));
        }

        private void onRestoreRestartAck(DialogInterface dialog, int which) {
            restartRequired = true;
        }

        /**
         * Lists the signed-in user's cloud backups, shows those that map to known units in a
         * checkable list, and restores the checked ones.
         */
        private void restoreFromCloudSingle() {
            restartRequired = false;

            if (getActivity() == null) return;

            if (auth == null || auth.getCurrentUser() == null) return;

            if (!Helper.isNetworkAvailable(hostActivity)) {
                showMessage(getView(), getContext(), getString(StringIds.noInternet));
                return;
            }

            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, -1);
            pdf.show(getActivity().getSupportFragmentManager(), "restore_progress_dialog_fragment");
            pdf.setCancelAction((dialog, which) -> onRestoreSingleRestartAck(dialog, which));


            listCloudBackups(new CloudListCallback() {
                // Kept as fields so onMetadataLoaded, which may run after onListed, can redraw the
                // open list.
                ArrayAdapter adapter;
                AlertDialog alert;

                @Override
                public void onListed(boolean ok, List<CloudBackup> cloudBackups1) {
                    // The progress dialog closes as soon as the listing returns; metadata keeps
                    // arriving afterwards.
                    ProgressDialogFragment.dismissSafely(pdf, getActivity());
                    if (!ok) {
                        showMessage(getView(), getContext(), getString(StringIds.errorOccurred));
                        return;
                    }

                    if (cloudBackups1.size() == 0) {
                        showMessage(getView(), getContext(), getString(StringIds.not_found));
                        return;
                    }

                    Set<Integer> sel = new HashSet<>();
                    List<CloudBackup> selected = new ArrayList<>();

                    AppUnit currentUnit = DictionaryConfiguration.getActiveAppUnit(getContext());

                    // Backups whose folder name matches no known unit are left out of the list.
                    for (CloudBackup cb : cloudBackups1) {
                        // find related unit to each backup (by package id)
                        AppUnit unit = DictionaryConfiguration.findAppUnitByPackageId(cb.name, getContext());

                        if (unit != null) {
                            cb.unit = unit;
                            cb.priority = 3; // the lower the earlier to show

                            // The account has no project, so the later download uses the default
                            // bucket under this user's uid.
                            cb.account = new CloudAccount(auth.getCurrentUser().getUid(), null, null);

                            if (currentUnit != null && unit.getUid().equals(currentUnit.getUid())) {
                                cb.priority = 1;
                                // Position 0 is checked here; it points at the active unit only
                                // after the priority sort below places priority 1 first.
                                sel.add(0); // set first item checked
                            } else if (AppUnitUtils.isInstalledAndAvailable(unit.getUid(), getContext())) {
                                cb.priority = 2;
                            }

                            selected.add(cb);
                        }
                    }

                    // Ascending priority, so the active unit (1) comes first, then other installed
                    // units (2), then the rest (3). Example: priorities [3, 1, 2] sort to [1, 2,
                    // 3].
                    Collections.sort(selected, (o1, o2) -> compareByPriority(o1, o2));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(StringIds.select_backups);
                    builder.setNegativeButton(android.R.string.cancel, null);

                    adapter = new ArrayAdapter<CloudBackup>(getContext(), LayoutRes.app_unit_list_item, IdRes.title, selected.toArray(new CloudBackup[0])) {

                        final Locale locale = LanguageManager.getLocale(appContext);

                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {

                            final View view = super.getView(position, convertView, parent);
                            final CloudBackup cb = getItem(position);
                            final TextView number = (TextView) view.findViewById(IdRes.number);
                            final TextView title = (TextView) view.findViewById(IdRes.title);
                            final TextView summary = (TextView) view.findViewById(IdRes.summary);
                            final ImageView image = (ImageView) view.findViewById(IdRes.icon);
                            final CheckBox checkbox = (CheckBox) view.findViewById(IdRes.checkbox);
                            final TextView shadow_none = (TextView) view.findViewById(IdRes.not_available);

                            // Rows for units that are not installed are drawn disabled with the
                            // "not available" label and cannot be clicked, so they cannot be
                            // checked.
                            boolean avail = AppUnitUtils.isInstalledAndAvailable(cb.unit.uid, getContext());

                            checkbox.setChecked(sel.contains(position));

                            shadow_none.setVisibility(avail ? View.GONE : View.VISIBLE);
                            view.setEnabled(avail);
                            title.setEnabled(avail);
                            summary.setEnabled(avail);
                            image.setEnabled(avail);
                            number.setEnabled(avail);
                            view.setClickable(avail);
                            checkbox.setEnabled(avail);
                            checkbox.setClickable(false);

                            number.setText((position + 1) + "");
                            title.setText(cb.unit.getTitle().getData(locale.getLanguage()));
                            String summaryStr = "";
                            // The summary stays empty until this backup's metadata arrives;
                            // onMetadataLoaded then redraws the list to show size and upload time.
                            if (cb.metadata != null) {
                                summaryStr += Helper.formatSize(cb.metadata.getSizeBytes());
                                if (cb.metadata.getCustomMetadata("time") != null)
                                    summaryStr += ",   " + Helper.formatTime(Long.parseLong(cb.metadata.getCustomMetadata("time")), getContext());
                            }
                            summary.setText(summaryStr);

                            LocaleObj icon = cb.unit.icon;
                            if (icon != null) {
                                String iconUrl = icon.getData(locale.getLanguage());
                                if (iconUrl != null && !iconUrl.startsWith("http"))
                                    iconUrl = String.format(getString(StringIds.icon_url_format), cb.unit.getPackageId(), iconUrl);
                                Picasso.get().load(iconUrl).error(Drawables.appIconPlaceholder).into(image);
                            } else {
                                image.setImageResource(Drawables.appIconPlaceholder);
                            }

                            view.setOnClickListener(view1 -> toggleItem(checkbox, sel, position, view1));

                            return view;
                        }

                        private static void toggleItem(CheckBox checkbox, Set set, int position, View view1) {
                            checkbox.setChecked(!checkbox.isChecked());
                            if (checkbox.isChecked()) set.add(position);
                            else set.remove(position);
                        }
                    };

                    // Maps the checked positions to backups in sorted order; positions outside the
                    // list are ignored.
                    DialogInterface.OnClickListener restoreClick = (dialog, which) -> {
                        List<CloudBackup> selected1 = new ArrayList<>();
                        for (Integer idx : sel) {
                            if (idx >= 0 && idx < selected.size()) {
                                CloudBackup cb = selected.get(idx);
                                selected1.add(cb);
                            }
                        }
                        restoreSelected(selected1);
                    };

                    builder.setAdapter(adapter, null);
                    builder.setPositiveButton(StringIds.restore, restoreClick);
                    alert = builder.create();
                    alert.show();
                }

                @Override
                public void onMetadataLoaded() {
                    // Redraws only while the chooser is showing; a result that arrives after the
                    // dialog is gone is ignored.
                    if (alert != null && alert.isShowing()) {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }

                // Priorities are 1 to 3, so the subtraction cannot overflow.
                private static int compareByPriority(CloudBackup o1, CloudBackup o2) {
                    return o1.priority - o2.priority;
                }
            });
        }

        private void onRestoreSingleRestartAck(DialogInterface dialog, int which) {
            restartRequired = true;
        }

        private void onlineBackupManager() {
        }

        /**
         * Restores from backups stored under any user record with the signed-in email, which may
         * sit in other storage buckets. It needs a signed-in user with an email and a network
         * connection.
         */
        private void restoreFromCloudForOldApps() {

            restartRequired = false;

            if (getActivity() == null) return;

            if (auth == null || auth.getCurrentUser() == null) return;

            if (auth.getCurrentUser().getEmail() == null) return;

            if (!Helper.isNetworkAvailable(hostActivity)) {
                showMessage(getView(), getContext(), getString(StringIds.noInternet));
                return;
            }

            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, -1);
            pdf.show(getActivity().getSupportFragmentManager(), "restore_progress_dialog_fragment");
            pdf.setCancelAction((dialog, which) -> onRestoreAllRestartAck(dialog, which));
            pdf.setProgressText(getString(StringIds.loadingBackups));

            // Matches user records on the email child; each record's key is used as the account
            // uid and its "project" child names the bucket to list.
            FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email")
                    .equalTo(auth.getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(task -> handleCloudDataResult(pdf, task));
        }

        private void onRestoreAllRestartAck(DialogInterface dialog, int which) {
            restartRequired = true;
        }

        /**
         * Lets the user pick the folder for automatic offline backups, then saves
         * "<folder>/<package>.backup" as backup_path and re-applies the schedule. Permission uses
         * request code 1992.
         */
        private void pickBackupPath() {
            if (getActivity() == null) return;

            if (!checkStoragePermission(1992)) return;

            FilePicker filePicker = FilePicker.PickerFactory.create(getActivity());
            filePicker.setMode(FilePicker.PickerMode.DIRECTORY_ONLY);
            final String oldPath = Settings.getFilterPreference(getActivity(), "backup_path", "");
            filePicker.setCallback(new FilePickerCallback() {
                @Override
                public void onFileSelected(File file, String name) {
                    Settings.putFilterPreference(getContext(), "backup_path", file.getAbsolutePath() + "/" + getActivity().getPackageName() + ".backup");
                    refreshBackupPathPref();
                    onOfflineAutoBackupChanged();
                }
            });
            filePicker.show();
        }

        /**
         * Shows a snackbar when a view is given, otherwise a toast when a context is given. When
         * both are null nothing is shown.
         */
        static void showMessage(View view, Context context, String message) {
            if (view != null) {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                        .setAction(StringIds.dismiss, view1 -> onSnackbarAction(view1)).show();
            } else if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Explains why storage access is needed. "Not now" does nothing, and "allow" asks for the
         * same permission again with the original request code, so the flow resumes in
         * onRequestPermissionsResult.
         */
        private void showPermissionRationale(final String permission, final int requestCode) {
            new AlertDialog.Builder(hostActivity)
                    .setTitle(StringIds.permission_rationale_title)
                    .setMessage(StringIds.permission_rationale_message)
                    .setPositiveButton(StringIds.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(StringIds.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * Used when the user has refused and asked not to be asked again; OK opens this app's
         * system settings page so the permission can be granted there.
         */
        private void showPermissionDenied() {
            new AlertDialog.Builder(hostActivity)
                    .setTitle(StringIds.permission_denied_title)
                    .setMessage(StringIds.permission_denied_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + hostActivity.getPackageName())));
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * Writes one unit's export as gzip-compressed UTF-8 JSON to file on a background task.
         * onStart runs before the work, and onResult runs on the main thread with success exactly
         * when the code is SUCCESS.
         */
        public static void writeBackupFile(File file, AppUnit unit, DictionaryDatabase database, ResultCallback callback) {
            new AsyncTask<String, String, Integer>() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result == ResultCallback.SUCCESS, result);
                    }
                }

                @Override
                protected Integer doInBackground(String... params) {
                    try {
                        // Fixed 500 ms pause before the export. If it is interrupted, the export
                        // still goes ahead.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject json = database.exportData(true);
                        // the backup is named after the unit's package id
                        if (json.has("name")) {
                            json.remove("name");
                            try {
                                json.put("name", unit.getPackageId());
                            } catch (JSONException e) {
                            }
                        }
                        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file));
                        // JSONObject.toString gives one line with no line breaks, which lets
                        // readBackupFile read the whole backup with a single readLine.
                        out.write(json.toString().getBytes(Charset.forName("UTF-8")));
                        out.close();
                        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.BACKUP_SUCCESS, appContext);
                        return ResultCallback.SUCCESS;
                    } catch (FileNotFoundException e) {
                        return ResultCallback.FILE_NOT_FOUND;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.BACKUP_FAIL, appContext);
                        return ResultCallback.FAILURE;
                    } catch (Exception e) {
                        return ResultCallback.FAILURE;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            }.execute("");
        }

        // for a run over several units: once a unit failed, the run ends with that unit's failure whatever the later units give
        private static ResultCallback keepingFailure(ResultCallback callback, boolean successful, int errorCode) {
            // Example: units A, B and C, where A fails with FILE_NOT_FOUND and B and C succeed. B
            // runs with a wrapper, C's result goes through it, and the caller receives (false,
            // FILE_NOT_FOUND). A wrapper ignores its arguments, so wrapping it again keeps the
            // first code. A null callback stays null.
            if (successful || callback == null) return callback;
            return new ResultCallback() {
                @Override
                public void onResult(boolean nextSuccessful, int nextErrorCode) {
                    callback.onResult(false, errorCode);
                }

                @Override
                public void onUploadCompleted() {
                    callback.onUploadCompleted();
                }
            };
        }

        /**
         * Writes backup files for units[index..] into directory one after another, each starting
         * from the previous result. Only the last unit's outcome reaches callback, unless an
         * earlier failure was kept by keepingFailure. An empty list gives (false, FAILURE) at
         * once.
         */
        public static void backupAllUnits(Context context, File directory, List<AppUnit> units, int index, ResultCallback callback) {
            if (index < units.size()) {
                AppUnit unit = units.get(index);
                // An empty uid means the app's default database; otherwise the unit's own database
                // file uid + ".db" is used.
                DictionaryDatabase database = unit.getUid().isEmpty() ? DictionaryDatabase.getInstance(context, null) : DictionaryDatabase.getInstanceForDatabase(context, unit.getUid() + ".db");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The 24-hour pattern gives day.month.year-hour.minute. The 12-hour pattern adds a
                // space and an am/pm marker, which is lower-cased here and becomes a dash below.
                String date = new SimpleDateFormat(Settings.is24HourFormat(context) ? "dd.MM.yyyy-HH.mm" : "dd.MM.yyyy-hh.mm a")
                        .format(calendar.getTime()).toLowerCase();
                // The file name is the uid (or the package id when the uid is empty), then the
                // time, then the device suffix, then ".backup", with every space replaced by a
                // dash.
                String fileName = ((unit.getUid().isEmpty() ? unit.getPackageId() : unit.getUid())
                        + "_" + date + "_" + Helper.getBackupSuffix() + ".backup").replace(" ", "-");
                writeBackupFile(new File(directory, fileName), unit, database, new ResultCallback() {
                    @Override
                    public void onResult(boolean successful, int errorCode) {
                        if (index + 1 < units.size()) {
                            BackupPreferenceFragment.backupAllUnits(context, directory, units, index + 1, keepingFailure(callback, successful, errorCode));
                        } else {
                            if (callback != null) {
                                callback.onResult(successful, errorCode);
                            }
                        }
                    }
                });
                return;
            }
            // Reached only when the starting index is past the end, since the recursion stops at
            // the last unit.
            if (callback != null) {
                callback.onResult(false, ResultCallback.FAILURE);
            }
        }

        /**
         * Imports a gzip backup into database on a background task and reports SUCCESS or FAILURE
         * to callback on the main thread. Only the first line is parsed, which holds the whole
         * JSON as written by writeBackupFile.
         */
        final void readBackupFile(File file, DictionaryDatabase database, ResultCallback callback, DictionaryDatabase.ImportListener listener) {
            new AsyncTask<String, String, Integer>() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result == ResultCallback.SUCCESS, result);
                    }
                }

                @Override
                protected Integer doInBackground(String... params) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                    int result;
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)))));
                        String line = reader.readLine();
                        reader.close();
                        JSONObject json = new JSONObject(line);
                        if (database.importData(json, listener)) {
                            // A successful import marks the app as restored through hostActivity,
                            // so hostActivity must be set when a restore runs.
                            Settings.setAppRestored(hostActivity, true);
                            result = ResultCallback.SUCCESS;
                        } else {
                            result = ResultCallback.FAILURE;
                        }
                    } catch (IOException | JSONException e) {
                        result = ResultCallback.FAILURE;
                    }
                    return result;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            }.execute("");
        }

        /**
         * Uploads one unit's export to "<uid>/apps/<package>/data.backup" in the default bucket,
         * then saves item counts as custom metadata. With no signed-in user it returns without
         * calling the callback. It reports onResult when the upload ends and onUploadCompleted
         * once the metadata is saved.
         */
        public static void uploadBackup(Context context, DictionaryDatabase database, AppUnit unit, ResultCallback callback) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            StorageReference rootRef = FirebaseStorage.getInstance().getReference();
            if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {
                new AsyncTask<String, String, String>() {
                    // Saves the error message so loadCloudBackupSummary shows it in red, then
                    // reports FAILURE.
                    private static void onUploadFailure(Context failedContext, ResultCallback failedCallback, Exception error) {
                        Log.v("jdoe", "jdoe: fail: 1");
                        error.printStackTrace();
                        Log.v("jdoe", "jdoe: fail: 2");
                        if (failedContext != null) {
                            Settings.putFilterPreference(failedContext, "backup_online_last_exception", error.getMessage());
                        }
                        if (failedCallback != null) {
                            failedCallback.onResult(false, ResultCallback.FAILURE);
                        }
                        Log.v("jdoe", "jdoe: fail: 3 : " + (failedCallback != null));
                    }

                    // The counts are converted to double so the percentage keeps its fraction.
                    private static void logUploadProgress(UploadTask.TaskSnapshot snapshot) {
                        double transferred = snapshot.getBytesTransferred();
                        double total = snapshot.getTotalByteCount();
                        Log.v("jdoe", "jdoe: upload: Upload is " + transferred * 100.0 / total + "% done");
                    }

                    // Clears the saved error and reports success before the metadata is written.
                    // The counts go into custom metadata as strings, and the item count is stored
                    // under "added".
                    private static void onUploadSuccess(Context uploadContext, ResultCallback uploadCallback, int favorites, int bookmarks,
                            int bookmarkItems, int notes, int history, int edited, int added,
                            StorageReference reference, UploadTask.TaskSnapshot snapshot) {
                        if (uploadContext != null) {
                            Settings.putFilterPreference(uploadContext, "backup_online_last_exception", "");
                        }
                        if (uploadCallback != null) {
                            uploadCallback.onResult(true, ResultCallback.SUCCESS);
                        }
                        // "time" is epoch milliseconds and "device" is the backup suffix;
                        // loadCloudBackupSummary and the restore chooser read these keys back.
                        reference.updateMetadata(new StorageMetadata.Builder().setCustomMetadata("device", Helper.getBackupSuffix())
                                .setCustomMetadata("time", "" + System.currentTimeMillis())
                                .setCustomMetadata("favorite", "" + favorites).setCustomMetadata("bookmark", "" + bookmarks)
                                .setCustomMetadata("bookmarkitem", "" + bookmarkItems).setCustomMetadata("note", "" + notes)
                                .setCustomMetadata("history", "" + history).setCustomMetadata("edited", "" + edited)
                                .setCustomMetadata("added", "" + added).build())
                                .addOnSuccessListener(metadata -> onMetadataUpdated(uploadCallback, metadata));
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // Runs on the thread pool; the path is built from the current user, which
                        // was checked before the task started.
                        String path = firebaseAuth.getCurrentUser().getUid() + "/apps/" + unit.getPackageId() + "/data.backup";
                        try {
                            JSONObject json = database.exportData(true);
                            // The export must contain the arrays favority, bookmark, note,
                            // history, edit and items; a missing one throws JSONException and the
                            // upload is not started.
                            int favoriteCount = json.getJSONArray("favority").length();
                            int bookmarkCount = json.getJSONArray("bookmark").length();
                            int noteCount = json.getJSONArray("note").length();
                            int historyCount = json.getJSONArray("history").length();
                            int editCount = json.getJSONArray("edit").length();
                            int itemCount = json.getJSONArray("items").length();
                            JSONArray bookmarks = json.getJSONArray("bookmark");
                            int bookmarkItemCount = 0;
                            for (int i = 0; i < bookmarks.length(); i++) {
                                // Counts the nested items of every bookmark entry. For example,
                                // bookmarks holding 2 and 3 items give 5.
                                bookmarkItemCount += ((JSONObject) bookmarks.get(i)).getJSONArray("items").length();
                            }
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                            gzip.write(json.toString().getBytes(Charset.forName("UTF-8")));
                            gzip.close();
                            StorageReference reference = rootRef.child(path);
                            // Effectively final copy of the running total so the success lambda
                            // can capture it.
                            int bookmarkItems = bookmarkItemCount;
                            // The data is compressed in memory and sent with putBytes; the
                            // listeners then run on the main thread, since no executor is given.
                            reference.putBytes(bytes.toByteArray()).addOnFailureListener(e -> onUploadFailure(context, callback, e))
                                    .addOnProgressListener(snapshot -> logUploadProgress(snapshot))
                                    .addOnSuccessListener(snapshot -> onUploadSuccess(context, callback, favoriteCount, bookmarkCount,
                                            bookmarkItems, noteCount, historyCount, editCount, itemCount, reference, snapshot));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // doInBackground runs off the main thread, so failures are posted
                                // to the main looper, matching where the Storage listeners report.
                                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, ResultCallback.FAILURE));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, ResultCallback.FAILURE));
                            }
                        }
                        return null;
                    }

                    private static void onMetadataUpdated(ResultCallback updatedCallback, StorageMetadata metadata) {
                        if (updatedCallback != null) {
                            updatedCallback.onUploadCompleted();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

        /**
         * Uploads units[index..] one after another, each starting when the previous upload reports
         * onResult. An empty list gives (false, FAILURE).
         */
        public static void uploadAllUnits(Context context, List<AppUnit> units, int index, ResultCallback callback) {
            if (index < units.size()) {
                AppUnit unit = units.get(index);
                // A unit with a null uid passes a null database name, the form used here for the
                // app's own database.
                uploadBackup(context, DictionaryDatabase.getInstanceForDatabase(context, unit.uid != null ? unit.uid + ".db" : null), unit, new ResultCallback() {
                    @Override
                    public void onResult(boolean successful, int errorCode) {
                        if (index + 1 < units.size()) {
                            BackupPreferenceFragment.uploadAllUnits(context, units, index + 1, keepingFailure(callback, successful, errorCode));
                        } else {
                            if (callback != null) {
                                callback.onResult(successful, errorCode);
                            }
                        }
                    }

                    @Override
                    public void onUploadCompleted() {
                        // Only the last unit's metadata save is passed on, so the caller refreshes
                        // the summary once, and only if that save succeeds.
                        if (index + 1 == units.size() && callback != null) callback.onUploadCompleted();
                    }
                });
                return;
            }
            if (callback != null) {
                callback.onResult(false, ResultCallback.FAILURE);
            }
        }

        /**
         * Imports files[i] into its unit's database file, then moves on to i+1 whatever the
         * result, and calls onCompleteCallback after the last file. Each file's CloudBackup must
         * have a unit set, and the list must not be empty.
         */
        private void restoreNext(List<BackupFile> files, int i, OnCompleteCallback onCompleteCallback) {
            BackupFile backup = files.get(i);
            DictionaryDatabase curDatabase = DictionaryDatabase.getInstanceForDatabase(getContext(), backup.cloudBackup.unit.uid + ".db");

            readBackupFile(backup.file, curDatabase, new ResultCallback() {
                @Override
                public void onResult(boolean successful, int errorCode) {
                    if (i + 1 < files.size()) {
                        restoreNext(files, i + 1, onCompleteCallback);
                    } else {
                        onCompleteCallback.onComplete();
                    }
                }
            }, new DictionaryDatabase.ImportListener() {
                // Import progress is ignored here and cancellation is never requested, so each
                // import runs to the end.
                @Override
                public void onProgress(int progress, int count) {

                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        }

        /**
         * Downloads every selected backup into temp files, then restores all that arrived and asks
         * for a restart. An empty selection does nothing.
         */
        final void restoreSelected(List<CloudBackup> selected) {
            if (selected.isEmpty()) return;
            ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, -1);
            pdf.show(getActivity().getSupportFragmentManager(), "restore_progress_dialog_fragment");
            pdf.setCancelAction((dialog, which) -> onRestoreAllRestartAck(dialog, which));

            List<BackupFile> backupFiles = new ArrayList<>();

            // backupFiles is filled by the downloads, which skip failures, and is handed to
            // restoreAll only after the last download finishes.
            downloadBackupsRecursive(selected, 0, backupFiles, () -> restoreAll(backupFiles, pdf));
        }

        /**
         * Only API 23 to 29 need a runtime grant for WRITE_EXTERNAL_STORAGE. When it is missing,
         * the request is sent and false is returned, and the caller resumes in
         * onRequestPermissionsResult with the same code.
         */
        private boolean checkStoragePermission(final int requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    return false;
                }
            }
            return true;
        }

        private void refreshBackupPathPref() {
            if (appContext == null) return;

            // The path preference is enabled only while the offline auto-backup switch is on.
            boolean autoBackup = PreferenceStore.getDefaultPreferences(appContext)
                    .getBoolean("offline_auto_backup", false);

            Preference pathPref = findPreference("backup_path");
            String path = Settings.getFilterPreference(getContext(), "backup_path", "");
            if (pathPref != null) {
                pathPref.setEnabled(autoBackup);
                // An empty path shows "not found"; otherwise the summary shows the saved path.
                pathPref.setSummary(path.isEmpty() ? getString(StringIds.not_found) : getString(StringIds.path) + ": " + path);
            }
            // A saved path clears the last offline result, so the auto-backup summary stops
            // showing an old error.
            if (path != null && !path.trim().isEmpty()) {
                Settings.removeFilterPreference(appContext, "last_offline_backup_result");
                updateOfflineBackupSummary();
            }
        }

        /**
         * Lists the folders under "<uid>/apps/" in the default bucket. It needs a signed-in user,
         * because getCurrentUser() is dereferenced here.
         */
        private void listCloudBackups(CloudListCallback callback) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference listRef = storage.getReference().child(auth.getCurrentUser().getUid() + "/apps/");

            listRef.listAll()
                    .addOnFailureListener(e -> onListCloudFailed(callback, e))
                    .addOnCompleteListener(task -> handleCloudListing(callback, task));
        }

        /**
         * Shows the auto-backup summary in order of precedence: the last error if the result was
         * not SUCCESS, else the last backup time if one was recorded, else the plain text.
         */
        private void updateOfflineBackupSummary() {
            Preference autoBackupPref = findPreference("offline_auto_backup");
            if (autoBackupPref == null) return;

            // A time of 0 means no offline backup was ever recorded, and a missing result counts
            // as SUCCESS.
            long lastBackupTime = Settings.getFilterPreference(getContext(), "last_offline_backup_time", 0l);
            int lastResult = Settings.getFilterPreference(getContext(), "last_offline_backup_result", ResultCallback.SUCCESS);

            if (lastResult != ResultCallback.SUCCESS) {
                String err = "";
                if (lastResult == ResultCallback.FILE_NOT_FOUND) {
                    err = "<br><i><font color=\"red\">" + getString(StringIds.backup_error_storage) + "</font></i>";
                } else if (lastResult == ResultCallback.FAILURE) {
                    err = "<br><i><font color=\"red\">" + getString(StringIds.backup_error) + "</font></i>";
                }
                autoBackupPref.setSummary(Html.fromHtml(getString(StringIds.auto_backup_summary) + err));
            } else if (lastBackupTime > 0) {
                String ago = Helper.formatTime(lastBackupTime, getActivity());
                autoBackupPref.setSummary(Html.fromHtml(getString(StringIds.auto_backup_summary) + "<br><i><font color=\"#009688\">" + getString(StringIds.last_backup) + " " + ago + "</font></i>"));
            } else {
                autoBackupPref.setSummary(StringIds.auto_backup_summary);
            }
        }

        private void downloadFromStorage(String pathStorage, final String pathMeta, final DownloadCallback callback) {

            Log.v("jdoe", "jdoe: getFileFromFirebaseStorage:" + pathStorage + ": " + pathMeta);

            FirebaseStorage storage;
            if (pathStorage != null && !pathStorage.isEmpty())
                storage = FirebaseStorage.getInstance(pathStorage); // storage points to different project
            else
                storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference(pathMeta);

            File tempFile;
            try {
                // Each call makes a new temp file with the ".backup" suffix; failing to create one
                // is reported as a download failure.
                tempFile = File.createTempFile("temp", ".backup");
            } catch (IOException e) {
                callback.onFailure(e);
                return;
            }

            storageRef.getFile(tempFile)
                    .addOnSuccessListener(taskSnapshot -> onDownloadSuccess(callback, tempFile, taskSnapshot))
                    .addOnFailureListener(e3 -> onDownloadFailure(callback, e3))
                    .addOnProgressListener(taskSnapshot -> onDownloadProgress(callback, taskSnapshot));
        }

        /**
         * Applies the offline auto-backup switch. With no path saved, it only reminds the user to
         * set one. With a path, it schedules or cancels the offline job to match the switch.
         */
        private void onOfflineAutoBackupChanged() {
            boolean autoBackup = PreferenceStore.getDefaultPreferences(appContext)
                    .getBoolean("offline_auto_backup", false);
            String backupPath = Settings.getFilterPreference(getContext(), "backup_path", "");

            if (autoBackup && backupPath.isEmpty() && getView() != null) {
                Snackbar.make(getView(), "Please, set backup path, to continue.", Snackbar.LENGTH_SHORT)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();
            }

            // Scheduling needs a saved path, so turning the switch on without a path schedules
            // nothing until pickBackupPath saves one.
            if (!backupPath.isEmpty() && getActivity() != null) {
                if (autoBackup) {
                    AutoBackupScheduler.scheduleOfflineBackup(getActivity());
                } else {
                    AutoBackupScheduler.cancelOfflineBackup(getActivity());
                }
            }
        }

        /**
         * Lists "<uid>/apps" in the account's own project bucket, starting at account i, and
         * continues through collectPrefixes. accounts must hold at least i+1 entries.
         */
        private void listCloudApps(List<CloudAccount> accounts, int i, List<CloudBackup> list, OnDoneCallback onDoneCallback) {

            CloudAccount account = accounts.get(i);

            FirebaseStorage storageFromProject = FirebaseStorage.getInstance("gs://" + account.project + ".appspot.com");
            StorageReference listRef = storageFromProject.getReference(account.uid + "/apps");

            listRef.listAll()
                    .addOnSuccessListener(listResult -> collectPrefixes(account, list, i, accounts, onDoneCallback, listResult))
                    .addOnFailureListener(e -> onFolderListError(onDoneCallback, e));
        }

        /**
         * Schedules or cancels the online auto-backup job to match the switch's new value.
         */
        private void onOnlineAutoBackupChanged() {
            if (getActivity() == null) return;

            boolean autoBackup = PreferenceStore.getDefaultPreferences(getActivity())
                    .getBoolean("online_auto_backup", false);

            if (autoBackup) {
                AutoBackupScheduler.scheduleOnlineBackup(getActivity());
            } else {
                AutoBackupScheduler.cancelOnlineBackup(getActivity());
            }
        }

        /**
         * Downloads selected[i..] one after another. A failed download is skipped, so backupFiles
         * keeps only what arrived, in selection order. onCompleteCallback runs once, after the
         * last entry.
         */
        private void downloadBackupsRecursive(List<CloudBackup> selected, int i, List<BackupFile> backupFiles, OnCompleteCallback onCompleteCallback) {
            CloudBackup backup = selected.get(i);
            final String pathMeta = backup.account.uid + "/apps/" + backup.name + "/data.backup";
            // Backups without a project use the default bucket; others use the project's appspot
            // bucket.
            final String storage = backup.account.project == null || backup.account.project.isEmpty() ? "" : "gs://" + backup.account.project + ".appspot.com";
            Log.v("jdoe", "jdoe: " + pathMeta + " :" + storage + ":");
            downloadFromStorage(storage, pathMeta, new DownloadCallback() {
                @Override
                public void onProgress(long downloaded, long total) {
                }

                @Override
                public void onDownloaded(File file) {
                    backupFiles.add(new BackupFile(file, backup));

                    if (i + 1 < selected.size()) {
                        downloadBackupsRecursive(selected, i + 1, backupFiles, onCompleteCallback);
                    } else {
                        onCompleteCallback.onComplete();
                    }
                }

                @Override
                public void onFailure(Exception e3) {
                    if (i + 1 < selected.size()) {
                        downloadBackupsRecursive(selected, i + 1, backupFiles, onCompleteCallback);
                    } else {
                        onCompleteCallback.onComplete();
                    }
                }
            });

        }

        /**
         * Reads the "name" field from a gzip backup on a background task and returns it on the
         * main thread. ok is false when the file cannot be read or parsed, or has no name.
         */
        private static void readBackupName(File file, NameCallback callback) {
            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {

                    String packageName = null;

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)))));
                        String line = reader.readLine();
                        reader.close();
                        JSONObject json = new JSONObject(line);
                        if (json.has("name")) {
                            packageName = json.getString("name");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        packageName = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        packageName = null;
                    }

                    return packageName;
                }

                @Override
                protected void onPostExecute(String packageName) {
                    super.onPostExecute(packageName);
                    if (callback != null) {
                        callback.onNameRead(packageName != null, packageName);
                    }
                }
            };
            task.execute("");
        }

        /**
         * Lets the user pick a ".backup" file and restores it. The progress dialog is prepared
         * here but not shown, and its cancel action sets restartRequired.
         */
        public void restoreOffline() {
            final ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(StringIds.please_wait, -1);
            pdf.setCancelAction((dialog, which) -> onBackupRestartAck(dialog, which));

            // The picker is built with the shared appContext, not this fragment's activity.
            FilePicker filePicker = FilePicker.PickerFactory.create(appContext);
            filePicker.setExtension("backup");
            filePicker.setMode(FilePicker.PickerMode.CUSTOM_EXTENSION);
            filePicker.setCallback((file, name) -> onBackupFileChosen(filePicker, pdf, file, name));
            filePicker.show();
        }

        private void onBackupRestartAck(DialogInterface dialog, int which) {
            restartRequired = true;
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Keys come from the preference XML; keys not listed fall through to the default
            // handling below.
            switch (preference.getKey()) {
                case "backup":
                    offlineBackup();
                    break;
                case "restore":
                    restoreOffline();
                    break;
                case "backup_to_cloud":
                    backupToCloud();
                    break;
                case "restore_from_cloud":
                    restoreFromCloudChoice();
                    break;
                case "restore_from_cloud_for_old_apps":
                    restoreFromCloudForOldApps();
                    break;
                case "online_backup_manager":
                    onlineBackupManager();
                    break;
                case "backup_path":
                    pickBackupPath();
                    break;
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onPause() {
            // Unregistered in onPause and registered again in onResume, so switch changes are
            // handled only while the screen is in front.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A denial shows the rationale when the system still allows asking, otherwise a dialog
            // pointing to app settings. An empty grantResults takes the else branch, so the action
            // reruns and checks the permission again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionRationale(permissions[0], requestCode);
                } else {
                    showPermissionDenied();
                }
            } else {

                // Reruns the action that asked, matched by its request code; these codes are the
                // ones passed to checkStoragePermission.
                switch (requestCode) {
                    case 1990: // backup offline
                        offlineBackup();
                        break;
                    case 1991: // restore offline
                        restoreOffline();
                        break;
                    case 1992: // pick backup path
                        pickBackupPath();
                        break;
                }
            }
        }

        @Override
        public void onResume() {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The offline switch also re-enables the path preference and refreshes its summary,
            // since both depend on it.
            if (key.equals("online_auto_backup")) {
                onOnlineAutoBackupChanged();
            } else if (key.equals("offline_auto_backup")) {
                onOfflineAutoBackupChanged();
                refreshBackupPathPref();
            }
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // Loads the preference XML before any findPreference call, and sets the Firebase
            // fields before loadCloudBackupSummary reads them.
            addPreferencesFromResource(StyleIds.backup_preferences);
            this.auth = FirebaseAuth.getInstance();
            this.storage = FirebaseStorage.getInstance();
            this.storageRef = this.storage.getReference();
            this.refreshBackupPathPref();
            this.updateOfflineBackupSummary();
            this.loadCloudBackupSummary();

            Preference pref1 = findPreference("backup_to_cloud");
            Preference pref2 = findPreference("restore_from_cloud");
            Preference pref3 = findPreference("restore_from_cloud_for_old_apps");

            if (pref1 != null)
                pref1.setTitle(getString(StringIds.upload) + "/" + getString(StringIds.backup));

            if (pref2 != null)
                pref2.setTitle(getString(StringIds.download) + "/" + getString(StringIds.restore));

            if (pref3 != null)
                pref3.setTitle(getString(StringIds.download) + "/" + getString(StringIds.restore) + " (" + getString(StringIds.old_apps) + ")");

            // The old-apps restore entry appears only in the Single app type.
            if (Settings.getAppType(getContext()) != Settings.AppType.Single) {
                if (pref3 != null) pref3.setVisible(false);
            }

            Preference pref4 = findPreference("account_info");

            // The account entry shows the signed-in user's display name and email; with no user it
            // keeps its XML text.
            if (pref4 != null && auth != null) {
                if (auth.getCurrentUser() != null) {
                    pref4.setTitle(auth.getCurrentUser().getDisplayName());
                    pref4.setSummary(auth.getCurrentUser().getEmail());
                }
            }

        }

        /**
         * ok is true exactly when name is non-null.
         */
        private interface NameCallback {
            void onNameRead(boolean ok, String name);
        }

        /**
         * onListed comes once with the entries. onMetadataLoaded may follow once per entry, after
         * onListed.
         */
        private interface CloudListCallback {
            void onListed(boolean ok, List<CloudBackup> cloudBackup1);

            void onMetadataLoaded();

        }

        /**
         * Exactly one of onDownloaded or onFailure ends each download; onProgress may come before
         * either.
         */
        interface DownloadCallback {
            void onDownloaded(File file);

            void onProgress(long downloaded, long total);

            void onFailure(Exception e3);
        }

        interface OnDoneCallback {
            void onComplete();
        }

        interface OnCompleteCallback {
            void onComplete();
        }

        static class CloudAccount {
            public String email;
            public String project;
            public String uid;

            public CloudAccount(String uid, String email, String project) {
                this.uid = uid;
                this.email = email;
                this.project = project;
            }
        }

        /**
         * One cloud backup folder: name is the folder under "<uid>/apps/", unit is the matching
         * AppUnit when found, and metadata stays null until fetched. priority is 1 to 3, and the
         * chooser sorts lower values first.
         */
        static class CloudBackup {
            public AppUnit unit;
            public String name; // package name

            public int priority;
            public CloudAccount account;
            public StorageMetadata metadata;

            public CloudBackup(String name, CloudAccount account) {
                this.name = name;
                this.account = account;
            }
        }

        /**
         * Pairs a downloaded temp file with the backup it came from, so restoreNext can find the
         * target unit's database.
         */
        static class BackupFile {
            public File file;
            public CloudBackup cloudBackup;

            public BackupFile(File file, CloudBackup cloudBackup) {
                this.file = file;
                this.cloudBackup = cloudBackup;
            }
        }
    }
}
