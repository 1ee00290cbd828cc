package com.ixberio.dst;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class NativeShareHelper
{
	// Debugging
	static final String TAG = "NativeShareHelper";
	boolean mDebugLog = false;
	
	void debugLog(String message)
	{
		// Debug output is off unless mDebugLog is set to true.
		if (mDebugLog)
		{
			Log.d(TAG, "NativeShareHeler: " + message);
		}
	} 
	
	void logWarn(String message)
	{
        Log.w(TAG, "!!! NativeShareHeler WARNING: " + message);
	} 
	
	void logError(String message)
	{
        Log.e(TAG, "*** NativeShareHeler ERROR: " + message);
	} 
	
	/** 
	 * Receives the result of a native share.
	 */
	public static interface NativeShareHelperListener
	{
		void onNativeShareCallback(boolean success);
	}
    
	public NativeShareHelper()
	{
		mListener       = null;
		mSetupDone 		= false;
	}
	
    private boolean mSetupDone = false;

    // The listener registered with this nativeshare helper, notified of share results
    NativeShareHelperListener mListener = null;
    
    /**
     * Tells the helper to setup and associate with a listener.
     */
    public void setup(NativeShareHelperListener listener) {
        logError("setup called");
        
        // Setup may run only once; a second call throws, so the listener cannot be replaced later.
        if (mSetupDone) {
            // Butt out if we're already set up 
            final String msg = "NativeShareHeler: you cannot call NativeShareHeler.setup() more than once!";
            logError(msg);
        	throw new IllegalStateException(msg);
        }

        mListener = listener;
        
        // ready to go
        mSetupDone = true;
    }

    /**
     * Any result other than RESULT_OK, including a cancelled share, reports failure. requestCode
     * and data are ignored, and without a listener the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(mListener != null)
    	{
	        if (resultCode == Activity.RESULT_OK)
	        {
	        	mListener.onNativeShareCallback(true);
	        }
	        else
	        {
	        	mListener.onNativeShareCallback(false);
	        }
    	}
    }
}
