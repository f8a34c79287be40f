package filepicker;

import java.io.File;

/** Told the file (or, in DIRECTORY_ONLY mode, the folder) the user picked, with its path. */
public interface FilePickerCallback {
    void onFileSelected(File file, String path);
}
