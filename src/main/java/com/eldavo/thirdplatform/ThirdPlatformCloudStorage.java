/*
 * Reads and writes one text value per key for the signed-in Firebase user in Cloud Storage, and
 * reports each result to the game script. load and save resolve the path through userReference and
 * start an asynchronous byte transfer. When the transfer completes, they pass the outcome to
 * onLoad or onSave, which emit an event through ThirdPlatform's safeRunScript. init must run
 * first, since it sets the ThirdPlatform and the storage instance used by the other methods.
 */
package com.eldavo.thirdplatform;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Keeps the game's data in Cloud Storage for Firebase at users/<uid>/<key>, as UTF-8 text, for the
 * signed-in Firebase user. Every outcome reaches the script as onCloudLoad or onCloudSave.
 */
public class ThirdPlatformCloudStorage {
    private final static String TAG = "ThirdPlatformCloudStorage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The most bytes that load reads back.
     */
    private static final long MAX_DOWNLOAD_SIZE = 1024 * 1024;
    private ThirdPlatform mThirdPlatform;
    private FirebaseStorage mStorage;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;
        mStorage = FirebaseStorage.getInstance();

        Log.i(TAG, "ThirdPlatformCloudStorage init");
    }

    /**
     * Null while nobody is signed in.
     */
    private StorageReference userReference(String key) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // Example: uid abc and key save1 give the path users/abc/save1.
        return mStorage.getReference().child("users/" + user.getUid() + "/" + key);
    }

    public void load(final String key) {
        StorageReference reference = userReference(key);
        if (reference == null) {
            // Being signed out is reported the same way as a failed download, with no data.
            onLoad(key, null);
            return;
        }
        // The listener is tied to the activity, so the Tasks API removes it when the activity
        // stops, and a result arriving after that is not reported.
        reference.getBytes(MAX_DOWNLOAD_SIZE).addOnCompleteListener(mThirdPlatform.mActivity, new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {
                // The bytes are decoded as UTF-8, matching the encoding used by save.
                onLoad(key, task.isSuccessful() ? new String(task.getResult(), UTF_8) : null);
            }
        });
    }

    public void save(final String key, String data) {
        StorageReference reference = userReference(key);
        if (reference == null) {
            onSave(key, false);
            return;
        }
        reference.putBytes(data.getBytes(UTF_8)).addOnCompleteListener(mThirdPlatform.mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                onSave(key, task.isSuccessful());
            }
        });
    }

    /**
     * Strings go to the script as JavaScript literals, so quotes and line breaks arrive intact.
     */
    private void onLoad(String key, String data) {
        // Example: key a"b is emitted as "a\"b", so the script receives the original characters.
        if (data == null) {
            mThirdPlatform.safeRunScript("cc.director.emit('onCloudLoad', false, " + JSONObject.quote(key) + ");");
        } else {
            mThirdPlatform.safeRunScript("cc.director.emit('onCloudLoad', true, " + JSONObject.quote(key) + ", " + JSONObject.quote(data) + ");");
        }
    }

    private void onSave(String key, boolean succ) {
        // succ is concatenated as the literal true or false.
        mThirdPlatform.safeRunScript("cc.director.emit('onCloudSave', " + succ + ", " + JSONObject.quote(key) + ");");
    }
}
