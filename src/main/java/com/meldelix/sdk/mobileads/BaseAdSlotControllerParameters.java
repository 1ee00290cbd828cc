/*
 * Holds the settings every slot controller receives, as public fields with no checks; subclasses
 * add the banner container or the credit queue, and fields left unset stay null or 0.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

/**
 * What every ad slot controller is built with.
 */
public class BaseAdSlotControllerParameters {
	public String mSlotName;
	public LineItem.AdSlotType mSlotType;
	public AdRemoteService mRemoteService;
	public AdReportService mReportService;
	public AdConfiguration mConfiguration;
	public ClientConfigOptions mClientConfigurationOptions;
	public String mAppId;
	public int mClientId;
	public Map<String, AdService> mAdServiceMap;
}
