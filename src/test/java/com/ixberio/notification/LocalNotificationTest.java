package com.ixberio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixberio.dstfree.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    // "weekly".hashCode() is negative.
    private static final int DAILY = "daily".hashCode(), WEEKLY = "weekly".hashCode(), LIVES = "lives".hashCode();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidNotification notification = new AndroidNotification();
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Robolectric.buildActivity(Main.class).setup();
        prefs = app.getSharedPreferences("LOCAL_NOTIFICATIONS", Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notification.AndroidNotificationCreate("daily", "Daily", "Come back", "Tick", 100, 1);
        notification.AndroidNotificationCreate("weekly", "Weekly", "A gift", "Tock", 200, 2);
    }

    private List<String> scheduled() {
        List<String> list = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            list.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("eventId", 0) + "@" + alarm.triggerAtTime);
        return list;
    }

    @Test
    public void createSchedulesAndStoresEraseCancelsAndDrops() {
        assertEquals(Arrays.asList(DAILY + "@100000", WEEKLY + "@200000"), scheduled());
        assertEquals("A gift", prefs.getString("eventMessage" + WEEKLY, null));

        notification.AndroidNotificationErase("weekly");
        notification.AndroidNotificationCreate("lives", "Lives", "Full", "Tick", 300, 0);

        assertEquals(Arrays.asList(DAILY + "@100000", LIVES + "@300000"), scheduled());
        assertEquals(DAILY + "," + LIVES, prefs.getString("notificationIds", null));
        assertTrue(!prefs.contains("eventMessage" + WEEKLY) && prefs.contains("eventMessage" + LIVES));
    }

    @Test
    public void firedAlarmShowsTheNotificationAndDropsItsRecord() {
        alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Tock", shown.tickerText);
        assertEquals(2, shown.number);
        assertEquals(String.valueOf(DAILY), prefs.getString("notificationIds", null));
        assertTrue(!prefs.contains("eventId" + WEEKLY));
    }

    @Test
    public void bootReArmsTheStoredEvents() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            am.cancel(alarm.operation);
        assertTrue(scheduled().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(DAILY + "@100000", WEEKLY + "@200000"), scheduled());
    }
}
