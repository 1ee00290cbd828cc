/*
 * Exercises the game's main activity: the splash view, how push or hero-widget extras are stored
 * in the REMOTE_NOTIFICATIONS preferences at launch or passed to the game on a new intent, the
 * order in which activity results reach payments and the other handlers, and banner teardown on
 * destroy. Static state that outlives one activity is set or reset inside the tests themselves.
 */
package com.ixberio.dst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.facebook.android.Facebook;
import com.ixberio.dstfree.Main;
import com.normetro.payments.Payments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativegame.GameCalls;

@RunWith(RobolectricTestRunner.class)
public class DstMainActivityTest {

    /**
     * The extra whose presence marks a launch from the hero widget; its value is read as the game
     * id.
     */
    private static final String HERO = "com.amazon.device.home.extra.HERO_WIDGET_DATA";

    /**
     * Builds the extras of a remote-notification launch; the game id is always "g7", and the data
     * may be null.
     */
    private static Intent push(String name, String data) {
        return new Intent().putExtra("fromRemoteNotif", true).putExtra("eventName", name)
                .putExtra("eventData", data).putExtra("eventGameID", "g7");
    }

    private static SharedPreferences launch(Intent intent) {
        // Launches Main with the intent through setup and returns the preferences that launch
        // wrote; all launches in one test share that file.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        return main.getSharedPreferences("REMOTE_NOTIFICATIONS", Context.MODE_PRIVATE);
    }

    @Test
    public void splashShowsOnceAlsoAfterRecreationAndSetRegularViewRemovesIt() {
        // iv is static, so it is cleared first to keep a splash from an earlier test out of this
        // one.
        DstMainActivity.iv = null;
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main first = controller.get();
        assertSame(first.m_TopLevel, DstMainActivity.iv.getParent());

        first.setRegularView();
        assertNull(DstMainActivity.iv);
        assertEquals(1, first.m_TopLevel.getChildCount());

        // Recreation makes a new Main; iv staying null with a single child shows the splash is not
        // added again.
        controller.recreate();
        assertFalse(controller.get() == first);
        assertNull(DstMainActivity.iv);
        assertEquals(1, controller.get().m_TopLevel.getChildCount());
    }

    @Test
    public void launchStoresPushOrHeroWidgetEventAndClearsItOtherwise() {
        SharedPreferences prefs = launch(push("challenge", "d1"));
        assertTrue(prefs.getBoolean("fromRemoteNotif", false));
        assertEquals("challenge", prefs.getString("eventName", null));
        assertEquals("d1", prefs.getString("eventData", null));
        assertEquals("g7", prefs.getString("eventGameID", null));

        prefs = launch(new Intent().putExtra(HERO, "w1"));
        assertTrue(prefs.getBoolean("fromHeroWidget", false));
        assertEquals("hero_widget", prefs.getString("eventName", null));
        assertEquals("w1", prefs.getString("eventGameID", null));

        // A launch with neither extra empties the preferences, removing what the two earlier
        // launches stored.
        prefs = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void newIntentHandsPushOrHeroWidgetToTheGame() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        GameCalls.clear();

        controller.newIntent(push("challenge", "d1"));
        // A push with null data produces no game call, since only two calls are expected.
        controller.newIntent(push("challenge", null));
        controller.newIntent(new Intent().putExtra(HERO, "w1"));

        assertEquals(Arrays.asList("AndroidNotification.onRemoteNotification(challenge, d1, g7)",
                "AndroidNotification.onRemoteNotification(hero_widget, , w1)"), GameCalls.all());
    }

    @Test
    public void activityResultGoesToPaymentsFirstThenToFacebookAndGameHelper() {
        final List<Integer> facebookResults = new ArrayList<Integer>();
        final List<Integer> gameHelperResults = new ArrayList<Integer>();
        DstContext.getInstance().setGameHelper(new GameHelper() {
            @Override
            public void onActivityResult(int requestCode, int responseCode, Intent intent) {
                gameHelperResults.add(requestCode);
            }
        });
        DstContext.getInstance().setFacebook(new Facebook() {
            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                facebookResults.add(requestCode);
            }
        });
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        InAppBillingService.paid = true;
        try {
            Payments payments = new Payments();
            payments.Payments_Start();
            // Idling lets the billing setup finish before the purchase request needs it.
            shadowOf(Looper.getMainLooper()).idle();
            payments.Payments_RequestPurchase("gem", "order-1");

            // Payments claims this request code, so the result stops there and neither of the
            // other handlers records it.
            main.onActivityResult(1006516, Activity.RESULT_CANCELED, null);
            assertTrue(facebookResults.isEmpty());
            assertTrue(gameHelperResults.isEmpty());

            // A code that payments does not claim goes on to both of the other handlers.
            main.onActivityResult(9001, Activity.RESULT_OK, null);
            assertEquals(Collections.singletonList(9001), facebookResults);
            assertEquals(Collections.singletonList(9001), gameHelperResults);
        } finally {
            InAppBillingService.paid = false;
            // The stand-in store keeps the purchase owned; the game consumes it.
            Payments owner = new Payments();
            owner.Payments_Start();
            shadowOf(Looper.getMainLooper()).idle();
            // Each idle runs the queued setup and consume work, so the item is consumed before the
            // next test.
            owner.Payments_ConfirmNotification(0, "gem");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void destroyTearsDownTheBanner() {
        Robolectric.buildActivity(Main.class).setup().destroy();

        assertTrue(ShadowLog.getLogsForTag(" ***** ZADE Android:").stream().anyMatch(log -> log.msg.equals("destroyBannerAd")));
    }
}
