/*
 * Runs one end-to-end launch and prints its results instead of asserting them. After the start
 * calls, it idles the main looper until both the banner display and the prestitial load have been
 * logged, or until 500 rounds of 10 ms have passed. It then writes three things to standard
 * output: the decor view tree, every activity Main started, and the game calls GameCalls recorded.
 */
package com.ixberio.dstfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberio.dst.DstMainActivity;
import com.ixberio.notification.AndroidNotification;
import com.ixberio.zade.AdsManager;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import adsbackend.AdsBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import nativegame.GameCalls;

/**
 * The start of the program (README, .ci/run: mvn -B -q test -Dtest=Start): the ads backend
 * stand-in on this machine, Main launched by its launcher intent under Robolectric, the game's
 * start path as its native side calls it (ads start and precache, a banner, push registration),
 * then what the screen shows and the calls that reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The backend is started and the SDK's engine URL override is set before Main is built and
        // before startAdsManager sends any request.
        MeldelixAdsManager.setAdEngineUrlOverride(AdsBackendServer.start());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixberio.dstfree");
        // The activity class comes from the launcher intent's component, so the test runs
        // whichever class the manifest marks as launcher; asSubclass throws ClassCastException if
        // that class is not a DstMainActivity.
        DstMainActivity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(DstMainActivity.class), launch).setup().get();

        AdsManager ads = AdsManager.getInstance();
        ads.startAdsManager("dstfree", 3);
        ads.preCacheAds();
        ads.showBannerAd("MOB_DRAWSOMETHING_BANNER");
        new AndroidNotification().AndroidNotificationRequestRegId();
        // The loop ends early once both log lines are seen; otherwise it stops after 500 rounds,
        // about five seconds, without failing, and the printout shows whatever state was reached.
        // Idling the main looper each round runs callbacks that background work posted there.
        for (int i = 0; i < 500 && !(logged("showBannerAd, onDisplayedAd") && logged("showPrestitial, onLoadedAd")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Screen of " + main.getClass().getName() + ":");
        print(main, main.getWindow().getDecorView(), "  ");
        // getNextStartedActivity removes one intent per call and returns null when none remain, so
        // the loop prints every activity Main started.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("It opened: " + started.getComponent().getClassName() + " (the prestitial)");
        }
        System.out.println("Calls that reached the game: " + GameCalls.all());
    }

    private static boolean logged(String start) {
        // The tag must match character for character, including its leading space and stars;
        // matching is by message prefix, so any slot or banner name after the prefix is ignored.
        return ShadowLog.getLogsForTag(" ***** ZADE Android:").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    private static void print(DstMainActivity main, View view, String indent) {
        // Only the splash, m_TopLevel and m_FrameLayout are labelled, by object identity; the
        // splash is compared with the static DstMainActivity.iv.
        String what = view == DstMainActivity.iv ? " (the splash)" : view == main.m_TopLevel ? " (m_TopLevel)" : view == main.m_FrameLayout ? " (m_FrameLayout)" : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            what += " showing a " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + " image";
        } else if (view instanceof TextView) {
            what += " \"" + ((TextView) view).getText() + "\"";
        }
        // Width and height are the laid-out sizes, so a view that was never laid out prints 0x0.
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + what);
        // Recursion is depth first, adding two spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(main, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
