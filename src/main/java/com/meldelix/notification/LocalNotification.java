/*
 * Receives the boot-completed broadcast and the alarm broadcasts that AndroidNotification
 * schedules. At boot it reads the LOCAL_NOTIFICATIONS store and re-arms one alarm per stored id.
 * When an alarm fires, the event is shown only if its record still exists; afterwards that record
 * and its id are deleted, so a fired event is not re-armed. From Android O on, the notification is
 * built by LocalNotificationService; on earlier versions it is built here.
 */
package com.meldelix.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;

public class LocalNotification extends BroadcastReceiver
{
	private static final String TAG = "LocalNotification";

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

	// Application state
	// ------------------------------------------------------------------------
	public static boolean paused = false;

	// Main Code
	// ------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Alarm intents carry no action, so only the boot broadcast takes this branch.
		if( intent.getAction() != null && (intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0) )
		{
			// Restart notifications from saved prefs
			SharedPreferences prefs = context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
			String notifStr = prefs.getString("notificationIds", "");

			if(notifStr.length() < 1)
			{
				return;
			}

			String parts[] = notifStr.split(",");
			for(int i = 0; i < parts.length; i++)
			{
				// The list entry text is used as the key suffix, matching how the creator wrote
				// the keys.
				int id = prefs.getInt("eventId"+parts[i], -1);
				// Ids are name hashes and may be negative; a missing record is skipped.
				if(!prefs.contains("eventId"+parts[i]))
					continue;

				String eventTitle = prefs.getString("eventTitle"+parts[i], "");
				String eventMessage = prefs.getString("eventMessage"+parts[i], "");
				String tickerMessage = prefs.getString("tickerMessage"+parts[i], "");
				long fireTime = 0;
				int badge = 0;
				try {
				  fireTime = prefs.getLong("fireDate"+parts[i], 0);
				  badge = prefs.getInt("badgeNo"+parts[i], 0);
				} catch (Exception e)
				{
				  // A stored value of the wrong type ends the loop, so this id and all later ids
				  // are left unarmed.
				  return;
				}

				Intent newIntent = new Intent(context, LocalNotification.class);
				newIntent.putExtra("eventId", id);
				newIntent.putExtra("eventTitle", eventTitle);
				newIntent.putExtra("eventMessage", eventMessage);
				newIntent.putExtra("tickerMessage", tickerMessage);
				newIntent.putExtra("badgeNo", badge);

				// The request code and target class match those used at creation, so this replaces
				// any pending intent for the id.
				PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, id, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Set alarm; the stored fire date is in seconds
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(scheduleIntent);
				// The stored seconds become milliseconds; events whose time passed while the
				// device was off fire right after boot.
				alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime * 1000, scheduleIntent);
			}

			return;
		}

		// Both notification versions re-arm the shared store at boot: the alarm that fires second
		// finds its event dropped and shows nothing.
		if(!context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE).contains("eventId"+intent.getIntExtra("eventId", 0)))
			return;

		// Open the intent and attach to this activity
		PackageManager pm = context.getPackageManager();
		Intent myIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The tap action opens the launcher activity; it is used only in the pre-O branch below.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//start a service
			Intent notificationIntent = new Intent(context, LocalNotificationService.class);
			notificationIntent.putExtra("eventTitle", intent.getStringExtra("eventTitle"));
			notificationIntent.putExtra("eventMessage", intent.getStringExtra("eventMessage"));
			notificationIntent.putExtra("tickerMessage", intent.getStringExtra("tickerMessage"));
			notificationIntent.putExtra("badgeNo", intent.getIntExtra("badgeNo", 0));

			//start the service
			LocalNotificationService.enqueueWorkHelper(context, notificationIntent);
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			Notification notification = null;
			builder.setContentIntent(pendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
				.setSmallIcon(R.drawable.icon_notif)
				.setTicker(intent.getStringExtra("tickerMessage"))
				.setContentTitle(intent.getStringExtra("eventTitle"))
				.setWhen(System.currentTimeMillis())
				.setNumber(intent.getIntExtra("badgeNo", 0))
				.setAutoCancel(true)
				.setContentText(intent.getStringExtra("eventMessage"));
			
			notification = builder.build();
			// Id 0 means each local notification replaces the one shown before.
			notificationManager.notify(0, notification);
		}

		// Delete Notification data
		int id = intent.getIntExtra("eventId", 0);
		SharedPreferences prefs = context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
		String notifStr = prefs.getString("notificationIds", "");

		// An empty list skips cleanup, leaving any per-id keys in place.
		if(notifStr.length() > 0)
		{
		  // Unparsable entries are dropped from the rewritten list, and commas go only between the
		  // ids that remain.
		  String parts[] = notifStr.split(",");
		  notifStr = "";
		  for(int i = 0; i < parts.length; i++)
		  {
		    int notifId = 0;
		    try {
		      notifId = Integer.parseInt(parts[i]);
		    } catch (Exception e) {
			    Log.v(TAG, "Skipping id");
		      continue;
		    }
		    // Example: list "5,x,7" with id 7 is rewritten as "5".
		    if (notifId != id)
		    {
		      notifStr = notifStr + (notifStr.length() > 0 ? "," : "") + parts[i];
		    }
		  }

		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putString("notificationIds", notifStr);
		  editor.remove("eventId"+id);
		  editor.remove("eventTitle"+id);
		  editor.remove("eventMessage"+id);
		  editor.remove("tickerMessage"+id);
		  editor.remove("fireDate"+id);
		  editor.remove("badgeNo"+id);
		  editor.commit();
		}
	}
}
