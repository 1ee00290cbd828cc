/*
 * Stand-in for Google's C2DM client library: receives the push service's broadcasts and hands each
 * to the app's C2DM service (the service of this package whose filter takes the action), with its
 * action and extras, whatever categories the broadcast carries.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent.getAction()).putExtras(intent).setPackage(context.getPackageName()));
	}
}
