package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Cloud Storage for Firebase's reference to a path (a server). Getting a path never
 * put, or more bytes than asked for, fails.
 */
public class StorageReference {
    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mStorage, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /**
     * Stores a copy and gives an already finished task, while Cloud Storage's upload completes
     * later.
     */
    public Task<Void> putBytes(byte[] bytes) {
        synchronized (mStorage.mObjects) {
            mStorage.mObjects.put(mPath, bytes.clone());
        }
        return Tasks.forResult(null);
    }

    /**
     * Fails with IllegalStateException, where Cloud Storage fails with a StorageException.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (mStorage.mObjects) {
            bytes = mStorage.mObjects.get(mPath);
        }
        if (bytes == null) {
            return Tasks.forException(new IllegalStateException("Object does not exist at location: " + mPath));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IllegalStateException("Object at " + mPath + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(bytes.clone());
    }
}
