// Stand-in for Firebase Firestore (not served): a document path in the in-memory store with its reads and writes.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, Paths.join(path, collectionPath, false));
    }

    /**
     * Replaces the whole document, creating it if needed. The data is read under the store's lock,
     * so a later set of the same object is never overwritten by an earlier one.
     */
    public Task<Void> set(Object data) {
        synchronized (firestore.store()) {
            return write(setWrite(data));
        }
    }

    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore.store()) {
            return write(setWrite(data, options));
        }
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(firestore.store().read(path));
    }

    /**
     * Succeeds whether or not the document exists.
     */
    public Task<Void> delete() {
        return write(new DocumentStore.Write(DocumentStore.Write.Kind.DELETE, path, null, null));
    }

    DocumentStore.Write setWrite(Object data) {
        return new DocumentStore.Write(DocumentStore.Write.Kind.SET, path,
                DocumentData.toDocument(data), null);
    }

    DocumentStore.Write setWrite(Object data, SetOptions options) {
        Map<String, Object> document = DocumentData.toDocument(data);
        for (String field : options.fields()) {
            if (!document.containsKey(field)) {
                throw new IllegalArgumentException("Field '" + field
                        + "' is specified in your field mask but not in your input data.");
            }
        }
        return new DocumentStore.Write(DocumentStore.Write.Kind.MERGE, path, document,
                options.fields());
    }

    private Task<Void> write(DocumentStore.Write write) {
        try {
            firestore.store().commit(Collections.singletonList(write));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
