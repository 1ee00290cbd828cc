package com.meldelix.notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Fetches the Firebase instance token and hands it to the app as a local "registrationComplete"
 * broadcast whose "TOKEN" extra holds the token.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegistrationService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// setup notification channel
		createNotificationChannel();
	}

	/**
	 * The channel id "default" must match the id given to the NotificationCompat.Builder in
	 * onHandleIntent.
	 */
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel("default", "default", importance);
			channel.setDescription("DrawSomething notifications");
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//create foreground notification to keep service from destroyed
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
				.setOngoing(true)
				.setContentTitle("DrawSomething")
				.setContentText("Checking Drawings")
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("");
		// This notification (id 101) is only removed by stopForeground in the success branch of
		// the callback. The failure branch returns without removing it.
		startForeground(101, notificationBuilder.build());

		try {
			//get refreshed token id from firebase
			final RegistrationIntentService service = this;
			// getInstanceId is asynchronous, so onHandleIntent returns before the listener runs.
			// The catch below only sees exceptions thrown while starting the request, not ones
			// thrown inside the callback.
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								Log.w(TAG, "getInstanceId failed", task.getException());
								return;
							}

							String token = task.getResult().getToken() ;
							Intent broadcast = new Intent("registrationComplete");
							Log.d(TAG, "Sending the broadcast");
							broadcast.putExtra("TOKEN", token);
							LocalBroadcastManager.getInstance(service).sendBroadcast(broadcast);
							stopForeground(true);
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Failed to complete token refresh", e);
		}
	}

}
