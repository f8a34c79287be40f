// Stand-in for Firebase Realtime Database's reference (com.google.firebase:firebase-database, not served here):
// a path in the local JSON file of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        // Unchecked for . # $ [ ]; Firebase throws DatabaseException.
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new DatabaseReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }
}
