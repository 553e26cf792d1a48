// Stand-in for Firebase Firestore (not served): the process-wide in-memory map of document paths to documents.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Documents keyed by their full path ("items/u1/items/i1"). Every method is synchronized; a
 * transaction holds the lock for its whole run.
 */
final class DocumentStore {

    /**
     * One pending write. Data is already converted when the write is created.
     */
    static final class Write {
        enum Kind { SET, MERGE, UPDATE, DELETE }

        final Kind kind;
        final String path;
        final Map<String, Object> data;
        final List<String> fields;

        Write(Kind kind, String path, Map<String, Object> data, List<String> fields) {
            this.kind = kind;
            this.path = path;
            this.data = data;
            this.fields = fields;
        }
    }

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(Paths.lastSegment(path), DocumentData.copy(documents.get(path)));
    }

    /**
     * The documents directly inside a collection, ordered by document id.
     */
    synchronized List<DocumentSnapshot> readCollection(String collectionPath) {
        String prefix = collectionPath + "/";
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry
                : documents.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
            String id = entry.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) {
                result.add(new DocumentSnapshot(id, DocumentData.copy(entry.getValue())));
            }
        }
        return result;
    }

    /**
     * Applies all writes or none: an update of a document that does not exist (at that point of
     * the sequence) fails the whole commit.
     */
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Boolean> exists = new HashMap<>();
        for (Write write : writes) {
            boolean present = exists.containsKey(write.path)
                    ? exists.get(write.path) : documents.containsKey(write.path);
            if (write.kind == Write.Kind.UPDATE && !present) {
                throw new FirebaseFirestoreException("No document to update: " + write.path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            exists.put(write.path, write.kind != Write.Kind.DELETE);
        }
        for (Write write : writes) {
            apply(write);
        }
    }

    private void apply(Write write) {
        switch (write.kind) {
            case SET:
                documents.put(write.path, DocumentData.copy(write.data));
                break;
            case MERGE:
                Map<String, Object> merged = documents.get(write.path);
                if (merged == null) {
                    merged = new LinkedHashMap<>();
                    documents.put(write.path, merged);
                }
                for (String field : write.fields) {
                    merged.put(field, DocumentData.normalize(write.data.get(field)));
                }
                break;
            case UPDATE:
                Map<String, Object> updated = documents.get(write.path);
                for (Map.Entry<String, Object> entry : write.data.entrySet()) {
                    updated.put(entry.getKey(), DocumentData.normalize(entry.getValue()));
                }
                break;
            case DELETE:
                documents.remove(write.path);
                break;
            default:
                throw new IllegalStateException("Unknown write " + write.kind);
        }
    }
}
