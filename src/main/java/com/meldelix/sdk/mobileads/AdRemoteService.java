package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.List;

/**
 * The ads backend: ad selection, activity completion and event upload.
 */
public interface AdRemoteService extends AdService {

	/**
	 * Told once a batch of events has been sent, or has failed to be sent.
	 */
	interface ReportEventsListener {
		void onReportedEvents(List<AdEvent> events);

		void onFailedToReportEvents(List<AdEvent> events, boolean shouldRetry, String errorMessage);
	}

	void setAdEngineUrlOverride(String url);

	void setReportService(AdReportService reportService);

	void completeActivity(Context context, IncentivizedCredit credit, CompleteActivityListener listener);

	void addGlobalContextParameter(String name, AdTargetingValue value);

	void removeGlobalContextParameter(String name);

	void removeAllGlobalContextParameters();

	void selectAds(List<String> slotNames, String requestId, AdTargetingParameters parameters, int maxLineItems, SelectAdsListener listener);

	void reportEvents(List<AdEvent> events, ReportEventsListener listener);
}
