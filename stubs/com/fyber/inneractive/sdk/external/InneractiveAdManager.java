// Stand-in for the Fyber (Inneractive) ad SDK (an ad service, not rebuilt here): only the GDPR consent
// that the ads SDK sets by name.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {

    private static Boolean sGdprConsent;

    public static void setGdprConsent(boolean consent) {
        sGdprConsent = consent;
    }

}
