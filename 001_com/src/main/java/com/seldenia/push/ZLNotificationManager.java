/*
 * Builds and posts local notifications and checks whether the app may show them, reporting the
 * permission state to a listener held by ZLNotificationCheckManager. A single instance, created
 * from the first caller's application context, wraps NotificationManagerCompat. showNotification
 * registers the channel, builds the Notification in createNotification (style, tap intent,
 * optional fields, stored actions) and posts it under the entity's notification id. The permission
 * path runs from openNotificationsPermission through a dialog to the system settings screen, and
 * the host Activity must forward its onActivityResult here so the state is checked again.
 * Alarm-based posting and cancelling go through ZLNotificationAlarmTimeUtil, and the two calls
 * share one action string and the notification id.
 */
package com.seldenia.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldenia.push.entity.ZLNotificationActionSet;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.floatview.ZLNotificationDialog;
import com.seldenia.push.listeners.ZLNotificationSetListener;
import com.seldenia.push.utils.ZLNotificationAlarmTimeUtil;

import java.util.List;

/**
 * 通知管理类（单例）
 */
public class ZLNotificationManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Action string shared by showNotificationByAlarm and clearAlarmByNotificationId; both must
     * pass the same value so that a cancel matches the alarm that was set.
     */
    private final String ZL_LOCAL_ALARM_PUSH_NOTIFICATION = "ZL_LOCAL_ALARM_PUSH_NOTIFICATION";
    /**
     * Style keys accepted by showNotification; createNotification switches on them, and any other
     * non-null value falls back to the big-text branch.
     */
    public final static String BIG_TEXT_STYLE = "BIG_TEXT_STYLE";
    public final static String BIG_PICTURE_STYLE = "BIG_PICTURE_STYLE";
    public final static String INBOX_STYLE = "INBOX_STYLE";
    public final static String MESSAGING_STYLE = "MESSAGING_STYLE";
    /**
     * Always the application context, so the singleton does not keep an Activity alive.
     */
    private final Context mContext;
    private final NotificationManagerCompat mNotificationManagerCompat;
    /**
     * Request code passed to startActivityForResult; onActivityResult reacts only to this value.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 10101;
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ZLNotificationManager single = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ZLNotificationManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mNotificationManagerCompat = NotificationManagerCompat.from(mContext);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the check
     * inside the lock stops two threads from both constructing. Only the first caller's context is
     * used; contexts passed on later calls are ignored.
     */
    public static ZLNotificationManager getInstance(Context context) {
        if (single == null) {
            synchronized (ZLNotificationManager.class) {
                if (single == null) {
                    single = new ZLNotificationManager(context);
                }
            }
        }
        return single;
    }

    /**
     * 判断消息通知权限是否开启
     */
    public void openNotificationsPermission(final Activity activity) {
        // The dialog is shown only when notifications are off; otherwise the listener gets 1002 at
        // once without any UI.
        if (!mNotificationManagerCompat.areNotificationsEnabled()) {
            // Dialogs must be built and shown on the UI thread, so this works even when the method
            // is called from a background thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    final ZLNotificationDialog dialog = new ZLNotificationDialog(activity);
                    dialog.setOnNoClickListener(new ZLNotificationDialog.OnNoClickListener() {
                        @Override
                        public void onNoClick() {
                            // Looks up the string resource by name at runtime, so the host app
                            // must define zl_notification_disagree_notification_display;
                            // getIdentifier returns 0 when it is missing and getString(0) then
                            // throws.
                            String message = activity.getString(activity.getResources().getIdentifier("zl_notification_disagree_notification_display", "string", activity.getPackageName()));
                            Log.e(TAG, "用户的操作：" + message);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
                            if (null != zlNotificationSetListener) {
                                // A refusal in the dialog reports the same code, 1001, as the
                                // disabled state in areNotificationsEnabled.
                                zlNotificationSetListener.onListener(1001);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnYesClickListener(new ZLNotificationDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            // No code is reported here; the result arrives later through
                            // onActivityResult after the user returns from settings.
                            openNotificationSettingsForApp(activity);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

        } else {
            ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
            if (null != zlNotificationSetListener) {
                zlNotificationSetListener.onListener(1002);
            }
        }
    }

    /**
     * 判断用户是否打开通知栏权限
     */
    public void areNotificationsEnabled() {
        // Reads the current state and reports 1002 when enabled and 1001 when not; nothing happens
        // if no listener is registered.
        boolean enabled = mNotificationManagerCompat.areNotificationsEnabled();
        ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
        if (null != zlNotificationSetListener) {
            if (enabled) {
                zlNotificationSetListener.onListener(1002);
            } else {
                zlNotificationSetListener.onListener(1001);
            }
        }
    }

    /**
     * 展示通知消息
     */
    public void showNotification(String styleName, ZLNotificationChannelEntity channelEntity, ZLNotificationEntity zlNotificationEntity) {
        // Does nothing when notifications are disabled, so callers get no error or callback in
        // that case.
        if (mNotificationManagerCompat.areNotificationsEnabled()) {
            try {
                // The channel is created before notify because on Android 8.0 and later a
                // notification posted to a channel id that does not exist is not shown.
                this.createNotificationChannel(channelEntity);
                Notification notification = this.createNotification(styleName, zlNotificationEntity);
                // Posting again with the same id replaces the earlier notification. Any exception
                // while building or posting, such as a null styleName in the switch or a null
                // entity, is caught below and only logged.
                mNotificationManagerCompat.notify(zlNotificationEntity.getNotificationId(), notification);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "showNotification: 传入参数有问题，请仔细核查，再设置本地通知！");
            }
        }
    }

    /**
     * 生成通知对象
     */
    private Notification createNotification(String styleName, ZLNotificationEntity zlNotificationEntity) {
        NotificationCompat.Style style = null;
        // A String switch throws NullPointerException on null, which showNotification's catch
        // absorbs.
        switch (styleName) {
            case BIG_TEXT_STYLE:
            default:
                // 未知样式按大文本样式处理
                if (!TextUtils.isEmpty(zlNotificationEntity.getBigText())) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(zlNotificationEntity.getBigText());
                    style = bigTextStyle;
                    if (!TextUtils.isEmpty(zlNotificationEntity.getBigContentTitle())) {
                        bigTextStyle = bigTextStyle.setBigContentTitle(zlNotificationEntity.getBigContentTitle());
                    }
                    if (!TextUtils.isEmpty(zlNotificationEntity.getSummaryText())) {
                        bigTextStyle = bigTextStyle.setSummaryText(zlNotificationEntity.getSummaryText());
                    }
                }
                break;
            case BIG_PICTURE_STYLE:
                // Unlike the big-text branch, title and summary are passed through without empty
                // checks.
                style = new NotificationCompat.BigPictureStyle().bigPicture(zlNotificationEntity.getBigPicture()).setBigContentTitle(zlNotificationEntity.getBigContentTitle()).setSummaryText(zlNotificationEntity.getSummaryText());
                break;
            case INBOX_STYLE:
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle(zlNotificationEntity.getBigContentTitle()).setSummaryText(zlNotificationEntity.getSummaryText());
                // A null line list leaves the inbox with no lines rather than failing.
                if (zlNotificationEntity.getInboxLines() != null) {
                    for (String line : zlNotificationEntity.getInboxLines()) {
                        inboxStyle = inboxStyle.addLine(line);
                    }
                }
                style = inboxStyle;
                break;
            case MESSAGING_STYLE:
                // getOwnPerson supplies the user shown as the sender of one's own messages; the
                // big content title is reused as the conversation title.
                NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(zlNotificationEntity.getOwnPerson()).setConversationTitle(zlNotificationEntity.getBigContentTitle());
                if (zlNotificationEntity.getMessages() != null) {
                    for (NotificationCompat.MessagingStyle.Message message : zlNotificationEntity.getMessages()) {
                        messagingStyle = messagingStyle.addMessage(message);
                    }
                }
                if (zlNotificationEntity.getPersonUris() != null) {
                    // Group conversation is derived from the person URI count: for example, 2 URIs
                    // give true, 1 gives false, and a null list leaves the default.
                    messagingStyle = messagingStyle.setGroupConversation(zlNotificationEntity.getPersonUris().size() > 1);
                }

                style = messagingStyle;
                break;
        }
        // The tap target is loaded by fully qualified class name; an unknown name only prints the
        // stack trace and leaves the notification with no content intent.
        Class<?> targetComponent = null;
        String contentIntentName = zlNotificationEntity.getContentIntentName();
        if (contentIntentName != null) {
            try {
                targetComponent = Class.forName(contentIntentName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        PendingIntent pendingIntent = null;
        if (targetComponent != null) {
            // Checked in the order Activity, Service, BroadcastReceiver, and the first match picks
            // the PendingIntent kind; a class matching none leaves pendingIntent null. The
            // notification id is passed as the request code, so each id gets its own
            // PendingIntent.
            if (decideTargetComponentType(targetComponent, Activity.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, zlNotificationEntity.getNotificationId(), ZLNotificationEntity.Builder.ACTIVITY, targetComponent, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (decideTargetComponentType(targetComponent, Service.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, zlNotificationEntity.getNotificationId(), ZLNotificationEntity.Builder.SERVICE, targetComponent, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (decideTargetComponentType(targetComponent, BroadcastReceiver.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, zlNotificationEntity.getNotificationId(), ZLNotificationEntity.Builder.BROADCAST, targetComponent, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }


        // The channel id here must match the one registered in createNotificationChannel for the
        // notification to appear on Android 8.0 and later. Auto-cancel removes the notification
        // when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                zlNotificationEntity.getChannelId())
                .setStyle(style)
                .setContentTitle(zlNotificationEntity.getContentTitle())
                .setContentText(zlNotificationEntity.getContentText())
                .setSmallIcon(zlNotificationEntity.getSmallIcon())
                .setContentIntent(pendingIntent)
                .setDefaults(zlNotificationEntity.getDefaults())
                .setPriority(zlNotificationEntity.getPriority())
                .setVisibility(zlNotificationEntity.getVisibility())
                .setAutoCancel(true);

        // On API 21 and later the entity's visibility set above is replaced by VISIBILITY_PUBLIC,
        // and the tap intent is also used as a non-urgent full-screen intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = builder.
                    setVisibility(NotificationCompat.VISIBILITY_PUBLIC).
                    setFullScreenIntent(pendingIntent, false);
        }

        if (zlNotificationEntity.getLargeIcon() != null) {
            builder = builder.setLargeIcon(zlNotificationEntity.getLargeIcon());
        }
        // A color of 0 counts as unset, so fully transparent black cannot be chosen.
        if (zlNotificationEntity.getColor() != 0) {
            builder = builder.setColor(zlNotificationEntity.getColor());
        }
        if (!TextUtils.isEmpty(zlNotificationEntity.getSubText())) {
            builder = builder.setSubText(zlNotificationEntity.getSubText());
        }
        // Only a true value is applied, so the builder keeps its default of false otherwise.
        if (zlNotificationEntity.isGroupSummary()) {
            builder = builder.setGroupSummary(zlNotificationEntity.isGroupSummary());
        }
        if (!TextUtils.isEmpty(zlNotificationEntity.getGroup())) {
            builder = builder.setGroup(zlNotificationEntity.getGroup());
        }
        if (!TextUtils.isEmpty(zlNotificationEntity.getCategory())) {
            builder = builder.setCategory(zlNotificationEntity.getCategory());
        }
        // Actions are stored separately in the ZLNotificationActionSet singleton, keyed by
        // notification id, so they must be registered under the same id before showing.
        List<NotificationCompat.Action> notificationActions = ZLNotificationActionSet.getInstance().getNotificationActions(zlNotificationEntity.getNotificationId());
        if (null != notificationActions) {
            for (NotificationCompat.Action action : notificationActions) {
                builder = builder.addAction(action);
            }
        }
        // Each URI is attached to the notification as a related person; the same list also decides
        // the group flag in the messaging branch.
        if (zlNotificationEntity.getPersonUris() != null) {
            for (String personUri : zlNotificationEntity.getPersonUris()) {
                builder = builder.addPerson(personUri);
            }
        }


        return builder.build();
    }

    /**
     * 校验传入的组件名称，是属于哪个组件类型
     */
    private boolean decideTargetComponentType(Class<?> targetComponentClass, Class<?> decideComponentClass) {
        // asSubclass throws ClassCastException when the class is not the given type or a subtype;
        // for example, a class extending Activity passes the Activity check and fails the Service
        // check.
        try {
            targetComponentClass.asSubclass(decideComponentClass);
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * 创建通知渠道
     *
     * @param channelEntity 渠道实体类
     */
    private void createNotificationChannel(ZLNotificationChannelEntity channelEntity) {
        // Channels exist only from Android 8.0; on older versions nothing is registered and the
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelEntity.getChannelId(),
                    channelEntity.getChannelName(),
                    channelEntity.getImportance());
            if (null != channelEntity.getChannelDesc()) {
                channel.setDescription(channelEntity.getChannelDesc());
            }
            // Vibration is applied only when enabled, so a false value leaves the channel default
            // unchanged.
            if (channelEntity.getEnableVibration()) {
                channel.enableVibration(channelEntity.getEnableVibration());
            }
            channel.setLockscreenVisibility(channelEntity.getLockScreenVisibility());

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 跳转通知设置界面
     */
    private void openNotificationSettingsForApp(Activity activity) {
        Intent intent = new Intent();

        // API 26 and later read the package from the documented EXTRA_APP_PACKAGE extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//开启应用的通知权限页面
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//开启应用的通知权限页面
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);

        } else {//跳转到系统的应用设置页面
            // Before API 21 there is no notification settings page, so the general app details
            // page is opened with a package: URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        }
        // Started for result so that the host Activity's onActivityResult fires when the user
        // comes back, and it must call this class's onActivityResult.
        activity.startActivityForResult(intent, REQUEST_NOTIFICATION_PERMISSION);
    }

    /**
     * Must be called from the host Activity's onActivityResult. resultCode and data are ignored
     * because the settings screen reports nothing; the state is read again instead and reported as
     * 1002 or 1001.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_NOTIFICATION_PERMISSION:
                boolean enabled = mNotificationManagerCompat.areNotificationsEnabled();
                ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
                if (null != zlNotificationSetListener) {
                    if (enabled) {
                        zlNotificationSetListener.onListener(1002);
                    } else {
                        zlNotificationSetListener.onListener(1001);

                    }
                }
                break;
        }
    }

    /**
     * 根据指定时间，调起闹钟，展示通知消息
     */
    public void showNotificationByAlarm(long timeStamp, String styleName, ZLNotificationChannelEntity channelEntity, ZLNotificationEntity zlNotificationEntity) {
        // Scheduling is delegated to the alarm utility with the notification id and the shared
        // action string as the alarm's identity, so an alarm set again with the same id can be
        // cancelled by clearAlarmByNotificationId.
        ZLNotificationAlarmTimeUtil.setAlarmTimer(mContext, zlNotificationEntity.getNotificationId(), timeStamp, ZL_LOCAL_ALARM_PUSH_NOTIFICATION, styleName, channelEntity, zlNotificationEntity);
    }

    /**
     * 清空所有通知
     */
    public void clearAllNotification() {
        // Both posted notifications and every stored action list are cleared, so actions must be
        // registered again before showing any id again.
        this.mNotificationManagerCompat.cancelAll();
        ZLNotificationActionSet.getInstance().clearNotificationActionSet();


    }

    /**
     * 根据指定通知消息ID，清除通知消息
     */
    public void clearNotificationByNotificationId(int notificationId) {
        // Removes the posted notification and its stored actions for this id only; a scheduled
        // alarm for the id remains and needs clearAlarmByNotificationId.
        this.mNotificationManagerCompat.cancel(notificationId);
        ZLNotificationActionSet.getInstance().clearNotificationAction(notificationId);
    }

    /**
     * 根据指定通知消息ID，移除闹钟消息
     */
    public void clearAlarmByNotificationId(int notificationId) {
        // Cancels using the same action string and id that showNotificationByAlarm passed when
        // scheduling; a notification already on screen is not removed.
        ZLNotificationAlarmTimeUtil.cancelAlarmTimer(mContext, ZL_LOCAL_ALARM_PUSH_NOTIFICATION, notificationId);
    }

}
