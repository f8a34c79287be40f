// Stand-in for Cloud Storage for Firebase's progress listener (com.google.firebase:firebase-storage, not served here).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
