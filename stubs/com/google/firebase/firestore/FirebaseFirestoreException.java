// Stand-in for Firebase Firestore (not served): the error a failed transaction or read reports.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
