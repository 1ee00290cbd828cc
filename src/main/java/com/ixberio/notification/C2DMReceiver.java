package com.ixberio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.dst.DstMainActivity;
import com.ixberio.dst.R;
import com.meldelix.toybox.utils.badging.SamsungBadger;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Receives C2DM registration results and pushed messages, and mirrors the registration state into
 * AndroidNotification.regId.
 */
public class C2DMReceiver extends C2DMBaseReceiver
{
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	
	public C2DMReceiver()
	{
		// The sender id must be the one that registration was requested with.
		super(AndroidNotification.getSenderId());
	}

	// Called when a registration token has been received.
	@Override
	public void onRegistered(Context context, String registrationId) throws IOException
	{
		AndroidNotification.regId = registrationId;
		// regId is set before the native call, so AndroidNotificationGetRegId returns it even if
		// the callback throws. Catching Error keeps a native failure inside the receiver.
		try
		{
			AndroidNotification.onRegId(registrationId);
		}
		catch(Error e)
		{
			// Nothing.
		}
	}

	// Called when the device has been unregistered.
	@Override
	public void onUnregistered(Context context)
	{
		AndroidNotification.onRemoveRegId();
		AndroidNotification.regId = "";
	}

	// Called when a registration error has occured.
	@Override
	public void onError(Context context, String errorId)
	{
		// Errors are reported only while an activity exists. With no activity, and for any id not
		// listed, they are dropped.
		if(LoaderActivity.m_Activity != null)
		{
			if("ACCOUNT_MISSING".equals(errorId))
			{
			   	AndroidNotification.onToast("android_notification_errors.sign_in");
			}
			else if("AUTHENTICATION_FAILED".equals(errorId))
			{
			   	// Ignored.
			}
			else if("TOO_MANY_REGISTRATIONS".equals(errorId))
			{
			   	AndroidNotification.onToast("android_notification_errors.too_many");
			}
			else if("INVALID_SENDER".equals(errorId))
			{
			   	// Ignored.
			}
			else if("PHONE_REGISTRATION_ERROR".equals(errorId))
			{
				AndroidNotification.onDisableRegId();
			}
		}
	}

	// Called when a cloud message has been received.
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			// badge must be present and numeric, since Integer.parseInt throws
			// NumberFormatException on null or non-numeric text.
			showNotification(extras.getString("message"), Integer.parseInt(extras.getString("badge")), extras);
		}
	}
	
	// Posts the remote notification to the notification bar unless the app is running in the foreground.
	private void showNotification(String tickerMessage, int badgeNo, Bundle extras)
	{
		//Check the app to launch. Since we have two package with the same application name, check which package is installed and start the proper one
		//Try loading a class with the "paid" package. If it fails we'll use the "free" one
		String appName = "com.ixberio.dstpaid";
		try
		{
			// Class.forName searches this app's own class loader, so this picks the package of the
			// build that is running.
			Class.forName("com.ixberio.dstpaid.Main");
		}
		catch(Exception e)
		{
			appName = "com.ixberio.dstfree";
		}

		// if the app is running, we don't want to add a notification
		boolean isAppRunning = LoaderActivity.m_Activity != null;
		boolean isPaused = AndroidNotification.paused;
		// Suppressed only while an activity exists and is not paused. In every other case the
		// notification is shown.
		boolean showNotification = isAppRunning && !isPaused ? false : true;
		if(showNotification)
		{
			Context context = getApplicationContext();

			// getLaunchIntentForPackage returns null when the package has no launcher activity,
			// and addCategory would then throw.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(appName);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Add event information to the intent if the notification is a challenge or reminder
			if (extras.getString("name") != null && extras.getString("data") != null) 
			{
			  	String eventName = extras.getString("name");
			  	String eventData = extras.getString("data");
			  	String eventGameID = extras.getString("gameID");
			  	
			  	notificationIntent.putExtra("eventName", eventName);
			  	notificationIntent.putExtra("eventData", eventData);
			  	notificationIntent.putExtra("eventGameID", eventGameID);
				notificationIntent.putExtra("fromRemoteNotif", true);
			}

	        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent,
	        // with its extras overwritten by the latest message.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // If we use the latest SDK
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        	Notification.Builder builder = new Notification.Builder(context);	 
	        	builder.setContentIntent(contentIntent)
	        				.setSmallIcon(R.drawable.icon_notif)
		        	        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
		                            R.drawable.icon))
		        	        .setTicker(tickerMessage)
		        	        .setContentTitle("Draw Something")
		        	        .setWhen(System.currentTimeMillis())
		        	        .setAutoCancel(true)
		        	        .setContentText(tickerMessage);
	        	
	        	// we are using a Big notification style. If we use the other style, there will not be multi lines in the message in the Notification area
	        	Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
	        	bigTextStyle.bigText(tickerMessage);
	        	Notification notification = bigTextStyle.build();
	        	// Id 0 means each push replaces the previous notification instead of stacking.
	        	nm.notify(0, notification);
			    if(LoaderActivity.m_Activity != null)
			    {
			        DstMainActivity mainActivity = (DstMainActivity) LoaderActivity.m_Activity;
					SamsungBadger badger = SamsungBadger.getInstance(mainActivity.getApplicationContext());
					// On this path the badge is incremented per message and the pushed badge
					// number is not used. Below API 16 it sets notification.number instead.
					badger.incrementBadgeCount(mainActivity.getClass());
			    }
	        }
	        else {
	   	        Notification notification = new Notification();  
			    notification.icon = R.drawable.icon_notif;
		        notification.tickerText = tickerMessage;
		        notification.number = badgeNo;
		        notification.when = System.currentTimeMillis();
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        // DEFAULT_ALL: sound, vibration and lights.
		        notification.defaults = Notification.DEFAULT_ALL;
		        notification.setLatestEventInfo(context, "Draw Something", tickerMessage, contentIntent);	        
		        notification.contentIntent = contentIntent;
		        nm.notify(0, notification);
	        }	        
		}
	}
}
