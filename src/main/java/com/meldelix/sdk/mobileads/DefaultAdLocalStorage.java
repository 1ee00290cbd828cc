package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of AdLocalStorage
 */
class DefaultAdLocalStorage implements AdLocalStorage
{
    //last displayed ad info
    private static final String LAST_FULL_SCREEN_IMPRESSION_DETAILS_KEY = "fullscreenImpressionDetails";
    private static final String LAST_BANNER_IMPRESSION_DETAILS_KEY = "bannerImpressionDetails";
    private static final String IMPRESSION_DETAILS_SHARED_PREFERENCES = "com.meldelix.sdk.mobileads.ImpressionDetails";
    private static AdImpressionDetails sLastFullScreenImpressionDetails;
    private static AdImpressionDetails sLastBannerImpressionDetails;
    private static SharedPreferences sSharedPreferences;

    private final HandlerThread mHandlerThread;
    private final Object mSynchLock = new Object();
    private long mEventCount = 0;
    private ZMobileAdsDatabase mDb;
    private AdConfiguration mConfig;
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param config AdConfiguration
     * @param handlerThread HandlerThread
     */
    DefaultAdLocalStorage( final AdConfiguration config,
                           final HandlerThread handlerThread )
    {
        mConfig = config;
        mHandlerThread = handlerThread;
    }

    /**
     * Creates the database if needed, then resets all pending flags and
     * syncs the event count on the handler thread
     *
     * @param context Context
     * @param adsDelegate AdsDelegate
     * @param clientConfigOptions ClientConfigOptions
     */
    public void start( final Context context,
                       final AdsDelegate adsDelegate,
                       final ClientConfigOptions clientConfigOptions )
    {
        // An existing database object is kept if start is called again.
        if( mDb == null )
            mDb = new ZMobileAdsDatabase( context );

        // Database work from start runs on the supplied handler thread, not on the caller's
        // thread.
        mHandler = new Handler( mHandlerThread.getLooper() );
        mHandler.post( new Runnable() {
            @Override
            public void run()
            {
                // First clear every pending flag so events left pending by an earlier run can be
                // picked up again, then load the stored event count.
                resetAllEvents();
                syncEventCount();
            }
        } );
    }

    /**
     * Releases the database reference
     */
    public void destroy()
    {
        // Taken under the lock, so a method already using mDb finishes first. Tasks that still
        // reach an event method afterwards, such as those start posted, find no database and do
        // nothing until start runs again.
        synchronized( mSynchLock )
        {
            mDb = null;
        }
    }

    public void pause()
    {
        //nothing to do
    }

    public void resume()
    {
        //nothing to do
    }

    /**
     * @param delegate AdsDelegate
     */
    public void setAdsDelegate( AdsDelegate delegate )
    {
        //nothing to do
    }

    /**
     * Adds an event to database
     *
     * @param event AdEvent
     */
    public void addEvent( final AdEvent event )
    {
        // A null event is ignored. An event that already has an id is already stored, so it is
        // skipped to avoid inserting it twice.
        if( event == null || event.getId() != null )
            return;

        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            // New events are dropped silently once the stored count reaches the configured
            // maximum. Deleting events is what makes room again.
            if( mEventCount >= mConfig.getEventRecordMax() )
                return;

            try
            {
                mDb.open();

                final long id = mDb.insertEvent( event );
                // An id of -1 means the insert failed. The id, the count and the
                // successful-transaction mark are set only when a row was really written.
                if( id != -1 )
                {
                    event.setId( id );
                    ++mEventCount;

                    mDb.setTransactionSuccessful();
                }
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Deletes the specified events
     *
     * @param events The events will be deleted from database
     */
    public void deleteEvents( final List<AdEvent> events )
    {
        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            try
            {
                mDb.open();
                final int ret = mDb.deletePendingEvents( events );
                // The deletion is marked successful only if every listed event was removed. For
                // example, deleting 3 of 3 events lowers the count by 3. A partial result leaves
                // the count unchanged.
                if( ret == events.size() )
                {
                    mEventCount -= ret;

                    mDb.setTransactionSuccessful();
                }
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Gets all events which not pending
     * @return The events which do not have the pending flag set to true, or null after destroy
     */
    public List<AdEvent> getNonPendingEvents()
    {
        List<AdEvent> eventList = null;

        synchronized( mSynchLock )
        {
            if( mDb == null )
                return null;

            try
            {
                mDb.open();
                eventList = mDb.getAllNonPendingEvents();

                mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.close();
            }
        }

        return eventList;
    }

    /**
     * Updates events to be pending
     * @param events The events will be marked with the pending flag set to true
     */
    public void setEventsPending( final List<AdEvent> events )
    {
        if( events == null )
            return;

        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            try
            {
                mDb.open();
                mDb.updatePendingOnEvents( events, true );

                mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Resets pending to the specified events
     * @param events The events will be marked with the pending flag set to false
     */
    public void resetEvents( final List<AdEvent> events )
    {
        if( events == null )
            return;

        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            try
            {
                mDb.open();
                mDb.updatePendingOnEvents( events, false );

                mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Resets pending to all events
     */
    public void resetAllEvents()
    {
        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            try
            {
                mDb.open();
                // A null list applies the update to every stored event.
                mDb.updatePendingOnEvents( null, false );

                mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Increase the attempt count on specified events
     * @param events The events will be updated with attempt count
     */
    public void updateEventAttemptCount( final List<AdEvent> events )
    {
        // The list must not be null here, unlike in setEventsPending and resetEvents.
        List<AdEvent> adEvents = new ArrayList<AdEvent>( events.size() );

        Iterator<AdEvent> iterator = events.iterator();

        synchronized( mSynchLock )
        {
            AdEvent event;
            while( iterator.hasNext() )
            {
                event = iterator.next();
                // An event with no id has never been stored, so it is inserted through addEvent
                // instead of having its attempt count updated. addEvent takes mSynchLock again,
                // which works because Java monitors are reentrant.
                if( event.getId() == null )
                {
                    addEvent( event );
                    continue;
                }

                adEvents.add( event );
            }

            if( !adEvents.isEmpty() && mDb != null )
            {
                try
                {
                    mDb.open();

                    // The update is marked successful only when at least one row changed.
                    if( mDb.updateEventAttemptCount( adEvents ) != 0 )
                    {
                        mDb.setTransactionSuccessful();
                    }
                }
                finally
                {
                    mDb.close();
                }
            }
        }
    }

    private void syncEventCount()
    {
        synchronized( mSynchLock )
        {
            if( mDb == null )
                return;

            try
            {
                mDb.open();
                // The count is read from the database so the record cap also covers events kept
                // from earlier runs.
                mEventCount = mDb.getEventCount();
            }
            finally
            {
                mDb.close();
            }
        }
    }

    /**
     * Returns the last Ad Impression Details for a full screen Ad
     * @param ctx Context
     * @return the AdImpressionDetails, which is parsed from a String and cached, or null if not set yet
     */
    public static AdImpressionDetails getLastFullScreenAdImpressionDetails( Context ctx ) {
        // Each cached detail has its own lock object, so full-screen and banner access do not
        // block each other.
        synchronized( LAST_FULL_SCREEN_IMPRESSION_DETAILS_KEY ) {
            if( sLastFullScreenImpressionDetails == null ) {
                SharedPreferences sharedPref = getSharedPreferences( ctx );
                String stringDetails = sharedPref.getString( LAST_FULL_SCREEN_IMPRESSION_DETAILS_KEY, null );
                // When nothing is stored, nothing is cached, so later calls read the preferences
                // again.
                if( stringDetails == null ) {
                    return null;
                } else {
                    sLastFullScreenImpressionDetails = new AdImpressionDetails( stringDetails );
                }
            }
            return sLastFullScreenImpressionDetails;
        }

    }

    /**
     * Sets the impression details for last full screen Ad just displayed. Saves them to Shared Prefs.
     * @param ctx Context
     * @param impressionDetails AdImpressionDetails
     */
    public static void setLastFullScreenAdImpressionDetails( Context ctx, AdImpressionDetails impressionDetails ) {
        synchronized( LAST_FULL_SCREEN_IMPRESSION_DETAILS_KEY ) {
            // The in-memory copy is updated first. Readers see the new value at once, even though
            // apply() writes to disk asynchronously.
            sLastFullScreenImpressionDetails = impressionDetails;
            persistImpressionDetail( ctx, LAST_FULL_SCREEN_IMPRESSION_DETAILS_KEY, impressionDetails );
        }
    }

    /**
     * Returns the AdImpressionDetails from the last banner Ad displayed.
     * @param ctx Context
     * @return the AdImpressionDetails, which is parsed from a String and cached, or null if not set yet
     */
    public static AdImpressionDetails getLastBannerAdImpressionDetails( Context ctx ) {
        synchronized( LAST_BANNER_IMPRESSION_DETAILS_KEY ) {
            if( sLastBannerImpressionDetails == null ) {
                SharedPreferences sharedPref = getSharedPreferences( ctx );
                String stringDetails = sharedPref.getString( LAST_BANNER_IMPRESSION_DETAILS_KEY, null );
                if( stringDetails == null ) {
                    return null;
                } else {
                    sLastBannerImpressionDetails = new AdImpressionDetails( stringDetails );
                }
            }
            return sLastBannerImpressionDetails;
        }
    }

    /**
     * Sets the impression details for last banner Ad just displayed. Saves them to Shared Prefs.
     * @param ctx Context
     * @param impressionDetails AdImpressionDetails
     */
    public static void setLastBannerAdImpressionDetails( Context ctx, AdImpressionDetails impressionDetails ) {
        synchronized( LAST_BANNER_IMPRESSION_DETAILS_KEY ) {
            sLastBannerImpressionDetails = impressionDetails;
            persistImpressionDetail( ctx, LAST_BANNER_IMPRESSION_DETAILS_KEY, impressionDetails );
        }
    }

    private static SharedPreferences getSharedPreferences( Context ctx ) {
        // cache it in static field - the ctx has to be the same
        if( sSharedPreferences == null ) {
            // The preferences are fetched only once, using the first context passed in. Later
            // contexts are ignored.
            sSharedPreferences = ctx.getSharedPreferences( IMPRESSION_DETAILS_SHARED_PREFERENCES,
                                                           Context.MODE_PRIVATE );
        }
        return sSharedPreferences;
    }

    private static void persistImpressionDetail( Context ctx, String key,
                                                 AdImpressionDetails impressionDetails ) {
        SharedPreferences sharedPref = getSharedPreferences( ctx );
        SharedPreferences.Editor editor = sharedPref.edit();
        // impressionDetails must not be null, because it is stored as its toString() text and read
        // back through the AdImpressionDetails(String) constructor.
        editor.putString( key, impressionDetails.toString() );
        editor.apply();
    }
}
