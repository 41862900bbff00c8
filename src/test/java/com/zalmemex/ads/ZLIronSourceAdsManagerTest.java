/*
 * Robolectric tests for the ironSource ads manager, covering rewarded video, interstitial,
 * offerwall, banner and the advanced-settings and custom-action entry points. setUp clears
 * IronSource's static initialized and interstitialReady flags and the manager singleton. Each test
 * therefore starts uninitialized, with a new manager bound to a fresh activity. Every listener
 * event is recorded as the ad type plus its result map, and drain() idles the main looper and
 * hands back the events gathered so far. initAndWait() starts init and polls until the
 * interstitial reports state 0.
 */
package com.zalmemex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLIronSourceAdsManagerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private ZLIronSourceAdsManager ads;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] { "initialized", "interstitialReady" }) {
            Field f = IronSource.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        Field single = ZLIronSourceAdsManager.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = ZLIronSourceAdsManager.getInstance(activity);
        // A TreeMap sorts the keys, so each event prints in a fixed order such as "RewardedVideo
        // {available=false, state=2}".
        ads.setAdsListener(activity, (type, r) -> events.add(type + " " + new TreeMap<>(r)));
    }

    /**
     * Returns a copy and clears the list, so each assertion sees only the events since the last
     * drain.
     */
    private List<String> drain() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    /** init runs on its own thread; its events come through the main looper. */
    private void initAndWait() throws InterruptedException {
        ads.init(activity);
        // Polls up to 50 × 50 ms = 2.5 s, idling the looper each round so events posted by the
        // init thread are delivered. On timeout it returns without failing.
        for (int i = 0; i < 50 && !events.contains("Interstitial {state=0}"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rewardedVideoIsAvailableAfterInitAndShowingItRewardsThePlacement() throws Exception {
        // Before init, asking for a rewarded video only reports it unavailable.
        ads.showAds(ZLIronSourceAdsManager.REWARDED_VIDEO, "Home");
        assertEquals(Arrays.asList("RewardedVideo {available=false, state=2}"), drain());

        initAndWait();
        List<String> init = drain();
        assertEquals(true, init.contains("RewardedVideo {available=true, state=2}"));
        assertEquals(true, init.contains("OfferWall {available=true, state=0}"));

        // Once available, showing reports states 0, 3 and 4, then the reward for the Home
        // placement (id 1, amount 0, empty reward name), and lastly state 1.
        ads.showAds(ZLIronSourceAdsManager.REWARDED_VIDEO, "Home");
        assertEquals(Arrays.asList("RewardedVideo {state=0}", "RewardedVideo {state=3}", "RewardedVideo {state=4}",
                "RewardedVideo {placementId=1, placementName=Home, rewardAmount=0, rewardName=, state=5}",
                "RewardedVideo {state=1}"), drain());
    }

    @Test
    public void interstitialLoadedAtInitIsShownAndLoadedAgain() throws Exception {
        initAndWait();
        drain();
        ads.showAds(ZLIronSourceAdsManager.INTERSTITIAL, "LevelEnd");
        // Showing reports states 1, 3 and 2, then ends with state 0 again, the same state init
        // produced when the interstitial was first loaded.
        assertEquals(Arrays.asList("Interstitial {state=1}", "Interstitial {state=3}", "Interstitial {state=2}",
                "Interstitial {state=0}"), drain());
    }

    @Test
    public void interstitialAskedForBeforeTheInitThreadLoadsIsShownWhenReady() throws Exception {
        synchronized (IronSource.class) { // holds the init thread before IronSource.init
            // The show request is made while init is still held, so it must be kept and served
            // after loading. The loop waits up to 2.5 s for state 3.
            ads.init(activity);
            ads.showAds(ZLIronSourceAdsManager.INTERSTITIAL, "LevelEnd");
        }
        for (int i = 0; i < 50 && !events.contains("Interstitial {state=3}"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, events.contains("Interstitial {state=3}"));
    }

    @Test
    public void offerwallCreditsAreReportedAsReceived() throws Exception {
        Field f = IronSource.class.getDeclaredField("offerwallListener");
        f.setAccessible(true);
        // The static listener is read by reflection and called as the SDK would call it. It
        // returns true, and the credit is reported as state 2 with both counts and the flag.
        assertEquals(true, ((OfferwallListener) f.get(null)).onOfferwallAdCredited(5, 5, false));
        assertEquals(Arrays.asList("OfferWall {credits=5, state=2, totalCredits=5, totalCreditsFlag=false}"), drain());
    }

    @Test
    public void bannerIsAttachedToTheContentLoadedAndDetached() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner layout is already the last child of the content view after setUp, before
        // init.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals("IronSourceBannerLayout", banner.getClass().getSimpleName());
        initAndWait();
        drain();
        ads.showAds(ZLIronSourceAdsManager.BANNER, "Main");
        assertEquals(Arrays.asList("Banner {state=0}"), drain());
        // Detaching leaves the banner with no parent.
        ads.destroyAndDetachBanner();
        assertNull(banner.getParent());
    }

    @Test
    public void segmentSettingAnswers1001WithTheSegmentName() {
        Map<String, String> params = new HashMap<>();
        params.put("segmentName", "whales");
        params.put("age", "x");
        List<String> answers = new ArrayList<>();
        // The answer carries code 1001 and only the segment name; the extra age key does not
        // appear in it.
        ads.advancedSettings("setSegment", params, (code, r) -> answers.add(code + " " + r));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1001 {segmentName=whales}"), answers);
    }

    @Test
    public void customActionAnswersJsonAndNullForAnUnknownName() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("adsType", ZLIronSourceAdsManager.INTERSTITIAL);
        // isAdsAvailable answers JSON whose isAvailable is "false" before init and "true" after.
        assertEquals("false", new JSONObject(ads.customAction("isAdsAvailable", params)).getString("isAvailable"));
        initAndWait();
        assertEquals("true", new JSONObject(ads.customAction("isAdsAvailable", params)).getString("isAvailable"));
        params.put("placementName", "");
        // An empty placement name is answered with an errorMsg, and an action name the manager
        // does not know returns null.
        assertEquals("placementName is empty",
                new JSONObject(ads.customAction("getRewardedVideoPlacementInfo", params)).getString("errorMsg"));
        assertNull(ads.customAction("showEverything", params));
    }
}
