/*
 * Checks two things with the real VK SDK classes: that ZLThirdSDKVKShareInfo fills VK's share
 * dialog builder with text, link and a single PNG image, and that ZLThirdParty sends calls for
 * platform codes it has no SDK class for straight to the failure side of each callback. The
 * builder keeps its state in private fields, so the field helper reads them by reflection by name,
 * and those names must match VKShareDialogBuilder's own fields.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The VK share content, and the platforms that have no SDK class in ZLThirdParty. */
@RunWith(RobolectricTestRunner.class)
public class ZLThirdSDKVKShareInfoTest {

    private static Object field(VKShareDialogBuilder b, String name) throws Exception {
        // If the SDK's field is renamed, getDeclaredField throws NoSuchFieldException and the test
        // fails rather than skipping the check.
        Field f = VKShareDialogBuilder.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(b);
    }

    @Test
    public void shareContentHoldsTextLinkAndOnePngImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 4 by 4 bitmap is enough, because the test checks object identity, not pixels.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ZLThirdSDKVKShareInfo info = new ZLThirdSDKVKShareInfo.Builder().setActivityContent(activity)
                .setTitle("Burger").setDecription("Play with me").setUrl("https://game.example/invite")
                .setImagepath("https://cdn.example/i.png").setBitmap(bitmap).create();
        VKShareDialogBuilder b = info.getVkShareBuilder();
        // attachmentText is compared through toString, while the two link fields compare equal to
        // plain strings directly.
        assertEquals("Play with me", field(b, "attachmentText").toString());
        assertEquals("Burger", field(b, "linkTitle"));
        assertEquals("https://game.example/invite", field(b, "linkUrl"));
        VKUploadImage[] images = (VKUploadImage[]) field(b, "attachmentImages");
        assertEquals(1, images.length);
        // A given bitmap is attached as the very same object even though an image URL was set too,
        // and its upload parameters mark it as PNG.
        assertSame(bitmap, images[0].mImageData);
        assertEquals("image/png", images[0].mParameters.mimeType());

        File png = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info = new ZLThirdSDKVKShareInfo.Builder().setActivityContent(activity).setTitle("Burger")
                .setDecription("Play").setUrl("https://game.example/invite").setImagepath("file://" + png.getPath()).create();
        images = (VKUploadImage[]) field(info.getVkShareBuilder(), "attachmentImages");
        assertNotNull(images[0].mImageData);
    }

    @Test
    public void platformsWithoutAnSdkClassEndInTheFailureCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        ZLThirdParty p = ZLThirdParty.getInstance();
        p.login(activity, 1012, new ZLThirdSDKLoginCallback() {
            public void onSuccess(String a, String b, String c, String d) { got.add("login ok"); }
            public void onFailed(String msg) { got.add("login " + msg); }
            public void onCancel() { got.add("login cancel"); }
        });
        // An anonymous share info only needs a platform and a type; platform 1012 with type 2000
        // reaches the unsupported-platform path.
        ZLThirdSDKShareInfo lineShare = new ZLThirdSDKShareInfo() {
            public int getPlatform() { return 1012; }
            public int getType() { return 2000; }
        };
        p.share(activity, lineShare, new ZLThirdSDKShareCallback() {
            public void onSuccess(String msg) { got.add("share ok"); }
            public void onFailed(String msg) { got.add("share " + msg); }
            public void onCancel() { got.add("share cancel"); }
        });
        // customAction with 1001 answers through its single callback with state -1, as this
        // callback type has no failure method.
        p.customAction(activity, 1001, "any", new HashMap<String, String>(), new ZLThirdSDKCustomActionCallback() {
            public void onCustomActionCallback(HashMap<String, String> params) { got.add("action " + params.get("state")); }
        });
        p.init(activity, 1017, new ZLThirdSDKInitCallBack() {
            public void onSuccess(String msg) { got.add("init ok"); }
            public void onFailed(String msg) { got.add("init " + msg); }
        });
        // All four answers have arrived by this point, without any looper idling, and in call
        // order; none of the success or cancel branches fired.
        assertEquals("[login platform 1012 is not supported, share platform 1012 is not supported, action -1, "
                + "init platform 1017 is not supported]", got.toString());
    }
}
