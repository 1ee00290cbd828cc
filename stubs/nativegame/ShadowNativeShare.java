/*
 * Stand-in for the game's native side of com.meldelix.nativeshare.NativeShare: records the share
 * callback (see GameCalls).
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldelix.nativeshare.NativeShare")
public class ShadowNativeShare
{
    @Implementation
    protected static void OnNativeShareCallback(String inData, boolean DidComplete)
    {
        GameCalls.record("NativeShare.OnNativeShareCallback", inData, DidComplete);
    }
}
