/*
 * Declares the callbacks the host app supplies for session start results, credit processing,
 * mediated SDK initialization and impression tracking.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

public interface AdsDelegate {

	void sessionStartFailure(String id, String message);

	void sessionStartSuccessful(String id, String message);

	void processCredit(IncentivizedCredit creditTransaction);
	
	// Called when a mediated SDK has finished initializing
	void mediatorSdkInitializationFinished(final String platform, final String sdkVersion);

	void didTrackImpression(MeldelixImpressionData impressionData);

}
