// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served here): objects are files
// under a local folder named by the system property "firebase.storage.dir" (default <java.io.tmpdir>/firebase-storage;
// on Android java.io.tmpdir is the app's cache folder). Each bucket is a subfolder: "default" for the app's own bucket,
// else the host of the gs:// URL; an object's custom metadata is a properties file under "<bucket>.metadata".
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        // New instance per call; Firebase caches one per bucket.
        return new FirebaseStorage("default");
    }

    public static FirebaseStorage getInstance(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        return new FirebaseStorage(uri.getHost());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    File folder(boolean metadata) {
        String root = System.getProperty(DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(root, metadata ? bucket + ".metadata" : bucket);
    }
}
