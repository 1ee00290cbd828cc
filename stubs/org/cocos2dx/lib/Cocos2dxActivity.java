/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It loads no native
 * library and draws nothing; it only hands itself to Cocos2dxHelper when it starts and tells it when
 * it comes to the front or leaves it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    private static Context sContext;

    public static Context getContext()
    {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Cocos2dxHelper.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Cocos2dxHelper.onPause();
    }
}
