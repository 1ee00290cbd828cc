package com.meldelix.nativeshare;

/**
 * Native share Android JNI
 */
class NativeShare
{
	/**
	 * Calls C++ to signal that sharing has finished.
	 * @param inData An optional string to pass to the native code.
	 * @param DidComplete False if there was an error.  True it the process ran to completion.
	 */
    public static final native void OnNativeShareCallback( String inData, boolean DidComplete );
    
    /**
     * Constructing this wrapper creates the manager singleton first, so its completion receiver is
     * registered before any share starts.
     */
    protected NativeShare()
    {
    	NativeShareManager.GetInstance();
    }

    // Display a Native Share Dialog with the given message text and links using the Intent system.
    // Returns true if the intent dialog was opened without error.
	public boolean ShareMessage( final String message, final String link )
	{
		// True only means the chooser opened.
		return NativeShareManager.GetInstance().ShareMessage( message, link );
	}

	// Share an image file to the Intent system along with a message
	public boolean ShareImage( final String message, final String link, final String filePath )
	{
		return NativeShareManager.GetInstance().ShareImage( message, link, filePath );
	}

}
