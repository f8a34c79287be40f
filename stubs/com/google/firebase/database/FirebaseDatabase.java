// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here): the database is
// a local JSON file named by the system property "firebase.database.file" (default
// <java.io.tmpdir>/firebase-database.json; on Android java.io.tmpdir is the app's cache folder). A missing file is an
// empty database.
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static File file() {
        return new File(System.getProperty(FILE_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "firebase-database.json").getPath()));
    }
}
