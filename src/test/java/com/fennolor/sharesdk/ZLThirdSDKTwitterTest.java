/*
 * Drives Twitter login, logout and composer sharing through the ZLThirdParty singleton under
 * Robolectric, recording every callback as a string in one shared list so each test can check both
 * the order and the text of the answers. Login is checked by taking the authorize intent the
 * activity started for result and feeding a result back through onActivityResult. Sharing is
 * checked by pulling the send intent out of the chooser the activity started. setUp runs before
 * each test: it builds a fresh activity and empties FileProvider's static root cache.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Twitter through ZLThirdParty, on the Twitter Kit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZLThirdSDKTwitterTest {
    private Activity activity;
    /**
     * Each callback appends one line here, and tests compare entries by index, so the calls must
     * happen in the order the assertions expect.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to lift access control before the map can be read;
        // get(null) reads it because the field is static.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private ZLThirdSDKLoginCallback loginCallback() {
        return new ZLThirdSDKLoginCallback() {
            public void onSuccess(String token, String secret, String extra, String msg) {
                // Extra and msg are joined inside the brackets, so a success with both empty
                // prints as "ok tok-1 sec-1 []", which is what the first assertion expects.
                got.add("ok " + token + " " + secret + " [" + extra + msg + "]");
            }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        };
    }

    @Test
    public void loginGivesTokenAndSecretAndLogoutSucceedsAtOnce() {
        ZLThirdParty.getInstance().login(activity, 1014, loginCallback());
        // The request code ZLThirdParty chose for the authorize screen is passed back unchanged
        // below, so the result is matched as if that screen had answered.
        ShadowActivity.IntentForResult authorize = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, authorize.intent.getAction());
        assertEquals("fennolor-twitter-consumer-key", authorize.intent.getStringExtra("consumer_key"));
        ZLThirdParty.getInstance().onActivityResult(activity, authorize.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("tk", "tok-1").putExtra("ts", "sec-1"));

        // A second login answered with RESULT_CANCELED and no data ends in onFailed with
        // "Authorize canceled.", not in onCancel, as the second assertion shows.
        ZLThirdParty.getInstance().login(activity, 1014, loginCallback());
        authorize = shadowOf(activity).getNextStartedActivityForResult();
        ZLThirdParty.getInstance().onActivityResult(activity, authorize.requestCode, Activity.RESULT_CANCELED, null);

        // Logout needs no activity result; its success is already recorded when logout returns, so
        // the list holds three entries right afterwards.
        ZLThirdParty.getInstance().logout(activity, 1014, new ZLThirdSDKLogoutCallback() {
            public void onSuccess(String msg) { got.add("logout " + msg); }
            public void onFailed(String msg) { got.add("logout failed " + msg); }
        });

        assertEquals("ok tok-1 sec-1 []", got.get(0));
        assertEquals("failed Authorize canceled.", got.get(1));
        assertEquals("logout logout success", got.get(2));
        assertEquals(3, got.size());
    }

    private String file(String name) throws IOException {
        // Three bytes are written so the shared path points at a real file under the app's cache
        // dir.
        File f = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        return f.getPath();
    }

    /** Shares one composer share and returns the send intent handed to the chooser. */
    private Intent share(ZLThirdSDKTwitterShareInfo.Builder builder) {
        ZLThirdParty.getInstance().share(activity, builder.setContext(activity).create(), new ZLThirdSDKShareCallback() {
            public void onSuccess(String msg) { got.add(msg); }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        });
        // Null means nothing was started, which is how a rejected share shows up; otherwise the
        // chooser's EXTRA_INTENT is the send intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void composerSharesTextImageTextWithImageAndVideo() throws IOException {
        // Content types are raw numbers here; the assertions below show what each one yields.
        Intent text = share(new ZLThirdSDKTwitterShareInfo.Builder().setText("hello").setContentType(3000));
        Intent image = share(new ZLThirdSDKTwitterShareInfo.Builder().setImagePath(file("a.png")).setContentType(3002));
        Intent both = share(new ZLThirdSDKTwitterShareInfo.Builder().setText("hi").setImagePath(file("b.jpg")).setContentType(3008));
        Intent video = share(new ZLThirdSDKTwitterShareInfo.Builder().setVideoPath(file("c.mp4")).setContentType(3004));
        // Text with content type 3001 starts no chooser, so share returns null and the callback
        // records a failure.
        Intent music = share(new ZLThirdSDKTwitterShareInfo.Builder().setText("x").setContentType(3001));

        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", image.getType());
        // A cache-dir file comes out as a content URI under the medias root of the FileProvider
        // authority, keeping its file name.
        assertEquals(Uri.parse("content://com.seldenia.burger.fileprovider/medias/a.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hi", both.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.seldenia.burger.fileprovider/medias/b.jpg"), both.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/mp4", video.getType());
        assertEquals(Uri.parse("content://com.seldenia.burger.fileprovider/medias/c.mp4"), video.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(music);
        // Four successes then one failure, in share order, show that each callback fired before
        // the next share began.
        assertEquals("[share twitter success, share twitter success, share twitter success, share twitter success, "
                + "failed share twitter failed]", got.toString());
    }
}
