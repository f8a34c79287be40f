// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): an upload to the
// local Dropbox folder; without WriteMode.OVERWRITE an existing file is a conflict, as with Dropbox's "add" mode.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        File file = files.resolve(path);
        // Conflict throws plain DbxException here; the SDK throws subclass UploadErrorException.
        if (file.exists() && mode != WriteMode.OVERWRITE) throw new DbxException("path/conflict/file/");
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new FileMetadata(file, path);
    }
}
