/*
 * Runs the settings screen: an activity that hosts a preference fragment and carries out what its
 * items trigger, namely local backup, restore, sign-in for online backup, clearing stored data and
 * informational dialogs. A backup is the database export as JSON, gzip-compressed into a .backup
 * file, and a restore reverses that, accepting only data whose "name" equals this package name.
 * The static instance and appContext, set in onCreate, let the fragment and the anonymous
 * callbacks reach the activity, while pendingBackupTarget and restoreSource carry the user's
 * choice across the storage-permission round trip that returns through onRequestPermissionsResult.
 * Preference changes flow through the fragment's listener, which repaints colors, recreates the
 * activity or raises flags in Settings for other screens.
 */
package com.bravolor.mainmodel;

import app.ui2.BackupDialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceManager;

import app.backup.DropboxBackup;
import app.backup.LanguageManager;
import app.backup.LocaleContextWrapper;

import app.alarm.TabVisibilityDialog;

import app.res.AnimationRes;
import app.res.ArrayResourceIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.res.StyleIds;

import analytics.Analytics;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.PreferenceStore;
import com.bravolor.mainmodel.helper.Settings;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.dialog.ProgressDialogFragment;

import filepicker.FilePicker;
import filepicker.FilePickerCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DropboxBackup.RestoreListener so that DropboxBackup, given this activity as its
 * static restoreListener in onCreate, can hand a downloaded backup to onFileRestored, which feeds
 * it into the same restore path as a picked local file.
 */
public class SettingActivity extends androidx.appcompat.app.AppCompatActivity implements DropboxBackup.RestoreListener {
    /**
     * Points at the most recently created activity; onCreate replaces it on every creation,
     * including after recreate(). Permission requests, AsyncTask callbacks and the fragment's
     * listeners go through it, so it must be set before any of them run.
     */
    public static SettingActivity instance;
    /**
     * Set to this activity in onCreate, then overwritten by the fragment's onCreate with the
     * activity's base context, which is the locale-wrapped context from attachBaseContext.
     * Resource lookups, Settings calls and analytics events all read it.
     */
    public static Context appContext;
    /**
     * Anchor view for every snackbar shown by backup, restore and the clear actions; found in
     * onCreate before any of them can run.
     */
    View rootView;
    /**
     * Captured from the system setting in onCreate; the backup file name takes its hour style from
     * Settings.is24HourFormat instead.
     */
    public static boolean is24HourFormat;

    /**
     * Created and attached in onCreate; the activity calls into it after a backup, on resume, on
     * revoke and when the tab-visibility dialog closes, so all of those need onCreate to have run.
     */
    SettingsFragment settingsFragment;
    /**
     * One request code serves both sign-in intents, so email and Google sign-in return through the
     * same branch of onActivityResult.
     */
    private static int signInRequestCode = 1223;

    /**
     * Constructed at the end of onCreate after DropboxBackup's static activity and listener are
     * set; onResume and revokeAccess use it.
     */
    DropboxBackup dropboxManager;

    /**
     * Stores a default primary color once: if the stored int is nonzero nothing is written.
     * Otherwise the default index comes from Settings as a string, is parsed, and picks an entry
     * of the primaryColors array, which Color.parseColor turns into an int. Example: with a
     * five-entry array and index 7, the ArrayIndexOutOfBoundsException is caught and Color.DKGRAY
     * is stored.
     */
    private void initDefaultColor() {
        Context appContext = getApplicationContext();
        SharedPreferences preferences = PreferenceStore.getDefaultPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        String key = getResources().getString(StringIds.keyPrimaryColor);
        // getInt defaults to 0, so 0 means unset here; a stored color whose int value is exactly 0
        // is also treated as unset and replaced.
        if (preferences.getInt(key, 0) != 0) {
            return;
        }
        int position = Integer.parseInt(Settings.getDefaultColorIndex(this));
        String[] colors = getResources().getStringArray(ArrayResourceIds.primaryColors);
        int color;
        try {
            color = Color.parseColor(colors[position]);
        } catch (ArrayIndexOutOfBoundsException ignored){
            color= Color.DKGRAY;
        }
        editor.putInt(key, color);
        editor.apply();
    }

    /**
     * Called by DropboxBackup after it has fetched a backup; the file goes through the same
     * gunzip, package check and import as a locally picked one.
     */
    @Override
    public void onFileRestored(File file) {
        performRestore(file);
    }

    /**
     * Dispatches on restoreSource as set by showRestoreSourceDialog; DROPBOX hands over to
     * dropboxManager, FILE opens the picker, and any other value, including null, does nothing.
     * Runs directly from the dialog or after the permission grant for request code 1989.
     */
    private void startRestore() {
        if (restoreSource == BackupTarget.DROPBOX) {
            dropboxManager.start(DropboxBackup.Mode.RESTORE);
        } else if (restoreSource == BackupTarget.FILE) {
            pickBackupFile();
        }
    }

    /**
     * Closes the login dialog first, then launches the FirebaseUI sign-in screen limited to the
     * email provider, themed for night or day mode; the result returns to onActivityResult under
     * signInRequestCode.
     */
    private void startEmailSignIn(final androidx.appcompat.app.AlertDialog dialog, final View view) {

        if (dialog != null) {
            dialog.dismiss();
        }
        final Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(
                Collections.singletonList(new AuthUI.IdpConfig.EmailBuilder().build())).setTheme(Settings.isNightMode(getApplicationContext()) ? AnimationRes.alternateTheme : AnimationRes.defaultTheme).build();
        startActivityForResult(intent, signInRequestCode);
    }

    /**
     * Same flow as startEmailSignIn with only the Google provider offered, so onActivityResult
     * handles both alike.
     */
    private void startGoogleSignIn(final androidx.appcompat.app.AlertDialog dialog, final View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        final Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(
                Collections.singletonList(new AuthUI.IdpConfig.GoogleBuilder().build())).setTheme(Settings.isNightMode(getApplicationContext()) ? AnimationRes.alternateTheme : AnimationRes.defaultTheme).build();
        startActivityForResult(intent, signInRequestCode);
    }

    /**
     * Shown when a storage permission is denied and the system will no longer show its own prompt;
     * OK opens this app's details page in system settings, where the user can grant it by hand.
     * Without a negative button, closing the dialog another way just leaves the action undone.
     */
    private void showPermissionSettingsDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(StringIds.permissionSettingsTitle)
                .setMessage(StringIds.permissionSettingsMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The details screen needs a "package:" URI naming this app's package to
                        // open on this app's page.
                        startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + instance.getPackageName())));
                    }
                });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reached when the user confirms the sign-in-required dialog. The dialog is created before the
     * button listeners are attached so both lambdas can capture it and dismiss it before the
     * sign-in screen starts.
     */
    private void showLoginDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(StringIds.loginTitle);
        builder.setNegativeButton(android.R.string.cancel, null);
        final SettingActivity activity = this;
        final View view = getLayoutInflater().inflate(LayoutRes.dialogLogin, null);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        view.findViewById(IdRes.emailSignInButton).setOnClickListener(v -> activity.startEmailSignIn(dialog, v));
        view.findViewById(IdRes.googleSignInButton).setOnClickListener(v -> activity.startGoogleSignIn(dialog, v));
        dialog.show();
    }

    /**
     * Writes to the store from PreferenceStore.getPreferences, not the default preferences.
     * apply() updates memory at once and disk later. onCreate resets the key_up_* flags to false,
     * and each clear action sets its flag to true after a successful delete.
     */
    public void saveBooleanPreference(String key, boolean value) {
        SharedPreferences preferences = PreferenceStore.getPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Opens a directory-only picker; the chosen directory becomes the parent of the new backup
     * file in performBackup, with the target deciding whether the result is also shared. Runs from
     * the backup dialog or after the permission grant for request code 1990.
     */
    public void pickBackupDestination(final BackupTarget target) {
        final FilePicker picker = FilePicker.PickerFactory.create(this);
        picker.setMode(FilePicker.PickerMode.DIRECTORY_ONLY);
        picker.setCallback(new FilePickerCallback() {
            @Override
            public void onFileSelected(File mainFile, String path) {
                performBackup(target, mainFile);
            }
        });
        picker.show();
    }

    /**
     * The option list is built at run time: index 0 is always restore from file, and index 1
     * exists only when Dropbox backup is supported, so which == 1 can only mean Dropbox.
     */
    public void showRestoreSourceDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(StringIds.restoreTitle);
        final List<String> options = new ArrayList<>();
        options.add(getString(StringIds.restoreFromFile));
        if (Settings.isDropboxBackupSupported(this)) {
            options.add(getString(StringIds.restoreFromDropbox));
        }
        builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Defaults to FILE before the branch so restoreSource is never left from an
                // earlier choice.
                restoreSource = BackupTarget.FILE;
                if (which == 1) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_DROPBOX, appContext);
                    restoreSource = BackupTarget.DROPBOX;
                } else {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_FILE, appContext);
                    restoreSource = BackupTarget.FILE;
                }
                // from Android 11 on the permission is never granted, and not needed for the files the app picks
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(instance, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(instance, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1989);
                    } else {
                        startRestore();
                    }
                } else {
                    startRestore();
                }
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers three fixed options: index 2 opens the online backup page, which needs sign-in, index
     * 0 maps to FILE and index 1 to SHARE. The target is stored in pendingBackupTarget because a
     * permission request ends this click handler, and code 1990 in onRequestPermissionsResult
     * picks it up again.
     */
    public void showBackupTargetDialog() {
        final String[] options = {getString(StringIds.backupToFile), getString(StringIds.shareBackup), getString(StringIds.onlineBackup)};
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(StringIds.backupTitle).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    showBackupPage();
                    return;
                }
                pendingBackupTarget = which == 0 ? BackupTarget.FILE : BackupTarget.SHARE;
                // Same API 23 to 29 permission window as the restore path; outside it, or when
                // already granted, the directory picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        && androidx.core.content.ContextCompat.checkSelfPermission(instance, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(instance, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1990);
                } else {
                    pickBackupDestination(pendingBackupTarget);
                }
            }
        }).show();
    }

    /**
     * Opens a picker limited to the "backup" extension. A selection is accepted only when it is a
     * regular file and its path has a dot after the first character; the text after the last dot
     * then goes through the contains test. Example: "/d/a.backup" has its last dot at index 4, the
     * extension "backup" passes, the picker closes and the restore starts; a selection that fails
     * leaves the picker open. Also called for request code 1991 in onRequestPermissionsResult.
     */
    public void pickBackupFile() {
        final FilePicker picker = FilePicker.PickerFactory.create(this);
        picker.setExtension("backup");
        picker.setMode(FilePicker.PickerMode.CUSTOM_EXTENSION);
        picker.setCallback(new FilePickerCallback() {
            @Override
            public void onFileSelected(File mainFile, String path) {
                if (mainFile.isFile() && path.lastIndexOf(".") > 0) {
                    if ("backup".contains(path.subSequence(path.lastIndexOf(".") + 1, path.length()))) {
                        picker.dismiss();
                        performRestore(mainFile);
                    }
                }
            }
        });
        picker.show();
    }

    /**
     * Set in onCreate; the fragment's preference listener repaints its background when the primary
     * color changes.
     */
    private Toolbar toolbar;
    /**
     * FILE and SHARE are chosen in showBackupTargetDialog; FILE and DROPBOX in
     * showRestoreSourceDialog.
     */
    private enum BackupTarget {FILE, SHARE, DROPBOX, GDRIVE}

    /**
     * Without mounted external storage it shows a snackbar, logs BACKUP_FAIL and starts no task.
     * Otherwise an AsyncTask shows a progress dialog, writes the file on a background thread and
     * returns a string resource id that doubles as the status, which onPostExecute uses to decide
     * on recording the path, sharing and the snackbar text.
     */
    private void performBackup(final BackupTarget target, final File dir) {
        if (!Helper.isExternalStorageMounted()) {
            // Snackbar dismisses itself when its action is tapped, so the empty listener still
            // gives the user a dismiss button.
            Snackbar snackbar = Snackbar.make(rootView, "NO EXTERNAL STORAGE FOUND", Snackbar.LENGTH_LONG).setAction(StringIds.dismissAction, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            snackbar.show();
            Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.BACKUP_FAIL, appContext);
            return;
        }
        final AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes background
            // results visible to the UI-thread callback.
            File backupFile;
            JSONObject backupJson;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the Handler posts to the main looper and
                // the dialog shows after this method returns. The tag "progress_dialog_fragment"
                // is how onPostExecute finds it again.
                final ProgressDialogFragment progressDialog= ProgressDialogFragment.newInstance(StringIds.progressMessage,StringIds.backupProgressMessage);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show(instance.getSupportFragmentManager(),"progress_dialog_fragment");
                    }
                });
            }

            @Override
            protected Integer doInBackground(String... f) {
                try {
                    // Waits half a second before doing any work; an interrupt is only logged and
                    // the backup goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The stamp is day.month.year-hour.minute, with hours 00-23 when Settings reports
                // 24-hour format, or 01-12 plus an AM/PM marker otherwise. SimpleDateFormat uses
                // the device locale here, and the result is lowercased with English rules.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                SimpleDateFormat sdf = null;
                if (Settings.is24HourFormat(appContext)) {
                    sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm");
                } else {
                    sdf = new SimpleDateFormat("dd.MM.yyyy-hh.mm a");
                }
                String data = sdf.format(cal.getTime()).toLowerCase(Locale.ENGLISH);

                // Name pattern is package_stamp_suffix.backup. Only the 12-hour pattern has a
                // space, before the marker, so a stamp ending "02.07 pm" becomes "02.07-pm" after
                // the replace.
                String fileName = String.format(Locale.ENGLISH, "%s_%s_%s.backup", instance.getPackageName(), data, Helper.getBackupSuffix());
                fileName = fileName.replace(" ", "-");
                backupFile = new File(dir, fileName);
                try {
                    // exportData(true) yields the whole dataset as one JSONObject; its toString()
                    // has no line breaks, which is what lets performRestore read the content back
                    // with a single readLine.
                    backupJson = DictionaryDatabase.getInstance(getApplicationContext(), null).exportData(true);
                    GZIPOutputStream raw = new GZIPOutputStream(new FileOutputStream(backupFile));
                    raw.write(backupJson.toString().getBytes(Charset.forName("UTF-8")));
                    raw.close();
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.BACKUP_SUCCESS, appContext);
                    return StringIds.backupSuccess;
                } catch (IOException e) {
                    e.printStackTrace();
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.BACKUP_FAIL, appContext);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return StringIds.backupFailed;
                } catch (Exception e) {
                    return StringIds.backupFailed;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The dialog is dismissed only while the activity is not finishing. If dismiss
                // throws, for example when state has already been saved, the fragment is removed
                // with commitAllowingStateLoss, which skips the state check.
                final androidx.fragment.app.DialogFragment progressDialogFragment= (androidx.fragment.app.DialogFragment) instance.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
                if(progressDialogFragment!=null && !instance.isFinishing()) {
                    try {
                        progressDialogFragment.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        getSupportFragmentManager().beginTransaction().remove(progressDialogFragment).commitAllowingStateLoss();
                    }
                }
                // result is an Integer compared with an int id, so it is unboxed and compared by
                // value.
                if (result == StringIds.backupSuccess) {
                    try {
                        // The path is stored under "last_backup_file_path", the key the fragment's
                        // onCreate reads. A JSONException from onBackupCompleted only changes the
                        // snackbar text to errorMessage; sharing still goes ahead.
                        Settings.putFilterPreference(instance, "last_backup_file_path", backupFile.getAbsolutePath());
                        settingsFragment.onBackupCompleted(backupJson, backupFile.getAbsolutePath(), true);
                    } catch (JSONException e) {
                        result = StringIds.errorMessage;
                        e.printStackTrace();
                    }
                    // For SHARE the file goes out as a content URI. getUriForFile needs a
                    // FileProvider with the authority package + ".provider" whose paths cover the
                    // chosen directory, or it throws. FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read it, and a chooser failure is only logged.
                    if (target == BackupTarget.SHARE) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/gzip");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(instance.getApplicationContext(), instance.getPackageName() + ".provider", backupFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            startActivity(Intent.createChooser(shareIntent, instance.getString(StringIds.shareBackupTitle)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Shown for every outcome, with result as the message id: backupSuccess,
                // backupFailed or errorMessage.
                Snackbar snackbar = Snackbar.make(instance.rootView, result, Snackbar.LENGTH_LONG).setAction(StringIds.dismissAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
            }
        };
        task.execute("");
    }

    /**
     * OK on the sign-in-required dialog leads straight to the login choice; the dialog and button
     * arguments are not read.
     */
    private void onSignInRequiredConfirmed(final DialogInterface dialog, final int which) {

        showLoginDialog();

    }

    /**
     * Gunzips the file, reads its first line as JSON and accepts it only when "name" equals this
     * package name, then imports it through DictionaryDatabase. Outcomes map to string ids:
     * restoreSuccess, restoreFailed when the import returns false, restoreWrongBackup when "name"
     * is missing or differs, restoreReadError on IOException and errorMessage on JSONException. A
     * successful import also sets the app-restored flag in Settings.
     */
    private void performRestore(final File backupFile) {
        AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A non-cancelable platform spinner covers the whole task; onPostExecute dismisses
                // it after the snackbar is shown.
                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(String... f) {
                try {
                    // Waits half a second before reading, like the backup task; an interrupt is
                    // only logged.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(new BufferedInputStream(new FileInputStream(backupFile)))
                            )
                    );
                    // A single readLine is enough because the backup writer stores one JSONObject
                    // string with no line breaks.
                    String content = bufferedReader.readLine();
                    bufferedReader.close();
                    JSONObject jsonData = new JSONObject(content);
                    // Example: a backup whose "name" is another package returns restoreWrongBackup
                    // and imports nothing, as does a file with no "name" at all.
                    if (jsonData.has("name")) {
                        String packageName = jsonData.getString("name");
                        if (packageName.equals(getPackageName())) {
                            final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);

                            // importData's boolean decides success; the app-restored flag is set
                            // only on true.
                            if (dbWrapper.importData(jsonData, null)) {
                                Settings.setAppRestored(SettingActivity.this, true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_SUCCESS, appContext);
                                return StringIds.restoreSuccess;
                            } else {
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_ERROR_1, appContext);
                                return StringIds.restoreFailed;
                            }
                        } else {
                            Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_FAIL, appContext);
                            return StringIds.restoreWrongBackup;
                        }
                    } else {
                        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_FAIL, appContext);
                        return StringIds.restoreWrongBackup;
                    }
                } catch (IOException e) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_FAIL, appContext);
                    return StringIds.restoreReadError;
                } catch (JSONException e) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RESTORE_ERROR_2, appContext);
                    return StringIds.errorMessage;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Success gets an indefinite snackbar whose action restarts the app; every other
                // result gets a plain long snackbar with a dismiss action.
                if (SettingActivity.this != null && result == StringIds.restoreSuccess) {
                    // the pages show the restored data once the app starts again
                    Snackbar.make(rootView, result, Snackbar.LENGTH_INDEFINITE).setAction(StringIds.restartAction, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // NEW_TASK together with CLEAR_TASK drops every existing activity in
                            // the task before MainActivity starts, and finish() closes this screen
                            // too.
                            startActivity(new Intent(SettingActivity.this, MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }).show();
                } else if (SettingActivity.this != null) {
                    Snackbar snackbar = Snackbar.make(rootView, result, Snackbar.LENGTH_LONG).setAction(StringIds.dismissAction, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snackbar.show();
                }
                // Null only if onPreExecute never ran; otherwise the spinner is always dismissed
                // here, after the message is shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };
        task.execute("");
    }

    /**
     * Loads its hierarchy in onCreate through addPreferencesFromResource and tailors it to
     * Settings, removing items for hidden pages and unsupported backup options. It listens for
     * shared preference changes only between onResume and onPause, and reaches the activity
     * through the activity field, which onCreate of either class sets.
     */
    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Looked up in onCreate before any removals, so each field still holds its object after it
         * is taken out of a category.
         */
        Preference backupPref;
        Preference restorePref;
        /**
         * Also kept when the Dropbox item is removed for lack of support; updates to it then have
         * no visible effect.
         */
        Preference dropboxPref;
        /**
         * Set by the activity before commit and again from getActivity() in onCreate; every click
         * action checks it for null first.
         */
        SettingActivity activity;

        /**
         * Called by performBackup's onPostExecute after a successful write, with the exported
         * JSON, the file's absolute path and true.
         */
        public void onBackupCompleted(JSONObject jsonObject, String s, boolean success) throws JSONException {
        }

        /**
         * Opens a fixed web address in a browser; reached only through the "-1" entry of the
         * language list.
         */
        private void openTranslationSite() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.appmaker.example"));
            startActivity(browserIntent);
        }

        /**
         * Sets the summary by type: a ListPreference shows its chosen entry label, an
         * EditTextPreference shows its text, or "******" when the title contains "assword", and a
         * MultiSelectListPreference shows its chosen labels. A null preference matches no
         * instanceof test, so nothing happens, which covers onSharedPreferenceChanged passing a
         * key not on this screen.
         */
        private void updateSummary(Preference preference) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                preference.setSummary(listPreference.getEntry());
            }
            if (preference instanceof EditTextPreference) {
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                if (preference.getTitle().toString().contains("assword")) {
                    preference.setSummary("******");
                } else {
                    preference.setSummary(editTextPreference.getText());
                }
            }
            if (preference instanceof MultiSelectListPreference) {
                MultiSelectListPreference editTextPreference = (MultiSelectListPreference) preference;
                Set<String> values = editTextPreference.getValues();

                java.util.List<String> list = new ArrayList<>();
                for (String st : values) {
                    list.add(st);
                }
                String result = "";
                // Labels follow entryValues order, not set order. Example: entryValues
                // ["a","b","c"], entries ["A","B","C"] and values {"c","a"} give "A;\nC".
                for (int i = 0; i < editTextPreference.getEntryValues().length; i++) {
                    if (list.contains(editTextPreference.getEntryValues()[i])) {
                        result = result + ((result.equals("")) ? "" : ";\n") + editTextPreference.getEntries()[i];
                    }
                }
                // With nothing chosen the summary is the noneSelected string instead of blank.
                if (result.isEmpty()) {
                    result = getActivity().getResources().getString(StringIds.noneSelected);
                }
                editTextPreference.setSummary(result);
            }

        }

        /**
         * Builds the start-page choice from the pages Settings reports visible, in the fixed order
         * 9, 1, 3, 5, 8, 2, 10, 12, 11, 7, with page 1 added unconditionally so the list is never
         * empty. Runs in onCreate and again when the tab-visibility dialog closes, since hiding a
         * page changes the choices.
         */
        private void setupDefaultTab() {
            final ListPreference defaultPage = (ListPreference) findPreference(getString(StringIds.keyDefaultTab));
            List<String> entries = new ArrayList<>();
            List<String> entryValues = new ArrayList<>();

            if (Settings.isPageVisible(appContext, 9)) {
                entries.add(getString(StringIds.pageTitle9));
                entryValues.add(String.valueOf(9));
            }
            entries.add(getString(StringIds.pageTitle1));
            entryValues.add(String.valueOf(1));

            if (Settings.isPageVisible(appContext, 3)) {
                entries.add(getString(StringIds.pageTitle3));
                entryValues.add(String.valueOf(3));
            }
            if (Settings.isPageVisible(appContext, 5)) {
                entries.add(getString(StringIds.pageTitle5));
                entryValues.add(String.valueOf(5));
            }
            if (Settings.isPageVisible(appContext, 8)) {
                entries.add(getString(StringIds.pageTitle8));
                entryValues.add(String.valueOf(8));
            }

            if (Settings.isPageVisible(appContext, 2)) {
                entries.add(getString(StringIds.pageTitle2));
                entryValues.add(String.valueOf(2));
            }
            if (Settings.isPageVisible(appContext, 10)) {
                entries.add(getString(StringIds.pageTitle10));
                entryValues.add(String.valueOf(10));
            }
            if (Settings.isPageVisible(appContext, 12)) {
                entries.add(getString(StringIds.pageTitle12));
                entryValues.add(String.valueOf(12));
            }
            if (Settings.isPageVisible(appContext, 11)) {
                entries.add(getString(StringIds.pageTitle11));
                entryValues.add(String.valueOf(11));
            }
            if (Settings.isPageVisible(appContext, 7)) {
                entries.add(getString(StringIds.pageTitle7));
                entryValues.add(String.valueOf(7));
            }

            // entries and entryValues grow in pairs, so both arrays share a length and the check
            // below always passes.
            String[] entryArray = new String[entries.size()];
            String[] entryValuesArray = new String[entryValues.size()];
            for (int i = 0; i < entries.size(); i++) {
                entryArray[i] = entries.get(i);
            }
            for (int i = 0; i < entryValues.size(); i++) {
                entryValuesArray[i] = entryValues.get(i);
            }
            if (entryArray.length == entryValuesArray.length) {
                defaultPage.setEntries(entryArray);
                defaultPage.setEntryValues(entryValuesArray);
                // If the stored start page is not among the values, for example a page that was
                // hidden, getEntry finds no match and returns null, leaving the summary empty.
                defaultPage.setDefaultValue(Settings.getDefaultStartPage(appContext) + "");
                defaultPage.setValue(Settings.getDefaultStartPage(appContext) + "");
                defaultPage.setSummary(defaultPage.getEntry());
            }
            // Saves the chosen page through Settings; a value that does not parse as an int falls
            // back to 9. Returning true lets the ListPreference store the value as well.
            defaultPage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object value) {
                    int defaultValue = 9;
                    try {
                        defaultValue = Integer.valueOf((String) value);
                    } catch (Exception ignored) {
                    }
                    Settings.saveDefaultStartPage(appContext, defaultValue);
                    return true;
                }
            });
        }

        /**
         * With no languages loaded the item is removed from "category_1". Otherwise the list holds
         * one entry per language plus a trailing entry with value "-1". Example: three languages
         * give arrays of four, and index 3 holds the translation-help label and "-1".
         */
        private void setupLanguage() {
            final ListPreference languagePreference = (ListPreference) findPreference(getString(StringIds.keyLanguage));
            if (LanguageManager.getLanguages().size() == 0) {
                PreferenceCategory generalCategory = (PreferenceCategory) findPreference("category_1");
                generalCategory.removePreference(languagePreference);
                return;
            }
            String[] entries = new String[LanguageManager.getLanguages().size() + 1];
            String[] values = new String[LanguageManager.getLanguages().size() + 1];
            for (int i = 0; i < LanguageManager.getLanguages().size(); i++) {
                LanguageManager.LanguageEntry entry = LanguageManager.getLanguages().get(i);
                entries[i] = entry.title;
                values[i] = entry.key;
            }
            entries[entries.length - 1] = getString(StringIds.helpTranslate);
            values[values.length - 1] = "-1";
            languagePreference.setEntries(entries);
            languagePreference.setEntryValues(values);
            String langKey = LanguageManager.getCurrentLanguage(appContext);
            // Both lookups build a key-only LanguageEntry, so they depend on how
            // LanguageEntry.equals compares entries; if nothing matches, value and summary stay as
            // they were.
            if (LanguageManager.getLanguages().contains(new LanguageManager.LanguageEntry(langKey))) {
                languagePreference.setValue(langKey);
                int index = LanguageManager.getLanguages().indexOf(new LanguageManager.LanguageEntry(langKey));
                languagePreference.setSummary(LanguageManager.getLanguages().get(index).title);
            }

            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String selectedLanguage = String.valueOf(value);
                    // Returning false keeps the stored language unchanged when the
                    // translation-help entry is picked.
                    if (selectedLanguage.equals("-1")) {
                        openTranslationSite();
                        return false;
                    }
                    // The language is saved before recreate(), so the rerun of attachBaseContext
                    // wraps the new activity in the new locale; the recreate flag tells other
                    // screens to rebuild too.
                    LanguageManager.saveLanguage(appContext, selectedLanguage);
                    Settings.setRecreateActivity(instance, true);
                    activity.recreate();
                    return true;
                }
            });
        }

        /**
         * Depth-first walk: groups such as categories and nested screens recurse into their
         * children, and each leaf goes to updateSummary. onCreate calls it once after loading the
         * XML.
         */
        private void updateSummaries(Preference preference) {
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) preference;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    updateSummaries(pGrp.getPreference(i));
                }
            } else {
                updateSummary(preference);
            }
        }

        /**
         * Example: versionName "2.1" with versionCode 34 gives "Version 2.1(34)". A missing
         * version item is skipped, and a lookup failure is only logged.
         */
        private void showVersionSummary() {
            PreferenceScreen versionPreference = (PreferenceScreen) findPreference(getString(StringIds.keyVersion));
            if (versionPreference != null) {
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    versionPreference.setSummary("Version " + pInfo.versionName + "(" + pInfo.versionCode + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The item is enabled only while linked, because tapping it revokes the link. Runs in
         * onCreate and from the activity's onResume after dropboxManager.onResume, so a link
         * finished in an outside sign-in shows on return.
         */
        public void updateDropboxPreference() {
            if (DropboxBackup.isLinked()) {
                dropboxPref.setSummary(StringIds.dropboxLinked);
                dropboxPref.setEnabled(true);
            } else {
                dropboxPref.setSummary(StringIds.dropboxNotLinked);
                dropboxPref.setEnabled(false);
            }
        }

        /**
         * Matches the clicked key against resource strings resolved through appContext and
         * forwards to the matching activity method, each behind a null check on activity. Every
         * click, matched or not, ends in super.onPreferenceTreeClick for the default handling.
         */
        public boolean onPreferenceTreeClick(Preference p1) {
            Resources res = appContext.getResources();
            String prefKey = p1.getKey();
            if (prefKey.contentEquals(res.getString(StringIds.keyClearHistory))) {
                if (activity != null) {
                    activity.clearHistory();
                }
            } else if (p1.getKey().contentEquals(res.getString(StringIds.keyClearFavorites))) {
                if (activity != null) {
                    activity.clearFavorites();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyClearNotes))) {
                if (activity != null) {
                    activity.clearNotes();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyClearBookmarkItems))) {
                if (activity != null) {
                    activity.clearBookmarkItems();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyClearBookmarks))) {
                if (activity != null) {
                    activity.clearBookmarks();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyFeedback))) {
                if (activity != null) {
                    Helper.sendFeedback(activity, "Settings");
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyAbout))) {
                if (activity != null) {
                    activity.showAboutDialog();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyAppInfo))) {
                if (activity != null) {
                    activity.showAppInfoDialog();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyCredits))) {
                if (activity != null) {
                    activity.showCredits();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyRate))) {
                if (activity != null) {
                    Helper.rateApp(activity);
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.RATE, appContext);
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyBackup))) {
                if (activity != null) {
                    activity.showBackupTargetDialog();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyRestore))) {
                if (activity != null) {
                    activity.showRestoreSourceDialog();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyDropbox))) {
                if (activity != null) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.REVOKE, appContext);
                    activity.revokeAccess();
                }
            } else if (prefKey.contentEquals(res.getString(StringIds.keyTabVisibility))) {
                if (activity != null) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.TAB_VISIBILITY, appContext);
                    activity.showTabVisibilityDialog();
                }
            }
            prefKey.contentEquals(res.getString(StringIds.keyNightMode));

            return super.onPreferenceTreeClick(p1);
        }

        /**
         * Order matters: the XML is loaded and defaults written, summaries are filled, then items
         * are looked up, titles set, listeners wired and the dynamic lists built, and only after
         * that are items removed for hidden pages and unsupported features. setDefaultValues with
         * false writes defaults only the first time it runs.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = (SettingActivity) getActivity();
            addPreferencesFromResource(StyleIds.settingsPreferences);
            PreferenceManager.setDefaultValues(getActivity(), StyleIds.settingsPreferences, false);
            updateSummaries(getPreferenceScreen());

            // The activity's base context is the locale wrapper passed up from attachBaseContext,
            // so later resource lookups follow the chosen language.
            appContext = getActivity().getBaseContext();
            Resources res = appContext.getResources();
            backupPref = findPreference(res.getString(StringIds.keyBackup));
            restorePref = findPreference(res.getString(StringIds.keyRestore));
            dropboxPref = findPreference(res.getString(StringIds.keyDropbox));

            // Recases the title to one leading capital. Example: "BACKUP DATA" becomes "backup
            // data", then "B" plus "ackup data" gives "Backup data". charAt(0) needs a non-empty
            // title, and case changes follow the default locale.
            if (backupPref != null) {
                String title = getString(StringIds.backupTitle).toLowerCase();
                title = "" + title.charAt(0);
                title = title.toUpperCase();
                backupPref.setTitle(title + (getString(StringIds.backupTitle).toLowerCase()).substring(1));
            }
            Preference mailPref = findPreference(res.getString(StringIds.keyFeedback));
            // The feedback item's title shows the contact email from Settings.
            mailPref.setTitle(Settings.getContactEmail(appContext));

            // Any change to this item only raises the recreate flag; returning true lets the new
            // value be stored.
            final ListPreference primaryColorPref = (ListPreference) findPreference(res.getString(StringIds.keyRestartTrigger));
            if (primaryColorPref != null) {
                primaryColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p1, Object o) {
                        Settings.setRecreateActivity(instance, true);
                        return true;
                    }
                });
            }
            setupDefaultTab();
            setupLanguage();
            showVersionSummary();
            updateDropboxPreference();

            // Each removal takes an item out of the category named in the XML; the category keys
            // "category_1", "category_2", "category_backup" and "main_preference_screen" must
            // match that layout.
            if (!Settings.isRecentSearchesShown(appContext)) {
                Preference searchHistoryDeletePref = getPreferenceManager().findPreference(res.getString(StringIds.keyRecentSearches));
                PreferenceCategory generalCategory = (PreferenceCategory) findPreference("category_1");
                generalCategory.removePreference(searchHistoryDeletePref);
            }
            if (!Settings.isPageVisible(appContext, 5)) {
                Preference bookmarkDeletePref = getPreferenceManager().findPreference(res.getString(StringIds.keyClearBookmarks));
                Preference bookmarkItemDeletePref = getPreferenceManager().findPreference(res.getString(StringIds.keyClearBookmarkItems));
                PreferenceCategory clearCategory = (PreferenceCategory) findPreference("category_2");
                clearCategory.removePreference(bookmarkDeletePref);
                clearCategory.removePreference(bookmarkItemDeletePref);
            }

            if (!Settings.isPageVisible(appContext, 3)) {
                Preference preference = getPreferenceManager().findPreference(res.getString(StringIds.keyClearFavorites));
                PreferenceCategory clearCategory = (PreferenceCategory) findPreference("category_2");
                clearCategory.removePreference(preference);
            }
            if (!Settings.isPageVisible(appContext, 8)) {
                Preference preference = getPreferenceManager().findPreference(res.getString(StringIds.keyClearNotes));
                PreferenceCategory clearCategory = (PreferenceCategory) findPreference("category_2");
                clearCategory.removePreference(preference);
            }
            if (!Settings.isPageVisible(appContext, 2)) {
                Preference preference = getPreferenceManager().findPreference(res.getString(StringIds.keyClearHistory));
                PreferenceCategory clearCategory = (PreferenceCategory) findPreference("category_2");
                clearCategory.removePreference(preference);
            }

            // When no page is visible the whole clearing category goes, after the single-item
            // removals above.
            if (!Settings.isAnyPageVisible(appContext)) {
                PreferenceScreen mainPage = (PreferenceScreen) findPreference("main_preference_screen");
                mainPage.removePreference((PreferenceCategory) findPreference("category_2"));
            }

            if (!Settings.isDropboxBackupSupported(appContext)) {
                Preference preference = getPreferenceManager().findPreference(res.getString(StringIds.keyDropbox));
                PreferenceCategory backupCategory = (PreferenceCategory) findPreference("category_backup");
                backupCategory.removePreference(preference);
            }

            // Without backup support the whole backup category, Dropbox item included, leaves the
            // main screen.
            if (!Settings.isBackupSupported(appContext)) {
                PreferenceCategory backupCategory = (PreferenceCategory) findPreference("category_backup");
                PreferenceScreen mainPage = (PreferenceScreen) findPreference("main_preference_screen");
                mainPage.removePreference(backupCategory);
            } else {

                String path = Environment.getExternalStorageDirectory() + File.separator + Settings.backupPath + File.separator + appContext.getPackageName() + ".backup";
                File backupFile = new File(path);
                String lastBackupPath = Settings.getFilterPreference(appContext, "last_backup_file_path", "");
                if (lastBackupPath.trim().isEmpty()) {
                    backupFile.exists();
                }
            }
        }

        /**
         * Unregisters what onResume registered, so changes made while this screen is paused are
         * not seen here.
         */
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        /**
         * Both lifecycle methods reach the same SharedPreferences through the fragment's
         * PreferenceManager, so the pair stays balanced.
         */
        public void onResume() {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        /**
         * Night mode raises its changed flag, logs which way it went and recreates this activity
         * so onCreate applies the new theme. Several trigger keys only raise the recreate flag for
         * other screens. The primary color repaints the toolbar and status bar at once. Every key
         * then raises the shared-data flag and refreshes its own summary.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

            if (key.contentEquals(activity.getResources().getString(StringIds.keyNightMode))) {
                Settings.setNightModeChanged(true, activity);
                if (Settings.isNightMode(activity)) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.NIGHT_MODE_ENABLED, appContext);
                } else {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.NIGHT_MODE_DISABLED, appContext);
                }
                activity.recreate();
            }
            // Besides the recreate flag, the recent-searches key clears the cache that
            // Settings.clearSdCache empties.
            if (key.contentEquals(activity.getResources().getString(StringIds.keyRecentSearches))) {
                Settings.clearSdCache();
                Settings.setRecreateActivity(instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringIds.keyRecreateTrigger))) {
                Settings.setRecreateActivity(instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringIds.keyReloadTrigger))) {
                Settings.setRecreateActivity(instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringIds.keyRefreshTrigger))) {
                Settings.setRecreateActivity(instance, true);
            }

            // The toolbar takes the stored int at once, black if absent. The two Settings indices
            // are set to -1 before getSecondaryColor is read for the status bar, which exists only
            // from API 21.
            if (key.contentEquals("key_primary_color")) {
                if (activity != null) {
                    activity.toolbar.setBackground(new ColorDrawable(prefs.getInt(key, Color.BLACK)));
                }
                Settings.unusedIndexA = -1;
                Settings.unusedIndexB = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (activity != null) {
                        activity.getWindow().setStatusBarColor(Settings.getSecondaryColor(activity));
                    }
                }
                Settings.setRecreateActivity(instance, true);
            }

            // Raised for every key, including the ones handled above.
            Settings.setSharedDateChanged(instance, true);
            // findPreference returns null for keys with no item on this screen; updateSummary then
            // does nothing.
            Preference p = findPreference(key);
            updateSummary(p);
        }

        /**
         * Required by PreferenceFragmentCompat; the hierarchy comes from
         * addPreferencesFromResource in onCreate instead.
         */
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        /**
         * Scrollbars are turned off only when a ListView with android.R.id.list is found and
         * Settings reports an Espresso run.
         */
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ListView listView = (ListView) view.findViewById(android.R.id.list);

            if (listView != null && Settings.isEspressoRunning()) {
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);
            }
        }

        public static SettingsFragment newInstance() {
            return new SettingsFragment();
        }
    }

    /**
     * Unlinks first, then sets the same disabled, not-linked state as updateDropboxPreference's
     * unlinked branch, without asking DropboxBackup again.
     */
    public void revokeAccess() {
        dropboxManager.unlink();
        settingsFragment.dropboxPref.setSummary(StringIds.dropboxNotLinked);
        settingsFragment.dropboxPref.setEnabled(false);
    }

    /**
     * dropboxManager.onResume runs first so the link state is current before the fragment reads
     * it; both need onCreate to have completed.
     */
    @Override
    protected void onResume() {
        dropboxManager.onResume();
        settingsFragment.updateDropboxPreference();
        super.onResume();
    }

    /**
     * Explains a denied permission. The positive button only closes the dialog, and the negative
     * button asks again with the same permission and request code, so a grant lands in the same
     * branch of onRequestPermissionsResult.
     */
    public void showPermissionRationale(final String permissionm, final int requestCode) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(StringIds.permissionRationaleTitle)
                .setMessage(StringIds.permissionRationaleMessage)
                .setPositiveButton(StringIds.permissionRationaleDismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(StringIds.permissionRationaleRetry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        androidx.core.app.ActivityCompat.requestPermissions(instance, new String[]{permissionm}, requestCode);
                    }
                });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Only the first result is checked. A denial shows the rationale when the system still allows
     * asking, otherwise the settings dialog, and stops. Otherwise, including an empty result
     * array, the code picks the next step: 1990 opens the backup directory picker with
     * pendingBackupTarget, 1989 runs startRestore, 1991 opens the backup file picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                showPermissionRationale(permissions[0], requestCode);
            } else {
                showPermissionSettingsDialog();
            }
            return;
        }
        switch (requestCode) {
            case 1990:
                pickBackupDestination(pendingBackupTarget);
                break;
            case 1989:
                startRestore();
                break;
            case 1991:
                pickBackupFile();
                break;

        }
    }

    /**
     * Builds HTML with the bold app name and a "Version %s" slot filled with
     * versionName(versionCode); the about resource is appended after String.format, so a % inside
     * it is never read as a format code. If the package lookup fails, "%s" stays in the text.
     */
    public void showAboutDialog() {

        String aboutText = "<b>" + appContext.getString(StringIds.appName) + "</b><br/>Version %s<br/><br/>";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            aboutText = String.format(aboutText, packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutText = aboutText + getApplicationContext().getResources().getString(StringIds.aboutText);
        final Spannable spannable = new SpannableString(aboutText);
        Linkify.addLinks(spannable, Linkify.ALL);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).
                setMessage(Html.fromHtml(aboutText)).
                        create();
        dialog.show();
        // The message TextView exists only after show(), so link handling is attached afterwards
        // and lets links in the HTML be tapped.
        if (dialog.findViewById(android.R.id.message) != null) {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.ABOUT, appContext);
    }

    /**
     * Same display as the about dialog, using the credits resource as HTML, with the event logged
     * before the dialog opens.
     */
    public void showCredits() {
        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CREDITS, appContext);
        final String aboutText = getApplicationContext().getResources().getString(StringIds.creditsText);
        final Spannable spannable = new SpannableString(aboutText);
        Linkify.addLinks(spannable, Linkify.ALL);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).
                setMessage(Html.fromHtml(aboutText)).create();
        dialog.show();
        if (dialog.findViewById(android.R.id.message) != null) {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * The format resource takes four arguments in the order developer, app, developer, app. Logs
     * the same ABOUT event as showAboutDialog.
     */
    public void showAppInfoDialog() {

        String developerName = appContext.getString(StringIds.developerName);
        String appName = appContext.getString(StringIds.appName);
        String info = String.format(appContext.getString(StringIds.appInfoFormat), developerName, appName, developerName, appName);
        final Spannable spannable = new SpannableString(info);
        Linkify.addLinks(spannable, Linkify.ALL);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).
                setMessage(Html.fromHtml(info)).
                        create();
        dialog.show();
        if (dialog.findViewById(android.R.id.message) != null) {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.ABOUT, appContext);
    }

    /**
     * Loads the language list before any resource is used, then wraps the base context in the
     * current language's locale, so all of this activity's resources follow it; recreate() repeats
     * this with a newly saved language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        LanguageManager.loadLanguages(base);
        super.attachBaseContext(LocaleContextWrapper.wrap(base, LanguageManager.getCurrentLanguage(base)));
    }

    /**
     * Needs a signed-in Firebase user. Without one a non-cancelable dialog leads to the login
     * choice, and a successful sign-in comes back through onActivityResult, which calls this
     * method again. With one, BackupDialogFragment gets this activity as hostActivity before it is
     * created, and a failure to show it is sent to Crashlytics.
     */
    public void showBackupPage() {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {
            final SettingActivity activity = this;
            new androidx.appcompat.app.AlertDialog.Builder(instance).
                    setMessage(StringIds.signInRequired).
                    setCancelable(false).
                    setPositiveButton(android.R.string.ok, (dialog, which) -> activity.onSignInRequiredConfirmed(dialog, which)).
                    create().show();


            return;
        }
        BackupDialogFragment.hostActivity = this;
        final androidx.fragment.app.DialogFragment dialog = BackupDialogFragment.newInstance();
        try {
            dialog.show(getSupportFragmentManager(), "page_backup");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


    }

    /**
     * One handler serves both buttons and acts only on BUTTON_POSITIVE. The delete runs in the
     * background and returns a count, where -1 means failure; 0 rows still counts as success. On
     * success "key_up_his" becomes true until the next onCreate resets it, and a snackbar reports
     * either way.
     */
    public void clearHistory() {
        final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);
                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                        long deletedCount;

                        @Override
                        protected String doInBackground(String... arg0) {
                            deletedCount = dbWrapper.deleteAllHistory();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            int message = StringIds.clearFailed;
                            if (deletedCount > -1) {
                                message = StringIds.historyCleared;
                                saveBooleanPreference("key_up_his", true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CLEAR_HISTORY, appContext);
                            }
                            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.dismissAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                        }
                    };
                    task.execute("");
                }
            }
        };
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(StringIds.confirmClearHistory)
                .setPositiveButton(android.R.string.yes, handler)
                .setNegativeButton(android.R.string.no, handler)
                .show();
    }


    /**
     * Same confirm-and-delete flow as clearHistory; the saved favorite list position is cleared in
     * the background as well, and success sets "key_up_fav".
     */
    public void clearFavorites() {
        final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);
                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                        long deletedCount;

                        @Override
                        protected String doInBackground(String... arg0) {
                            deletedCount = dbWrapper.deleteAllFavorites();
                            Settings.clearFavoriteListPosition(appContext);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            int message = StringIds.clearFailed;
                            if (deletedCount > -1) {
                                message = StringIds.favoritesCleared;
                                saveBooleanPreference("key_up_fav", true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CLEAR_FAVORITE, appContext);
                            }
                            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.dismissAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                        }
                    };
                    task.execute("");
                }
            }
        };
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(StringIds.confirmClearFavorites)
                .setPositiveButton(android.R.string.yes, handler)
                .setNegativeButton(android.R.string.no, handler)
                .show();
    }

    /**
     * Same confirm-and-delete flow as clearHistory, for notes; success sets "key_up_note".
     */
    public void clearNotes() {
        final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);
                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                        long deletedCount;

                        @Override
                        protected String doInBackground(String... arg0) {
                            deletedCount = dbWrapper.deleteAllNotes();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            int message = StringIds.clearFailed;
                            if (deletedCount > -1) {
                                message = StringIds.notesCleared;
                                saveBooleanPreference("key_up_note", true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CLEAR_NOTE, appContext);
                            }
                            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.dismissAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                        }
                    };
                    task.execute("");
                }
            }
        };
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(StringIds.confirmClearNotes)
                .setPositiveButton(android.R.string.yes, handler)
                .setNegativeButton(android.R.string.no, handler)
                .show();
    }


    /**
     * Same confirm-and-delete flow as clearHistory, for bookmarks; success sets "key_up_book".
     */
    public void clearBookmarks() {
        final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);
                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                        long deletedCount;

                        @Override
                        protected String doInBackground(String... arg0) {
                            deletedCount = dbWrapper.deleteAllBookmarks();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            int message = StringIds.clearFailed;
                            if (deletedCount > -1) {
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CLEAR_BOOKMARK, appContext);
                                message = StringIds.bookmarksCleared;
                                saveBooleanPreference("key_up_book", true);
                            }
                            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.dismissAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                        }
                    };
                    task.execute("");
                }
            }
        };
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(StringIds.confirmClearBookmarks)
                .setPositiveButton(android.R.string.yes, handler)
                .setNegativeButton(android.R.string.no, handler)
                .show();
    }

    /**
     * Same confirm-and-delete flow as clearHistory, for bookmark items; success sets
     * "key_up_book_itm".
     */
    public void clearBookmarkItems() {
        final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final DictionaryDatabase dbWrapper = DictionaryDatabase.getInstance(getApplicationContext(), null);
                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                        long deletedCount;

                        @Override
                        protected String doInBackground(String... arg0) {
                            deletedCount = dbWrapper.deleteAllBookmarkItems();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            int message = StringIds.clearFailed;
                            if (deletedCount > -1) {
                                message = StringIds.bookmarkItemsCleared;
                                saveBooleanPreference("key_up_book_itm", true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsAction.CLEAR_BOOKMARK_ITEM, appContext);
                            }
                            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.dismissAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                        }
                    };
                    task.execute("");
                }
            }
        };
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(StringIds.confirmClearBookmarkItems)
                .setPositiveButton(android.R.string.yes, handler)
                .setNegativeButton(android.R.string.no, handler)
                .show();
    }


    /**
     * Sets up in a fixed order: theme, layout, statics, toolbar, reset of the key_up_* flags,
     * colors, fragment, then Dropbox. The fragment gets its activity before the transaction is
     * committed, and DropboxBackup's statics are set before dropboxManager is built.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with it.
        if (Settings.isNightMode(getApplicationContext())) {
            Settings.applyTheme(true, this);
        } else {
            Settings.applyTheme(false, this);
        }
        setContentView(LayoutRes.activitySettings);
        rootView = findViewById(IdRes.rootLayout);
        is24HourFormat = DateFormat.is24HourFormat(this);
        // instance and appContext are set before the fragment is created, since its callbacks read
        // them.
        instance = this;
        appContext = this;
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Each creation starts these five flags at false; a successful clear during this session
        // sets its own flag to true.
        saveBooleanPreference("key_up_book", false);
        saveBooleanPreference("key_up_book_itm", false);
        saveBooleanPreference("key_up_fav", false);
        saveBooleanPreference("key_up_note", false);
        saveBooleanPreference("key_up_his", false);
        int color = Settings.getPrimaryColor(this);
        toolbar.setBackgroundColor(color);

        // On API 21 and later setStatusBarColor shows only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // set and FLAG_TRANSLUCENT_STATUS cleared, hence the two flag calls first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Settings.getSecondaryColor(this));
        }
        initDefaultColor();

        settingsFragment = SettingsFragment.newInstance();
        settingsFragment.activity = this;

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit() is asynchronous, so the fragment's onCreate, which overwrites appContext, runs
        // after this method returns.
        fragmentTransaction.replace(IdRes.settingsContainer, settingsFragment).commit();

        DropboxBackup.activity = this;
        DropboxBackup.restoreListener = this;
        dropboxManager = new DropboxBackup();
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain fields that live only as long as this activity object: pendingBackupTarget holds the
     * backup choice across a permission request, and restoreSource is set by the restore dialog
     * and read by startRestore.
     */
    BackupTarget pendingBackupTarget;
    BackupTarget restoreSource;

    /**
     * Handles only the sign-in code. RESULT_OK shows a toast and reopens the backup page, now with
     * a user. A response carrying an error shows its message; otherwise, as when the user backs
     * out and fromResultIntent returns null, a generic error toast appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            final IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, StringIds.signInSuccess, Toast.LENGTH_SHORT).show();
                showBackupPage();

            } else if (response != null && response.getError() != null) {
                Toast.makeText(this, getString(StringIds.errorMessage) + "\nError:" + response.getError().getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the dialog closes the start-page list is rebuilt, since page visibility may have
     * changed. The dialog is shown only while the activity is not finishing, and a failure to show
     * is sent to Crashlytics.
     */
    public void showTabVisibilityDialog() {
        final TabVisibilityDialog tabVisibilityDialog = new TabVisibilityDialog();
        tabVisibilityDialog.setDismissListener(new TabVisibilityDialog.DismissListener() {
            @Override
            public void onDismissed() {
                settingsFragment.setupDefaultTab();
            }
        });
        if (!isFinishing()) {
            try {
                tabVisibilityDialog.show(getSupportFragmentManager(), "tab_visibility_manager");
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

    }
}
