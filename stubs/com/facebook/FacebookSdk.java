// Stand-in for the Facebook SDK (sign-in and analytics, not rebuilt here): only the data processing
// options that the ads SDK sets by name (Limited Data Use).
package com.facebook;

public final class FacebookSdk {

    private static String[] sDataProcessingOptions;
    private static int sDataProcessingOptionsCountry;
    private static int sDataProcessingOptionsState;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        sDataProcessingOptions = options;
        sDataProcessingOptionsCountry = country;
        sDataProcessingOptionsState = state;
    }
}
