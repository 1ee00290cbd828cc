/*
 * Robolectric tests for AndroidNotification's local and remote notifications. Local events live in
 * the LOCAL_NOTIFICATIONS preferences, keyed by the event name's hashCode, with their ids in a
 * comma-separated notificationIds list, and are armed with AlarmManager. The tests fire an alarm's
 * saved intent through LocalNotification, which drops the stored event and enqueues a job;
 * WorkKeepingJobScheduler captures that work so LocalNotificationService can post it. Further
 * tests cover boot re-arming, erase, a list shared with the other notification version, push
 * handling in NotificationService, token registration, and the launch notification kept in
 * REMOTE_NOTIFICATIONS.
 */
package com.meldelix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ideaworks3d.marmalade.LoaderActivity;

import nativegame.GameCalls;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.Arrays;
import java.util.List;

/**
 * The Config shadow replaces Robolectric's JobSchedulerImpl shadow for every test here, so work
 * enqueued by LocalNotification stays readable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidNotificationTest.WorkKeepingJobScheduler.class)
public class AndroidNotificationTest {

    /** Robolectric's job scheduler drops the work of enqueue; this one keeps it for the test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so a test can read it after any enqueue. It holds only the last work item, and a
         * test sets it to null to check that nothing was enqueued afterwards.
         */
        static JobWorkItem sWork;

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The work is recorded before delegating, so the job is still kept as pending for
            // getPendingJob.
            sWork = work;
            return super.enqueue(job, work);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Mode 0 is MODE_PRIVATE. The asserts read this file directly to see what the code under test
     * stored.
     */
    private final SharedPreferences store = app.getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
    private ActivityController<Cocos2dxActivity> game;
    private final AndroidNotification notification = new AndroidNotification();

    @Before
    public void startGame() {
        GameCalls.clear();
        // paused is static, so it is reset before each test starts its activity.
        AndroidNotification.paused = false;
        // The controller is kept rather than the activity, so tests can call game.pause().
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
    }

    @Test
    public void localNotificationIsStoredThenPostedThroughTheServiceAndDropped() {
        // The fire time is in seconds; the alarm is set in milliseconds, so 2000000000 becomes
        // 2000000000000.
        long fireTime = 2000000000L;
        notification.AndroidNotificationCreate("daily", "Title", "Message", "Ticker", fireTime, 3);

        // Events are stored under String.hashCode() of their name.
        int id = "daily".hashCode();
        assertEquals("" + id, store.getString("notificationIds", ""));
        assertEquals(fireTime, store.getLong("fireDate" + id, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(fireTime * 1000, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // onReceive is called directly with the alarm's intent, standing in for the alarm firing.
        new LocalNotification().onReceive(app, fired);
        // Dropping the only event leaves an empty list, not a missing key.
        assertEquals("", store.getString("notificationIds", null));
        assertFalse(store.contains("eventTitle" + id));

        // LocalNotificationService runs as job 1000.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(LocalNotificationService.class.getName(), job.getService().getClassName());
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class).create().get();
        // The captured work's intent is handled synchronously, which posts the notification.
        service.onHandleWork(WorkKeepingJobScheduler.sWork.getIntent());
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Title", shadowOf(posted).getContentTitle());
        assertEquals("Message", shadowOf(posted).getContentText());
        // The last argument of AndroidNotificationCreate becomes Notification.number.
        assertEquals(3, posted.number);
        // The local notification uses id 0, and nothing is posted under 102.
        assertNull(shadowOf(notifications).getNotification(102));
    }

    @Test
    public void bootRearmsEachStoredEventOnce() {
        notification.AndroidNotificationCreate("a", "A", "a", "a", 2000000000L, 0);
        notification.AndroidNotificationCreate("weekly", "W", "w", "w", 2000000100L, 0); // a negative id
        // Id 77 has no stored fields. Boot must skip it, and it is still in the list at the end.
        store.edit().putString("notificationIds", store.getString("notificationIds", "") + ",77").commit();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            alarms.cancel(alarm.operation); // alarms do not outlive a reboot
        // With every alarm cancelled, any alarm found after the boot broadcast was set by a boot
        // receiver.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // A global broadcast reaches the manifest receivers only once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Both notification versions re-arm each stored event.
        List<ShadowAlarmManager.ScheduledAlarm> armed = shadowOf(alarms).getScheduledAlarms();
        // Two stored events times two notification versions gives 4 alarms; id 77 adds none.
        assertEquals(4, armed.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            int id = intent.getIntExtra("eventId", 0);
            // Each alarm's trigger time is the event's stored seconds times 1000.
            assertEquals(store.getLong("fireDate" + id, 0) * 1000, alarm.getTriggerAtMs());
            assertEquals(store.getString("eventTitle" + id, null), intent.getStringExtra("eventTitle"));
        }

        // The alarms of the other version fire first and drop the events, so these show nothing.
        WorkKeepingJobScheduler.sWork = null;
        // Alarms that do not target this package's LocalNotification are fired first, through the
        // other version's receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (!intent.getComponent().getClassName().equals(LocalNotification.class.getName()))
                new com.ixberio.notification.LocalNotification().onReceive(app, intent);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(LocalNotification.class.getName()))
                new LocalNotification().onReceive(app, intent);
        }
        // The second round enqueued no work, because the events were already gone.
        assertNull(WorkKeepingJobScheduler.sWork);
        // Both events were dropped and only the bare id 77 remains.
        assertEquals("77", store.getString("notificationIds", null));
    }

    @Test
    public void eraseRemovesStoredEventsOnlyAndCorruptListsAreCleared() {
        notification.AndroidNotificationCreate("a", "A", "a", "a", 2000000000L, 0);
        notification.AndroidNotificationCreate("b", "B", "b", "b", 2000000100L, 0);

        // Erasing a name that was never stored returns false.
        assertFalse(notification.AndroidNotificationErase("never stored"));
        assertTrue(notification.AndroidNotificationErase("b"));
        assertFalse(store.contains("eventTitle" + "b".hashCode()));
        // Only the alarm for "a" is left.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The list left by erasing its last id takes new events.
        notification.AndroidNotificationCreate("c", "C", "c", "c", 2000000200L, 0);
        notification.AndroidNotificationCreate("d", "D", "d", "d", 2000000300L, 0);
        // New ids are appended after the surviving one, in call order.
        assertEquals("a".hashCode() + "," + "c".hashCode() + "," + "d".hashCode(), store.getString("notificationIds", ""));
        assertEquals("C", store.getString("eventTitle" + "c".hashCode(), null));

        // A list that is not made of ids is treated as corrupt.
        store.edit().putString("notificationIds", "x").commit();
        notification.AndroidNotificationCreate("e", "E", "e", "e", 2000000400L, 0);
        // Creating with a corrupt list starts a new list holding only the new id, and the fields
        // of "a" are removed.
        assertEquals("" + "e".hashCode(), store.getString("notificationIds", ""));
        assertEquals("E", store.getString("eventTitle" + "e".hashCode(), null));
        assertFalse(store.contains("eventTitle" + "a".hashCode()));
    }

    @Test
    public void aListLeftByEraseTakesEventsOfTheOtherVersion() {
        notification.AndroidNotificationCreate("a", "A", "a", "a", 2000000000L, 0);
        notification.AndroidNotificationCreate("b", "B", "b", "b", 2000000100L, 0);
        assertTrue(notification.AndroidNotificationErase("b"));

        // A LoaderActivity is started before the other version's AndroidNotificationCreate is
        // called.
        Robolectric.buildActivity(LoaderActivity.class).setup();
        new com.ixberio.notification.AndroidNotification().AndroidNotificationCreate("m", "M", "m", "m", 2000000200L, 0);
        notification.AndroidNotificationCreate("c", "C", "c", "c", 2000000300L, 0);
        // Both versions append to the same list, in the order of the calls.
        assertEquals("a".hashCode() + "," + "m".hashCode() + "," + "c".hashCode(), store.getString("notificationIds", ""));
        assertEquals("A", store.getString("eventTitle" + "a".hashCode(), null));
    }

    @Test
    public void pushIsPostedOnlyWhileTheGameIsNotInFront() {
        Bundle push = new Bundle();
        push.putString("message", "Your turn");
        push.putString("name", "turn");
        push.putString("data", "42");
        // The game was resumed by setup(), so the push posts nothing.
        handlePush(push);
        assertNull(shadowOf(notifications).getNotification(0));

        // Once the game is paused, the same push is posted under id 0.
        game.pause();
        handlePush(push);
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Your turn", shadowOf(posted).getContentText());
        // With no subject in the bundle, the title is a fixed app name.
        assertEquals("Draw Something", shadowOf(posted).getContentTitle());
        // The notification's content intent carries the push name and the fromRemoteNotif flag
        // back to the game.
        Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("turn", launch.getStringExtra("eventName"));
        assertTrue(launch.getBooleanExtra("fromRemoteNotif", false));

        Bundle payload = new Bundle();
        // A JSON payload is read from its android object: alert becomes the text and subject the
        // title. Because it also posts under id 0, it replaces the first notification.
        payload.putString("payload", "{\"android\":{\"alert\":\"New drawing\",\"subject\":\"Friend\"}}");
        handlePush(payload);
        posted = shadowOf(notifications).getNotification(0);
        assertEquals("New drawing", shadowOf(posted).getContentText());
        assertEquals("Friend", shadowOf(posted).getContentTitle());
    }

    @Test
    public void pushWithoutItsBundleShowsNothingAndEndsTheService() {
        // The intent has no BUNDLE extra.
        Intent intent = new Intent(app, AndroidNotification.NotificationService.class);
        game.pause();
        AndroidNotification.NotificationService service = Robolectric.buildService(AndroidNotification.NotificationService.class, intent).create().get();
        service.onHandleIntent(intent);
        assertNull(shadowOf(notifications).getNotification(0));
        // Even when nothing is shown, the service leaves the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private void handlePush(Bundle extras) {
        // NotificationService reads the push extras from the BUNDLE extra.
        Intent intent = new Intent(app, AndroidNotification.NotificationService.class).putExtra("BUNDLE", extras);
        // Each push gets a fresh service, and onHandleIntent is called directly.
        Robolectric.buildService(AndroidNotification.NotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void registrationHandsTheTokenToTheGame() {
        // Init starts RegistrationIntentService; the test takes that start intent and runs the
        // service itself.
        notification.Init();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(RegistrationIntentService.class, start).create().get().onHandleIntent(start);
        // The token reaches the game only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is read from the same FirebaseInstanceId instance the service uses.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(Arrays.asList("AndroidNotification.SetRemoteNotificationToken(" + token + ")"), GameCalls.all());
    }

    @Test
    public void launchNotificationIsHandedOverOnce() {
        app.getSharedPreferences("REMOTE_NOTIFICATIONS", 0).edit().putBoolean("fromRemoteNotif", true)
                .putString("eventName", "turn").putString("eventData", "42").putString("eventGameID", "7").commit();

        // The first call returns 2 and hands the stored name, data and game id to the game. The
        // second returns 0, because the launch flag was consumed.
        assertEquals(2, notification.AndroidNotificationGetLaunchNotification());
        assertEquals(0, notification.AndroidNotificationGetLaunchNotification());
        assertEquals(Arrays.asList("AndroidNotification.OnRemoteNotification(turn, 42, 7)"), GameCalls.all());
    }
}
