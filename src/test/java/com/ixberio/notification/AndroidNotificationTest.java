/*
 * Tests AndroidNotification's push, badge and launch-notification paths against a running Main
 * activity. Push traffic is simulated by broadcasting C2DM intents to the app and then running the
 * C2DMReceiver service the manifest resolves. Badge counts go to an in-memory provider registered
 * at the badge authority, and calls back into the game are read from GameCalls. setUp resets the
 * badger singleton and the static paused flag, and clears GameCalls after Main is created, so each
 * test sees only the calls it triggers itself.
 */
package com.ixberio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.c2dm.C2DMessaging;
import com.ixberio.dstfree.Main;
import com.meldelix.toybox.utils.badging.SamsungBadger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nativegame.GameCalls;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationTest {

    /** The launcher's badge provider ("com.sec.badge") of a device that shows app badges; rows keyed by filter. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Rows are keyed by the selection string itself, so query, update and delete find a row
         * only when the caller's where clause is exactly the string that insert builds from
         * package and class.
         */
        private final Map<String, Integer> counts = new HashMap<String, Integer>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // An unknown key gives an empty cursor that still has the badgecount column, rather
            // than null, so a caller sees zero rows.
            MatrixCursor cursor = new MatrixCursor(new String[] {"badgecount"});
            if (counts.containsKey(where))
                cursor.addRow(new Object[] {counts.get(where)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // This key format must equal, quoting included, the where string later passed to
            // query, update and delete, or the stored count can't be found again.
            counts.put("package = '" + values.getAsString("package") + "' AND class = '" + values.getAsString("class") + "'",
                    values.getAsInteger("badgecount"));
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            counts.put(where, values.getAsInteger("badgecount"));
            // Stores the count and reports one row even when no row existed before, so update also
            // works as an insert.
            return 1;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Reports 1 only when a row was actually removed, and 0 for an unknown key.
            return counts.remove(where) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidNotification notification = new AndroidNotification();
    private ActivityController<Main> game;

    @Before
    public void setUp() {
        // Registering the provider under com.sec.badge before any badge call lets the badger find
        // a badge provider on this simulated device.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.sec.badge");
        // The badger keeps itself in a static INSTANCE; clearing it here and in tearDown means no
        // test starts with a badger left over from another.
        ReflectionHelpers.setStaticField(SamsungBadger.class, "INSTANCE", null);
        // paused is static; false means the game counts as in the foreground, which the push test
        // relies on so that its first push shows nothing.
        AndroidNotification.paused = false;
        game = Robolectric.buildActivity(Main.class).setup();
        // Cleared after Main is set up, so calls made while it was created don't count toward a
        // test's expected list.
        GameCalls.clear();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SamsungBadger.class, "INSTANCE", null);
    }

    /** Plays the C2DM push service: its broadcast, addressed to the app's package and category, goes through the manifest to C2DMReceiver. */
    private void fromC2dm(Intent intent) {
        // Setting the app's package and adding its name as a category address the broadcast to
        // this app; idling the main looper delivers it, so the service start can be read next.
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // First checks that the started intent resolves to C2DMReceiver, then builds the service
        // with that intent; handleIntent runs its work on the test thread before the next line.
        assertEquals(C2DMReceiver.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildIntentService(C2DMReceiver.class, started).create().handleIntent();
    }

    private static Intent registration(String key, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
    }

    @Test
    public void c2dmRegistrationUnregistrationAndErrorsReachTheGame() {
        // With no C2DM service installed the request can't go out, and the game is told
        // registration is disabled.
        notification.AndroidNotificationRequestRegId();
        assertEquals(Collections.singletonList("AndroidNotification.onDisableRegId()"), GameCalls.all());

        // Declaring a service in the GSF package with both request filters lets the next
        // registration request start it.
        ComponentName c2dm = new ComponentName(C2DMessaging.GSF_PACKAGE, "C2DMService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(c2dm);
        shadowOf(app.getPackageManager()).addIntentFilterForService(c2dm, new IntentFilter(C2DMessaging.REQUEST_REGISTRATION_INTENT));
        shadowOf(app.getPackageManager()).addIntentFilterForService(c2dm, new IntentFilter(C2DMessaging.REQUEST_UNREGISTRATION_INTENT));
        GameCalls.clear();
        notification.AndroidNotificationRequestRegId();
        // The registration request carries the sender id in its sender extra.
        assertEquals(AndroidNotification.getSenderId(), shadowOf(app).getNextStartedService().getStringExtra("sender"));
        fromC2dm(registration("registration_id", "reg-1"));
        assertEquals("reg-1", notification.AndroidNotificationGetRegId());

        notification.AndroidNotificationRemoveRegId();
        assertEquals(C2DMessaging.REQUEST_UNREGISTRATION_INTENT, shadowOf(app).getNextStartedService().getAction());
        // An unregistered answer leaves the stored id as the empty string.
        fromC2dm(registration("unregistered", C2DMessaging.GSF_PACKAGE));
        assertEquals("", notification.AndroidNotificationGetRegId());

        // These three errors add only two game calls: a sign-in toast and then a disable.
        fromC2dm(registration("error", "ACCOUNT_MISSING"));
        fromC2dm(registration("error", "INVALID_SENDER"));
        fromC2dm(registration("error", "PHONE_REGISTRATION_ERROR"));
        assertEquals(Arrays.asList("AndroidNotification.onRegId(reg-1)", "AndroidNotification.onRemoveRegId()",
                "AndroidNotification.onToast(android_notification_errors.sign_in)",
                "AndroidNotification.onDisableRegId()"), GameCalls.all());
    }

    @Test
    public void pushIsShownWithBadgeWhilePausedAndItsTapHandsItToTheGame() {
        // The push carries its message and badge, plus the event name, data and game id that the
        // tap later hands to the game.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your turn")
                .putExtra("badge", "3").putExtra("name", "turn").putExtra("data", "d1").putExtra("gameID", "g7");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        fromC2dm(push);
        // While the game is not paused, the push produces no system notification.
        assertEquals(0, shadowOf(nm).size());

        // After the pause notice the same push is shown, with its message as the ticker text.
        notification.AndroidNotificationOnPause();
        fromC2dm(push);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("Your turn", shown.tickerText);
        assertEquals(1, notification.AndroidNotificationGetAppBadge());

        // The notification's pending intent is delivered to the running Main as a new intent, as a
        // tap would bring the game forward; Main then passes the event to the game.
        game.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(Collections.singletonList("AndroidNotification.onRemoteNotification(turn, d1, g7)"), GameCalls.all());
    }

    @Test
    public void appBadgeIsSetReadAndCleared() {
        // Set, read and clear all go through the badge provider registered in setUp.
        notification.AndroidNotificationSetAppBadge(5);
        assertEquals(5, notification.AndroidNotificationGetAppBadge());
        notification.AndroidNotificationClearAppBadge();
        assertEquals(0, notification.AndroidNotificationGetAppBadge());
    }

    @Test
    public void launchNotificationIsHandedOverOnce() {
        // A second Main starts with the remote-notification extras in its launch intent.
        Robolectric.buildActivity(Main.class, new Intent().putExtra("fromRemoteNotif", true)
                .putExtra("eventName", "turn").putExtra("eventData", "d1").putExtra("eventGameID", "g7")).setup();

        // Asking twice gives one game call, so the first request uses up the launch notification.
        notification.AndroidNotificationGetLaunchNotification();
        notification.AndroidNotificationGetLaunchNotification();

        assertEquals(Collections.singletonList("AndroidNotification.onRemoteNotification(turn, d1, g7)"), GameCalls.all());
    }
}
