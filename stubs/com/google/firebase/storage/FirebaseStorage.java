// Stand-in for Firebase Storage (not served): an in-memory byte store for this app's calls.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide instance holding the stored objects by path ("backup/CODE").
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Map<String, byte[]> objects = new HashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    synchronized void write(String path, byte[] bytes) {
        objects.put(path, bytes.clone());
    }

    /**
     * A copy of the stored bytes, or null when nothing is stored at the path.
     */
    synchronized byte[] read(String path) {
        byte[] bytes = objects.get(path);
        return bytes == null ? null : bytes.clone();
    }
}
