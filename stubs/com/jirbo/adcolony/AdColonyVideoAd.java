/* Stand-in for the AdColony SDK (see AdColony): a video ad with no reward. */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
	public AdColonyVideoAd(String zoneId)
	{
		super(zoneId);
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}
}
