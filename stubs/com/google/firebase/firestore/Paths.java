// Stand-in for Firebase Firestore (not served): checks and joins the slash-separated collection and document paths.
package com.google.firebase.firestore;

import java.security.SecureRandom;

/**
 * A collection path has an odd number of segments, a document path an even number.
 */
final class Paths {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Paths() {
    }

    static String join(String parent, String child, boolean document) {
        if (child == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String path = parent.isEmpty() ? child : parent + "/" + child;
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        boolean even = segments.length % 2 == 0;
        if (even != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference. Path " + path + " has " + segments.length + " segments.");
        }
        return path;
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A random 20-character id like the ones Firestore generates on the client.
     */
    static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }
}
