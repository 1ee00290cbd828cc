/*
 * Posts local notifications on Android O and later, from the extras that LocalNotification
 * forwards. enqueueWorkHelper queues each intent under a fixed job id. onHandleWork then runs in
 * the foreground with a placeholder notification (id 102) while it posts the real one, and removes
 * the placeholder afterwards.
 */
package com.meldelix.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class LocalNotificationService extends JobIntentService 
{
	static void enqueueWorkHelper(Context context, Intent intent) {
		// JobIntentService expects one job id per service class, so every enqueue uses 1000.
		enqueueWork(context, LocalNotificationService.class, 1000, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
		notificationBuilder.setOngoing(true)
		.setContentTitle("DrawSomething")
		.setContentText("Checking Drawings")
		.setSmallIcon(android.R.drawable.stat_sys_download)
		.setTicker("");
		startForeground(102, notificationBuilder.build());

		ShowNotification(intent);

		// Stop the service when we are finished
		stopForeground(true);
	}

	private void ShowNotification(Intent intent) {
		Context context = getApplicationContext();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
		PackageManager pm = context.getPackageManager();
		Intent myIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping opens the launcher activity; request code 0 and no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
		builder.setContentIntent(pendingIntent)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
			.setSmallIcon(R.drawable.icon_notif)
			.setTicker(intent.getStringExtra("tickerMessage"))
			.setContentTitle(intent.getStringExtra("eventTitle"))
			.setWhen(System.currentTimeMillis())
			.setNumber(intent.getIntExtra("badgeNo", 0))
			.setAutoCancel(true)
			.setContentText(intent.getStringExtra("eventMessage"));
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
		// Id 0 replaces any notification posted earlier under that id, remote ones included.
		mNotificationManager.notify(0, builder.build());
	}
}
