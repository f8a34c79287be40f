// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a folder that
// cannot be listed.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class ListFolderErrorException extends DbxException {
    public ListFolderErrorException(String message) {
        super(message);
    }
}
