/*
 * Stand-in for Amazon In-App Purchasing v1: the answer to a purchase request.
 */
package com.amazon.inapp.purchasing;

/**
 * Holds only two statuses, unlike the store's, which also has INVALID_SKU and ALREADY_ENTITLED.
 */
public final class PurchaseResponse
{
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final String mRequestId;
    private final String mUserId;
    private final Receipt mReceipt;
    private final PurchaseRequestStatus mStatus;

    PurchaseResponse(String requestId, String userId, Receipt receipt, PurchaseRequestStatus status)
    {
        mRequestId = requestId;
        mUserId = userId;
        mReceipt = receipt;
        mStatus = status;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return mStatus;
    }

    public Receipt getReceipt()
    {
        return mReceipt;
    }

    public String getUserId()
    {
        return mUserId;
    }

    @Override
    public String toString()
    {
        return "PurchaseResponse " + mRequestId + ": " + mStatus;
    }
}
