package io;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.backup.ContextHolder;

/**
 * The app's storage folder and its free space, and permission checks, for the context the screen put in ContextHolder.
 */
public class StorageUtils {

    private static Context context() {
        return ContextHolder.getInstance().context;
    }

    public static boolean hasPermission(String permission) {
        // since Android 10 the app's own storage folder needs no storage permission, and it is no longer granted
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppStorageDir() {
        File dir = context().getExternalFilesDir(null);
        if (dir == null)
            dir = context().getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static long getAvailableSpace(String path) {
        return new File(path).getUsableSpace();
    }
}
