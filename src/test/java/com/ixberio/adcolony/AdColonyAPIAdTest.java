/*
 * Drives the ad singleton after an activity is set up. It checks that zones become available only
 * once configuration has run and the main looper has been idled, and which calls reach the game
 * through GameCalls.
 */
package com.ixberio.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixberio.dstfree.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nativegame.GameCalls;

@RunWith(RobolectricTestRunner.class)
public class AdColonyAPIAdTest {

    @Test
    public void configuredZonesBecomeAvailableAndTheirVideosRewardTheGame() {
        Robolectric.buildActivity(Main.class).setup();
        AdColonyAPIAd ads = AdColonyAPIAd.getInstance();
        GameCalls.clear();

        // Played before configuration, this adds no game call, as the expected list at the end
        // shows.
        ads.playADColonyVideoCoins();
        assertEquals(0, ads.getADColonyRewardAmount("coins"));
        ads.configureAdColony();
        assertFalse(ads.isADColonyCoinsVideoAvailable());
        // Availability arrives through posted work, so it stays false until the main looper runs
        // its queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isADColonyCoinsVideoAvailable() && ads.isADColonyBombsVideoAvailable() && ads.isADColonyVideoAvailable());
        assertEquals(1, ads.getADColonyRewardAmount("bombs"));
        assertEquals(0, ads.getADColonyRewardAmount("gems"));

        ads.playADColonyVideoCoins();
        ads.playADColonyVideoBombs();
        // The interstitial play adds no game call; only the coins and bombs plays add completion
        // calls, and these come after the two availability calls.
        ads.playAdColonyInterstitialVideo();

        assertEquals(Arrays.asList("s3eAdColony.onVideoAvailable(0, coins)", "s3eAdColony.onVideoAvailable(0, bombs)",
                "s3eAdColony.onVideoPlayCompletedSuccess(1, " + AdColonyAPIAd.ZONEID_COINS + ")",
                "s3eAdColony.onVideoPlayCompletedSuccess(1, " + AdColonyAPIAd.ZONEID_BOMBS + ")"), GameCalls.all());
    }
}
