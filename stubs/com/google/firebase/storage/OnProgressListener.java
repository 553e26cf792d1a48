// Stand-in for Firebase Storage (not served): the listener for a storage task's progress snapshots.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
