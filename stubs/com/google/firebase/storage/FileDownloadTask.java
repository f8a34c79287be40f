// Stand-in for Cloud Storage for Firebase's download to a file (com.google.firebase:firebase-storage, not served
// here): the local file is copied to the destination (see StorageTask).
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Work<TaskSnapshot> work) {
        super(work);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long transferred, long total) {
            super(transferred, total);
        }
    }
}
