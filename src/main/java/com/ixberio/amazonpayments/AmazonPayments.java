/*
 * Connects Amazon in-app purchasing to native code. AmazonPayments_Start registers an observer
 * bound to this instance and requests the user ID, and AmazonPayments_Resume repeats that request.
 * AmazonPayments_RequestPurchase starts a purchase whose result arrives through the observer and
 * reaches native code through onPurchase.
 */
package com.ixberio.amazonpayments;

import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

public class AmazonPayments 
{
    public static void print(final String s)                                     
    {                                                                                                                              
        Log.v("marmalade", s);    
    }
    
	public void AmazonPayments_Start()
	{
		PurchasingManager.registerObserver(new IxberioPurchasingObserver(this));
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	public void AmazonPayments_Resume()
	{
		// Any exception from the request is swallowed, so a failure here never interrupts
		// resuming.
		try {
			PurchasingManager.initiateGetUserIdRequest();
		} catch (Exception e) {
			// Do nothing!
		}
	}
	
	public boolean AmazonPayments_Available()
	{
		return true;
	}
	
	public void AmazonPayments_RequestPurchase(String pSku)
	{
		// Logs the request ID returned by the SDK. The outcome arrives later in
		// IxberioPurchasingObserver.onPurchaseResponse.
		print(""+PurchasingManager.initiatePurchaseRequest(pSku));
	}
	
	/**
	 * Implemented in native code; receives the JSON receipt built by IxberioPurchasingObserver.
	 */
	native void onPurchase(String receiptData);

}
