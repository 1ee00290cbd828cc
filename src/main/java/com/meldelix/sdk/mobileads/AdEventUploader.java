package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads the stored events, fewest attempts first, through AdRemoteService.reportEvents, on its
 * looper: every getEventRetryInterval() seconds while running, and at once when asked. The events
 * of an upload are pending until it ends; then they are deleted, or, after a failure worth
 * retrying, kept with one more attempt (and dropped once they reach getEventRetryLimit()).
 */
class AdEventUploader {

	private static final String LOG_TAG = "AdEventUploader";

	private final AdRemoteService mRemoteService;
	private final AdLocalStorage mLocalStorage;
	private final AdConfiguration mConfig;
	private final Handler mHandler;
	private volatile boolean mPaused;
	private volatile boolean mShutdown;

	private final Runnable mUpload = new Runnable() {
		@Override
		public void run() {
			upload();
		}
	};

	AdEventUploader(AdRemoteService remoteService, AdLocalStorage localStorage, AdConfiguration config, Looper looper) {
		mRemoteService = remoteService;
		mLocalStorage = localStorage;
		mConfig = config;
		mHandler = new Handler(looper);
	}

	/**
	 * Uploads the stored events now (on the looper), then goes on with the interval.
	 */
	void sendEventsImmediately() {
		if (mShutdown) {
			return;
		}
		mHandler.removeCallbacks(mUpload);
		mHandler.post(mUpload);
	}

	void pause() {
		mPaused = true;
		mHandler.removeCallbacks(mUpload);
	}

	void resume() {
		mPaused = false;
		sendEventsImmediately();
	}

	void shutdown() {
		mShutdown = true;
		mHandler.removeCallbacks(mUpload);
	}

	private void upload() {
		if (mPaused || mShutdown) {
			return;
		}
		scheduleNext();
		final List<AdEvent> events = mLocalStorage.getNonPendingEvents();
		if (events == null || events.isEmpty()) {
			return;
		}
		Collections.sort(events, AdEvent.ATTEMPT_COMPARATOR);
		mLocalStorage.setEventsPending(events);
		mRemoteService.reportEvents(events, new AdRemoteService.ReportEventsListener() {
			@Override
			public void onReportedEvents(List<AdEvent> reported) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLocalStorage.deleteEvents(events);
					}
				});
			}

			@Override
			public void onFailedToReportEvents(List<AdEvent> failed, final boolean shouldRetry, final String errorMessage) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onUploadFailed(events, shouldRetry, errorMessage);
					}
				});
			}
		});
	}

	private void onUploadFailed(List<AdEvent> events, boolean shouldRetry, String errorMessage) {
		AdLog.w(LOG_TAG, "Failed to upload " + events.size() + " events: " + errorMessage);
		List<AdEvent> dropped = new ArrayList<>();
		List<AdEvent> kept = new ArrayList<>();
		for (AdEvent event : events) {
			event.incrementAttemptCount();
			if (shouldRetry && event.getAttemptCount() < mConfig.getEventRetryLimit()) {
				kept.add(event);
			} else {
				dropped.add(event);
			}
		}
		if (!dropped.isEmpty()) {
			mLocalStorage.deleteEvents(dropped);
		}
		if (!kept.isEmpty()) {
			mLocalStorage.updateEventAttemptCount(kept);
			mLocalStorage.resetEvents(kept);
		}
	}

	private void scheduleNext() {
		long intervalSeconds = mConfig.getEventRetryInterval();
		if (intervalSeconds > 0) {
			mHandler.removeCallbacks(mUpload);
			mHandler.postDelayed(mUpload, intervalSeconds * 1000L);
		}
	}
}
