/*
 * The Builder writes straight into one private entity, translating request codes into Android
 * values as they arrive. build returns that same entity, whose fields are then read only through
 * the getters. Importance codes outside the known ranges keep IMPORTANCE_DEFAULT, and any
 * visibility code other than 2001 or 2002 means public.
 */
package com.seldenia.push.entity;

import android.app.Notification;
import android.app.NotificationManager;

import java.io.Serializable;

/**
 * A notification channel. The Builder takes the request codes of ZLNotificationCheckManager: importance
 * -1000 (unspecified) or 1000 to 1005 (none, min, low, default, high, max); lock-screen visibility 2000
 * public, 2001 private, 2002 secret. The getters answer in Android's values.
 */
public class ZLNotificationChannelEntity implements Serializable {
    private String channelId;
    private String channelName;
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;
    private String channelDesc;
    private boolean enableVibration;
    private int lockScreenVisibility = Notification.VISIBILITY_PUBLIC;

    private ZLNotificationChannelEntity() {
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getImportance() {
        return importance;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public boolean getEnableVibration() {
        return enableVibration;
    }

    public int getLockScreenVisibility() {
        return lockScreenVisibility;
    }

    public static class Builder {
        private final ZLNotificationChannelEntity entity = new ZLNotificationChannelEntity();

        public Builder(String channelId, String channelName, int importance) {
            entity.channelId = channelId;
            entity.channelName = channelName;
            // IMPORTANCE_UNSPECIFIED is -1000 in Android, so that code passes through unchanged.
            if (importance == NotificationManager.IMPORTANCE_UNSPECIFIED) {
                entity.importance = importance;
            } else if (importance >= 1000 && importance <= 1005) {
                // IMPORTANCE_NONE is 0, so the code's offset from 1000 is the importance itself:
                // 1003 gives 3, which is IMPORTANCE_DEFAULT.
                entity.importance = NotificationManager.IMPORTANCE_NONE + importance - 1000;
            }
        }

        public Builder setChannelDesc(String channelDesc) {
            entity.channelDesc = channelDesc;
            return this;
        }

        public Builder setEnableVibration(Boolean enableVibration) {
            // A null Boolean counts as false.
            entity.enableVibration = Boolean.TRUE.equals(enableVibration);
            return this;
        }

        public Builder setLockScreenVisibility(int lockScreenVisibility) {
            if (lockScreenVisibility == 2001) {
                entity.lockScreenVisibility = Notification.VISIBILITY_PRIVATE;
            } else if (lockScreenVisibility == 2002) {
                entity.lockScreenVisibility = Notification.VISIBILITY_SECRET;
            } else {
                entity.lockScreenVisibility = Notification.VISIBILITY_PUBLIC;
            }
            return this;
        }

        /**
         * Returns the same entity on every call, so setters called on the builder afterwards
         * change an entity already built.
         */
        public ZLNotificationChannelEntity build() {
            return entity;
        }
    }
}
