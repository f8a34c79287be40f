// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a client of
// the local Dropbox folder.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {
    private final DbxUserFilesRequests files;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        // The request config is ignored here; the SDK's client makes its HTTP calls with it.
        this.files = new DbxUserFilesRequests(accessToken);
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
