package com.ixberio.dst;

import android.app.Activity;
import android.content.Intent;

/**
 * Play Games sign-in helper. A sign-in that needs the player's consent goes through a resolution
 * activity started with RC_RESOLVE; its result, handed on by DstMainActivity, ends the attempt.
 */
public class GameHelper
{
	public static final int RC_RESOLVE = 9001;

	private boolean mSignedIn = false;

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Results of other requests are not ours.
		if (requestCode != RC_RESOLVE)
			return;
		mSignedIn = responseCode == Activity.RESULT_OK;
	}

	public boolean isSignedIn()
	{
		return mSignedIn;
	}
}
