/*
 * Schedules and cancels one-shot wake-up alarms whose broadcast reaches
 * ZLNotificationAlarmReceiver with a style name and the two serialized entities. Both calls build
 * the broadcast PendingIntent the same way, from the receiver class, the action and the
 * notification id as request code, so cancel finds what set created when given the same action and
 * id. setAlarmTimer picks the most exact alarm kind the platform allows.
 */
package com.seldenia.push.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Alarms that show a notification at a given time through ZLNotificationAlarmReceiver. An alarm is keyed
 * by its action and notification id: a new one replaces the old. The entities travel as serialized
 * bytes, which the system hands back untouched.
 */
public class ZLNotificationAlarmTimeUtil {
    static final String EXTRA_STYLE = "styleName";
    static final String EXTRA_CHANNEL = "channelEntity";
    static final String EXTRA_NOTIFICATION = "notificationEntity";

    /**
     * Request code and action identify the alarm; extras take no part in that match, so null is
     * enough when cancelling. FLAG_IMMUTABLE is added to every mode because recent Android
     * versions require mutability to be stated.
     */
    private static PendingIntent alarmIntent(Context context, String action, int notificationId, Intent extras, int flags) {
        Intent intent = new Intent(context, ZLNotificationAlarmReceiver.class).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, notificationId, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * @param timeStamp wall-clock time in ms; exact when the app may set exact alarms
     */
    public static void setAlarmTimer(Context context, int notificationId, long timeStamp, String action, String styleName,
                                     ZLNotificationChannelEntity channelEntity, ZLNotificationEntity notificationEntity) {
        Intent extras = new Intent().putExtra(EXTRA_STYLE, styleName)
                .putExtra(EXTRA_CHANNEL, toBytes(channelEntity))
                .putExtra(EXTRA_NOTIFICATION, toBytes(notificationEntity));
        // FLAG_UPDATE_CURRENT swaps in the new extras when an alarm with this action and id
        // exists, and setting it again on AlarmManager replaces the earlier time.
        PendingIntent operation = alarmIntent(context, action, notificationId, extras, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 exact alarms need a permission; without it an inexact idle-allowed alarm
        // is used, so delivery may come later than timeStamp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, operation);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeStamp, operation);
        }
    }

    public static void cancelAlarmTimer(Context context, String action, int notificationId) {
        // FLAG_NO_CREATE gives null when no matching intent exists, so cancelling an alarm that
        // was never set does nothing.
        PendingIntent operation = alarmIntent(context, action, notificationId, null, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }

    private static byte[] toBytes(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
