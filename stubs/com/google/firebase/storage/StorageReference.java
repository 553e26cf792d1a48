// Stand-in for Firebase Storage (not served): a path in the in-memory byte store with upload and download.
package com.google.firebase.storage;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * Joins with '/'; empty segments (leading, trailing or doubled slashes) are dropped.
     */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /**
     * Stores a copy of the bytes, replacing what was there. Progress and completion are reported
     * to listeners on the main thread.
     */
    public UploadTask putBytes(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes must not be null");
        }
        UploadTask task = new UploadTask();
        storage.write(path, bytes);
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(bytes.length, bytes.length);
        task.reportProgress(snapshot);
        task.succeed(snapshot);
        return task;
    }

    /**
     * Fails with a StorageException whose HTTP result code is 404 when nothing is stored here.
     */
    public StreamDownloadTask getStream() {
        StreamDownloadTask task = new StreamDownloadTask();
        byte[] bytes = storage.read(path);
        if (bytes == null) {
            task.fail(new StorageException("Object does not exist at location.", 404));
        } else {
            task.succeed(new StreamDownloadTask.TaskSnapshot(bytes));
        }
        return task;
    }
}
