/*
 * Stand-in for the game's native side of com.meldelix.notification.AndroidNotification: records
 * the native callbacks that Java code makes (see GameCalls).
 */
package nativegame;

import com.meldelix.notification.AndroidNotification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidNotification.class)
public class ShadowAndroidNotification
{
    @Implementation
    protected static void OnRemoteNotification(String eventName, String eventData, String eventGameID)
    {
        GameCalls.record("AndroidNotification.OnRemoteNotification", eventName, eventData, eventGameID);
    }

    @Implementation
    protected static void SetRemoteNotificationToken(String token)
    {
        GameCalls.record("AndroidNotification.SetRemoteNotificationToken", token);
    }
}
