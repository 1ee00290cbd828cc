/*
 * Stand-in for the Marmalade engine's host activity (the engine is not rebuilt here). It loads no
 * native library; it only gives the game shell the activity and views it builds on.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity
{
    /** The running activity, set in onCreate before it returns. */
    public static LoaderActivity m_Activity;

    /** The top-level view the game adds its views to. */
    public FrameLayout m_TopLevel;

    /** The layer over the game's view where Java views (such as ads) are placed. */
    public FrameLayout m_FrameLayout;

    public LoaderActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_TopLevel = new FrameLayout(this);
        m_FrameLayout = new FrameLayout(this);
        m_TopLevel.addView(m_FrameLayout);
        setContentView(m_TopLevel);
    }
}
