// Stand-in for Firebase Storage (not served): the task of a getStream download from the in-memory byte store.
package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask() {
    }

    public static class TaskSnapshot {
        private final byte[] bytes;

        TaskSnapshot(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * A new stream over the bytes stored when the download ran.
         */
        public InputStream getStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
