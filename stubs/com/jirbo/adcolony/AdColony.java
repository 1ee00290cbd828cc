/*
 * Stand-in for the AdColony video ad SDK (the ad service is not rebuilt here). configure makes the
 * videos of the given zones available, announcing each to the availability listeners once the call
 * has returned; a shown video plays to its end at once.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony
{
	static final List<String> sZones = new ArrayList<String>();
	static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void setCustomID(String customID)
	{
		// The id only goes with reward reports to AdColony's server, which has no stand-in.
	}

	public static void configure(Activity activity, String clientOptions, String appId, final String[] zoneIds)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (String zone : zoneIds)
				{
					if (sZones.contains(zone))
						continue;
					sZones.add(zone);
					for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners)
						listener.onAdColonyAdAvailabilityChange(true, zone);
				}
			}
		});
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		sV4VCListeners.add(listener);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		sAvailabilityListeners.add(listener);
	}
}
