// Stand-in for Firebase Firestore (not served): equality filters and ascending ordering over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Immutable: each filter or ordering returns a new query. Without ordering, documents come in
 * document id order; orderBy leaves out documents that lack the field, like Firestore.
 */
public class Query {

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> filterFields,
                  List<Object> filterValues, List<String> orderFields) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
    }

    public Query whereEqualTo(String field, Object value) {
        checkField(field);
        List<String> fields = new ArrayList<>(filterFields);
        List<Object> values = new ArrayList<>(filterValues);
        fields.add(field);
        values.add(DocumentData.normalize(value));
        return new Query(firestore, collectionPath, fields, values, orderFields);
    }

    public Query orderBy(String field) {
        checkField(field);
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        return new Query(firestore, collectionPath, filterFields, filterValues, fields);
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored and every read comes from the in-memory store, unlike Firestore, where
     * CACHE or SERVER reads can fail when that source lacks the data.
     */
    public Task<QuerySnapshot> get(Source source) {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (DocumentSnapshot snapshot : firestore.store().readCollection(collectionPath)) {
            if (matches(snapshot.getData())) {
                matches.add(snapshot);
            }
        }
        if (!orderFields.isEmpty()) {
            // the sort is stable, so equal values stay in document id order
            Comparator<DocumentSnapshot> order = (a, b) -> {
                Map<String, Object> dataA = a.getData();
                Map<String, Object> dataB = b.getData();
                for (String field : orderFields) {
                    int result = DocumentData.compare(dataA.get(field), dataB.get(field));
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            };
            matches.sort(order);
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            // A dotted field name is looked up as one top-level key here, unlike Firestore, which
            // reads it as a path into nested maps.
            if (!data.containsKey(field)
                    || !DocumentData.valuesEqual(data.get(field), filterValues.get(i))) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    private static void checkField(String field) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: " + field);
        }
    }
}
