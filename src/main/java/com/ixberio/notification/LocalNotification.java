package com.ixberio.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixberio.dst.R;

import java.text.SimpleDateFormat;

/**
 * Handles both the alarms set by AndroidNotificationCreate and BOOT_COMPLETED, because alarms do
 * not survive a reboot.
 */
public class LocalNotification extends BroadcastReceiver
{
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//Check the app to launch. Since we have two package with the same application name, check which package is installed and start the proper one
		//Try loading a class with the "paid" package. If it fails we'll use the "free" one
		String appName = "com.ixberio.dstpaid";
		try
		{
			Class.forName("com.ixberio.dstpaid.Main");
		}
		catch(Exception e)
		{
			appName = "com.ixberio.dstfree";
		}
		
        // Any other action, including the null action of the alarm intents built in this package,
        // is treated as a fired alarm.
        if(intent.getAction() != null && intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0)
        {
        	// Reschedule any stored notifications after a reboot.
			SharedPreferences prefs = context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
        	String notificationIds = prefs.getString("notificationIds", "");
        	if(notificationIds.length() < 1)
        		return;
        	String[] ids = notificationIds.split(",");
        	for(int i = 0; i < ids.length; i++)
        	{
        		// An id with no stored entry is skipped; hashed ids may be negative.
        		int eventId = prefs.getInt("eventId" + ids[i], -1);
        		if(!prefs.contains("eventId" + ids[i]))
        			continue;

        		String eventTitle = prefs.getString("eventTitle" + ids[i], "");
	        	String eventMessage = prefs.getString("eventMessage" + ids[i], "");
	        	String tickerMessage = prefs.getString("tickerMessage" + ids[i], "");
	        	
	        	long fireDate = 0;
	        	int badgeNo = 0;
	        	try
	        	{
	        		// A key holding another type throws ClassCastException, which ends the whole
	        		// reschedule and leaves later ids unscheduled.
	        		fireDate = prefs.getLong("fireDate" + ids[i], 0);
		        	badgeNo = prefs.getInt("badgeNo" + ids[i], 0);
	        	}
	        	catch(Exception e)
	        	{
	        		return;
	        	}
	        	
	            Intent new_intent = new Intent(context, LocalNotification.class);
	            new_intent.putExtra("eventId", eventId);
	            new_intent.putExtra("eventTitle", eventTitle);
	            new_intent.putExtra("eventMessage", eventMessage);
	            new_intent.putExtra("tickerMessage", tickerMessage);
	            new_intent.putExtra("badgeNo", badgeNo);

	            // Same component and request code as AndroidNotificationCreate, so any pending
	            // alarm for this event is replaced.
	            PendingIntent sender = PendingIntent.getBroadcast(context, eventId, new_intent, PendingIntent.FLAG_CANCEL_CURRENT);

	            // Schedule the alarm; the stored fireDate is in seconds.
	            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	            am.cancel(sender);
	            // A fireDate already in the past makes AlarmManager deliver the alarm right away.
	            am.set(AlarmManager.RTC_WAKEUP, fireDate * 1000, sender);
        	}
        }
        else
        {
			// Both notification versions re-arm the shared store at boot: the alarm that fires
			// second finds its event dropped and shows nothing.
			if(!context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE).contains("eventId" + intent.getIntExtra("eventId", 0)))
				return;
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(appName);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // With request code 0 and no flags, an existing PendingIntent for the same launch
	        // intent is reused as it is.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        	Notification.Builder builder = new Notification.Builder(context);	 
	        	builder.setContentIntent(contentIntent)
	        				.setSmallIcon(R.drawable.icon)
		        	        .setTicker(intent.getStringExtra("tickerMessage"))
		        	        .setContentTitle(intent.getStringExtra("eventTitle"))
		        	        .setWhen(System.currentTimeMillis())
		        	        .setNumber(intent.getIntExtra("badgeNo", 0))
		        	        .setAutoCancel(true)
		        	        .setContentText(intent.getStringExtra("eventMessage"));
	        	
	        	// we are using a Big notification style. If we use the other style, there will not be multi lines in the message in the Notification area
	        	Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
	        	bigTextStyle.bigText(intent.getStringExtra("eventMessage"));
	        	Notification notification = bigTextStyle.build();
	        	// Id 0 is shared with C2DMReceiver, so a local notification replaces a pushed one
	        	// and the other way round.
	        	nm.notify(0, notification);
	        }
	        else {
		        Notification notification = new Notification();  
		        notification.icon = R.drawable.icon;
		        notification.tickerText = intent.getStringExtra("tickerMessage");
		        notification.number = intent.getIntExtra("badgeNo", 0);
		        notification.when = System.currentTimeMillis();
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        notification.defaults = Notification.DEFAULT_ALL;
		        notification.setLatestEventInfo(context, intent.getStringExtra("eventTitle"), intent.getStringExtra("eventMessage"), contentIntent);	        
		        nm.notify(0, notification);
	        }	        

		    // After display the event is dropped from storage, so a later reboot does not schedule
		    // it again.
		    int eventId = intent.getIntExtra("eventId", 0);
			SharedPreferences prefs = context.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
			String notificationIds = prefs.getString("notificationIds", "");
			if(notificationIds.length() > 0)
			{
				String[] ids = notificationIds.split(",");
				String updateIds = "";				
				for(int i = 0; i < ids.length; i++)
				{
					// Keeps every other id in its stored order.
					if(Integer.parseInt(ids[i]) != eventId)
					{
						updateIds += (updateIds.length() > 0 ? "," : "") + ids[i];
					}
				}
		    	SharedPreferences.Editor editor = prefs.edit();
		    	editor.putString("notificationIds", updateIds);
				editor.remove("eventId" + eventId);
				editor.remove("eventTitle" + eventId);
				editor.remove("eventMessage" + eventId);
				editor.remove("tickerMessage" + eventId);
				editor.remove("fireDate" + eventId);
				editor.remove("badgeNo" + eventId);
				editor.commit();
			}
        }
	}
}
