package com.normetro.payments.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it: its original JSON and the signature of
 * that JSON.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mToken;

    public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException {
        JSONObject o = new JSONObject( jsonPurchaseInfo );
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = o.getString( "productId" );
        mToken = o.getString( "purchaseToken" );
    }

    public String getSku() { return mSku; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    String getToken() { return mToken; }
}
