/*
 * Checks the purchase path of the payments class. Each test starts the payments object with
 * GameCalls cleared, requests a purchase, idles the main looper so the posted response is
 * delivered, then inspects the log and the game calls.
 */
package com.ixberio.amazonpayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;

import nativegame.GameCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonPaymentsTest {

    private final AmazonPayments payments = new AmazonPayments();

    @Before
    public void setUp() {
        GameCalls.clear();
        payments.AmazonPayments_Start();
    }

    @After
    public void tearDown() {
        // PurchasingManager.paid is static, so it is reset after each test to keep a paid flag
        // from reaching the next one.
        PurchasingManager.paid = false;
    }

    private void purchase(String sku) {
        payments.AmazonPayments_RequestPurchase(sku);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidPurchaseReachesTheObserverAndNothingReachesTheGame() {
        purchase("gem");
        // A failed purchase is only logged, with a message ending in ": FAILED".
        assertTrue(ShadowLog.getLogsForTag("marmalade").stream().anyMatch(l -> l.msg.endsWith(": FAILED")));
        assertEquals(List.of(), GameCalls.all());
    }

    @Test
    public void paidPurchaseReachesTheGameAsJsonWithTheUserAndEncodedToken() {
        PurchasingManager.paid = true;
        purchase("gem");
        List<String> calls = GameCalls.all();
        assertEquals(1, calls.size());
        // The token is the 36-character id, then the percent-encoded colon %3A, then the sku.
        assertTrue(calls.get(0), calls.get(0).matches(
                "AmazonPayments\\.onPurchase\\(\\{\"sku\":\"gem\",\"user_id\":\"[-0-9a-f]{36}\",\"token\":\"[-0-9a-f]{36}%3Agem\"\\}\\)"));
    }
}
