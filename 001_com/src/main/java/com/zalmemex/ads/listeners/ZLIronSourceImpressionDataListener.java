package com.zalmemex.ads.listeners;

import java.util.HashMap;

/**
 * Each ad impression: {adsData: the impression's data as JSON text}.
 */
public interface ZLIronSourceImpressionDataListener {
    void onImpressionDataListener(HashMap<String, String> data);
}
