/*
 * Stand-in for Amazon In-App Purchasing v1 (the Amazon store is not rebuilt here). It answers
 * unpaid: a purchase request reaches the registered observer as FAILED. Only test code sets paid.
 * Responses arrive later on the main thread, as the store's do.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager
{
    /** Whether the store takes payment; false unless a test sets it. */
    public static boolean paid;

    private static BasePurchasingObserver sObserver;
    private static String sUserId;

    private PurchasingManager()
    {
    }

    public static void registerObserver(BasePurchasingObserver observer)
    {
        sObserver = observer;
    }

    /** The store's user is made on the first request and stays for the process. */
    public static String initiateGetUserIdRequest()
    {
        if (sUserId == null)
            sUserId = UUID.randomUUID().toString();
        return UUID.randomUUID().toString();
    }

    public static String initiatePurchaseRequest(String sku)
    {
        String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver observer = sObserver;
        final PurchaseResponse response = paid
                ? new PurchaseResponse(requestId, sUserId, new Receipt(sku, requestId + ":" + sku),
                        PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
                : new PurchaseResponse(requestId, sUserId, null, PurchaseResponse.PurchaseRequestStatus.FAILED);
        if (observer != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run()
                {
                    observer.onPurchaseResponse(response);
                }
            });
        }
        return requestId;
    }
}
