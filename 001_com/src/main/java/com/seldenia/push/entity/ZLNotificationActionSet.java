package com.seldenia.push.entity;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared registry of the buttons (actions) of each shown notification, by notification id.
 */
public class ZLNotificationActionSet {
    private static final ZLNotificationActionSet INSTANCE = new ZLNotificationActionSet();
    private final Map<Integer, List<NotificationCompat.Action>> actions = new HashMap<>();

    private ZLNotificationActionSet() {
    }

    public static ZLNotificationActionSet getInstance() {
        return INSTANCE;
    }

    /** @return the actions of the notification, null when it has none */
    public synchronized List<NotificationCompat.Action> getNotificationActions(int notificationId) {
        return actions.get(notificationId);
    }

    public synchronized void clearNotificationAction(int notificationId) {
        actions.remove(notificationId);
    }

    public synchronized void clearNotificationActionSet() {
        actions.clear();
    }
}
