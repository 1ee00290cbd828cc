/*
 * Wraps the in-app billing service binder for one-time items. startSetup must finish first: it
 * binds the service and sets mService in onServiceConnected, which the later calls check through
 * checkSetupDone. Inventory and consume calls capture the binder and post their work to a
 * main-looper Handler; the purchase flow stores the request code and listener so
 * handleActivityResult can match the later result. dispose sets mDisposed, which the posted
 * runnables and the connection callback check before acting.
 */
package com.normetro.payments.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the Play billing service (version 3) for one-time in-app items. startSetup binds the
 * service; the *Async calls answer later on the main thread. Purchases reach the listeners with
 * their signature as the service gave it.
 */
public class IabHelper {
    /**
     * Codes of zero and above come from the service; the negative ones are made by this helper for
     * failures it detects itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String TAG = "IabHelper";
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so posted work and the listener calls inside it run on the main
     * thread, whatever thread queued them.
     */
    Handler mHandler = new Handler( Looper.getMainLooper() );
    boolean mDebugLog = false;
    boolean mDisposed = false;
    /**
     * Stays 0 until a purchase flow starts; handleActivityResult also needs mPurchaseListener to
     * be set, so a stray result with code 0 is still rejected.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished( IabResult result );
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished( IabResult result, Inventory inv );
    }
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished( IabResult result, Purchase info );
    }
    public interface OnConsumeFinishedListener {
        void onConsumeFinished( Purchase purchase, IabResult result );
    }

    public IabHelper( Context ctx, String base64PublicKey ) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging( boolean enable ) { mDebugLog = enable; }

    void logDebug( String msg ) { if (mDebugLog) Log.d( TAG, msg ); }

    /** Binds the billing service and reports whether it supports in-app items. */
    public void startSetup( final OnIabSetupFinishedListener listener ) {
        Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
        ResolveInfo service = mContext.getPackageManager().resolveService( serviceIntent, 0 );
        // Without a resolvable service the listener is called at once, on the caller's thread, and
        // nothing is bound.
        if (service == null) {
            listener.onIabSetupFinished( new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device." ) );
            return;
        }
        serviceIntent.setClassName( service.serviceInfo.packageName, service.serviceInfo.name );
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected( ComponentName name, IBinder binder ) {
                // A connection that arrives after dispose is ignored, and in that case the
                // listener is never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface( binder );
                int response;
                try {
                    response = mService.isBillingSupported( 3, mContext.getPackageName(), ITEM_TYPE_INAPP );
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug( "Billing supported: " + response );
                listener.onIabSetupFinished( new IabResult( response, "Setup finished." ) );
            }
            public void onServiceDisconnected( ComponentName name ) {
                mService = null;
            }
        };
        // The listener is called later, from onServiceConnected; until then mService is null and
        // checkSetupDone throws.
        mContext.bindService( serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE );
    }

    /** Until the service is bound, the calls that need it throw here, in the caller. */
    void checkSetupDone() {
        if (mService == null) throw new IllegalStateException( "IAB helper is not set up." );
    }

    /** Unbinds the service; pending answers are dropped. */
    public void dispose() {
        mDisposed = true;
        if (mServiceConn != null) mContext.unbindService( mServiceConn );
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Queries the owned in-app items; the listener gets them on the main thread. */
    public void queryInventoryAsync( final QueryInventoryFinishedListener listener ) {
        checkSetupDone();
        // The binder is captured now, so the posted task uses the one that passed checkSetupDone
        // even if mService is cleared before the task runs; the mDisposed check then drops the
        // task.
        final IInAppBillingService service = mService;
        mHandler.post( new Runnable() {
            public void run() {
                if (mDisposed) return;
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    // This remote call runs on the main thread, because the runnable is posted to
                    // the main-looper handler.
                    Bundle owned = service.getPurchases( 3, mContext.getPackageName(), ITEM_TYPE_INAPP, null );
                    result = new IabResult( owned.getInt( RESPONSE_CODE ), "Inventory query finished." );
                    if (result.isSuccess()) {
                        List<String> data = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
                        List<String> signatures = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
                        // The data and signature lists are read as parallel: entry i of each makes
                        // one Purchase. A JSONException on any entry replaces the result with
                        // IABHELPER_BAD_RESPONSE, while purchases added before it stay in inv.
                        for (int i = 0; i < data.size(); i++)
                            inv.mPurchases.add( new Purchase( data.get( i ), signatures.get( i ) ) );
                    }
                } catch (RemoteException e) {
                    result = new IabResult( IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory." );
                } catch (JSONException e) {
                    result = new IabResult( IABHELPER_BAD_RESPONSE, "Bad purchase data in inventory." );
                }
                // The listener gets inv even on failure, so it may be empty or partly filled.
                listener.onQueryInventoryFinished( result, inv );
            }
        } );
    }

    /**
     * Asks the service for a buy intent and starts it for a result, which the activity passes to
     * handleActivityResult. A refused request reaches the listener at once.
     */
    public void launchPurchaseFlow( Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData ) throws Exception {
        checkSetupDone();
        // This call runs synchronously on the caller's thread, and a RemoteException propagates to
        // the caller, as the throws clause allows.
        Bundle buy = mService.getBuyIntent( 3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData );
        int response = buy.getInt( RESPONSE_CODE );
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished( new IabResult( response, "Unable to buy item" ), null );
            return;
        }
        PendingIntent pendingIntent = buy.getParcelable( "BUY_INTENT" );
        // The request code and listener are stored only after the service has accepted the
        // request, so a refused request leaves no pending purchase.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
    }

    /**
     * Takes the result of the purchase flow. Returns false when it is not that result.
     */
    public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
        // Example: after launchPurchaseFlow with code 10001, a result with code 10002 returns
        // false and the listener keeps waiting.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a repeated result with the same code
        // returns false.
        mPurchaseListener = null;

        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra( RESPONSE_CODE, 0 );
        // A non-OK result code overrides whatever the data said. Example: RESULT_CANCELED with a
        // response of 0 becomes -1005, no Purchase is parsed, and the listener gets a failure with
        // a null purchase.
        if (resultCode != Activity.RESULT_OK) response = IABHELPER_USER_CANCELLED;
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase( data.getStringExtra( INAPP_PURCHASE_DATA ),
                        data.getStringExtra( INAPP_DATA_SIGNATURE ) );
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        listener.onIabPurchaseFinished( new IabResult( response, "Purchase finished." ), purchase );
        return true;
    }

    /** Consumes a purchase; the listener gets the result on the main thread. */
    public void consumeAsync( final Purchase purchase, final OnConsumeFinishedListener listener ) {
        // The token is read first, from the JSON that was parsed when the Purchase was built.
        final String token = purchase.getToken();
        checkSetupDone();
        final IInAppBillingService service = mService;
        mHandler.post( new Runnable() {
            public void run() {
                if (mDisposed) return;
                int response;
                try {
                    response = service.consumePurchase( 3, mContext.getPackageName(), token );
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onConsumeFinished( purchase, new IabResult( response, "Consume finished." ) );
            }
        } );
    }
}
