// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a file of the
// local Dropbox folder; its revision follows the file's modification time.
package com.dropbox.core.v2.files;

import java.io.File;

public class FileMetadata extends Metadata {
    private final String rev;

    FileMetadata(File file, String path) {
        super(file.getName(), path.substring(0, path.lastIndexOf('/') + 1).toLowerCase() + file.getName().toLowerCase());
        this.rev = String.format("%016x", file.lastModified());
    }

    public String getRev() {
        return rev;
    }
}
