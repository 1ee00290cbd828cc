/*
 * mCredits has no locking and the reminders run on the main looper, so the queue's methods belong
 * on the main thread too. Each reminder is posted with its credit as the token. start must come
 * before addCredit, because store and notifyDelegate use the preferences and handler it creates.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the credits earned from rewarded ads until the app has processed them. The credits are
 * stored in shared preferences, so those left over by an earlier run are handed on again at start.
 * Each credit goes to the delegate's processCredit, and again every retry interval until the app
 * calls onCreditProcessed or the retry limit is reached.
 */
class DefaultIncentivizedCreditQueue implements IncentivizedCreditQueue {

    private static final String LOG_TAG = "DefaultIncentivizedCreditQueue";
    private static final String CREDITS_SHARED_PREFERENCES = "com.meldelix.sdk.mobileads.IncentivizedCredits";
    private static final String CREDITS_KEY = "credits";

    private final AdReportService mReportService;
    private final AdConfiguration mConfiguration;
    /**
     * The credits not yet processed, in the order added; store writes the whole list after each
     * addition or removal.
     */
    private final List<IncentivizedCredit> mCredits = new ArrayList<>();
    private SharedPreferences mPreferences;
    private Handler mHandler;
    private AdsDelegate mDelegate;

    DefaultIncentivizedCreditQueue(AdReportService reportService, AdConfiguration configuration) {
        mReportService = reportService;
        mConfiguration = configuration;
    }

    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) {
        mDelegate = delegate;
        mHandler = new Handler(context.getMainLooper());
        mPreferences = context.getSharedPreferences(CREDITS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        try {
            JSONArray stored = new JSONArray(mPreferences.getString(CREDITS_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                mCredits.add(new IncentivizedCredit(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A failure partway keeps the credits read before it; the rest are missing from
            // memory, though the stored text stays until the next store.
            AdLog.e(LOG_TAG, "Stored credits could not be read", e);
        }
        // Iterates over a copy, so a removal from mCredits made during processCredit does not
        // disturb this loop.
        for (IncentivizedCredit credit : new ArrayList<>(mCredits)) {
            notifyDelegate(credit);
        }
    }

    @Override
    public void addCredit(IncentivizedCredit credit) {
        mCredits.add(credit);
        // Stored before the delegate hears of it, so the credit is kept even if processing fails.
        store();
        notifyDelegate(credit);
    }

    /**
     * Drops the queued credit with the same slot name and impression (client placement request) id.
     */
    @Override
    public void onCreditProcessed(IncentivizedCredit credit) {
        // Matches by value, not identity, so an equal credit handed back by the app works; only
        // the first match is removed, and returning right after the removal keeps the for-each
        // loop off the changed list.
        for (IncentivizedCredit queued : mCredits) {
            if (TextUtils.equals(queued.getAdSlotName(), credit.getAdSlotName())
                    && TextUtils.equals(queued.getImpressionId(), credit.getImpressionId())) {
                mCredits.remove(queued);
                store();
                if (mHandler != null) {
                    // The token is the queued instance, the same object notifyDelegate posted
                    // with, so only this credit's reminders are cancelled.
                    mHandler.removeCallbacksAndMessages(queued);
                }
                mReportService.reportIncentivizedCreditProcessed(queued.getAdSlotName());
                return;
            }
        }
    }

    private void notifyDelegate(final IncentivizedCredit credit) {
        // The count goes on from the credit's own notification count: with a limit of 3, a new
        // credit is delivered at counts 1 and 2, each scheduling another delivery, and at 3, which
        // schedules none.
        int count = credit.getNotificationCount() + 1;
        credit.setNotificationCount(count);
        boolean retry = count < mConfiguration.getIncentivizedCreditRetryLimit();
        mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), count, retry, mDelegate != null);
        if (mDelegate != null) {
            mDelegate.processCredit(credit);
        }
        if (retry) {
            // uptimeMillis leaves out time in deep sleep, so the interval counts only time awake.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    notifyDelegate(credit);
                }
            }, credit, SystemClock.uptimeMillis() + mConfiguration.getIncentivizedCreditRetryInterval() * 1000L);
        }
    }

    private void store() {
        JSONArray credits = new JSONArray();
        try {
            for (IncentivizedCredit credit : mCredits) {
                credits.put(credit.toJSON());
            }
        } catch (JSONException e) {
            // After a failure, the credits converted so far are still written, replacing the
            // stored list.
            AdLog.e(LOG_TAG, "Credits could not be stored", e);
        }
        mPreferences.edit().putString(CREDITS_KEY, credits.toString()).apply();
    }

    @Override
    public void pause() {
        //nothing to do
    }

    @Override
    public void resume() {
        //nothing to do
    }

    /**
     * Stops the reminders; the stored credits stay for the next start.
     */
    @Override
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mCredits.clear();
        mDelegate = null;
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        // Later deliveries, reminders included, go to the new delegate, since notifyDelegate reads
        // mDelegate each time.
        mDelegate = delegate;
    }
}
