// Stand-in for Firebase Firestore (not served): reads see the store as it is; updates are applied when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    private final List<DocumentStore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return firestore.store().read(documentRef.path);
    }

    /**
     * Sets top-level fields of an existing document. If the document does not exist when the
     * transaction commits, the whole transaction fails with NOT_FOUND.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value,
                              Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be "
                    + "an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        putField(data, field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Field names passed to update() must be Strings");
            }
            putField(data, (String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        writes.add(new DocumentStore.Write(DocumentStore.Write.Kind.UPDATE, documentRef.path, data,
                null));
        return this;
    }

    List<DocumentStore.Write> writes() {
        return writes;
    }

    private static void putField(Map<String, Object> data, String field, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: " + field);
        }
        data.put(field, DocumentData.normalize(value));
    }
}
