/*
 * Drives CustomURLReceiverActivity through create, start and resume under Robolectric, then checks
 * what it leaves behind: the view intent's data URI copied into the static StoredURL.launchURL, a
 * start of the Main activity with the launcher category, and the receiver finishing itself.
 * Because launchURL is static and shared across tests, the second test seeds it first, so it can
 * show that an intent without data keeps the earlier value.
 */
package com.ixberio.dstfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixberio.dst.StoredURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomURLReceiverActivityTest {

    /**
     * Building through resume means every lifecycle callback up to resume has run before the
     * assertions read any state.
     */
    private CustomURLReceiverActivity open(Intent intent) {
        ActivityController<CustomURLReceiverActivity> c = Robolectric.buildActivity(CustomURLReceiverActivity.class, intent);
        return c.create().start().resume().get();
    }

    @Test
    public void deepLinkIsStoredAndLaunchesMain() {
        CustomURLReceiverActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dstfree://game/42")));

        assertEquals("dstfree://game/42", StoredURL.launchURL);
        // getNextStartedActivity removes and returns the first intent the activity started; it is
        // null if none was started, so getComponent would then fail the test.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixberio.dstfree.Main", next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentWithoutDataLeavesTheUrl() {
        StoredURL.launchURL = "dstfree://earlier";
        CustomURLReceiverActivity activity = open(new Intent(Intent.ACTION_VIEW));

        assertEquals("dstfree://earlier", StoredURL.launchURL);
        assertTrue(activity.isFinishing());
    }
}
