/*
 * Stand-in for the old Facebook Android SDK's session object (the Facebook sign-in service is not
 * rebuilt here). Its sign-in dialog is never started here, so an activity result finds no sign-in
 * waiting for it.
 */
package com.facebook.android;

import android.content.Intent;

public class Facebook
{
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}
}
