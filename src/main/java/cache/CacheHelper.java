package cache;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder (downloaded catalogue files and icons), emptied when a newer catalogue arrives.
 */
public class CacheHelper {

    public static void clear(Context context) {
        delete(context.getCacheDir());
    }

    private static void delete(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) delete(file);
            file.delete();
        }
    }
}
