/*
 * Stand-in for the OpenUDID library (no registry serves it). It does the real work in a small way:
 * the first sync makes one random id and keeps it in the app's preferences, so later syncs, and
 * later runs, give the same id.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

public class OpenUDID_manager
{
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    private static String sOpenUDID;

    public static void sync(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null)
        {
            id = new BigInteger(64, new SecureRandom()).toString(16);
            prefs.edit().putString(KEY, id).commit();
        }
        sOpenUDID = id;
    }

    public static boolean isInitialized()
    {
        return sOpenUDID != null;
    }

    public static String getOpenUDID()
    {
        return sOpenUDID;
    }
}
