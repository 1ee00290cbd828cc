/*
 * Stand-in for the game's native side of Payments: records the callback in GameCalls.
 */
package nativegame;

import com.normetro.payments.Payments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Payments.class)
public class ShadowPayments
{
    @Implementation
    public static void PurchaseCallback(int event_type, int request_id, String purchase_data, String signature)
    {
        GameCalls.record("Payments.PurchaseCallback", event_type, request_id, purchase_data, signature);
    }
}
