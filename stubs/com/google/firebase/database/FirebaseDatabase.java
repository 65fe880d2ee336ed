package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database, which no registry here serves: one tree of
 * DatabaseReference nodes kept in this process. Nothing leaves the device.
 */
public final class FirebaseDatabase {

    private static FirebaseDatabase instance = null;

    private final DatabaseReference root = new DatabaseReference();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
