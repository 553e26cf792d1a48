// Stand-in for Firebase Firestore (not served): options for set(); only the mergeFields form the app uses.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SetOptions {

    private final List<String> fields;

    private SetOptions(List<String> fields) {
        this.fields = fields;
    }

    /**
     * Only the named top-level fields are written; the document's other fields are kept.
     */
    public static SetOptions mergeFields(String... fields) {
        return new SetOptions(Collections.unmodifiableList(Arrays.asList(fields.clone())));
    }

    List<String> fields() {
        return fields;
    }
}
