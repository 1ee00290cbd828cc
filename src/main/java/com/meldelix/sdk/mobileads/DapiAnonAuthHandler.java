/*
 * Keeps an anonymous session from an AnonymousAuthorizationProvider current, working through
 * messages on the looper passed to the constructor. Each refresh message runs
 * refreshSessionAndNotifyListener. That method either reuses the cached session or asks the
 * provider for a new one and blocks on a latch until the provider's completion block runs. After
 * that, the next refresh is queued: one hour later after success, five minutes later after
 * failure, unless an immediate refresh is already waiting. A successful completion stores the
 * session and fires the SessionCallback, and shutdown drops every queued message.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AnonymousSessionResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.concurrent.CountDownLatch;

public class DapiAnonAuthHandler extends Handler {
    private static final String LOG_TAG = DapiAnonAuthHandler.class.getSimpleName();
    private static final int MSG_SHUTDOWN              = 0;
    private static final int MSG_REFRESH_ANON_TOKEN_NOW   = 1;
    private static final int MSG_REFRESH_ANON_TOKEN_LATER = 2;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the wait before the next refresh after a success.
     */
    private static final long ANON_AUTH_RENEW_DELAY_MILLIS = 60L * 60L * 1000;
    /**
     * 5 * 60 * 1000 = 300,000 ms, the wait before a retry after a failed refresh.
     */
    private static final long ANON_AUTH_RETRY_DELAY_MILLIS =  5L * 60L * 1000;

    private AnonymousAuthorizationProvider mProvider;
    private final Context mContext;
    /**
     * Set only in onComplete when the provider returns a session; while null, any refresh message
     * contacts the provider.
     */
    private AnonymousSession mUserSession = null;
    private SessionCallback mSessionCallback;

    public static abstract class AnonAuthCallback {
        /**
         * When true, the provider is contacted even if a session is already cached.
         */
        private boolean mForceRefresh;

        public AnonAuthCallback(boolean forceRefresh) {
            mForceRefresh = forceRefresh;
        }

        public boolean isForcedRefresh() {
            return mForceRefresh;
        }

        public abstract void onSuccess(AnonymousSession anonymousSession);
        public abstract void onError(String error);
    }

    public static abstract class SessionCallback {
        public abstract void onComplete();
    }

    protected class AnonymousAuthListenerImpl implements CompletionBlock<AnonymousSessionResult> {
        /**
         * Count of one, released once in onComplete so that waitForResult can return.
         */
        private CountDownLatch mDoneSignal;
        private boolean mResult;
        private AnonAuthCallback mAuthCallback;

        public AnonymousAuthListenerImpl(AnonAuthCallback callback) {
            mAuthCallback = callback;
            mDoneSignal = new CountDownLatch(1);
            mResult = false;
        }

        /**
         * Wait on the result using the countdown latch.
         *
         * @return result denoting success or failure of the request
         */
        public boolean waitForResult() {
            // If the wait is interrupted, the current mResult is returned, which is still false
            // when onComplete has not run yet.
            try {
                mDoneSignal.await();
            } catch (InterruptedException e) {
                if (AdLog.isEnabled()) {
                    AdLog.w(LOG_TAG, "Done signal interruped: " + e);
                }
            }
            return mResult;
        }

        /**
         * Complete the request.
         *
         * @param resultObject wraps result information from the request
         */
        @Override
        public void onComplete(AnonymousSessionResult resultObject) {
            AnonymousSession session = resultObject.getSession();
            if (session != null) {
                mResult = true;
                // The session is stored before the session callback and the auth callback run, so
                // both see it through getUserSession.
                mUserSession = session;
                mSessionCallback.onComplete();
            } else {
                mResult = false;
            }

            try {
                if (mAuthCallback != null) {
                    if (session == null) {
                        mAuthCallback.onError(resultObject.getErrorMessage());
                    } else {
                        mAuthCallback.onSuccess(session);
                    }
                }
            } finally {
                // Counting down in finally releases the waiting thread even if the auth callback
                // throws.
                mDoneSignal.countDown();
            }
        }
    }

	public DapiAnonAuthHandler(Context context, AnonymousAuthorizationProvider provider, Looper looper, SessionCallback sessionCallback) {
		super(looper);
		// Only the application context is held, so the handler does not keep the caller's context
		// alive.
		mContext = context.getApplicationContext();
        mProvider = provider;
        mSessionCallback = sessionCallback;
	}

    public AnonymousSession getUserSession() {return mUserSession; }

    /**
     * Returns false when the message could not be queued, for example when the looper is quitting.
     */
    public boolean refreshNow() {
        return sendEmptyMessage(MSG_REFRESH_ANON_TOKEN_NOW);
    }

    public boolean refreshNow(AnonAuthCallback callback) {
        // The callback rides in msg.obj and is read back by extractAuthCallback in handleMessage.
        Message message = obtainMessage(MSG_REFRESH_ANON_TOKEN_NOW, callback);
        return sendMessage(message);
    }

    public boolean shutdown() {
        return sendEmptyMessage(MSG_SHUTDOWN);
    }

    protected boolean refreshSessionAndNotifyListener(AnonAuthCallback callback) {
        final boolean success;

        // With no callback or an unforced one, the provider is only called when nothing is cached.
        // A forced callback always goes to the provider.
        if ((callback != null && callback.isForcedRefresh()) || mUserSession == null) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Refreshing session...");
            }

            AnonymousAuthListenerImpl listenerImpl = new AnonymousAuthListenerImpl(callback);
            authenticateAnonUser(listenerImpl);
            // Blocks this handler's thread until the listener's latch is released.
            success = waitForResults(listenerImpl);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session already available");
            }

            success = true;
            if (callback != null) {
                callback.onSuccess(mUserSession);
            }
        }

        return success;
    }

    protected void authenticateAnonUser(AnonymousAuthListenerImpl listenerImpl) {
        if (null == mProvider) {
            // With no provider, the listener completes at once with an error, so the following
            // wait returns false immediately.
            listenerImpl.onComplete(new AnonymousSessionResult(null, "AuthProvider is null"));
        } else {
            mProvider.authenticateAnonymousUser(mContext, listenerImpl);
        }
    }

    protected boolean waitForResults(AnonymousAuthListenerImpl results) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Waiting for session refresh result...");
        }

        if (results.waitForResult()) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session refresh succeeded");
            }

            return true;
        } else {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session refresh failed");
            }
            return false;
        }
    }

	@Override
	public void handleMessage(Message msg) {
		boolean success;

		switch (msg.what) {
			case MSG_REFRESH_ANON_TOKEN_NOW:
			// Delayed refresh messages carry no callback, so extractAuthCallback yields null and
			// the provider is contacted only when no session is cached.
			case MSG_REFRESH_ANON_TOKEN_LATER:
				if (AdLog.isEnabled()) {
					AdLog.d(LOG_TAG, "Received refresh message");
				}

                success = refreshSessionAndNotifyListener(extractAuthCallback(msg));

                // Skipping scheduling here avoids a second timer, because the queued immediate
                // refresh will schedule one itself when it runs.
                if (!hasMessages(MSG_REFRESH_ANON_TOKEN_NOW)) {
                    long delay = success ? ANON_AUTH_RENEW_DELAY_MILLIS :
                            ANON_AUTH_RETRY_DELAY_MILLIS;
                    scheduleSessionRefresh(delay);
                } else {
                    if (AdLog.isEnabled()) {
                        AdLog.d(LOG_TAG, "Not scheduling delayed refresh since an immediate is already queued");
                    }
                }

				break;
			case MSG_SHUTDOWN:
				if (AdLog.isEnabled()) {
					AdLog.d(LOG_TAG, "Received shutdown message");
				}
				// A null token removes every pending message and callback on this handler,
				// including queued delayed refreshes.
				removeCallbacksAndMessages(null);
				break;
		}
	}

	// Schedule the next task to renew the anon token after delayMillis
	private void scheduleSessionRefresh(long delayMillis) {
		// Remove any previous tasks pending a refresh
        removeMessages(MSG_REFRESH_ANON_TOKEN_LATER);

		// While a shutdown is queued, no new delayed refresh is posted; that shutdown will clear
		// the queue when it runs.
		if (!hasMessages(MSG_SHUTDOWN)) {
			sendEmptyMessageDelayed(MSG_REFRESH_ANON_TOKEN_LATER, delayMillis);

			if (AdLog.isEnabled()) {
				AdLog.d(LOG_TAG, "Session refresh scheduled after " + delayMillis + " ms");
			}
		} else {
			if (AdLog.isEnabled()) {
				AdLog.d(LOG_TAG, "Session refresh not scheduled due to pending shutdown");
			}
		}
	}

    protected AnonAuthCallback extractAuthCallback(Message msg) {
        // instanceof is already false for null, so a missing or foreign msg.obj gives null.
        return msg.obj != null && msg.obj instanceof AnonAuthCallback ? (AnonAuthCallback)msg.obj : null;
    }
}
