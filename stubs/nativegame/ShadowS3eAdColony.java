/*
 * Stand-in for the game's native side of s3eAdColony: records the AdColony callbacks that reach
 * the game in GameCalls.
 */
package nativegame;

import com.ixberio.adcolony.s3eAdColony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(s3eAdColony.class)
public class ShadowS3eAdColony
{
	@Implementation
	protected static void onVideoPlayCompletedSuccess(int amount, String currency)
	{
		GameCalls.record("s3eAdColony.onVideoPlayCompletedSuccess", amount, currency);
	}

	@Implementation
	protected static void onVideoAvailable(int type, String currency)
	{
		GameCalls.record("s3eAdColony.onVideoAvailable", type, currency);
	}

	@Implementation
	protected static void onVideoUnAvailable(int type, String currency)
	{
		GameCalls.record("s3eAdColony.onVideoUnAvailable", type, currency);
	}
}
