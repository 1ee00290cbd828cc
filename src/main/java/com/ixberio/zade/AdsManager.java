/*
 * Singleton that connects the game's activity to the mobile ads SDK and drives the banner,
 * prestitial, two interstitial slots and a cross-promotion news tab. startAdsManager must run
 * first: it starts the SDK once (picking the staging or normal plugin from the staging flag) and
 * reapplies any saved user credentials, and nearly every other method does nothing until the SDK
 * reports it was started. preCacheAds then creates the prestitial, the more-games ad and the news
 * tab. The banner and the main interstitial are created on demand. View work is posted to the UI
 * thread through LoaderActivity.m_Activity, cast to DstMainActivity, whose m_FrameLayout hosts the
 * banner.
 */
package com.ixberio.zade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.dst.DstMainActivity;
import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.InterstitialAdDelegate;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.PrestitialAdDelegate;
import com.meldelix.sdk.mobileads.XPromoNewsTab;
import com.meldelix.sdk.mobileads.XPromoNewsTabDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;
import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  the Meldelix AdsManager
 */
public class AdsManager 
{
    /* Our singleton instance */
    private static AdsManager instance = null;

    /**
     * Social user id and token saved by setContext and passed to the SDK again by every
     * startAdsManager call that finds the SDK started. Both stay null until setContext receives a
     * non-null token with a usable id.
     */
    private String facebookId;
    private String token;

	/**
	 * Created once by precachePrestitial and never cleared in this class, so later precache calls
	 * reuse it.
	 */
	private PrestitialAd mPrestitialAd;
	/**
	 * Replaced on every preCacheI12 through refreshInterstitialAd, which destroys the old ad
	 * before creating a new one.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Uses the same interstitial type as mInterstitialAd but its own slot and its own delegate,
	 * and is created only once.
	 */
	private InterstitialAd mMoreGamesAd;
	private XPromoNewsTab mXPromoNewsTab;
	/**
	 * Filled in asynchronously by xpromoNewsTabDelegate. Until it is set, getNewsTabBannerURL
	 * returns "" and onNewsTabClicked returns without acting.
	 */
	private XPromoNewsTabModel mXPromoNewsTabModel;
    /**
     * Layout computed by setNewTabOrigin: full width, a fixed height, anchored to the top with the
     * given margins.
     */
    private FrameLayout.LayoutParams mNewTabLayout;

	    
	/**
	 * Held in a field so that every tab created by setupNewsTray reports to the same delegate and
	 * writes the same model field.
	 */
	private final XPromoNewsTabDelegate xpromoNewsTabDelegate = new XPromoNewsTabDelegate(){
        @Override
        public void onLoadedAd(XPromoNewsTabModel xpromoNewsTabModel)
        {   
            try {
        		 // Only the latest loaded model is kept, and it replaces any earlier one.
        		 mXPromoNewsTabModel = xpromoNewsTabModel;
            }
            catch(Exception e) {
            	printStack(e);
            }
            
        }
        @Override
        public void onFailedToLoadAd(String slotName)
        {   
            log("########## NewsTray, onFailedToLoadAd, slotName: MOB_DRAWSOMETHING_XNEWSTAB");
        }
    };
    
    /**
     * Created lazily on the UI thread by showBannerAd. hideBannerAd only detaches it, and only
     * destroyBannerAd sets it back to null, which lets the next show create a fresh banner.
     */
    private BannerView banner = null;

    /**
     * Read only when startAdsManager starts the SDK for the first time, so it must be set before
     * that call to have any effect.
     */
    private Boolean zadeStaging = false;
    /**
     * Becomes true once startAdsManager sees the SDK started, and stays true. Until then
     * setContext ignores every call.
     */
    private Boolean contextSet = false;
    /**
     * Cleared when the prestitial is displayed or dismissed. After that neither the load callback
     * nor showPrestitial will show it again for this instance.
     */
    private Boolean shouldShowPrestitial = true;
    /**
     * Records the last request rather than what is on screen. It is set before the posted UI work
     * runs, and it is set even if banner creation later fails.
     */
    private Boolean isShowingBanner = false;

    
    /**
     * Created on the first call and kept for the process, so all ad state lives on this one
     * object.
     */
    public static AdsManager getInstance() 
    {
        if( instance == null ) instance = new AdsManager();
        return instance;
    }

    private AdsManager()
    {
    }

    public boolean isShowingBanner() {
        return isShowingBanner;
    }

    public static void log(final String msg)
    {
        Log.d(" ***** ZADE Android:", msg);
    }
    
    /**
     * Writes the full stack trace into a string so it goes to the debug log under the same tag as
     * every other message.
     */
    public static void printStack(Exception ex)
    {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        log(result.toString());
    }
   
    public boolean isStagingEnabled() {
    	log("isStagingEnabled");
        return this.zadeStaging;
    }
    
    public void setStaging(boolean staging) {
    	log("setStaging="+staging);
        this.zadeStaging = staging;
    }

    /**
     * Returns whether the SDK reports itself started after this call. On a second call the SDK is
     * not restarted: the credentials are cleared and then set again from the saved fields. A
     * setContext call made before the first start is dropped because contextSet is still false, so
     * in that case null id and token are applied here.
     */
    public boolean startAdsManager(final String meldelixGameId, final int inMeldelixEnv)
    {
        log("Zade Ver : 4.0.1");
    	log("startAdsManager, appID=" + meldelixGameId +", clientID="+inMeldelixEnv);
        Boolean isInit = false;
        final DstMainActivity activity = (DstMainActivity) LoaderActivity.m_Activity;

     
        String pluginName = "";
        if (!MeldelixAdsManager.wasStarted()) {
            try {
				// The plugin name is set before start so that the start call picks it up. Once the
				// SDK has started, changing the staging flag no longer has any effect.
				pluginName = (isStagingEnabled()) ? "adEngine-staging" : "adEngine";  
    	 		AdEngineMethodCall.setPluginName(pluginName);
                // Exceptions are only logged. Success is judged afterwards by wasStarted, not by
                // whether this line threw.
                MeldelixAdsManager.start(activity,ZapAnonymousAuthorization.getSharedInstance(meldelixGameId),meldelixGameId,inMeldelixEnv); 
                }
            catch (Exception e) {
            	printStack(e);
            }
        }
        else {
            //reset FB Context
            MeldelixAdsManager.setFacebookId(null); // to remove previous calls to ZADE
            MeldelixAdsManager.setFacebookToken(null); // to remove previous calls to ZADE
        }

        if(MeldelixAdsManager.wasStarted()) {
            isInit = true;
            contextSet = true;
            // These may still be null here if setContext has not yet stored a full id and token.
            MeldelixAdsManager.setFacebookId(facebookId);
            MeldelixAdsManager.setFacebookToken (token);
        }
        else {
            log("MeldelixAdsManager didnt start");
        }

        return isInit;
    }

    /* private method used to detect if the current device is a phone or a tablet.
     * A rudimentary check: the device counts as a tablet if its screen diagonal
     * is larger than 6 inches.
     * Returns 1 for a tablet, 0 for a phone and -1 if the display is unavailable.
     * */
    private int isTablet() {
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	Activity mActivity = LoaderActivity.m_Activity;
      	if(mActivity != null) {
    		 WindowManager windowManager = mActivity.getWindowManager();
    		 if(windowManager != null) {
    		 Display display = windowManager.getDefaultDisplay();
    		 if(display != null) {
    		   display.getMetrics(dm);
    		    // Estimates dots per inch from the density bucket (density × 160) rather than from
    		    // the display's measured xdpi/ydpi.
    		    double dpi = dm.density * DisplayMetrics.DENSITY_DEFAULT;
    		    Point size = new Point();
    		    try {
    		    	display.getSize(size);
    		    }
    		    catch (NoSuchMethodError e) {
    		    	// getSize is missing on older platforms
    		    	size.x = display.getWidth();
    		    	size.y = display.getHeight();
    		    }
    		    double x = Math.pow(size.x/dpi,2);
    		    double y = Math.pow(size.y/dpi,2);
    		    // Worked example: density 2.0 gives 320 dpi, and a 1080×1920 screen gives 3.375
    		    // and 6.0 inches per side, so sqrt(11.39 + 36) ≈ 6.88 > 6 and the method returns
    		    // 1.
    		    double screenInches = Math.sqrt(y+x);
    		    if(screenInches > 6.0) {
    		    	
    		    	log(" ################# Tablet :" + Integer.toString((int)screenInches));
    		    	return 1;
    		    }
    		    else {
    		    	log(" ################# Phone :" + Integer.toString((int)screenInches));
    		    	return 0;
    		    }
    		 }
    		 }
    	}
    	// Reached when there is no activity, no window manager or no default display.
    	return -1;
    }
    /**
     * Does nothing until the SDK has started. The main interstitial is not loaded here; it is
     * loaded through preCacheI12.
     */
    public void preCacheAds() {
    	if(MeldelixAdsManager.wasStarted()) {
    		
    		//precache prestitial/more games and set up the news tray
    		precachePrestitial();
    		precacheMoreGames();
    		setupNewsTray();
    	}
    }
    
    /**
     * Only acts after a successful start. A non-null token with an id that is neither null nor "0"
     * is both saved and forwarded, so a later startAdsManager applies it again. An id without a
     * token is only forwarded as an app-network user id, so it is not reapplied on restart. An id
     * of "0" is treated as no user.
     */
    public void setContext(String uid,String token)
    {
    	log("setContext UID:" + uid + " Token:" + (token != null ? "<hidden>" : "null"));
    	if(contextSet) {
	     	if(token != null && uid != null && !"0".equals(uid)) {
	     		log("setContext setting FB context " + uid);
	     		this.token = token;
	     		this.facebookId =uid;
	     		MeldelixAdsManager.setFacebookId(this.facebookId); 
	     		MeldelixAdsManager.setFacebookToken(this.token); 
	    	}
	    	else if(uid != null && !"0".equals(uid)) {
	    		log("setContext  setting AppNetworkUserId context " + uid);
	    		MeldelixAdsManager.setAppNetworkUserId(uid);
	    	}
    	}
    }
    
    /**
     * The return value is wasStarted, known before the posted UI work runs, so true does not mean
     * a banner appeared. The banner is built once; later calls re-add the existing banner.
     */
    public boolean showBannerAd(final String bannerId)
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("showBannerAd, bannerId:" + bannerId);
        if ( !isInit )
        {
            log("showBannerAd, isInit:false");
        }
        else
        {
            try {
	        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity;
                isShowingBanner = true;
                activity.runOnUiThread( new Runnable() { 

                	public void run() {
                		// The activity is read again at run time rather than taken from the outer
                		// variable.
                		final DstMainActivity currentActivity = (DstMainActivity)LoaderActivity.m_Activity;
                		FrameLayout fl = currentActivity.m_FrameLayout;
                		// A banner can only be created while the frame layout exists. If it does
                		// not exist and no banner was built earlier, the failure branch below logs
                		// it.
                		if (fl != null && banner == null) {
		                        log("showBannerAd, banner doesnt exist, bannerId:" + bannerId);
	                            banner = MeldelixAdsManager.createBannerView(currentActivity, bannerId);
	                            banner.setDelegate(new BannerAdDelegate() {
	
	                                @Override
	                                public void onFailedAd(String bannerId)
	                                {
	                                    // Banner ad request failed.
	                                    log( "showBannerAd, onFailedAd, bannerId:" + bannerId );
	                                }
	
	                                @Override
	                                public void onLoadedAd(String bannerId)
	                                {
	                                    // Banner ad has been received from the server.
	                                    log( "showBannerAd, onLoadedAd, bannerId:" + bannerId );
	                                }
	
	                                @Override
	                                public void onDisplayedAd(String bannerId)
	                                {
	                                    // Banner ad has been displayed on the screen.
	                                    log( "showBannerAd, onDisplayedAd, bannerId:" + bannerId );
	                                }
	
	                                @Override
	                                public float getVolumeForExpandedBannerAd(String bannerId)
	                                {
	                                    // 0.0 mutes the ad content
	                                    log( "showBannerAd, getVolumeForExpandedBannerAd, bannerId:" + bannerId );
	                                    // A volume of 0.0 mutes expanded banner content.
	                                    return 0.0f;
	                                }
	
	                                @Override
	                                public void onClickedAd(String bannerId)
	                                {
	                                    // User has clicked the ad.
	                                    log( "showBannerAd, onClickedAd, bannerId:" + bannerId );
	                                }

	                                @Override
	                                public void onFailedMemoryThreshold(String message, String bannerId)
	                                {
	                                    log( "showBannerAd, onFailedMemoryThreshold, bannerId:" + bannerId );
	                                }
	                            });
                		}
                		
                		if (banner == null) {
                			log("showBannerAd, banner creation failed, bannerId:" + bannerId);
                		}
                		else {
                			log("showBannerAd, loadBannerAd");
                			loadBannerAd();
                		}
                	}
                });
                
            } catch (Exception e){
            	printStack(e); 
            }               
        }
        return isInit;
    }
    
    /**
     * Runs only from showBannerAd's UI-thread runnable. Any existing parent is removed first
     * because a view can belong to only one parent. The height of 50 dp becomes 100 px at density
     * 2.0.
     */
    private void loadBannerAd() {
    	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 
    	FrameLayout fl = activity.m_FrameLayout;

    	if (banner != null && fl != null) {
    		log("showBannerAd, loadBannerAd adding banner now");
            if (banner.getParent() != null) {
                   ((ViewManager) banner.getParent()).removeView(banner);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                   FrameLayout.LayoutParams.WRAP_CONTENT,
                   convertDpToPx(activity.getApplicationContext(), 50));
            // anchor the banner to the bottom of the screen
            params.gravity = Gravity.BOTTOM;
    		// The SDK is told the view is shown just before it is attached to the frame layout.
    		banner.onViewShown();
            fl.addView(banner, params);
         }
    	else {
    		log("showBannerAd, loadBannerAd failed ");
    	}
    }
    

    /**
     * Detaches the banner but keeps the object, so a later showBannerAd re-adds the same banner
     * without creating a new one.
     */
    public Boolean hideBannerAd()
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("hideBannerAd");
        if ( !isInit )
        {
            log("hideBannerAd, isInit:false");
        }
        else
        {
        	
            isShowingBanner = false;
        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 

        	final FrameLayout fl = activity.m_FrameLayout;
      		activity.runOnUiThread(new Runnable() {
      			public void run() {
    	    		// The frame layout is taken from the current activity when the runnable
    	    		// executes.
    	    		FrameLayout rootLayout = ((DstMainActivity)LoaderActivity.m_Activity).m_FrameLayout;
    	    		if (banner != null) {
    	    			rootLayout.removeView(banner);
                		// The SDK is notified after the view has been removed.
                		banner.onViewHidden();
    	    		}
      			}
        	});
            
        }
        return isInit;
    }

    /**
     * Detaches and destroys the banner on the UI thread; once banner is null, the next showBannerAd
     * creates a fresh one.
     */
    public void destroyBannerAd()
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("destroyBannerAd");
        if ( !isInit )
        {
            log("destroyBannerAd, isInit:false");
        }
        else
        {
        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity;
      		activity.runOnUiThread(new Runnable() {
      			public void run() {
		            if( banner != null )
		            {
		                if (banner.getParent() != null) {
		                    ((ViewManager) banner.getParent()).removeView(banner);
		                }
		                // The banner is detached before it is destroyed.
		                banner.destroy();
		                // Clearing the field is what makes the next showBannerAd build a new
		                // banner.
		                banner = null;
		            }
      			}
        	});
        }
    }

    
    /**
     * Creates the prestitial only when none exists. Once it exists, later calls only log. The log
     * text uses the "showPrestitial" prefix even though this method only loads.
     */
    public void precachePrestitial()
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("showPrestitial");
        if ( !isInit )
        {
            log("showPrestitial, isInit:false");
        }
        else
        {
	    	try {
		        if (mPrestitialAd == null) {
		        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 
			        mPrestitialAd = MeldelixAdsManager.createPrestitialAd(activity,"MOB_DRAWSOMETHING_PRE");
	
		            if (mPrestitialAd != null) {
			            mPrestitialAd.setDelegate(new PrestitialAdDelegate() {
		
			            @Override
			            public void onLoadedAd( String slotName )
			            {
			                // show the prestitial as soon as it is loaded, unless it was already shown
			                log( "showPrestitial, onLoadedAd, slotName:" + slotName );
	                        // The ad shows itself as soon as it loads, unless it has already been
	                        // displayed or dismissed once.
	                        if (shouldShowPrestitial) {
				                showPrestitial();
	                        }
			            }
	
			            @Override
			            public void onFailedToLoadAd( String slotName ) {
			                log( "showPrestitial, onFailedToLoadAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onClickedAd( String slotName )
			            {
			                log( "showPrestitial, onClickedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedMemoryThreshold( String message, String slotName )
			            {
			                log( "showPrestitial, onFailedMemoryThreshold, slotName:" + slotName );
			            }
	
			            @Override
			            public void onSkippedAdLoad( String slotName )
			            {
			                log( "showPrestitial, onSkippedAdLoad, slotName:" + slotName );
			            }
	
			            @Override
			            public void onSkippedAd( String slotName )
			            {
			                log( "showPrestitial, onSkippedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedToDisplayAd( String slotName )
			            {
			                log( "showPrestitial, onFailedToDisplayAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onDisplayedAd( String slotName )
			            {
			                log( "showPrestitial, onDisplayedAd, slotName:" + slotName );
	                        // Cleared on display as well as on dismiss, so the prestitial shows at
	                        // most once for this instance.
	                        shouldShowPrestitial = false;
			            }
	
			            @Override
			            public void onDismissedAd( String slotName, boolean purchased )
			            {
			                log( "showPrestitial, onDismissedAd, slotName:" + slotName );
                            shouldShowPrestitial = false;
			            }
	
			            @Override
			            public float getVolumeForAd(String slotName)
			            {
			                // Returning 0 mutes the prestitial.
			                return 0;
			            }
	            });
		            
		            // The delegate is attached before precache so that load callbacks reach it.
		            mPrestitialAd.precache();
		            }
		        }
	    		} catch (Exception e){
	    			printStack(e);
	    	}    
        }
    }

    /**
     * Posts to the UI thread because the onLoadedAd callback also calls this method. The flag is
     * checked again when the runnable executes, and nothing happens if the ad has not loaded.
     */
    public void showPrestitial()
    {
    	try {
            final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 

    		activity.runOnUiThread(new Runnable() {
    			public void run() {
	    	    	if (mPrestitialAd != null && shouldShowPrestitial) {
	    	    		if (mPrestitialAd.isLoaded()) 
	    	    			mPrestitialAd.showIfAvailable();
	    	        }
    			}
    		});
    	} catch (Exception e){
    		printStack(e);
    	}    
    }

	/**
	 * Creates the interstitial only when the field is null. refreshInterstitialAd nulls the field
	 * first to force a new ad.
	 */
	public void precacheInterstitial()
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("showInterstitial");
        if ( !isInit )
        {
            log("showInterstitial, isInit:false");
        }
        else
        {
        	try {
		        if (mInterstitialAd == null) {
		        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 
		        
		        	 mInterstitialAd = MeldelixAdsManager.createInterstitialAd(activity, "MOB_DRAWSOMETHING_I12");
	
		            if (mInterstitialAd != null) {
		            
			            mInterstitialAd.setDelegate(new InterstitialAdDelegate() {

			            @Override
			            public void onLoadedAd( String slotName )
			            {
			                log( "showInterstitial, onLoadedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedToLoadAd( String slotName )
			            {
			                log( "showInterstitial, onFailedToLoadAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedMemoryThreshold( String message, String slotName, String surfaceName )
			            {
			                log( "showInterstitial, onFailedMemoryThreshold, slotName:" + slotName );
			            }
	
			            @Override
			            public void onClickedAd( String slotName, String surfaceName )
			            {
			                log( "showInterstitial, onClickedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onSkippedAd( String slotName )
			            {
			                log( "showInterstitial, onSkippedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedToDisplayAd( String slotName, boolean willRetry, String surfaceName )
			            {
			                log( "showInterstitial, onFailedToDisplayAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onDisplayedAd( String slotName, String surfaceName )
			            {
			                log( "showInterstitial, onDisplayedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onDismissedAd( String slotName, boolean purchased, String surfaceName )
			            {
			                log( "showInterstitial, onDismissedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public float getVolumeForAd(String slotName)
			            {
                            return 0;
			            }
	
			        });
		            mInterstitialAd.precache();
		            }
		        }
	        } catch (Exception e){
	        	printStack(e);
	        }    
        }
    }

    /**
     * The destroy and null steps must come before precacheInterstitial. Otherwise its null check
     * would keep the old ad.
     */
    private void refreshInterstitialAd() {

        log("showInterstitial, refreshInterstitialAd ");
    	if (mInterstitialAd != null)
    		mInterstitialAd.destroy();
    	mInterstitialAd = null;
		precacheInterstitial();
    	
    }
    
    /**
     * Shows the ad only if it is already loaded; otherwise it does nothing and does not start a
     * load. The shown ad is kept, so a new one needs another preCacheI12.
     */
    public void showInterstitial()
    {
        try {
            final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 

    		activity.runOnUiThread(new Runnable() {
    			public void run() {
    	    	if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			    	mInterstitialAd.show();
                    log( "showInterstitial, mInterstitialAd.show "  );
	    	    }
    			}
    		});
        } catch (Exception e){
        	printStack(e);
        }    
    }

	/**
	 * Each call throws away the current interstitial, loaded or not, and starts loading a new one.
	 */
	public void preCacheI12() {
		refreshInterstitialAd();
	}

	   
    /**
     * Follows the same create-once pattern as precacheInterstitial, but for the more-games slot
     * and without any refresh path.
     */
    public void precacheMoreGames()
    {
        Boolean isInit = MeldelixAdsManager.wasStarted();
        log("showMoreGames");
        if ( !isInit )
        {
            log("showMoreGames, isInit:false");
        }
        else
        {
        	try {
		        if (mMoreGamesAd == null) {
		        	final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 
		        
		        	mMoreGamesAd = MeldelixAdsManager.createInterstitialAd(activity, "MOB_DRAWSOMETHING_I12_MOREGAMES");
		        	
		            if (mMoreGamesAd != null) {
		            
		            	log("showMoreGames, setting Delegate now");
		            
			            mMoreGamesAd.setDelegate(new InterstitialAdDelegate()
			        {
	
			            @Override
			            public void onLoadedAd( String slotName )
			            {
			                log( "showMoreGames, onLoadedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedToLoadAd( String slotName )
			            {
			                log( "showMoreGames, onFailedToLoadAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedMemoryThreshold( String message, String slotName, String surfaceName )
			            {
			                log( "showMoreGames, onFailedMemoryThreshold, slotName:" + slotName );
			            }
	
			            @Override
			            public void onClickedAd( String slotName, String surfaceName )
			            {
			                log( "showMoreGames, onClickedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onSkippedAd( String slotName )
			            {
			                log( "showMoreGames, onSkippedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onFailedToDisplayAd( String slotName, boolean willRetry, String surfaceName )
			            {
			                log( "showMoreGames, onFailedToDisplayAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onDisplayedAd( String slotName, String surfaceName )
			            {
			                log( "showMoreGames, onDisplayedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public void onDismissedAd( String slotName, boolean purchased, String surfaceName )
			            {
			                log( "showMoreGames, onDismissedAd, slotName:" + slotName );
			            }
	
			            @Override
			            public float getVolumeForAd(String slotName)
			            {
                            return 0;
			            }
	
			        });
		            mMoreGamesAd.precache();
		            }
		        }
	        } catch (Exception e){
	        	printStack(e);
	        }    
        }
    }

    
    /**
     * If the ad has not been created yet, this call only creates and precaches it, and nothing is
     * shown until a later call. Once the ad exists, show is called without checking whether it has
     * loaded.
     */
    public void showMoreGames()
    {
        try {
            final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 

    		activity.runOnUiThread(new Runnable() {
    			public void run() {
    	    		if (mMoreGamesAd == null) {
        	    		precacheMoreGames();
    	    		}
    	    	else {
    		    	mMoreGamesAd.show();
    	    	}
    		}
    	});
    
    } catch (Exception e){
    	printStack(e);
    }    
    }
    
	// utility methods. These can be accessed from anywhere, but it's not advisable to pass in a null context
	public static int convertDpToPx(Context context, int dp)
	{
	        // Worked example: 50 dp at density 1.5 gives 75.0, and the cast truncates any
	        // fraction.
	        return (int) TypedValue.applyDimension(
	        	TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	/**
	 * Uses the configured screen size class (large or bigger) rather than the measured diagonal
	 * that the private isTablet() uses.
	 */
	public static boolean isTablet (Context context)
	 {
		    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
  
	
	/**
	 * On a phone the height is 160 dp and y + 9 is converted from dp. On a tablet the height is a
	 * fixed 320 px and y + 9 is doubled. x is used unchanged as the left margin.
	 */
	public void setNewTabOrigin(int x, int y)
	{
        final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity;
    	boolean phone = !isTablet(activity);
    
    	// adjust the launch parameters for a tablet or a phone 
    	int height = phone ? convertDpToPx(activity.getApplicationContext(), 160) : 320;
    	// Worked example: y = 20 gives 29; on a phone at density 2.0 that becomes 58 px, and on a
    	// tablet 29 × 2 = 58.
    	y = phone ? (convertDpToPx(activity.getApplicationContext(), y + 9)) : (y + 9)*2;
    

        mNewTabLayout =
        	new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		height); 
        
    	mNewTabLayout.gravity = Gravity.TOP;
        mNewTabLayout.leftMargin = x;
        mNewTabLayout.topMargin = y;
        
		
	}

	/**
	 * Each call creates a new tab and starts a fetch. The result arrives later through
	 * xpromoNewsTabDelegate.
	 */
	private void setupNewsTray() 
	{
		 final DstMainActivity activity = (DstMainActivity)LoaderActivity.m_Activity; 
		 
		 mXPromoNewsTab = MeldelixAdsManager.createXPromoNewsTab(activity,"MOB_DRAWSOMETHING_XNEWSTAB", xpromoNewsTabDelegate);
		 mXPromoNewsTab.fetch();
	}

    /**
     * Returns the loaded image URL only when both the tab and its model exist; otherwise it
     * returns "".
     */
    public String getNewsTabBannerURL() {
        if (!(mXPromoNewsTab == null | mXPromoNewsTabModel == null))
               return mXPromoNewsTabModel.getImageURL();
        else 
        	return "";
    }

    /**
     * Does nothing until a model has loaded. After that it opens the promoted app if it is
     * installed, and otherwise calls redirect.
     */
    public void onNewsTabClicked() {
        if(mXPromoNewsTab == null || mXPromoNewsTabModel == null) {
                   return;
               }
               
        if (mXPromoNewsTab.isAppInstalled()) {
                   mXPromoNewsTab.launch();
               } else {
                   mXPromoNewsTab.redirect();
               }
    }

   
}
