/*
 * Stand-in for Amazon In-App Purchasing v1: the receipt of a successful purchase.
 */
package com.amazon.inapp.purchasing;

public final class Receipt
{
    private final String mSku;
    private final String mPurchaseToken;

    Receipt(String sku, String purchaseToken)
    {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }
}
