package com.zalmemex.firebaseplugin.services;

import java.util.Map;

/**
 * What the Firebase messaging service hands on to the game.
 */
public interface ZLFirebaseInterface {

    /** A new device token. */
    interface TokenRefresh {
        void onTokenRefresh(String token);
    }

    /** A push message: its data, with the notification's title and body when it has one. */
    interface Notification {
        void onNotification(Map<String, String> params);
    }
}
