package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Ad events of ZLIronSourceAdsManager. functionCode is the ad type (RewardedVideo, Interstitial, Banner,
 * OfferWall); result holds "state" and the event's values.
 */
public interface ZLIronSourceAdsListener {
    void onAdsListener(String functionCode, Map<String, String> result);
}
