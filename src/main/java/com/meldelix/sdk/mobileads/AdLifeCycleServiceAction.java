package com.meldelix.sdk.mobileads;

/**
 * One life cycle call, performed on each AdLifeCycleService.
 */
public interface AdLifeCycleServiceAction {

	void perform(AdLifeCycleService service);
}
