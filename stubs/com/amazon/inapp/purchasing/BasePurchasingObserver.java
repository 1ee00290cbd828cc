/*
 * Stand-in for Amazon In-App Purchasing v1: the observer base class that PurchasingManager's
 * responses reach.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
    private final Context mContext;

    public BasePurchasingObserver(Context context)
    {
        mContext = context;
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
    }
}
