/*
 * Holds the Facebook and GameHelper objects in one lazily created instance so the main activity
 * can reach them. Both stay null until their setters run, so callers must check for null.
 */
package com.ixberio.dst;

import com.facebook.android.Facebook;

public class DstContext {
	private static DstContext mInstance = null;
	private Facebook mFacebook = null;
	private GameHelper mGameHelper = null;
	
	public static DstContext getInstance()
	{
		if (mInstance == null)
			mInstance = new DstContext();
		return mInstance;
	}
	
	public void setFacebook(Facebook facebook)
	{
		mFacebook = facebook;
	}
	
	public Facebook getFacebook()
	{
		return mFacebook;
	}
	
	public void setGameHelper(GameHelper gh)
	{
		mGameHelper = gh;
	}
	
	public GameHelper getGameHelper()
	{
		return mGameHelper;
	}
}
