/*
 * Stand-in for Google's C2DM client library (the C2DM push service is not rebuilt here): the base of
 * the app's C2DM service, an IntentService. C2DMBroadcastReceiver hands it what the push service
 * sends (registration results and messages), and it calls the app's handlers with them.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService
{
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId)
	{
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		if (C2DM_INTENT.equals(intent.getAction()))
		{
			onMessage(context, intent);
		}
		else if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction()))
		{
			String registrationId = intent.getStringExtra("registration_id");
			if (intent.getStringExtra("error") != null)
				onError(context, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(context);
			else if (registrationId != null)
			{
				try
				{
					onRegistered(context, registrationId);
				}
				catch (IOException e)
				{
					Log.e("C2DM", "onRegistered failed", e);
				}
			}
		}
	}
}
