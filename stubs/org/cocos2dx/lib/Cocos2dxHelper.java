/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here). It holds the activity
 * the engine runs in, set by Cocos2dxActivity when it starts, and whether that activity is in front.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
    private static Activity sActivity;
    private static boolean sActivityVisible;

    static void init(Activity activity)
    {
        sActivity = activity;
    }

    static void onResume()
    {
        sActivityVisible = true;
    }

    static void onPause()
    {
        sActivityVisible = false;
    }

    public static Activity getActivity()
    {
        return sActivity;
    }

    public static boolean isActivityVisible()
    {
        return sActivityVisible;
    }
}
