// Stand-in for Firebase Realtime Database's query (com.google.firebase:firebase-database, not served here): get()
// reads the local JSON file and keeps, when ordered by a child and given equalTo, the children whose child has
// that string value.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public class Query {
    final String path;
    private final String orderByChild;
    private final String equalTo;

    Query(String path, String orderByChild, String equalTo) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderByChild, value);
    }

    public Task<DataSnapshot> get() {
        DataSnapshot snapshot;
        try {
            Object root = null;
            if (FirebaseDatabase.file().isFile()) {
                root = new JSONObject(new String(Files.readAllBytes(FirebaseDatabase.file().toPath()), StandardCharsets.UTF_8));
            }
            snapshot = new DataSnapshot(null, root).child(path);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        // Given equalTo without orderByChild, the stub skips filtering and returns every child,
        // unlike Firebase, which compares equalTo against each child's priority.
        if (orderByChild == null || equalTo == null || !(snapshot.value instanceof JSONObject)) {
            return Tasks.forResult(snapshot);
        }
        JSONObject kept = new JSONObject();
        JSONObject all = (JSONObject) snapshot.value;
        try {
            for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (equalTo.equals(new DataSnapshot(key, all.get(key)).child(orderByChild).value)) {
                    kept.put(key, all.get(key));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DataSnapshot(snapshot.getKey(), kept));
    }
}
