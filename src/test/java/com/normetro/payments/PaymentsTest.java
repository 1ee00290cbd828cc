/*
 * Tests Payments against the billing and game classes. A LoaderActivity hosts the store, GameCalls
 * records the callback strings sent to the game, and the static InAppBillingService.paid decides
 * whether a purchase goes through. Each test starts Payments and idles the main looper. A purchase
 * request then starts a PurchaseActivity, whose result goes back through the static
 * onActivityResult. The paid test also starts a second Payments to show the purchase reported as
 * owned and then consumed by a confirm.
 */
package com.normetro.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import nativegame.GameCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private LoaderActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(LoaderActivity.class);
        // GameCalls is shared across tests, so it is cleared so that each test sees only its own
        // calls.
        GameCalls.clear();
    }

    @After
    public void tearDown() {
        // paid is static, so it is reset here. Otherwise a paid test would change the store for
        // the tests that follow it.
        InAppBillingService.paid = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starting includes work queued on the main looper, so the looper is idled before the instance
     * is used.
     */
    private Payments start() {
        Payments payments = new Payments();
        payments.Payments_Start();
        idle();
        return payments;
    }

    @Test
    public void unpaidStoreIsAvailableOwnsNothingAndLetsNoPurchaseThrough() {
        Payments payments = start();
        assertTrue(payments.Payments_Available());

        // The request is accepted (true), but in an unpaid store no purchase screen is started and
        // the game gets no callback.
        assertTrue(payments.Payments_RequestPurchase("gem", "order-1"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(), GameCalls.all());

        payments.Payments_Stop();
        // After Payments_Stop, a result for RC_REQUEST is no longer handled and returns false.
        assertFalse(Payments.onActivityResult(Payments.RC_REQUEST, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void paidPurchaseIsReportedThenReportedOwnedAndConsumedOnConfirm() {
        InAppBillingService.paid = true;
        Payments buyer = start();
        assertTrue(buyer.Payments_RequestPurchase("gem", "order-1"));
        // The purchase screen is rebuilt from the intent the request started, and its result code
        // and intent are passed to onActivityResult.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(Payments.onActivityResult(Payments.RC_REQUEST, shadowOf(screen).getResultCode(), result));
        // The expected callback gets the purchase data Base64-encoded from UTF-8 bytes, with the
        // signature passed as it is.
        String changed = "Payments.PurchaseCallback(0, 1006516, " + java.util.Base64.getEncoder().encodeToString(
                result.getStringExtra("INAPP_PURCHASE_DATA").getBytes(StandardCharsets.UTF_8))
                + ", " + result.getStringExtra("INAPP_DATA_SIGNATURE") + ")";
        assertEquals(List.of(changed), GameCalls.all());

        GameCalls.clear();
        Payments owner = start();
        // A newly started instance reports the same purchase again as owned, with no new purchase
        // request.
        assertEquals(List.of(changed), GameCalls.all());
        assertTrue(owner.Payments_ConfirmNotification(0, "gem"));
        idle();
        // A successful confirm on the owner adds no callback.
        assertEquals(List.of(changed), GameCalls.all());

        // The buyer's copy is gone from the store: its confirm fails and the game is told.
        assertTrue(buyer.Payments_ConfirmNotification(0, "gem"));
        idle();
        // The failed confirm is reported to the game with these arguments and null data.
        assertEquals(List.of(changed, "Payments.PurchaseCallback(6, 0, null, null)"), GameCalls.all());
        // A second confirm of the same consumed product on the owner returns false.
        assertFalse(owner.Payments_ConfirmNotification(0, "gem"));
    }

    @Test
    public void withoutStartNothingIsRequestedOrConfirmed() {
        Payments payments = new Payments();
        // Neither a purchase request nor a confirm is accepted before Payments_Start.
        assertFalse(payments.Payments_RequestPurchase("gem", "order-1"));
        assertFalse(payments.Payments_ConfirmNotification(0, "gem"));
    }
}
