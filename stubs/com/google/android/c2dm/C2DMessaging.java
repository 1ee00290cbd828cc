/*
 * Stand-in for Google's C2DM client library: sends registration requests to the C2DM push service
 * (Google services framework), which answers later with a REGISTRATION broadcast. Each call returns
 * false when the device has no such service.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging
{
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	public static boolean register(Context context, String senderId)
	{
		return send(context, new Intent(REQUEST_REGISTRATION_INTENT).putExtra("sender", senderId));
	}

	public static boolean unregister(Context context)
	{
		return send(context, new Intent(REQUEST_UNREGISTRATION_INTENT));
	}

	private static boolean send(Context context, Intent request)
	{
		request.setPackage(GSF_PACKAGE);
		// The service learns the requesting app from this PendingIntent.
		request.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		if (context.getPackageManager().resolveService(request, 0) == null)
			return false;
		return context.startService(request) != null;
	}
}
