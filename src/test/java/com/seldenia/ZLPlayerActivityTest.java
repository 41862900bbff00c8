/*
 * Robolectric tests that start the game activity through the example start helper and check what
 * its start-up, input, teardown and helper methods leave behind. Each test begins with launch(),
 * which drains the main looper so work posted during start-up is finished before anything is
 * asserted. Messages the activity sends to Unity are read back from standard output through the
 * Output rule. Static state that a test changes, such as the default crash handler, is put back
 * before the test ends.
 */
package com.seldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.sdk.CInterface.CInterface;
import com.tencent.bugly.crashreport.CrashReport;
import com.seldenia.example.Output;
import com.seldenia.example.Start;
import com.seldenia.example.StartRunner;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;

@RunWith(StartRunner.class)
public class ZLPlayerActivityTest {
    /**
     * Swaps System.out for an in-memory stream for the length of each test.
     * output.last("UniSDK.onGetImage") then finds the last such call and parses the JSON between
     * its opening parenthesis and the closing ")\n".
     */
    @Rule
    public Output output = new Output();

    private ZLPlayerActivity launch() throws Exception {
        ZLPlayerActivity game = (ZLPlayerActivity) Start.launch().get();
        // idle() runs every task already queued on the main looper; without it the assertions
        // could run before start-up work posted there.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void launchJoinsUnityTheBridgesAndImmersiveMode() throws Exception {
        ZLPlayerActivity game = launch();
        // After launch the activity is registered as Unity's current activity and with the
        // CInterface bridge, and its own uniInterface is the bridge's current instance.
        assertSame(game, UnityPlayer.currentActivity);
        assertSame(game, CInterface.mActivity);
        assertSame(CInterface.currentCInterface, game.uniInterface);
        assertTrue(game.bUseUnisdk);
        assertTrue(ZLUtility.currentZLUtility != null);
        // With no cutout flag file, the window is expected to draw into the short-edge cutout area
        // and keep sticky immersive mode on.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertEquals("zlgame0bugly", CrashReport.getAppID());
    }

    @Test
    public void cutoutFlagFileKeepsTheDefaultCutoutMode() throws Exception {
        // A plain activity gives the same external files directory the game reads, so the flag
        // file can be made before the game starts. createNewFile returns false if the file already
        // existed, which the assert turns into a failure.
        Activity probe = Robolectric.buildActivity(Activity.class).get();
        assertTrue(new File(probe.getExternalFilesDir(null), "cutout_hide.flag").createNewFile());
        ZLPlayerActivity game = launch();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void inputIsSwallowedUntilInitFinish() throws Exception {
        ZLPlayerActivity game = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before InitFinish the back key is consumed and does not finish the activity.
        assertTrue(game.dispatchKeyEvent(back));
        assertFalse(game.isFinishing());
        game.InitFinish();
        // After InitFinish the back key-up is only exercised. A key such as A is no longer
        // consumed, so onKeyDown returns false.
        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void destroyInstallsTheCrashHandler() throws Exception {
        ZLPlayerActivity game = launch();
        // Kept so the test can check that restore() puts the earlier default handler back, leaving
        // later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // finish() comes first so the activity is finishing when onDestroy runs.
        game.finish();
        game.onDestroy();
        assertSame(CrashExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        CrashExceptionHandler.getInstance().restore();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void pickedPhotoGoesToTheGameAndCancelSaysFailed() throws Exception {
        ZLPlayerActivity game = launch();
        // The getImage action shows a chooser dialog on the main looper. Item 1, the second entry,
        // is expected to start an ACTION_PICK for a result.
        ZLUtility.currentZLUtility.action("getImage", new HashMap<String, String>());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        assertEquals("0", output.last("UniSDK.onGetImage").getString("result"));
        assertEquals("/sdcard/DCIM/a.png", output.last("UniSDK.onGetImage").getString("localpath"));
        // A cancelled result for request code 10000 is reported to the game with localpath
        // "failed".
        game.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertEquals("failed", output.last("UniSDK.onGetImage").getString("localpath"));
    }

    @Test
    public void storageAndAssetHelpers() throws Exception {
        ZLPlayerActivity game = launch();
        // Persistent data lives in the external files directory. readFile returns the asset's
        // text, or null when the asset is missing, and DirectoryAccessable is false for a path
        // that doesn't exist.
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), game.getPersistentDataPath());
        assertTrue(game.isAssetsFileExist("UniSDK.config"));
        assertFalse(game.isAssetsFileExist("nothing.config"));
        assertTrue(ZLPlayerActivity.readFile(game, "channelSvnVersion.json").contains("svn_version"));
        assertNull(ZLPlayerActivity.readFile(game, "nothing.config"));
        assertTrue(game.DirectoryAccessable(game.getFilesDir().getAbsolutePath()));
        assertFalse(game.DirectoryAccessable("/no/such/dir"));
        assertFalse(ZLPlayerActivity.IsGcloudVoiceLoadFailed());
    }

    @Test
    public void alertShowsTheTitleAndItsOwnMessage() throws Exception {
        ZLPlayerActivity game = launch();
        // The dialog shows the given title, but the test expects its message text to differ from
        // the message passed in.
        game.ShowAndroidAlertDialog("Notice", "ignored");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertNotEquals("ignored", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
