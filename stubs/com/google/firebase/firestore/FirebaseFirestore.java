// Stand-in for Firebase Firestore (not served): an in-memory document store for this app's calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One process-wide instance holding one process-wide store. Writes apply at once; the returned
 * tasks are already complete and their listeners run on the main thread.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final DocumentStore store = new DocumentStore();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Like Firestore, different settings are refused once the instance has been used; setting
     * equal settings again is allowed.
     */
    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("Provided settings must not be null.");
        }
        if (started && !this.settings.equals(settings)) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its "
                    + "settings can no longer be changed.");
        }
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.join("", collectionPath, false));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function once while holding the store lock, so its reads and writes are one atomic
     * step. Its writes are applied only if it returns normally and all of them are valid.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        DocumentStore documents = store();
        synchronized (documents) {
            Transaction transaction = new Transaction(this);
            try {
                TResult result = updateFunction.apply(transaction);
                documents.commit(transaction.writes());
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    synchronized DocumentStore store() {
        started = true;
        return store;
    }
}
