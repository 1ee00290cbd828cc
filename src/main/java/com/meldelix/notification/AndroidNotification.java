/*
 * Connects native code to local notifications, remote notifications and the app badge. Local
 * events are scheduled with AlarmManager as broadcasts to LocalNotification, keyed by the hash of
 * the event name. Each event is also mirrored in the LOCAL_NOTIFICATIONS preferences, as a
 * comma-separated id list plus per-id keys, so it can be re-armed at boot and erased later. Init
 * registers a receiver for "registrationComplete" broadcasts, whose TOKEN extra goes to native
 * code, and then starts RegistrationIntentService. NotificationService posts remote messages only
 * while the app is not in the foreground.
 */
package com.meldelix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meldelix.toybox.utils.badging.SamsungBadger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class AndroidNotification
{
	/**
	 * ShowNotification combines this with Cocos2dxHelper.isActivityVisible; setting it true makes
	 * the app count as inactive, so remote messages get posted.
	 */
	public static boolean paused = false;

	static private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static private final String TAG = "DstAndroidNotification";

	// Local Notification managers
	static private LocalNotification sLocalNotification = null;

	/**
	 * Created once and shared, but every Init call registers it with LocalBroadcastManager again.
	 */
	private static BroadcastReceiver mRegistrationBroadcastReceiver = null;

	public boolean Init()
	{   
		if( mRegistrationBroadcastReceiver == null )
		{
			mRegistrationBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// A broadcast without the TOKEN extra passes null on to
					// SetRemoteNotificationToken.
					String token = intent.getStringExtra("TOKEN");
					Log.d("DEVLOG", "token: "+ token );
					SetRemoteNotificationToken(token);
				} 
			};
		}

		LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
		// Force check for registration now
		RegisterRemoteNotification();

		return false; // registration finishes asynchronously; the token arrives through the broadcast receiver
	}

	// Indicate if app was launched by a notification
	public int AndroidNotificationGetLaunchNotification( )
	{
		SharedPreferences prefs = Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences("REMOTE_NOTIFICATIONS", Context.MODE_PRIVATE);
		
		// Either launch flag counts; stored event fields that are absent are forwarded as empty
		// strings.
		if( prefs != null && (prefs.getBoolean("fromRemoteNotif", false) || prefs.getBoolean("fromHeroWidget", false) ) )
		{
			OnRemoteNotification( prefs.getString("eventName", ""), prefs.getString("eventData", ""), prefs.getString("eventGameID", "") );
			// Clear the stored launch notification data
			SharedPreferences.Editor editor = prefs.edit();
			// Clearing the whole file means a stored launch event is replayed once; the next call
			// finds no flag and returns 0.
			editor.clear();
			editor.commit();
			return 2;
		}

		return 0;
	}

	// Local notifications
	// ------------------------------------------------------------------------
	// eventMessage: Message to show on the notification
	// fireTime: Time the notification should be shown in seconds since 1970
	public void AndroidNotificationCreate(String eventName, String eventTitle, String eventMessage, String eventTickerMessage, long fireTime, int badge)   
	{
		// Reusing a name gives the same id, so a second create replaces the first alarm and
		// record; different names with equal hashes also share one slot.
		int notificationId = eventName.hashCode();

		Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), LocalNotification.class);
		intent.putExtra("eventId", notificationId);
		intent.putExtra("eventTitle", eventTitle);
		intent.putExtra("eventMessage", eventMessage);
		intent.putExtra("tickerMessage", eventTickerMessage);
		intent.putExtra("badgeNo", badge);

		// The receiver is registered only for a fixed action; the alarms below reach
		// LocalNotification through the explicit class in the intent.
		if(sLocalNotification == null)
		{
			sLocalNotification = new LocalNotification();
			IntentFilter intentFilter = new IntentFilter("android.intent.action.test");
			Cocos2dxHelper.getActivity().getApplicationContext().registerReceiver(sLocalNotification, intentFilter);
		}

		// PendingIntents match on request code and intent, ignoring extras, so FLAG_UPDATE_CURRENT
		// reuses this id's entry and swaps in the new extras.
		PendingIntent scheduleIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP is UTC, so we have to enter a UTC time.
		long UTCSecs = fireTime*1000; // Convert time to millis

		// Set Alarm

		AlarmManager alarmManager = (AlarmManager)Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(scheduleIntent);
		// fireTime is in seconds, so 90 becomes 90000 ms; an RTC_WAKEUP time already past fires
		// straight away.
		alarmManager.set(AlarmManager.RTC_WAKEUP, UTCSecs, scheduleIntent);

		PendingIntent checkIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_NO_CREATE);
		// The stored record is written only when a pending intent for this id exists.
		if(checkIntent != null)
		{
			SharedPreferences prefs = Cocos2dxHelper.getActivity().getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
			String notifStr = prefs.getString("notificationIds", "");
			try {
				// The id is appended only if missing: "5,7" plus 9 gives "5,7,9", plus 7 stays
				// "5,7", and an existing trailing comma is reused rather than doubled.
				if (notifStr.length() > 0) {
					String parts[] = notifStr.split(",");
					boolean found = false;
					for (int i = 0; i < parts.length; i++) {
						if (Integer.parseInt(parts[i]) == notificationId) {
							found = true;
							break;
						}
					}
					if (!found)
						notifStr = (notifStr.endsWith(",") ? notifStr : notifStr + ",") + notificationId;
				} else {
					notifStr = "" + notificationId;
				}
			} catch (Exception e) {
				// An unparsable list is dropped with every stored record; this event starts the new one.
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				notifStr = "" + notificationId;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("notificationIds", notifStr);
			// Per-event keys are the field name followed by the decimal id, such as
			// "eventTitle-42" for id -42; LocalNotification reads these at boot and removes them
			// after firing.
			editor.putInt("eventId"+notificationId, notificationId);
			editor.putString("eventTitle"+notificationId, eventTitle);
			editor.putString("eventMessage"+notificationId, eventMessage);
			editor.putString("tickerMessage"+notificationId, eventTickerMessage);
			editor.putLong("fireDate"+notificationId, fireTime);
			editor.putInt("badgeNo"+notificationId, badge);
			editor.commit();
		}
	}  

	// Remove notification if specified event exists.
	// Returns true if found and removed
	public boolean AndroidNotificationErase(String eventName)
	{
		int notificationId = eventName.hashCode();

		// This intent has no extras, but extras take no part in matching, so request code and
		// target class find the pending intent that the create call scheduled.
		Intent intent = new Intent(Cocos2dxHelper.getActivity(), LocalNotification.class);
		// Update notification if it already exists
		PendingIntent scheduleIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(scheduleIntent == null)
			return false;

		// Delete any old scheduled alarm for this event and cleanup data.
		AlarmManager alarmManager = (AlarmManager)Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(scheduleIntent);
		boolean found = false;

		SharedPreferences prefs = Cocos2dxHelper.getActivity().getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
		String notifStr = prefs.getString("notificationIds", "");
		try {
			// With an empty list the method returns false before any write, leaving per-id keys in
			// place.
			if (notifStr.length() > 0) {
				String parts[] = notifStr.split(",");
				// Rebuilds the list without this id, commas only between the ids that remain
				// ("5,7" becomes "5").
				notifStr = "";
				for (int i = 0; i < parts.length; i++) {
					if (Integer.parseInt(parts[i]) != notificationId) {
						notifStr = notifStr + (notifStr.length() > 0 ? "," : "") + parts[i];
					} else {
						// found tracks only the id list, so the result is true only when the id
						// was listed, even though the alarm is cancelled either way.
						found = true;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// An unparsable list wipes the whole store and returns false; the alarm above is
			// already cancelled.
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
			return false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("notificationIds", notifStr);
		editor.remove("eventId" + notificationId);
		editor.remove("eventTitle" + notificationId);
		editor.remove("eventMessage" + notificationId);
		editor.remove("tickerMessage" + notificationId);
		editor.remove("fireDate" + notificationId);
		editor.remove("badgeNo" + notificationId);
		editor.commit();
		return found;
	}

	public void AndroidNotificationSetAppBadge(int badgeCount)
	{
		Activity activity = Cocos2dxHelper.getActivity();
		SamsungBadger.getInstance(activity.getApplicationContext()).setCurrentBadgeCount(activity.getClass(), badgeCount);
		// A count of 0 is stored and then also passed to the clear call.
		if (badgeCount == 0)
		{
			AndroidNotificationClearAppBadge(); 
		}
	}

	public int AndroidNotificationGetAppBadge()
	{
		Activity activity = Cocos2dxHelper.getActivity();
		return SamsungBadger.getInstance(activity.getApplicationContext()).getCurrentBadgeCount(activity.getClass());
	}

	public void AndroidNotificationClearAppBadge()
	{
		Activity activity = Cocos2dxHelper.getActivity();
		SamsungBadger.getInstance(activity.getApplicationContext()).clearBadgeCount(activity.getClass());
		}

	// Public JNI Delegate Methods
	// ------------------------------------------------------------------------
	static native void OnToast(String msg);

	public static native void OnRemoteNotification(String eventName, String eventData, String eventGameID);

	static native void SetRemoteNotificationToken(String token);

	static native void OnRegister();

	static native void OnUnregister();

	private void RegisterRemoteNotification()
	{
        // Start the registration service for remote notifications.
        Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), RegistrationIntentService.class);
        // Registration runs in the started service; Init's receiver picks up the resulting token
        // broadcast.
        Cocos2dxHelper.getActivity().getApplicationContext().startService(intent);
	}

	private void UnregisterRemoteNotification() {}

	public static String getSenderId() {
		return "YOUR_SENDER_ID";
	}

	/**
	 * Any result other than SUCCESS returns false; a user-resolvable error also shows the Play
	 * services error dialog under PLAY_SERVICES_RESOLUTION_REQUEST.
	 */
	private boolean CheckPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(Cocos2dxHelper.getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Handles remote message intents on the IntentService worker thread. While ShowNotification
	 * decides whether to post, the service runs in the foreground with an ongoing placeholder
	 * notification (id 100), which stopForeground(true) removes afterwards.
	 */
	public static class NotificationService extends IntentService {
		public NotificationService() {
			super(NotificationService.class.getSimpleName());
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
			notificationBuilder.setOngoing(true)
			.setContentTitle("DrawSomething")
			.setContentText("Checking Drawings")
			.setSmallIcon(android.R.drawable.stat_sys_download)
			.setTicker("");
			
			startForeground(100, notificationBuilder.build());

			String senderID = intent.getStringExtra("senderId");
			// Message fields come from the Bundle under "BUNDLE"; an intent without one posts
			// nothing.
			Bundle extras = intent.getBundleExtra("BUNDLE");
			if (extras != null) {
				String msg = extras.getString("message");
				String action = extras.getString("action");

				String status = extras.getString("status");
				String message = extras.getString("message");
				String badge = extras.getString("badge");
				ShowNotification(message, 0, extras);
			}
			// Stop the service when we are finished
			stopForeground(true);
		}

		private void ShowNotification(String inMessage, int badge, Bundle extras) {
			Class mainActivityClass = null;
			try {
				mainActivityClass = Class.forName("com.meldelix.newdst.Main");
			} catch (Exception e) {
				try {
					mainActivityClass = Class.forName("com.ixberio.dstpaid.Main");
				} catch (Exception e2) {
				}
			}

			String finalMessage = inMessage;
			String subject = "";

			if (inMessage != null && !inMessage.isEmpty())
				finalMessage = inMessage;
			else {
				// With no message, the "payload" extra is parsed as JSON and its "android" string
				// is parsed again for "alert" and "subject". If subject is missing after alert was
				// read, the message keeps alert and the title falls back below.
				try {
					Object payload = extras.get("payload");
					JSONObject objectToParse = new JSONObject(payload.toString());
					JSONObject androidObject = new JSONObject(objectToParse.getString("android"));
					finalMessage = androidObject.getString("alert");
					subject = androidObject.getString("subject");
				} catch (Exception ex) {
					subject = "";
				}
			}

			if (subject == null || subject.isEmpty())
				subject = "Draw Something";

			NotificationManager mNotificationManager = null;
			Context context = getApplicationContext();

			// Visible and not paused counts as foreground, in which case nothing is posted.
			boolean isactive = Cocos2dxHelper.isActivityVisible() && !paused;
			Log.v("DstAndroidNotification", "isactive? " + isactive);
			// Only post the notification when the app is not in the foreground

			if (isactive == false) {
				PackageManager pm = context.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				String eventName = "";
				String eventData = "";
				String eventGameID = "";
				// Launch extras and fromRemoteNotif are attached only when both name and data are
				// present; gameID may still be null.
				if (extras.getString("name") != null && extras.getString("data") != null) {
					eventName = extras.getString("name");
					eventData = extras.getString("data");
					eventGameID = extras.getString("gameID");
					intent.putExtra("eventName", eventName);
					intent.putExtra("eventData", eventData);
					intent.putExtra("eventGameID", eventGameID);
					intent.putExtra("fromRemoteNotif", true);
				}

				// Every remote notification uses request code 0 with FLAG_UPDATE_CURRENT, so
				// tapping any of them launches with the latest event's extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notification = null;
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
				notificationBuilder
					.setContentIntent(pendingIntent)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
					.setSmallIcon(R.drawable.icon_notif)
					.setTicker(finalMessage)
					.setContentTitle(subject)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(finalMessage))
					.setContentText(finalMessage);
				notification = notificationBuilder.build();
				// Posting under id 0, the id LocalNotification and LocalNotificationService also
				// use, replaces whichever notification was showing.
				mNotificationManager.notify(0, notification);

				// The badge is raised only when an activity reference exists.
				if (Cocos2dxHelper.getActivity() != null) {
					Activity activity = Cocos2dxHelper.getActivity();
					SamsungBadger.getInstance(activity.getApplicationContext()).incrementBadgeCount(activity.getClass());
				}
			}
		}
	}
}
