/*
 * Builds a fresh AlertDialog on every show() call from the contents of the directory field. That
 * field starts at external storage and is kept between calls, so a later show() reopens the last
 * folder visited. Mode and extension are read while the dialog is built, so set them before
 * show(); the callback is read only when the user taps. Tapping a folder closes the dialog, as an
 * AlertDialog item tap does, then stores the folder and calls show() again.
 */
package filepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small file chooser: a dialog lists the folders of the current folder ("..": the parent) and, in CUSTOM_EXTENSION
 * mode, its files with the extension; a folder opens, a file is passed to the callback. In DIRECTORY_ONLY mode the
 * positive button picks the current folder. One class for the imports filepicker. and picker.FilePicker.
 */
public class FilePicker {
    public enum PickerMode {DIRECTORY_ONLY, CUSTOM_EXTENSION}

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static class PickerFactory {
        public static FilePicker create(Context context) {
            return new FilePicker(context);
        }
    }

    private final Context context;
    private PickerMode mode = PickerMode.CUSTOM_EXTENSION;
    private String extension = "";
    private FilePickerCallback callback;
    /**
     * The folder whose contents are listed and whose path is the dialog title; folder taps move
     * it.
     */
    private File directory = Environment.getExternalStorageDirectory();
    /**
     * Holds only the most recent dialog, which is the one dismiss() closes.
     */
    private AlertDialog dialog;

    private FilePicker(Context context) {
        this.context = context;
    }

    public void setMode(PickerMode mode) {
        this.mode = mode;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCallback(FilePickerCallback callback) {
        this.callback = callback;
    }

    public void show() {
        final List<File> entries = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // At the filesystem root getParentFile() is null, so no ".." entry is added there.
        if (directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
            names.add("..");
        }
        // listFiles() returns null for a folder that can't be read; the list then holds at most
        // "..".
        File[] files = directory.listFiles();
        if (files != null) {
            // File sorts by path text, so folders and files are interleaved in one case-sensitive
            // order, for example "B/" before "a.db".
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file);
                    names.add(file.getName() + "/");
                } else if (mode == PickerMode.CUSTOM_EXTENSION && file.getName().endsWith("." + extension)) {
                    entries.add(file);
                    names.add(file.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(directory.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // entries and names grew in step, so the tapped row index picks the
                        // matching File.
                        File file = entries.get(which);
                        if (file.isDirectory()) {
                            directory = file;
                            show();
                        } else if (callback != null) {
                            callback.onFileSelected(file, file.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // DIRECTORY_ONLY lists no files, so this button is the only way to return a choice.
        if (mode == PickerMode.DIRECTORY_ONLY) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) {
                        // Returns the folder currently shown in the title.
                        callback.onFileSelected(directory, directory.getAbsolutePath());
                    }
                }
            });
        }
        // Replaces the stored reference, so an earlier dialog can no longer be closed through
        // dismiss().
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        // dialog stays null until show() has run once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
