package com.seldenia.push.entity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * One local notification, built by its Builder. It is Serializable so that an alarm can carry it; the
 * large icon travels as PNG bytes.
 */
public class ZLNotificationEntity implements Serializable {
    private int notificationId;
    private String channelId;
    private String contentTitle;
    private String contentText;
    private String bigText;
    private String bigContentTitle;
    private String summaryText;
    private int smallIcon;
    private transient Bitmap largeIcon;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;
    private String contentIntentName;

    private ZLNotificationEntity() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public CharSequence getContentTitle() {
        return contentTitle;
    }

    public CharSequence getContentText() {
        return contentText;
    }

    public CharSequence getBigText() {
        return bigText;
    }

    public CharSequence getBigContentTitle() {
        return bigContentTitle;
    }

    public CharSequence getSummaryText() {
        return summaryText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public int getPriority() {
        return priority;
    }

    public int getDefaults() {
        return NotificationCompat.DEFAULT_ALL;
    }

    public int getVisibility() {
        return NotificationCompat.VISIBILITY_PUBLIC;
    }

    /** Class name of the Activity, Service or BroadcastReceiver a tap opens, or null. */
    public String getContentIntentName() {
        return contentIntentName;
    }

    // The big-text builder sets none of the parts below: no colour (0), sub text, group, category,
    // picture, inbox lines, conversation or persons.

    public int getColor() {
        return 0;
    }

    public CharSequence getSubText() {
        return null;
    }

    public String getGroup() {
        return null;
    }

    public boolean isGroupSummary() {
        return false;
    }

    public String getCategory() {
        return null;
    }

    public Bitmap getBigPicture() {
        return null;
    }

    public List<String> getInboxLines() {
        return null;
    }

    public Person getOwnPerson() {
        return null;
    }

    public List<NotificationCompat.MessagingStyle.Message> getMessages() {
        return null;
    }

    public List<String> getPersonUris() {
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] png = null;
        if (largeIcon != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            png = bytes.toByteArray();
        }
        out.writeObject(png);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] png = (byte[]) in.readObject();
        largeIcon = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public static class Builder {
        public static final int ACTIVITY = 5000;
        public static final int BROADCAST = 5001;
        public static final int SERVICE = 5002;

        private final ZLNotificationEntity entity = new ZLNotificationEntity();

        private Builder() {
        }

        /**
         * @param smallIconId drawable id of the status bar icon
         * @param largeIconId drawable id of the large icon, 0 for none
         * @param priority request code of ZLNotificationCheckManager: 1000 to 1004 = min, low, default,
         *                 high, max
         */
        public static Builder BigTextStyleBuilder(Context context, int notificationId, String bigText, String bigTitle,
                                                  String summaryText, String channelId, String title, String content,
                                                  int smallIconId, int largeIconId, int priority) {
            Builder builder = new Builder();
            ZLNotificationEntity e = builder.entity;
            e.notificationId = notificationId;
            e.bigText = bigText;
            e.bigContentTitle = bigTitle;
            e.summaryText = summaryText;
            e.channelId = channelId;
            e.contentTitle = title;
            e.contentText = content;
            e.smallIcon = smallIconId;
            if (largeIconId != 0) {
                e.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
            }
            if (priority >= 1000 && priority <= 1004) {
                e.priority = NotificationCompat.PRIORITY_MIN + priority - 1000;
            }
            return builder;
        }

        public Builder setContentIntentName(String className) {
            entity.contentIntentName = className;
            return this;
        }

        public ZLNotificationEntity build() {
            return entity;
        }

        /**
         * The intent a tap on the notification sends to target, carrying the extra "notificationId".
         *
         * @param componentType ACTIVITY, BROADCAST or SERVICE
         * @param requestCode   added to the notification id, giving the request code of the PendingIntent,
         *                      so each notification keeps its own intent
         * @param extras        more extras for the intent, or null
         * @param pendingIntentFlags added to FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE
         * @param intentFlags   flags of the intent
         */
        public static PendingIntent createPendingIntent(Context context, int notificationId, int componentType,
                                                        Class<?> target, int requestCode, Bundle extras,
                                                        int pendingIntentFlags, int intentFlags) {
            Intent intent = new Intent(context, target).addFlags(intentFlags).putExtra("notificationId", notificationId);
            if (extras != null) {
                intent.putExtras(extras);
            }
            int flags = pendingIntentFlags | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            switch (componentType) {
                case BROADCAST:
                    return PendingIntent.getBroadcast(context, notificationId + requestCode, intent, flags);
                case SERVICE:
                    return PendingIntent.getService(context, notificationId + requestCode, intent, flags);
                default:
                    return PendingIntent.getActivity(context, notificationId + requestCode, intent, flags);
            }
        }
    }
}
