/*
 * Stand-in for the game's native side of AndroidInfo: records the callback in GameCalls.
 */
package nativegame;

import com.ixberio.androidinfo.AndroidInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidInfo.class)
public class ShadowAndroidInfo
{
    @Implementation
    public static void onOpenUdidGenerated()
    {
        GameCalls.record("AndroidInfo.onOpenUdidGenerated");
    }
}
