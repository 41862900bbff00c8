package com.seldenia.push.listeners;

import java.util.Map;

/**
 * Result of a local notification request. notificationType is the request type (1000 add, 1001 sql,
 * 1002 update, 1003 click, 1004 delete); result holds notificationId, state ("0" ok, "-1" failed, "-2"
 * unknown) and result, or errorCode and errorMsg.
 */
public interface ZLNotificationCheckListener {
    void onListener(int notificationType, Map<String, String> result);
}
