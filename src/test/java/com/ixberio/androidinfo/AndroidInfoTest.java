/*
 * Checks the id getters of AndroidInfo against a started LoaderActivity whose secure ANDROID_ID is
 * set to "abc", with GameCalls cleared before each test.
 */
package com.ixberio.androidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.ideaworks3d.marmalade.LoaderActivity;

import nativegame.GameCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidInfoTest {

    private final AndroidInfo info = new AndroidInfo();

    @Before
    public void setUp() {
        LoaderActivity activity = Robolectric.setupActivity(LoaderActivity.class);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        GameCalls.clear();
    }

    @Test
    public void flurryIdIsAndroidIdAndNullWithoutActivity() {
        assertEquals("abc", info.AndroidInfo_FlurryId());
        // Clearing the static activity reference makes the getters that need it return null; setUp
        // starts the activity again for the next test.
        LoaderActivity.m_Activity = null;
        assertNull(info.AndroidInfo_FlurryId());
        assertNull(info.AndroidInfo_MillennialId());
    }

    @Test
    public void openUdidIsNullBeforeSyncAndStableAfterItAndTheGameIsToldOnce() {
        assertNull(info.AndroidInfo_W3iId());
        // Syncing creates the id. Later reads return the same value, and the game is told only
        // once even though the id is read twice more.
        info.AndroidInfo_SyncOpenUdid();
        String id = info.AndroidInfo_W3iId();
        assertNotNull(id);
        assertEquals(id, info.AndroidInfo_W3iId());
        assertEquals(List.of("AndroidInfo.onOpenUdidGenerated()"), GameCalls.all());
    }

    @Test
    public void millennialIdIsTheMd5OfAndroidIdWithoutPhoneId() {
        // The expected hex string depends only on the ANDROID_ID set in setUp.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.AndroidInfo_MillennialId());
    }
}
