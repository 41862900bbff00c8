// Stand-in for IronSource mediation (an ad service, not rebuilt). It keeps what the app tells it (user id,
// consent, meta data, segment, server parameters) and serves no real ads: once init was called, a
// rewarded video, an interstitial (after loadInterstitial), the offerwall and banners count as available,
// and showing one runs the listener's events at once as if the user watched it through and closed it,
// rewarding the placement it was told to show. Placements carry no reward of their own (amount 0), are
// never capped, and the offerwall grants no credits. Listeners are called on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean initialized;
    private static String appKey;
    private static volatile boolean interstitialReady;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static SegmentListener segmentListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static final Map<String, Placement> placements = new HashMap<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Map<String, String> rewardedVideoServerParameters = new HashMap<>();
    private static String userId;
    private static String dynamicUserId;
    private static boolean consent;
    private static boolean trackNetworkState;
    private static IronSourceSegment segment;

    private static IronSourceError notInitialized() {
        return new IronSourceError(IronSourceError.ERROR_NOT_INITIALIZED, "init() was not called");
    }

    public static synchronized void init(Activity activity, String key) {
        appKey = key;
        initialized = true;
        Log.i(TAG, "stand-in initialised with app key " + key + ", user " + userId + ", consent " + consent);
        MAIN.post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
            }
            if (offerwallListener != null) {
                offerwallListener.onOfferwallAvailable(true);
            }
        });
    }

    /**
     * Empty in this stub; the real SDK uses these lifecycle calls to pause and resume its ad
     * activity.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Stored and never read here, where no network is used.
     */
    public static void shouldTrackNetworkState(Activity activity, boolean track) {
        trackNetworkState = track;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Always accepts the id here; the real SDK returns false for an id it refuses.
     */
    public static boolean setDynamicUserId(String id) {
        dynamicUserId = id;
        return true;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setSegmentListener(SegmentListener listener) {
        segmentListener = listener;
    }

    /** The segment the app sets is the segment the user is in. */
    public static void setSegment(final IronSourceSegment newSegment) {
        segment = newSegment;
        MAIN.post(() -> {
            if (segmentListener != null) {
                segmentListener.onSegmentReceived(newSegment.getSegmentName());
            }
        });
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    private static void impression(String adUnit, String placementName) {
        ImpressionData data = new ImpressionData(adUnit, placementName);
        for (ImpressionDataListener l : impressionListeners) {
            l.onImpressionSuccess(data);
        }
    }

    /**
     * Placements are made on first use and numbered in that order, so the first name asked for
     * gets id 1; the real SDK reads them from its server configuration instead.
     */
    private static synchronized Placement placement(String name) {
        Placement p = placements.get(name);
        if (p == null) {
            p = new Placement(placements.size() + 1, name, "", 0);
            placements.put(name, p);
        }
        return p;
    }

    // Rewarded video

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Kept but never sent here; the real SDK passes them on with its server-side reward callback.
     */
    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        rewardedVideoServerParameters.putAll(parameters);
    }

    public static void clearRewardedVideoServerParameters() {
        rewardedVideoServerParameters.clear();
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo(final String placementName) {
        MAIN.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                return;
            }
            if (!initialized) {
                l.onRewardedVideoAdShowFailed(notInitialized());
                return;
            }
            Placement p = placement(placementName);
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            impression("rewarded_video", placementName);
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(p);
            l.onRewardedVideoAdClosed();
        });
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return initialized ? placement(placementName) : null;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    // Interstitial

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        MAIN.post(() -> {
            InterstitialListener l = interstitialListener;
            if (!initialized) {
                if (l != null) {
                    l.onInterstitialAdLoadFailed(notInitialized());
                }
                return;
            }
            interstitialReady = true;
            if (l != null) {
                l.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(final String placementName) {
        MAIN.post(() -> {
            InterstitialListener l = interstitialListener;
            if (l == null) {
                return;
            }
            if (!interstitialReady) {
                l.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_AD, "no interstitial loaded"));
                return;
            }
            interstitialReady = false;
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            impression("interstitial", placementName);
            l.onInterstitialAdClosed();
        });
    }

    // Offerwall

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        return initialized;
    }

    public static void showOfferwall(final String placementName) {
        MAIN.post(() -> {
            OfferwallListener l = offerwallListener;
            if (l == null) {
                return;
            }
            if (!initialized) {
                l.onOfferwallShowFailed(notInitialized());
                return;
            }
            l.onOfferwallOpened();
            impression("offerwall", placementName);
            l.onOfferwallClosed();
        });
    }

    public static void getOfferwallCredits() {
        MAIN.post(() -> {
            OfferwallListener l = offerwallListener;
            if (l == null) {
                return;
            }
            if (initialized) {
                l.onOfferwallAdCredited(0, 0, false);
            } else {
                l.onGetOfferwallCreditsFailed(notInitialized());
            }
        });
    }

    // Banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        MAIN.post(() -> {
            if (banner.getBannerListener() == null) {
                return;
            }
            if (!initialized) {
                banner.getBannerListener().onBannerAdLoadFailed(notInitialized());
                return;
            }
            banner.getBannerListener().onBannerAdLoaded();
            impression("banner", placementName);
        });
    }

    /**
     * Only removes the view from its parent here; there is no loaded ad to release, as the real
     * SDK does.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public static boolean isBannerPlacementCapped(String placementName) {
        return false;
    }
}
