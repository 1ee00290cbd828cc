/*
 * Stand-in for the AdColony SDK (see AdColony): a video-for-virtual-currency ad. A video played to
 * its end rewards one unit of the zone's currency, named after the zone, to the V4VC listeners.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
	public AdColonyV4VCAd(String zoneId)
	{
		super(zoneId);
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public int getRewardAmount()
	{
		return AdColony.sZones.contains(mZoneId) ? 1 : 0;
	}

	@Override
	void played()
	{
		AdColonyV4VCReward reward = new AdColonyV4VCReward(true, mZoneId, getRewardAmount());
		for (AdColonyV4VCListener listener : AdColony.sV4VCListeners)
			listener.onAdColonyV4VCReward(reward);
	}
}
