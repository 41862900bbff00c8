/*
 * Tests, under Robolectric, the two web page screens WebViewActivity and WebViewDialog: each test
 * builds a screen from an intent that carries a type, a URL and a parameter string, then inspects
 * the shadow of its web view. Type "SimpleURL" loads the URL as given, "GameHtml5WebPage" loads it
 * with "?" and the parameters appended, and the type "Other" makes the activity finish at once.
 * Other tests call the web view's clients directly: a finished page enabling the back button, the
 * file chooser handing back a picked file, and the dialog's close button finishing it.
 */
package com.fennolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static Intent page(Class<?> screen, String type) {
        return new Intent().setClassName("com.seldenia.burger", screen.getName()).putExtra("type", type)
                .putExtra("url", "https://127.0.0.1/notice").putExtra("parameters", "role=7&lang=en");
    }

    /**
     * setup() runs create, start and resume, so the first load has happened when the screen is
     * returned.
     */
    private static <T extends Activity> T open(Class<T> screen, String type) {
        return Robolectric.buildActivity(screen, page(screen, type)).setup().get();
    }

    /**
     * Views are found by resource name through WebUtil.getResId rather than by R constants.
     */
    private static ShadowWebView webView(Activity a, String id) {
        return shadowOf((WebView) a.findViewById(WebUtil.getResId(a, id, "id")));
    }

    @Test
    public void simpleUrlLoadsTheUrlAndAFinishedPageEnablesBack() {
        WebViewActivity a = open(WebViewActivity.class, "SimpleURL");
        ShadowWebView web = webView(a, "zl_utilty_webView");
        assertEquals("https://127.0.0.1/notice", web.getLastLoadedUrl());

        Button back = a.findViewById(WebUtil.getResId(a, "zl_utilty_webview_goback", "id"));
        assertFalse(back.isEnabled());
        // The back button starts disabled; the shadow must report history before onPageFinished
        // can enable it.
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(a.findViewById(WebUtil.getResId(a, "zl_utilty_webView", "id")), "x");
        assertTrue(back.isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void gameHtml5PageLoadsUrlWithParameters() {
        WebViewActivity a = open(WebViewActivity.class, "GameHtml5WebPage");
        assertEquals("https://127.0.0.1/notice?role=7&lang=en", webView(a, "zl_utilty_webView").getLastLoadedUrl());
    }

    @Test
    public void anotherTypeFinishes() {
        assertTrue(open(WebViewActivity.class, "Other").isFinishing());
    }

    @Test
    public void pageFileChooserGetsThePickedFile() {
        WebViewActivity a = open(WebViewActivity.class, "SimpleURL");
        // A one-element array, so the lambda below can store the callback's value.
        Uri[][] picked = new Uri[1][];
        webView(a, "zl_utilty_webView").getWebChromeClient().onShowFileChooser(null, value -> picked[0] = value, null);

        ShadowActivity shadow = shadowOf(a);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/7");
        // The result is delivered to the activity's onActivityResult, which must hand the picked
        // data on as a one-element array.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] { file }, picked[0]);
    }

    @Test
    public void aClientWithoutControllerTakesPageProgress() {
        // With a null controller the test passes as long as onProgressChanged does not throw.
        new CustomWebChromeClient(null).onProgressChanged(null, 50);
    }

    @Test
    public void dialogLoadsThePageAndItsCloseButtonFinishesIt() {
        WebViewDialog d = open(WebViewDialog.class, "GameHtml5WebPage");
        assertEquals("https://127.0.0.1/notice?role=7&lang=en", webView(d, "zl_utilty_webDialog").getLastLoadedUrl());
        assertFalse(d.isFinishing());
        d.findViewById(WebUtil.getResId(d, "btn_close", "id")).performClick();
        assertTrue(d.isFinishing());
    }
}
