// Stand-in for Firebase Firestore (not served): a collection path in the in-memory store, also queryable.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /**
     * A reference with a fresh random id; nothing is written until it is set.
     */
    public DocumentReference document() {
        return document(Paths.autoId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, Paths.join(collectionPath, documentPath, true));
    }
}
