/*
 * Connects the in-app billing helper to native code through PurchaseCallback. Payments_Start
 * creates the static helper and starts setup, and once setup succeeds it queries inventory. Each
 * owned or newly bought purchase is sent to native code as Base64-encoded JSON with its signature
 * and stored in purchaseMap by SKU. Payments_ConfirmNotification consumes that stored purchase and
 * drops it from the map. The activity must forward results to onActivityResult so the helper can
 * finish a purchase flow.
 */
package com.normetro.payments;

import android.content.Intent;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.normetro.payments.util.Base64;
import com.normetro.payments.util.IabHelper;
import com.normetro.payments.util.IabResult;
import com.normetro.payments.util.Inventory;
import com.normetro.payments.util.Purchase;

import java.util.HashMap;

public class Payments {

	static final String TAG = "Payments";
	/**
	 * Static and shared by every instance, so creating or stopping any instance disposes the
	 * helper all of them use.
	 */
	static IabHelper mHelper;
	/**
	 * Passed as the request code to launchPurchaseFlow and as request_id in every purchase report
	 * sent to native code.
	 */
	static final int RC_REQUEST = 1006516;

	/**
	 * Stays false until the setup callback reports response 0.
	 */
	boolean isSupported = false;

	/**
	 * Handed to the IabHelper constructor in Payments_Start.
	 */
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	///////////////////////////////////////////////////////////////////////
	
	static public final int PAYMENTS_STATUS_CHANGED = 0;
	static public final int PAYMENTS_STATUS_PENDING = 1;
	static public final int PAYMENTS_STATUS_COMPLETE = 2;
	static public final int PAYMENTS_STATUS_CANCELED = 3;
	static public final int PAYMENTS_STATUS_FAILED = 4;
	static public final int PAYMENTS_STATUS_REFUNDED = 5;
	static public final int PAYMENTS_STATUS_NOGOOGLEPLAY = 6; // only applies to the confirm call

	///////////////////////////////////////////////////////////////////////

	public Payments() {

		// Disposes a helper left by an earlier instance, so calling Payments_Start is needed again
		// before billing works.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;

	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when there is no helper, so the caller knows the result was not handled
		// here.
		if (mHelper == null) return false;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	///////////////////////////////////////////////////////////////////////
	HashMap<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * event_type is one of the PAYMENTS_STATUS constants.
     */
    public static native void PurchaseCallback(int event_type, int request_id, String purchase_data, String signature );

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
        = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

    		if (result.isFailure()) {
                Log.d(TAG, "Failed to query " + result);
    		} else {
    			for (Purchase purchase : inventory.getAllPurchases()) {
    				try {
    					// The purchase is stored only after the callback returns, so if encoding
    					// or the callback throws, that purchase is neither stored nor retried, and
    					// the loop continues with the next one.
    					PurchaseCallback(PAYMENTS_STATUS_CHANGED, RC_REQUEST,
    							Base64.encode(purchase.getOriginalJson().getBytes("UTF-8")),
    							purchase.getSignature());
    					purchaseMap.put( purchase.getSku(), purchase );
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
        }
    };

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

	    	// A failed or cancelled purchase produces no callback at all, and exceptions during
	    	// reporting are swallowed.
	    	if (!result.isFailure()) {
	    		try {
	    			PurchaseCallback(PAYMENTS_STATUS_CHANGED, RC_REQUEST,
	    					Base64.encode(purchase.getOriginalJson().getBytes("UTF-8")),
	    					purchase.getSignature());
	    			purchaseMap.put( purchase.getSku(), purchase );
	    		} catch (Exception ex) {}

	    	}
	    }
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// A failed consume reports PAYMENTS_STATUS_NOGOOGLEPLAY with request id 0 and no data,
			// and a successful one reports nothing.
			if (!result.isSuccess()) {
				// There was a problem.
				PurchaseCallback( PAYMENTS_STATUS_NOGOOGLEPLAY, 0, null, null );
			}
		}
	};

	///////////////////////////////////////////////////////////////////////

    public void Payments_Start() {

    	try {

    		// Setup runs asynchronously, so Payments_Available stays false right after this
    		// returns; a setup failure or thrown exception leaves it false.
    		mHelper = new IabHelper( LoaderActivity.m_Activity, base64EncodedPublicKey );
            mHelper.enableDebugLogging( false );

    		// Ask the store what's up
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                	// Billing is supported when the setup response code is 0 (OK)
                	isSupported = (result.getResponse() == 0);
	 		    	if (result.isSuccess()) {

	 		    		// Grab the inventory.
	 		    		mHelper.queryInventoryAsync( mGotInventoryListener );
	 		    	}
	            }
	        });

		} catch (Exception ex) {
			ex.printStackTrace();
		}

    }

	public void Payments_Stop() {

 		if (mHelper != null) mHelper.dispose();
 		mHelper = null;

	}

	public boolean Payments_Available() {
		return isSupported;
	}

	public boolean Payments_RequestPurchase( String productid, String guid ) {

    	try {
	        // Returns true once the flow is launched; the outcome arrives later through
	        // mPurchaseFinishedListener, with guid passed as the purchase payload.
	        mHelper.launchPurchaseFlow( LoaderActivity.m_Activity, productid, RC_REQUEST,
	           mPurchaseFinishedListener, guid );
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean Payments_ConfirmNotification( int event_id, String productid ) {

    	try {
    		// The entry is removed as soon as the consume starts, whatever its result, so
    		// confirming the same product twice passes null the second time.
    		mHelper.consumeAsync(purchaseMap.get(productid), mConsumeFinishedListener);
    		purchaseMap.remove( productid );
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

}
