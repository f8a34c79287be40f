// Stand-in for Cloud Storage for Firebase's listing (com.google.firebase:firebase-storage, not served here):
// the subfolders of a local folder.
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> prefixes) {
        this.prefixes = prefixes;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
