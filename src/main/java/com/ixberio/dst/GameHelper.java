package com.ixberio.dst;

import android.content.Intent;

/**
 * Play Games sign-in helper. DstMainActivity hands it the activity results that Payments does not
 * consume; the sign-in service behind it is not part of this build, so it has nothing to resume.
 */
public class GameHelper
{
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	}
}
