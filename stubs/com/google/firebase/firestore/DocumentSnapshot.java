// Stand-in for Firebase Firestore (not served): a copy of one document as read, or of its absence.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * A fresh copy of the fields, or null when the document does not exist.
     */
    public Map<String, Object> getData() {
        return DocumentData.copy(data);
    }

    /**
     * Null when the document or the field is absent or the value is null; a value that is not a
     * number throws.
     */
    public Long getLong(String field) {
        Object value = data == null ? null : data.get(field);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return ((Number) value).longValue();
    }

    /**
     * A new object filled from the fields, or null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentData.toObject(data, valueType);
    }
}
