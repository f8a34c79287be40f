/*
 * Backs up a local file to the Dropbox folder "/Backup" and restores a chosen backup into the
 * public Downloads directory, using an OAuth access token kept in shared preferences. start
 * records the mode; when no token is stored it launches OAuth and sets pendingAuth so onResume can
 * save the returned token and continue, otherwise startAction runs at once. startAction builds the
 * shared client, then either asks for a backup name and uploads or lists the backups and downloads
 * the selected one. The three AsyncTasks share one progress-dialog tag, and on an invalid token
 * each clears the token, resets the client and restarts OAuth.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.ProgressDialogFragment;
import app.res.AppResources;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DropboxBackup {
    /**
     * Set by start and read by startAction, so the chosen action survives the trip through the
     * OAuth screen and runs from onResume.
     */
    private Mode mode;
    /**
     * True only while waiting to come back from the OAuth screen; onResume clears it so the action
     * runs once per login attempt.
     */
    public boolean pendingAuth = false;
    /**
     * Static callback that DownloadTask calls with the downloaded file after a successful restore;
     * it must be set before a restore finishes or that call throws a NullPointerException.
     */
    public static RestoreListener restoreListener;
    private File backupFile;
    public enum Mode{
        BACKUP,
        RESTORE
    }
    /**
     * Holds one process-wide client; init builds it only when none exists, so after a token change
     * reset must run first, as unlink and the auth-failure paths do.
     */
    public static class DbxClientHolder {

        private static DbxClientV2 client;

        /**
         * Throws rather than returning null, so a task can only be created after startAction has
         * called init.
         */
        public static DbxClientV2 getClient() {
            if (client == null) {
                throw new IllegalStateException("Client not initialized.");
            }
            return client;
        }

        /**
         * Later calls with a different token are ignored while a client exists.
         */
        public static void init(String token) {
            if (client == null) {
                DbxRequestConfig config = DbxRequestConfig.newBuilder("backup")
                        .withHttpRequestor(OkHttp3Requestor.INSTANCE)
                        .build();
                client = new DbxClientV2(config, token);
            }
        }

        public static void reset() {
            client = null;
        }
    }
    public interface RestoreListener{
        public void onFileRestored(File file);
    }

    /**
     * Static host used for preferences, toasts, dialogs and the fragment manager; it must be set
     * before any instance method is called, and only isLinked tolerates it being null.
     */
    public static AppCompatActivity activity;

    /**
     * Reads the token the Dropbox Auth helper captured when the OAuth screen returned; if login
     * was abandoned it is null and the stored token is left unchanged.
     */
    public  void saveAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            activity.getSharedPreferences("access-token1", Context.MODE_PRIVATE)
                    .edit()
                    .putString("dropbox_api", accessToken)
                    .apply();
        }
    }

    /**
     * Returns null when no token has been stored, which is also what isLinked tests.
     */
    public String getAccessToken(){
       return activity.getSharedPreferences("access-token1", Context.MODE_PRIVATE)
                .getString("dropbox_api", null);
    }
    /**
     * Entry point for both modes; must be called with activity already set.
     */
    public void start(Mode mode){
        this.mode = mode;
        if (!isLinked()) {
            Toast.makeText(activity, AppResources.StringIds.linkRequired, Toast.LENGTH_LONG).show();
            pendingAuth = true;
            // Leaves the app for the Dropbox login; the flow resumes in onResume because
            // pendingAuth is now true.
            startOAuth();
        } else {
            startAction();
        }
    }
    public void clearAccessToken() {
        activity.getSharedPreferences("access-token1", Context.MODE_PRIVATE)
                .edit()
                .remove("dropbox_api")
                .apply();
    }
    /**
     * Forgets both the stored token and the cached client, so the next start goes through OAuth
     * again.
     */
    public void unlink(){
        clearAccessToken();
        DbxClientHolder.reset();
        Toast.makeText(activity, AppResources.StringIds.unlinked, Toast.LENGTH_LONG).show();
    }
    /**
     * The app key comes from string resources; any exception is shown as a toast, and pendingAuth
     * stays set.
     */
    public void startOAuth(){
        try {
            Auth.startOAuth2Authentication(activity,DictionaryConfiguration.getResource().getString(activity,AppResources.StringIds.appKey));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Must be forwarded from the host activity's onResume; it acts only after a login attempt
     * started by this class.
     */
    public void onResume() {
        if (pendingAuth) {
            pendingAuth = false;

            saveAccessToken();

            // startAction checks isLinked again, so a cancelled login ends with a "not linked"
            // toast instead of an upload or listing.
            startAction();
        }
    }


    /**
     * Uploads the source file under the typed name; doInBackground returns an error string that is
     * empty on success, and onPostExecute reports it.
     */
    public class UploadTask2 extends AsyncTask {

        private DbxClientV2 client;
        private File source;
        private String name;
        boolean authFailed;


        UploadTask2(DbxClientV2 client, File source, String name) {
            this.client = client;
            this.source = source;
            this.name = name;
            this.authFailed = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String error = "";
            try {
               // half-second delay before uploading
                try {
                    // An interruption is only logged; the upload still goes ahead.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                InputStream in = new FileInputStream(source);

                 // Strips backslash, slash, colon, question mark, asterisk, double quote and pipe
                 // from the suffix so it cannot add path segments; for name "Notes" and suffix
                 // "a/b:c" the path becomes "/Backup/Notes (abc).backup".
                 String date = Helper.getBackupSuffix()
                            .trim()
                            .replace("\\", "")
                            .replace("/", "")
                            .replace(":", "")
                            .replace("?", "")
                            .replace("*", "")
                            .replace("\"", "")
                            .replace("|", "");
                    // OVERWRITE replaces a file already at the same path, so two uploads with the
                    // same name and suffix keep only the later one.
                    client.files().uploadBuilder("/Backup/" + name + " (" + date + ")" + ".backup")
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(in);


            } catch (InvalidAccessTokenException err) {
                // This catch must stay ahead of the DbxException one because the token exception
                // is a subclass and would otherwise be caught there without setting authFailed.
                error = activity.getString(AppResources.StringIds.invalidAccessToken) + " \n"
                        + err.getMessage();
                authFailed = true;
            } catch (BadRequestException err) {
                error = err.getMessage();
            } catch (DbxException err) {
                err.printStackTrace();
                error = err.getMessage();

            } catch (IOException err) {
                err.printStackTrace();
                error = err.getMessage();
            }
            return error;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String error = (String) o;

            // The progress dialog added in onPreExecute is found by its tag; dismiss can throw
            // once the activity state is saved, so the fallback removes it with
            // commitAllowingStateLoss.
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dropbox_upload_dialog_fragment");
            if (prev != null) {

                try {
                    ((DialogFragment) prev).dismiss();
                } catch (Exception e) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(prev)
                            .commitAllowingStateLoss();
                }

            }
            if (!error.isEmpty()) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(activity, AppResources.StringIds.backupUploaded, Toast.LENGTH_LONG)
                        .show();

            }
            // Re-login with pendingAuth set means onResume repeats the same action with the
            // unchanged mode after a fresh token is saved.
            if (authFailed){
                clearAccessToken();
                DbxClientHolder.reset();
                pendingAuth = true;
                startOAuth();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogFragment.newInstance(AppResources.StringIds.progressTitle, AppResources.StringIds.uploadingBackup)
                    .show(activity.getSupportFragmentManager(),
                            "dropbox_upload_dialog_fragment");

        }
    }
    /**
     * Reached from start when already linked, or from onResume after OAuth.
     */
    private void startAction() {
        if (!isLinked()) {
            Toast.makeText(activity, AppResources.StringIds.notLinked, Toast.LENGTH_LONG).show();
            return;
        }

       // No-op when a client already exists, so an old client survives unless reset ran.
       DbxClientHolder.init(getAccessToken());

        if (mode == Mode.BACKUP) {
            promptBackupName();
        } else {
            fetchBackupList();
        }
    }
    /**
     * Downloads one listed backup into Downloads; errors are kept in the error field, which stays
     * empty on success.
     */
    public class DownloadTask extends AsyncTask {

        private DbxClientV2 client;
        private File target;
        private FileMetadata remote;
        String error = "";
        boolean authFailed;

        DownloadTask(DbxClientV2 client, FileMetadata remote) {
            this.client = client;
            this.remote = remote;
            this.authFailed = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {


                File downloadDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);

                // The local file takes the remote name, and FileOutputStream truncates any file of
                // that name already there.
                target = new File(downloadDir, remote.getName());

                // A missing directory is created; a path that exists but is not a directory stops
                // the task with a message instead of failing on the write.
                if (!downloadDir.exists()) {
                    if (!downloadDir.mkdirs()) {
                        error = "Unable to create directory: " + downloadDir;
                        return null;
                    }
                } else if (!downloadDir.isDirectory()) {
                    error = "Download path is not a directory: " + downloadDir;
                    return null;
                }

                OutputStream outputStream = new FileOutputStream(target);
                // Passing the revision fetches exactly the version that was listed, not a newer
                // one at the same path.
                client.files().download(remote.getPathLower(), remote.getRev())
                        .download(outputStream);
                outputStream.close();


            } catch (InvalidAccessTokenException err) {
                error = activity.getString(AppResources.StringIds.invalidAccessToken) + " \n"
                        + err.getMessage();
                authFailed = true;
            } catch (DbxException | IOException err) {
                err.printStackTrace();
                error = err.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dropbox_upload_dialog_fragment");
            if (prev != null) {

                try {
                    ((DialogFragment) prev).dismiss();
                } catch (Exception e) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(prev)
                            .commitAllowingStateLoss();
                }

            }

            if (!error.isEmpty()) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG)
                        .show();

            } else {
                Toast.makeText(activity, AppResources.StringIds.restoreDownloaded, Toast.LENGTH_LONG)
                        .show();
                // Runs only when no error was recorded, so target is set and written.
                DropboxBackup.restoreListener.onFileRestored(target);

            }

            if (authFailed){
                clearAccessToken();
                DbxClientHolder.reset();
                pendingAuth = true;
                startOAuth();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogFragment.newInstance(AppResources.StringIds.progressTitle, AppResources.StringIds.downloadingBackup)
                    .show(activity.getSupportFragmentManager(),
                            "dropbox_upload_dialog_fragment");

        }
    }
    /**
     * Lists "/Backup", shows the ".backup" files in a single-choice dialog and starts a
     * DownloadTask for the confirmed choice.
     */
    public class ListBackupsTask extends AsyncTask {

        private DbxClientV2 client;
        List<Metadata> entries;
        FileMetadata selected;
        boolean authFailed;

        ListBackupsTask(DbxClientV2 client) {
            this.client = client;
            this.authFailed = false;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            String error = "";
            try {
                // Reads the entries of a single listFolder call.
                entries = client.files().listFolder("/Backup").getEntries();
                // Reversing in place changes the display order to the opposite of the server's
                // order.
                if (entries != null)
                    Collections.reverse(entries);
                // An empty folder is reported as an error so onPostExecute stops before building a
                // dialog.
                if (entries == null || entries.isEmpty()) {
                    error = activity.getString(AppResources.StringIds.noBackupsFound);
                }


            } catch (InvalidAccessTokenException err) {
                error =activity.getString(AppResources.StringIds.invalidAccessToken) + " \n"
                        + err.getMessage();
                authFailed = true;
            } catch (ListFolderErrorException err) {
                // Raised when the folder cannot be listed, such as when the path does not exist,
                // and reported as "no backups".
                error = activity.getString(AppResources.StringIds.noBackupsFound) + " \n"
                        + err.getMessage();


            } catch (BadRequestException err) {
                err.printStackTrace();
                error = err.getMessage();

            } catch (DbxException err) {
                err.printStackTrace();
                error = err.getMessage();

            }
            return error;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String error = (String) o;

            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dropbox_upload_dialog_fragment");
            if (prev != null) {

                try {
                    ((DialogFragment) prev).dismiss();
                } catch (Exception e) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(prev)
                            .commitAllowingStateLoss();
                }

            }
            if (!error.isEmpty()) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG)
                        .show();
                // Re-login happens only for a bad token, and the early return skips the dialog in
                // every error case.
                if (authFailed){
                    clearAccessToken();
                    DbxClientHolder.reset();
                    pendingAuth = true;
                    startOAuth();
                }
                return;
            }
            List<String> list = new ArrayList<>();
            final List<FileMetadata> files = new ArrayList<>();
            int count = 1;
            if (entries != null)
                for (Metadata m : entries) {
                    if (m instanceof FileMetadata) {
                        // For "Notes (x).backup" the extension is "backup" and the shown name is
                        // "Notes (x)"; a name without a dot gives the whole name as extension and,
                        // through Math.max, an empty shown name.
                        String ext = m.getName().substring(m.getName().lastIndexOf(".") + 1);
                        String fileName = m.getName().substring(0, Math.max(0, m.getName().lastIndexOf(".")));
                        if (ext.equals("backup")) {
                            // Labels are numbered from 1, and list and files grow together so a
                            // dialog index maps straight to its metadata.
                            list.add(count + ") " + fileName);
                            files.add((FileMetadata) m);
                            count++;
                        }
                    }
                }
            if (list.size() == 0 || entries == null) {
                Toast.makeText(activity, activity.getString(AppResources.StringIds.noBackupsFound), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(AppResources.StringIds.selectBackup);
            // An initial index of -1 preselects nothing, so selected stays null until the user
            // taps an item.
            dialogBuilder.setSingleChoiceItems(list.toArray(new CharSequence[list.size()]), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selected = files.get(which);
                }
            });

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // nothing to download when no backup was chosen
                    if (selected != null) {
                        // Reuses the shared client, which exists because startAction called init
                        // before this task was created.
                        DownloadTask downloadTask = new DownloadTask(DbxClientHolder.getClient(), selected);
                        downloadTask.execute();
                    }
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogFragment.newInstance(AppResources.StringIds.progressTitle, AppResources.StringIds.loadingBackups)
                    .show(activity.getSupportFragmentManager(),
                            "dropbox_upload_dialog_fragment");

        }
    }

    /**
     * Asks for a backup name, defaulting to the current time, and uploads backupFile under that
     * name.
     */
    private void promptBackupName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppResources.StringIds.backupNameTitle);
        final EditText input = new EditText(activity);
        builder.setView(input, 10, 10, 10, 10);

        // Hyphens replace colons in the time; the 12-hour pattern is used when the device is not
        // set to a 24-hour clock.
        String pattern = "dd-MM-yyyy HH-mm-ss";
        if (!DateFormat.is24HourFormat(activity)) {
            pattern = "dd-MM-yyyy hh-mm-ss a";  // 12-hour clock with AM/PM marker
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        String currentDateTimeString = sdf.format(new Date());
        input.setText(currentDateTimeString);

        // A null listener here, replaced in onShow, stops the dialog from closing by itself so an
        // empty name can be rejected while it stays open.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Shows the keyboard with the dialog so the prefilled name can be edited at once.
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = input.getText().toString();
                        if (name.isEmpty()) {
                            input.setError(activity.getString(AppResources.StringIds.nameRequired));
                            return;
                        }
                        File file = new File(backupFile.getAbsolutePath());
                        // The client exists because startAction called init before showing this
                        // dialog.
                        UploadTask2 uploadTask = new UploadTask2(DbxClientHolder.getClient(), file, name);
                        uploadTask.execute();
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Only checks that a token is stored; it is not validated with the server, so a revoked token
     * surfaces as an auth failure in a task.
     */
    public static boolean isLinked() {
        if (activity == null) return false;
        return activity.getSharedPreferences("access-token1", Context.MODE_PRIVATE)
                .getString("dropbox_api", null) != null;

    }

    /**
     * Called only from startAction after init, so getClient cannot throw here.
     */
    private void fetchBackupList() {
        ListBackupsTask listBackupsTask = new ListBackupsTask(DbxClientHolder.getClient());
        listBackupsTask.execute();
    }
}
