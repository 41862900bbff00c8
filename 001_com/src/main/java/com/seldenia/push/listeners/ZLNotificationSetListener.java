package com.seldenia.push.listeners;

/**
 * Notification permission state: 1001 the user keeps notifications off, 1002 they are on.
 */
public interface ZLNotificationSetListener {
    void onListener(int notificationSetState);
}
