package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Storage for Firebase (a server): keeps the bytes put at each path for the
 * life of the process.
 */
public class FirebaseStorage {
    private static FirebaseStorage sInstance;
    final Map<String, byte[]> mObjects = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
