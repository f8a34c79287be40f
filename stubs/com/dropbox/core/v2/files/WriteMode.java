// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): what an upload
// does when the file exists.
package com.dropbox.core.v2.files;

public final class WriteMode {
    public static final WriteMode ADD = new WriteMode();
    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}
