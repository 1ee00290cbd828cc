/*
 * Wraps the AdColony SDK for the game's native layer through one lazily created instance.
 * configureAdColony sets up the SDK with three zones, registers this object as the reward and
 * availability listener, and builds ad objects for each zone. The play methods then show a coins
 * or bombs rewarded video, or an interstitial. Availability callbacks update three flags that the
 * is...Available getters read, and forward coins and bombs changes to s3eAdColony. Successful
 * rewards are passed on with their amount and currency name.
 */
package com.ixberio.adcolony;

import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.ixberio.dst.DstMainActivity;

public class AdColonyAPIAd implements AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

	private static AdColonyAPIAd instance; // Singleton.
	static final String APPID = "YOUR_ADCOLONY_APP_ID"; // Replace with your app ID.
	
	
	// Define virtual currency zone ID
	static final String ZONEID_COINS = "YOUR_COINS_ZONE_ID"; // to track coin video ads
	static final String ZONEID_BOMBS = "YOUR_BOMBS_ZONE_ID"; // to track bombs video ads
	static final String ZONEID_INT   = "YOUR_INTERSTITIAL_ZONE_ID"; // to track interstitial video ads
	
	/**
	 * Passed whole to AdColony.configure, so every zone the class shows or watches must be in this
	 * array.
	 */
	static final String[] ZONEIDS = { ZONEID_COINS, ZONEID_BOMBS , ZONEID_INT};

	// Video zones for different rewards
	private AdColonyV4VCAd v4vc_ad_coins;
	private AdColonyV4VCAd v4vc_ad_bombs;
	private AdColonyVideoAd inter_ad;
	
	// Video availability data
	private boolean isCoinsVideoAvailable = false;
	private boolean isBombsVideoAvailable = false;
	private boolean isIntVideoAvailable = false;
	
	
	/**
	 * Creates the instance on first call and returns that same object on every later call.
	 */
	public static AdColonyAPIAd getInstance() 
	{
		if (instance == null) {
			instance = new AdColonyAPIAd();
		}
		return instance;
	}
	public static void log(String str){
		Log.d("[ADColony] ", str);
	}
	
	public void setCustomID(String cusID)
	{
		log("Custom UserID "+cusID);
		AdColony.setCustomID(cusID);
	}
	
	public void configureAdColony()
	{
		// The cast throws ClassCastException if the loader's current activity is not a
		// DstMainActivity.
		AdColony.configure((DstMainActivity) LoaderActivity.m_Activity, "version:1.0,store:google", APPID, ZONEIDS );
		
		AdColony.addV4VCListener( this );
		AdColony.addAdAvailabilityListener( this );
		// Building the ads here means getADColonyRewardAmount has objects to query before any
		// video has been played.
		v4vc_ad_coins  = new AdColonyV4VCAd( ZONEID_COINS ).withListener( this );
		v4vc_ad_bombs  = new AdColonyV4VCAd( ZONEID_BOMBS ).withListener( this );
		inter_ad =  new AdColonyVideoAd( ZONEID_INT ).withListener( this );
	
	}
	
	public  void playADColonyVideoCoins() {
		// Each play builds a fresh ad object and replaces the stored one, so later reward-amount
		// queries read from the ad most recently shown.
		v4vc_ad_coins   = new AdColonyV4VCAd( ZONEID_COINS ).withListener( this );
		v4vc_ad_coins.show();
		
	}
	
	public void playADColonyVideoBombs() {
		v4vc_ad_bombs = new AdColonyV4VCAd( ZONEID_BOMBS ).withListener( this );
		v4vc_ad_bombs.show();
	}
	
	public void playAdColonyInterstitialVideo() {
		inter_ad =  new AdColonyVideoAd( ZONEID_INT ).withListener( this );
		inter_ad.show();
		
	}
	
	/**
	 * Returns 0 and logs when the type is neither "coins" nor "bombs", or when its ad object is
	 * still null because configureAdColony has not run. For example, "coins" after configuration
	 * returns v4vc_ad_coins.getRewardAmount(). A null currencyType throws NullPointerException.
	 */
	public int getADColonyRewardAmount(String currencyType)
	{	int tempAmt=0;
		if(currencyType.equals("coins") && (v4vc_ad_coins != null) )
			tempAmt = v4vc_ad_coins.getRewardAmount();
		else if(currencyType.equals("bombs") && (v4vc_ad_bombs != null) )
			tempAmt = v4vc_ad_bombs.getRewardAmount();
		else
			log("Invalid currency Type");
		return tempAmt ;
	}
	
	public boolean isADColonyVideoAvailable() {
		return isIntVideoAvailable;
	}
	
	public boolean isADColonyCoinsVideoAvailable()
	{
		return isCoinsVideoAvailable;
	}
	
	public boolean isADColonyBombsVideoAvailable()
	{
		return isBombsVideoAvailable;
	}
	
	@Override
	public void onAdColonyAdStarted( AdColonyAd ad ) {
		log("[ADColony] onAdColonyAdStarted ");
	}
	
	@Override
	public void onAdColonyAdAttemptFinished( AdColonyAd ad ) {
		log("[ADColony] onAdColonyAdAttemptFinished ");
	}
	
	@Override
	public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) {
		String CurrencyName = reward.name();
		int CurrencyAmt = reward.amount();
		
		log("[ADColony] onAdColonyV4VCReward callback ");
		// Only successful rewards reach the native side; failures are just logged.
		if ( reward.success() ) {
			log("[ADColony] Adcolony reward success type="+ CurrencyName +" amt="+ CurrencyAmt);
			s3eAdColony.onVideoPlayCompletedSuccess(CurrencyAmt,CurrencyName);
		} else {
			log("[ADColony] Adcolony reward failed type="+ CurrencyName +" amt="+ CurrencyAmt);
			
		}
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange( boolean available, String zone_id ) {
		log("[AdColony] onAdColonyAdAvailabilityChange "+ available +" Zone_id="+ zone_id );
		
		// Each zone is checked on its own, so an unknown zone id changes no flag. The interstitial
		// zone only sets its flag and sends no native callback.
		if(available)
		{
			// Coins Video is available
			if (zone_id.equals(ZONEID_COINS)) 
			{
				isCoinsVideoAvailable = true;
				s3eAdColony.onVideoAvailable(0,"coins");
			}
			//Bombs Video is available
			if (zone_id.equals(ZONEID_BOMBS)) 
			{
				isBombsVideoAvailable = true;
				s3eAdColony.onVideoAvailable(0,"bombs");
			}
			//Interstitial Video ads are available
			if (zone_id.equals(ZONEID_INT)) 
			{
				isIntVideoAvailable = true;
				
			}
		}
		else
		{
			// Here the native callback runs before the flag is cleared, the reverse of the
			// available branch.
			if (zone_id.equals(ZONEID_COINS)) 
			{
				s3eAdColony.onVideoUnAvailable(0,"coins");
				isCoinsVideoAvailable = false;
			}
			if (zone_id.equals(ZONEID_BOMBS)) 
			{
				s3eAdColony.onVideoUnAvailable(0,"bombs");
				isBombsVideoAvailable = false;
				
			}
			if (zone_id.equals(ZONEID_INT)) 
			{
				isIntVideoAvailable = false;
				
			}
		}
	}
}
