/*
 * Checks NativeShareHelper's result callback: after setup, an OK activity result is reported as
 * true and a cancelled one as false, in call order, and a second setup on the same helper throws
 * IllegalStateException.
 */
package com.ixberio.dst;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeShareHelperTest {

    @Test
    public void reportsOkAsSuccessAndAnythingElseAsFailure() {
        List<Boolean> results = new ArrayList<>();
        NativeShareHelper helper = new NativeShareHelper();
        // results::add records each reported outcome in order, so one assertion checks both values
        // and sequence.
        helper.setup(results::add);

        helper.onActivityResult(1, Activity.RESULT_OK, null);
        helper.onActivityResult(1, Activity.RESULT_CANCELED, null);

        assertEquals(List.of(true, false), results);
    }

    @Test(expected = IllegalStateException.class)
    public void secondSetupThrows() {
        NativeShareHelper helper = new NativeShareHelper();
        helper.setup(success -> { });
        helper.setup(success -> { });
    }
}
