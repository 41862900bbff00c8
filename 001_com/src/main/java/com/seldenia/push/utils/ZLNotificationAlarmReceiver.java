/*
 * Handles the broadcast an alarm fires: it turns the two byte-array extras back into the channel
 * and notification entities by Java deserialization and passes them, with the style name, to the
 * notification manager singleton for display. Any failure, such as missing extras or unreadable
 * bytes, is logged and the broadcast is dropped.
 */
package com.seldenia.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldenia.push.ZLNotificationManager;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Shows the notification an alarm of ZLNotificationAlarmTimeUtil carries.
 */
public class ZLNotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ZLNotificationChannelEntity channel = (ZLNotificationChannelEntity) fromBytes(
                    intent.getByteArrayExtra(ZLNotificationAlarmTimeUtil.EXTRA_CHANNEL));
            ZLNotificationEntity notification = (ZLNotificationEntity) fromBytes(
                    intent.getByteArrayExtra(ZLNotificationAlarmTimeUtil.EXTRA_NOTIFICATION));
            ZLNotificationManager.getInstance(context).showNotification(
                    intent.getStringExtra(ZLNotificationAlarmTimeUtil.EXTRA_STYLE), channel, notification);
        } catch (Exception e) {
            Log.e("ZLNotificationAlarm", "alarm without a readable notification", e);
        }
    }

    /**
     * Reverses the serialization done when the alarm was set; a null array makes the stream
     * constructor throw, which onReceive catches.
     */
    private static Object fromBytes(byte[] bytes) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
