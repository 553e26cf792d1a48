// Stand-in for Firebase Firestore (not served): queued sets and deletes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<DocumentStore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * The data is converted now, so later changes to the object are not written.
     */
    public WriteBatch set(DocumentReference documentRef, Object data) {
        checkNotCommitted();
        writes.add(documentRef.setWrite(data));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        checkNotCommitted();
        writes.add(new DocumentStore.Write(DocumentStore.Write.Kind.DELETE, documentRef.path,
                null, null));
        return this;
    }

    /**
     * Applies the writes in the order they were queued, all at once.
     */
    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        try {
            firestore.store().commit(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException(
                    "A write batch can no longer be used after commit() has been called.");
        }
    }
}
