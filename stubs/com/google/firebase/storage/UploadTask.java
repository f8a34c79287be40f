// Stand-in for Cloud Storage for Firebase's upload (com.google.firebase:firebase-storage, not served here):
// the bytes are written to the local file (see StorageTask).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Work<TaskSnapshot> work) {
        super(work);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long transferred, long total) {
            super(transferred, total);
        }
    }
}
