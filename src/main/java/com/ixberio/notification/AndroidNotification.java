/*
 * Bridges native game code and Android notification services; the native methods at the end are
 * its callbacks into native code. It starts and stops cloud-message registration through
 * C2DMessaging, with C2DMReceiver filling regId and calling onRegId once a token arrives. Local
 * notifications are set as AlarmManager broadcasts to LocalNotification, and mirrored in the
 * "LOCAL_NOTIFICATIONS" preferences so LocalNotification can re-arm them after boot and drop each
 * one once it fires. Launch data is read from "REMOTE_NOTIFICATIONS", and badges go through
 * SamsungBadger. Every instance method reads LoaderActivity.m_Activity, so it must be set first.
 */
package com.ixberio.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.dst.DstMainActivity;
import com.meldelix.toybox.utils.badging.SamsungBadger;

public class AndroidNotification
{
    // Debug
	public static void print(String msg)
	{
		Log.v("dev_user", msg);
	}

    public static String getSenderId()	
    {
    	// The same id is passed to C2DMReceiver's base constructor, so registration and receipt
    	// use one sender.
    	return "YOUR_C2DM_SENDER_ID";
    }

    public void AndroidNotificationRequestRegId()
    {	
	    // When the request can't be started, native code is told through onDisableRegId; otherwise
	    // the token arrives later in C2DMReceiver.onRegistered.
	    if (!C2DMessaging.register(LoaderActivity.m_Activity, getSenderId()))
	    {
	    	onDisableRegId();
	    	paused = false;
	    }
    }
    
    public String AndroidNotificationGetRegId()
    {
    	// Empty until C2DMReceiver.onRegistered sets it, and reset to empty by onUnregistered.
    	return regId;
    }
    
    public void AndroidNotificationRemoveRegId()
    {
   		if (!C2DMessaging.unregister(LoaderActivity.m_Activity))
   		{
   			onDisableRegId();
   		}
    }
    
    public void AndroidNotificationOnPause()
    {
    	// C2DMReceiver posts a remote message to the notification bar only when no activity exists
    	// or this flag is true.
    	paused = true;
    }
    
    public void AndroidNotificationOnResume()
    {
    	paused = false;
    }
    
    
    public void AndroidNotificationGetLaunchNotification()
	{
	    SharedPreferences prefs = LoaderActivity.m_Activity.getSharedPreferences("REMOTE_NOTIFICATIONS", Context.MODE_PRIVATE);
	    if(null != prefs)
	    {
  		    // Either flag makes the stored event be forwarded to native code once; clearing the
  		    // whole file afterwards keeps a later call from repeating it.
  		    if(prefs.getBoolean("fromRemoteNotif", false) || prefs.getBoolean("fromHeroWidget", false))
    		{
    	      String name = prefs.getString("eventName", "");
    	      String data = prefs.getString("eventData", "");
    	      String gameID = prefs.getString("eventGameID", "");
    	      
    	      onRemoteNotification(name, data, gameID);

    		  SharedPreferences.Editor editor = prefs.edit();
    		  editor.clear();
    		  editor.commit();
    		}
	    }
	}

    public void AndroidNotificationCreate(String eventId, String eventTitle, String eventMessage, String tickerMessage, long fireDate, int badgeNo)
    {
    	// The hash is the alarm's request code and the suffix of its stored keys, so two id
    	// strings with equal hashes share one alarm and one entry.
    	int eventId_int = eventId.hashCode();

		// Set the alarm here.
        Intent intent = new Intent(LoaderActivity.m_Activity, LocalNotification.class);
        intent.putExtra("eventId", eventId_int);
        intent.putExtra("eventTitle", eventTitle);
        intent.putExtra("eventMessage", eventMessage);
        intent.putExtra("tickerMessage", tickerMessage);
        intent.putExtra("badgeNo", badgeNo);

        // FLAG_CANCEL_CURRENT replaces any pending intent with this request code, so the new
        // extras take effect.
        PendingIntent sender = PendingIntent.getBroadcast(LoaderActivity.m_Activity, eventId_int, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Schedule the alarm; fireDate is in seconds.
        AlarmManager am = (AlarmManager) LoaderActivity.m_Activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // fireDate is seconds, multiplied as a long to epoch milliseconds: 90 becomes 90000.
        am.set(AlarmManager.RTC_WAKEUP, fireDate*1000, sender);
        
        // Store the event.
        if(PendingIntent.getBroadcast(LoaderActivity.m_Activity, eventId_int, intent, PendingIntent.FLAG_NO_CREATE) != null)
        {
        	SharedPreferences prefs = LoaderActivity.m_Activity.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
        	// Comma-separated hashed ids, such as "12,-5".
        	String notificationIds = prefs.getString("notificationIds", "");
        	
        	boolean exists = false;
        	try
        	{
    	    	String[] ids;
        		if(notificationIds.length() > 0)
        		{
        	    	ids = notificationIds.split(",");
 
        			for(int i = 0; i < ids.length; i++)
        			{
        				if(Integer.parseInt(ids[i]) == eventId_int)
        				{
        					exists = true;
        					break;
        				}
        			}
        			
        			// Adding 7 to "12,-5" gives "12,-5,7"; adding -5 leaves the list unchanged.
        			if(!exists)
        				notificationIds += "," + eventId_int;
        		}
        		else
        		{
        			notificationIds = "" + eventId_int;
        		}
        	}
        	catch( Exception e)
        	{
    			// An entry that fails to parse wipes the whole LOCAL_NOTIFICATIONS file; this event
    			// starts the new list.
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.clear();
    			editor.commit();
    			Log.v("marmalade", "Local notifications deleted 1");
    			notificationIds = "" + eventId_int;
        	}
        	
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("notificationIds", notificationIds);
			// Keys are the field name plus the hashed id, such as "eventTitle7"; LocalNotification
			// reads them at boot and removes them when the alarm fires.
			editor.putInt("eventId" + eventId_int, eventId_int);
			editor.putString("eventTitle" + eventId_int, eventTitle);
			editor.putString("eventMessage" + eventId_int, eventMessage);
			editor.putString("tickerMessage" + eventId_int, tickerMessage);
			editor.putLong("fireDate" + eventId_int, fireDate);
			editor.putInt("badgeNo" + eventId_int, badgeNo);
			editor.commit();
        }
    }

    public void AndroidNotificationErase(String eventId)
    {
    	int eventId_int = eventId.hashCode();
    	
	    Intent intent = new Intent(LoaderActivity.m_Activity, LocalNotification.class);
	    // Intent matching ignores extras, so an intent with no extras and the same request code
	    // matches the one AndroidNotificationCreate scheduled.
	    PendingIntent sender = PendingIntent.getBroadcast(LoaderActivity.m_Activity, eventId_int, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	    if(sender != null)
	    {
	        // We want to remove this event.
	        AlarmManager am = (AlarmManager) LoaderActivity.m_Activity.getSystemService(Context.ALARM_SERVICE);
	        am.cancel(sender);

	        // Remove the event.
        	SharedPreferences prefs = LoaderActivity.m_Activity.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
        	String notificationIds = prefs.getString("notificationIds", "");
        	String updateIds = "";
			try
			{
    	    	String[] ids;
        		if(notificationIds.length() > 0)
        		{
	    	    	ids = notificationIds.split(",");
	
	    			for(int i = 0; i < ids.length; i++)
	    			{
	    				if(Integer.parseInt(ids[i]) != eventId_int)
	    				{
	    					// Removing -5 from "12,-5,7" leaves "12,7".
	    					updateIds += (updateIds.length() > 0 ? "," : "") + ids[i];
	    				}
	    			}
        		}
        		else
        		{
        			// With an empty list there is nothing stored to remove.
        			return;
        		}
			}
        	catch( Exception e)
        	{
    			// An id that fails to parse clears the whole file, and the method returns.
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.clear();
    			editor.commit();
    			Log.v("marmalade", "Local notifications deleted 2");
    			return;
        	}			

	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString("notificationIds", updateIds);
			editor.remove("eventId" + eventId_int);
			editor.remove("eventTitle" + eventId_int);
			editor.remove("eventMessage" + eventId_int);
			editor.remove("tickerMessage" + eventId_int);
			editor.remove("fireDate" + eventId_int);
			editor.remove("badgeNo" + eventId_int);
			editor.commit();
	    }	    
    }
    
    public void AndroidNotificationSetAppBadge(int badgeNo)
    {
        // The badge is keyed by the running activity's class, so set, get and clear act on one
        // count.
        DstMainActivity mainActivity = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger badger = SamsungBadger.getInstance(mainActivity.getApplicationContext());
		badger.setCurrentBadgeCount(mainActivity.getClass(), badgeNo);
    }
    
    public int AndroidNotificationGetAppBadge()
    {
        DstMainActivity mainActivity = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger badger = SamsungBadger.getInstance(mainActivity.getApplicationContext());
		return badger.getCurrentBadgeCount(mainActivity.getClass());
    }
    
    public void AndroidNotificationClearAppBadge()
    {
        DstMainActivity mainActivity = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger badger = SamsungBadger.getInstance(mainActivity.getApplicationContext());
		badger.clearBadgeCount(mainActivity.getClass());
    }
    
	// fields
    public static String regId = "";
	/**
	 * Written by the pause and resume methods and reset after a failed registration request.
	 */
	public static boolean paused = false;
	
	// native functions
	static native void onRegId(String regId);
	/**
	 * Called by C2DMReceiver.onUnregistered before regId is cleared.
	 */
	static native void onRemoveRegId();
	static native void onDisableRegId();
	public static native void onRemoteNotification(String name, String data, String gameID);
	/**
	 * C2DMReceiver.onError passes a message key here, not display text.
	 */
	static native void onToast(String text);
	static native boolean GetIsFreeVersion();
};
