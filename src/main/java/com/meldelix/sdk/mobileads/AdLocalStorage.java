package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.List;

/**
 * The store of events waiting for upload. An event is pending while an upload of it is under way.
 */
public interface AdLocalStorage extends AdService {

	void addEvent(AdEvent event);

	void resetAllEvents();

	void deleteEvents(List<AdEvent> events);

	List<AdEvent> getNonPendingEvents();

	void setEventsPending(List<AdEvent> events);

	void resetEvents(List<AdEvent> events);

	void updateEventAttemptCount(List<AdEvent> events);
}
