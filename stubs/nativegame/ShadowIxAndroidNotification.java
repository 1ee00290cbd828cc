/*
 * Stand-in for the game's native side of com.ixberio.notification.AndroidNotification: records its
 * notification callbacks in GameCalls.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixberio.notification.AndroidNotification")
public class ShadowIxAndroidNotification
{
	@Implementation
	protected static void onRegId(String regId)
	{
		GameCalls.record("AndroidNotification.onRegId", regId);
	}

	@Implementation
	protected static void onRemoveRegId()
	{
		GameCalls.record("AndroidNotification.onRemoveRegId");
	}

	@Implementation
	protected static void onDisableRegId()
	{
		GameCalls.record("AndroidNotification.onDisableRegId");
	}

	@Implementation
	protected static void onRemoteNotification(String name, String data, String gameID)
	{
		GameCalls.record("AndroidNotification.onRemoteNotification", name, data, gameID);
	}

	@Implementation
	protected static void onToast(String text)
	{
		GameCalls.record("AndroidNotification.onToast", text);
	}
}
