// Stand-in for Firebase Realtime Database's snapshot (com.google.firebase:firebase-database, not served here):
// a node of the local JSON file. Values come out as Firebase gives them: String, Long, Double, Boolean, Map, List.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        DataSnapshot node = this;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            Object next = node.value instanceof JSONObject ? ((JSONObject) node.value).opt(segment) : null;
            node = new DataSnapshot(segment, next);
        }
        return node;
    }

    public long getChildrenCount() {
        return value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) keys.add(it.next());
            // Keys sort as plain strings, so "10" comes before "2"; Firebase puts keys that parse
            // as 32-bit integers first, in numeric order, then the rest as strings.
            Collections.sort(keys);
            for (String childKey : keys) children.add(new DataSnapshot(childKey, ((JSONObject) value).opt(childKey)));
        }
        return children;
    }

    public Object getValue() {
        return convert(value);
    }

    private static Object convert(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String childKey = it.next();
                map.put(childKey, convert(((JSONObject) json).opt(childKey)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(convert(((JSONArray) json).opt(i)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json == JSONObject.NULL ? null : json;
    }
}
