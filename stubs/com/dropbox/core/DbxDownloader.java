// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a download from
// the local Dropbox folder.
package com.dropbox.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class DbxDownloader<R> {
    private final R result;
    private final File file;

    public DbxDownloader(R result, File file) {
        this.result = result;
        this.file = file;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        Files.copy(file.toPath(), out);
        return result;
    }
}
