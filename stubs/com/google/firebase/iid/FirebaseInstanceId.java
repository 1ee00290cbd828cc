/*
 * Stand-in for Firebase's instance id (a push service that cannot be reached here). The app's
 * instance gets a random id and key once per process; its push token is made from the two, so the
 * same instance always gets the same token.
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId sInstance;

    private final String mId;
    private final String mKey;

    private FirebaseInstanceId()
    {
        mId = random(8);
        mKey = random(24);
    }

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (sInstance == null)
            sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return new Task<InstanceIdResult>(new InstanceIdResult(mId + ":" + mKey), null);
    }

    private static String random(int bytes)
    {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
