/*
 * Checks, in a fixed order, whether a MoPub custom event can be set up from a context and server
 * extras, and turns the first failed check into an error result or, when all pass, a success
 * result holding the ad slot name. The order is: ads manager started, context is an Activity,
 * server extras present, app and client IDs present, ad slot name present. localExtras is only
 * echoed into error messages.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

class MoPubCustomEventInitializer {

    static final String SERVER_EXTRAS_KEY_AD_SLOT_NAME = "adSlotName";
    static final String SERVER_EXTRAS_KEY_APP_ID = "appID";
    static final String SERVER_EXTRAS_KEY_CLIENT_ID = "clientID";

    static MoPubCustomEventInitializerResult initialize(Context context,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        MoPubCustomEventInitializerResult result = null;

        if (!MeldelixAdsManager.wasStarted()) {

            result = MoPubCustomEventInitializerResult.error(
                    "Meldelix Ads Manager was not started");

        } else if (!(context instanceof Activity)) {

            result = MoPubCustomEventInitializerResult.error(
                    "load cannot cast context to Activity localExtras=" + localExtras + " serverExtras=" + serverExtras);

        } else if (null == serverExtras) {

            result = MoPubCustomEventInitializerResult.error(
                    "load is missing server extras.  localExtras=" + localExtras + " serverExtras=null");

        } else if (!serverExtras.containsKey(SERVER_EXTRAS_KEY_APP_ID) ||
                !serverExtras.containsKey(SERVER_EXTRAS_KEY_CLIENT_ID)) {

            result = MoPubCustomEventInitializerResult.error(
                    "serverExtras does not contain App Id");

        } else {
            if (!(context instanceof Activity)) {
                result = MoPubCustomEventInitializerResult.error("Context is not an instance of Activity");
            } else {

                // The ad slot key is not part of the earlier key check, so a missing key and a
                // null value both end at the null test below.
                String adSlotName =  serverExtras.get(SERVER_EXTRAS_KEY_AD_SLOT_NAME);
                if (null == adSlotName) {
                    result = MoPubCustomEventInitializerResult.error(
                            "load request an ad slot name in server extras localExtras=" + localExtras + " serverExtras=" + serverExtras);
                } else {
                    result = MoPubCustomEventInitializerResult.success(adSlotName);
                }
            }
        }

        // Every branch assigns result, so the initial null is never returned.
        return result;
    }

}
