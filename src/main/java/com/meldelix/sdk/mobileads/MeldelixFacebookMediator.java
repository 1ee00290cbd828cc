/*
 * Switches Facebook's Limited Data Use mode on or off through reflection, so it runs whether or
 * not either Facebook library is on the classpath. toggleCCPAStatus applies the same flag to the
 * core SDK class and to the ads settings class, and each attempt is independent of the other.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Method;

public class MeldelixFacebookMediator {
    private static final String LOG_TAG = MeldelixFacebookMediator.class.getSimpleName();
    private static final int FB_COUNTRY_CODE_US = 1;
    private static final int FB_GEO_LOCATION_CALIFORNIA = 1000;
    protected static final String FB_SDK_CLASS_NAME = "com.facebook.FacebookSdk";
    protected static final String FAN_SDK_CLASS_NAME = "com.facebook.ads.AdSettings";
    private static final String FB_LIMITED_DATA_USE_MODE = "LDU";
    private static final String FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME =
            "setDataProcessingOptions";

    /**
     * Both results are discarded, so a missing class only makes its own call log and return false.
     */
    public void toggleCCPAStatus(final boolean ccpaLimitDataUsage) {
        toggleFBLimitedDataUse(FB_SDK_CLASS_NAME, ccpaLimitDataUsage);
        toggleFBLimitedDataUse(FAN_SDK_CLASS_NAME, ccpaLimitDataUsage);
    }

    /**
     * Returns true only when the static setDataProcessingOptions call was found and completed. A
     * missing class, a missing overload or an exception thrown inside the call is logged and
     * yields false.
     */
    public boolean toggleFBLimitedDataUse(final String name, final boolean ccpaLimitDataUsage) {
        boolean result = false;
        final String action =
                ccpaLimitDataUsage ? "enabled" : "disabled";
        final String info = " Limited Data Use " + action + " by ZADE";

        try {
            final Class<?> clazz = Class.forName(name);
            // Enabling uses the three-argument overload with the LDU mode plus the two location
            // codes. Disabling uses the one-argument overload with an array holding a single null
            // element.
            if (ccpaLimitDataUsage) {
                Method method =
                        clazz.getDeclaredMethod(FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME,
                                String[].class,
                                int.class,
                                int.class);
                // The null receiver requires the method to be static, and getDeclaredMethod finds
                // only methods declared on that class itself, not inherited ones.
                method.invoke(null,
                        new String[] {FB_LIMITED_DATA_USE_MODE},
                        FB_COUNTRY_CODE_US,
                        FB_GEO_LOCATION_CALIFORNIA);
            } else {
                Method method =
                        clazz.getDeclaredMethod(FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME,
                                String[].class);
                method.invoke(null, new String[] {null});
            }
            result = true;
            AdLog.i(LOG_TAG, clazz.getSimpleName() + info);
        } catch (Exception e) {
            AdLog.i(LOG_TAG, name + " Limit Data Use is unsupported. reason: " + e);
        }

        return result;
    }
}
