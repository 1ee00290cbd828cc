/*
 * Robolectric tests for NativeShare that start a Cocos2dxActivity as the game, call ShareMessage
 * or ShareImage, and inspect the chooser intent the game activity was asked to start for a result.
 * The text test also sends two local broadcasts and checks that only the package's
 * NativeShareComplete action becomes a GameCalls entry. The image test checks that a path under
 * the app's files directory becomes a content URI, while a path in the cache directory is refused.
 */
package com.meldelix.nativeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nativegame.GameCalls;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {

    /**
     * The Robolectric application; the test adds share targets to its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Cocos2dxActivity game;
    private NativeShare share;

    @Before
    public void startGame() {
        // GameCalls keeps the calls made into the game across tests, so it is emptied before each
        // one.
        GameCalls.clear();
        // setup() runs the activity through create, start and resume. The shares are made after
        // this, and shadowOf(game) later reads the activities it was asked to start.
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        share = new NativeShare();
    }

    /** An app on the device that takes ACTION_SEND. */
    private void installSendTarget(String type) throws Exception {
        // The activity is added first so the intent filter below has a component to attach to.
        ComponentName target = new ComponentName("com.example.messenger", "com.example.messenger.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Without CATEGORY_DEFAULT, the filter would not match an implicit intent started as an
        // activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void textShareOpensTheChooserAndItsCompletionReachesTheGame() throws Exception {
        // With no ACTION_SEND handler installed, the share reports failure.
        assertFalse(share.ShareMessage("Look", "http://x"));

        installSendTarget("text/plain");
        assertTrue(share.ShareMessage("Look", "http://x"));
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        // The request code lets the game's activity pass the share's result back to
        // NativeShareManager.
        assertEquals(NativeShareManager.INTENT_NATIVE_SHARE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look\nhttp://x", send.getStringExtra(Intent.EXTRA_TEXT));

        // What the game's activity sends when the share activity returns.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getPackageName() + ".NativeShareComplete"));
        // A broadcast with any other action must add no game call.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("other"));
        // LocalBroadcastManager.sendBroadcast delivers on the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, with an empty first argument and true.
        assertEquals(Arrays.asList("NativeShare.OnNativeShareCallback(, true)"), GameCalls.all());
    }

    @Test
    public void imageShareHandsOnAContentUriForTheGamesFilesOnly() throws Exception {
        installSendTarget("image/*");
        // The file is never written; only its path is handed to ShareImage.
        File image = new File(app.getFilesDir(), "drawing.png");

        assertTrue(share.ShareImage("Look", "", image.getPath()));
        Intent send = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A file directly under getFilesDir() maps to the provider's images path with the same
        // file name.
        assertEquals(Uri.parse("content://com.ixberio.dstfree.provder.NativeShareProvider/images/drawing.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));

        // The same file name under the cache directory is refused.
        assertFalse(share.ShareImage("Look", "", new File(app.getCacheDir(), "drawing.png").getPath()));
    }
}
