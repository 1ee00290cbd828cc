/*
 * Stand-in for the game's native side of AmazonPayments: records the callback in GameCalls.
 */
package nativegame;

import com.ixberio.amazonpayments.AmazonPayments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AmazonPayments.class)
public class ShadowAmazonPayments
{
    @Implementation
    protected void onPurchase(String receiptData)
    {
        GameCalls.record("AmazonPayments.onPurchase", receiptData);
    }
}
