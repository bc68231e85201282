package com.google.firebase.storage;

import com.google.android.gms.c.k;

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

    public k<Void> putBytes(byte[] bytes) {
        synchronized (mStorage.mObjects) {
            mStorage.mObjects.put(mPath, bytes.clone());
        }
        return k.forResult(null);
    }

    public k<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (mStorage.mObjects) {
            bytes = mStorage.mObjects.get(mPath);
        }
        if (bytes == null) {
            return k.forException(new IllegalStateException("Object does not exist at location: " + mPath));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return k.forException(new IllegalStateException("Object at " + mPath + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return k.forResult(bytes.clone());
    }
}
