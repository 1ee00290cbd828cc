/*
 * Stand-in for Firebase's instance id result (see FirebaseInstanceId in this folder).
 */
package com.google.firebase.iid;

public class InstanceIdResult
{
    private final String mToken;

    InstanceIdResult(String token)
    {
        mToken = token;
    }

    public String getToken()
    {
        return mToken;
    }
}
