// Stand-in for the MoPub SDK's consent keeper (an ad service, not rebuilt here).
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean mConsent;

    public void grantConsent() {
        mConsent = true;
    }

    public void revokeConsent() {
        mConsent = false;
    }

}
