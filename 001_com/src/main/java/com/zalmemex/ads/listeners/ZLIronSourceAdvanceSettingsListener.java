package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Answers of ZLIronSourceAdsManager.advancedSettings: 1001 the user's segment was received
 * {segmentName}.
 */
public interface ZLIronSourceAdvanceSettingsListener {
    void onAdvanceSettingsListener(int functionCode, Map<String, String> result);
}
