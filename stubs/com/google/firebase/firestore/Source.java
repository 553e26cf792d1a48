// Stand-in for Firebase Firestore (not served): where a read comes from; the in-memory store is both server and cache.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
