/* Stand-in for the AdColony SDK (see AdColony): a video of one zone, shown to its end at once. */
package com.jirbo.adcolony;

public class AdColonyAd
{
	final String mZoneId;
	AdColonyAdListener mListener;

	AdColonyAd(String zoneId)
	{
		mZoneId = zoneId;
	}

	public void show()
	{
		boolean available = AdColony.sZones.contains(mZoneId);
		if (available && mListener != null)
			mListener.onAdColonyAdStarted(this);
		if (available)
			played();
		if (mListener != null)
			mListener.onAdColonyAdAttemptFinished(this);
	}

	void played()
	{
	}
}
