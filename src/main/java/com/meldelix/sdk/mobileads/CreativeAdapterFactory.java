/*
 * Defines the key names for the signature map taken by instantiate, plus one fully qualified class
 * name held as a string. instantiate reads neither of its arguments and returns null for every
 * input, so any caller receives no adapter from it.
 */
package com.meldelix.sdk.mobileads;

import java.util.Map;

public class CreativeAdapterFactory {

    /**
     * \brief Provides parameters to CreativeAdapterFactory -instantiate
     */
    public static final String CreativeAdapterFactoryDelegate = "CreativeAdapterFactoryDelegate";
    /**
     * Each key's value equals its constant's name, so a map entry's key reads the same as the
     * constant that produced it.
     */
    public static final String CreativeAdapterFactoryAd = "CreativeAdapterFactoryAd";
    public static final String CreativeAdapterFactoryReportService = "CreativeAdapterFactoryReportService";
    public static final String CreativeAdapterFactoryMaxAdWidth = "CreativeAdapterFactoryMaxAdWidth";
    public static final String CreativeAdapterFactoryMaxAdHeight = "CreativeAdapterFactoryMaxAdHeight";
    public static final String CreativeAdapterFactoryClientConfigOptions = "CreativeAdapterFactoryClientConfigOptions";
    public static final String CreativeAdapterFactoryAdServiceMap = "CreativeAdapterFactoryAdServiceMap";
    public static final String CreativeAdapterFactoryAdConfiguration = "CreativeAdapterFactoryAdConfiguration";
    public static final String CreativeAdapterFactoryAdImpressionDetails = "CreativeAdapterFactoryAdImpressionDetails";
    public static final String CreativeAdapterFactoryAppID = "CreativeAdapterFactoryAppID";
    public static final String CreativeAdapterFactoryFacebookDelegate = "CreativeAdapterFactoryFacebookDelegate";
    /**
     * Held as a plain string, so this class has no compile-time dependency on the named class.
     */
    public static final String MoPubCreativeAdapterFactoryClass = "com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory";

    /**
     * \brief Method for CreativeAdapter instantiation.
     *
     * No adapter is created here; always returns null.
     */
    public static CreativeAdapter instantiate(CreativeAdapterType adapterType, Map<String, Object> signature) {
        // adapterType and signature are ignored, and the result is null whatever is passed.
        return null;
    }
}
