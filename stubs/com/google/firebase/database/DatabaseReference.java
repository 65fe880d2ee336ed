package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a node of the Firebase Realtime Database tree (see FirebaseDatabase): named
 * children and a value, kept in this process.
 */
public final class DatabaseReference {

    private static long lastPushTime = 0;
    private static int pushSequence = 0;

    private final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    private Object value = null;

    public synchronized DatabaseReference child(String path) {
        DatabaseReference node = children.get(path);
        if (node == null) {
            node = new DatabaseReference();
            children.put(path, node);
        }
        return node;
    }

    /**
     * A child under a new unique key that sorts in the order of the pushes: the time in
     * milliseconds and a sequence number within that millisecond.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int sequence;
        synchronized (DatabaseReference.class) {
            pushSequence = (now == lastPushTime) ? pushSequence + 1 : 0;
            lastPushTime = now;
            sequence = pushSequence;
        }
        return child(String.format("%013d-%04d", now, sequence));
    }

    public synchronized void setValue(Object value) {
        this.value = value;
    }
}
