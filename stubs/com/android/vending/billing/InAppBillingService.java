/*
 * Stand-in for the Play billing service (the store is not rebuilt here). It answers unpaid: the
 * account owns nothing and a purchase does not go through (the buyer cancels). Only test code sets
 * paid; then a purchase is paid at once, owned until consumed, and handed back through the
 * stand-in store screen PurchaseActivity, signed with a key of this stand-in.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps owned purchases in a static map that getBuyIntent fills and consumePurchase empties.
 */
public class InAppBillingService extends Service
{
    /** Whether the account pays; false unless a test sets it. */
    public static boolean paid;

    /** The account's owned purchases: sku to {data, signature, token}. */
    private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
    private static KeyPair sKeys;

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            // Answers 0 for any version or type, while Play rejects unsupported API versions.
            return 0;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            // Ignores the type and continuation token and returns every owned item at once.
            ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
                    signatures = new ArrayList<String>();
            synchronized (sOwned)
            {
                for (Map.Entry<String, String[]> owned : sOwned.entrySet())
                {
                    skus.add(owned.getKey());
                    data.add(owned.getValue()[0]);
                    signatures.add(owned.getValue()[1]);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle result = new Bundle();
            if (!paid)
            {
                // Unpaid, it answers 1 at once, while Play returns a buy intent and reports a
                // cancel through the screen's result.
                result.putInt("RESPONSE_CODE", 1);
                return result;
            }
            try
            {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                String signature = sign(data);
                synchronized (sOwned)
                {
                    // An owned sku is replaced here, while Play answers 7 for an item already
                    // owned.
                    sOwned.put(sku, new String[] { data, signature, token });
                }
                Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class)
                        .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
                result.putInt("RESPONSE_CODE", 0);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            catch (Exception e)
            {
                result.putInt("RESPONSE_CODE", 6);
            }
            return result;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            synchronized (sOwned)
            {
                for (Map.Entry<String, String[]> owned : sOwned.entrySet())
                {
                    if (owned.getValue()[2].equals(purchaseToken))
                    {
                        sOwned.remove(owned.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    };

    private static synchronized String sign(String data) throws Exception
    {
        if (sKeys == null)
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(sKeys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
