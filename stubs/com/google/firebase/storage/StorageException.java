// Stand-in for Firebase Storage (not served): the failure of a storage task, with its HTTP result code.
package com.google.firebase.storage;

public class StorageException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int httpResultCode;

    StorageException(String message, int httpResultCode) {
        super(message);
        this.httpResultCode = httpResultCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
