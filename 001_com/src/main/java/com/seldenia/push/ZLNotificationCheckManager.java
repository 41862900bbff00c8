/*
 * Checks notification parameter maps, builds channel and notification objects from them, and
 * either shows a notification at once or schedules it with an alarm, keeping scheduled ones in a
 * local table so they can be set again later. One instance, created through getInstance, owns a
 * cached thread pool. Its constructor prunes and replays the stored rows, and every database
 * lookup or change runs on that pool. checkAndShowNotification is the central path: it checks
 * fields in a fixed order, reports the first failure through responseReturnResult, and branches on
 * the call type and delayTime. Results reach the app only through the listener set with
 * setZLNotificationCheckListener, which must be set before ADD or UPDATE calls; the delete and
 * click methods report through the same listener.
 */
package com.seldenia.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.listeners.ZLNotificationCheckListener;
import com.seldenia.push.listeners.ZLNotificationSetListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZLNotificationCheckManager {
    /**
     * Call types passed to checkAndShowNotification and echoed as the first argument of every
     * listener callback. SQL_NOTIFICATION_TYPE marks internal replays of stored rows, which need
     * no listener and report no success.
     */
    public static final int ADD_NOTIFICATION_TYPE = 1000;
    public static final int SQL_NOTIFICATION_TYPE = 1001;
    public static final int UPDATE_NOTIFICATION_TYPE = 1002;
    public static final int CLICK_JUMP_CANCEL_NOTIFICATION_TYPE = 1003;
    public static final int DELETE_NOTIFICATION_TYPE = 1004;
    private final String TAG = getClass().getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands a half-built instance
     * to another thread.
     */
    private static volatile ZLNotificationCheckManager single;
    /**
     * Kept as passed to the first getInstance call; later calls with another context still get the
     * instance holding this one.
     */
    private final Context mContext;
    // 使用可缓存线程池，当工作中线程数量不够用时，会自动创建新线程处理任务，当工作中线程空闲60s会自动退出，退出后如果有新任务到来，再创建新的工作中线程。
    private ExecutorService mCachedThreadPool;
    /**
     * Receives every result map. While it is null, results are dropped and ADD or UPDATE calls
     * throw.
     */
    private ZLNotificationCheckListener mListener;
    /**
     * Static listener that this class only stores and returns; nothing here invokes it.
     */
    private static ZLNotificationSetListener sListener;

    /**
     * Runs once per process, through getInstance. The startup task first asks the database manager
     * to delete by "ConditionLess" on delayTime against the current time, then replays every row
     * the unfiltered select still returns.
     */
    private ZLNotificationCheckManager(Context context) {
        mContext = context;
        mCachedThreadPool = Executors.newCachedThreadPool();
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 删除时间小于当前时间的定时闹钟通知
                long currentTime = System.currentTimeMillis();
                ZLNotificationSQLiteManager.getInstance(mContext).deleteNotificationData("ConditionLess", "delayTime", String.valueOf(currentTime));

                // SQLite数据库存储本地定时闹钟通知，在 APP 启动时重新设置替换
                Map<String, Map<String, String>> result = ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData(null, null, null);
                Log.i(TAG, "SQLite 本地数据库初始化时查询出来的结果：" + result.toString());
                // Each stored row goes back through checkAndShowNotification as
                // SQL_NOTIFICATION_TYPE. A row whose delayTime is still in the future sets its
                // alarm again with no duplicate check or insert, a row already due is shown at
                // once, and neither case reports success to the listener.
                for (String key : result.keySet()) {
                    // 本地设置同一闹钟会覆盖以前的闹钟
                    Map<String, String> details = result.get(key);
                    if (details != null) {
                        checkAndShowNotification(SQL_NOTIFICATION_TYPE, details);
                    }
                }
            }
        });
    }

    /**
     * 获取线程安全的单例对象
     *
     * @param context 上下文参数
     * @return ZLNotificationCheckManager 对象
     */
    public static ZLNotificationCheckManager getInstance(final Context context) {
        // The unsynchronized read keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from building two instances, each with its own pool
        // and startup replay.
        if (single == null) {
            synchronized (ZLNotificationCheckManager.class) {
                if (single == null) {
                    single = new ZLNotificationCheckManager(context);
                }
            }
        }
        return single;
    }

    /**
     * 设置通知状态的监听回调接口
     *
     * @param listener 监听对象
     */
    public void setZLNotificationCheckListener(ZLNotificationCheckListener listener) {
        // A null argument is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener != null) {
            this.mListener = listener;
        }
    }

    /**
     * 设置通知状态的监听回调接口
     *
     * @param listener 监听对象
     */
    public static void setZLNotificationSetListener(ZLNotificationSetListener listener) {
        // Same rule as the instance setter: null leaves the current static listener in place.
        if (listener != null) {
            ZLNotificationCheckManager.sListener = listener;
        }
    }

    /**
     * 获取通知设置的监听回调接口
     * @return 监听对象
     */
    public static ZLNotificationSetListener getZLNotificationSetListener() {
        return sListener;
    }

    /**
     * 保存通知到本地数据库 并且设置立即通知 或者设置定时通知
     * 如果交付截止时间 delayTime 没有或者字符串为空，则立即通知
     * @param notificationParams 通知参数
     */
    public void checkAndShowNotification(final int notificationType, Map<String, String> notificationParams) {
        // Checked before any parsing, so an ADD or UPDATE without a listener throws even for
        // otherwise valid input. SQL replays pass this guard, and any error they report is dropped
        // when no listener is set.
        if ((notificationType == ADD_NOTIFICATION_TYPE || notificationType == UPDATE_NOTIFICATION_TYPE) && mListener == null) {
            throw new RuntimeException("本地推送未设置监听接口，无法设置推送，请先通过 setZLNotificationCheckListener 接口设置监听接口");
        }
        // Every field is read as a string and may be null. The checks run in a fixed order and the
        // first failure returns with its code: empty channelId 1000, empty channelName 1001, empty
        // notificationId 1002, non-integer ID 1003, empty title 1004, empty content 1005, empty
        // small icon name 1006. UPDATE skips all of these except the two ID checks.
        String delayTime = notificationParams.get("delayTime");
        String channelId = notificationParams.get("channelId");
        String channelName = notificationParams.get("channelName");
        String channelImportance = notificationParams.get("channelImportance");
        String channelDesc = notificationParams.get("channelDesc");
        String channelEnableVibration = notificationParams.get("channelEnableVibration");
        String channelLockScreenVisibility = notificationParams.get("channelLockScreenVisibility");
        final String notificationId = notificationParams.get("notificationId");
        final String notificationTitle = notificationParams.get("notificationTitle");
        final String notificationContent = notificationParams.get("notificationContent");
        final String notificationBigTitle = notificationParams.get("notificationBigTitle");
        final String notificationBigText = notificationParams.get("notificationBigText");
        final String notificationSummaryText = notificationParams.get("notificationSummaryText");
        final String notificationSmallIconName = notificationParams.get("notificationSmallIconName");
        String notificationLargeIconName = notificationParams.get("notificationLargeIconName");
        String notificationPriority = notificationParams.get("notificationPriority");
        String contentIntentClassName = notificationParams.get("notificationIntentClassName");

        // 判断通知渠道 ID 参数
        if (notificationType != UPDATE_NOTIFICATION_TYPE && TextUtils.isEmpty(channelId)) {
            responseReturnResult(notificationType, notificationId, -1, null, "1000", "通知渠道 ID 不能为空或空字符串");
            return;
        }

        // 判断通知渠道名参数
        if (notificationType != UPDATE_NOTIFICATION_TYPE && TextUtils.isEmpty(channelName)) {
            responseReturnResult(notificationType, notificationId, -1, null, "1001", "通知渠道名不能为空或者空字符串");
            return;
        }

        // 判断通知渠道重要性
        int channelImportanceCode = 1003;
        // A missing value keeps the default 1003. Parsed input maps 0 to -1000, 1 to 1000, 2 to
        // 1001, 3 to 1002, 5 to 1004 and 6 to 1005. The value 4 and any other integer hit the
        // default, so "4" and "9" both give 1003, and non-numeric text is logged and also gives
        // 1003.
        if (channelImportance != null) {
            try {
                switch (Integer.parseInt(channelImportance)) {
                    case 0:
                        channelImportanceCode = -1000;
                        break;
                    case 1:
                        channelImportanceCode = 1000;
                        break;
                    case 2:
                        channelImportanceCode = 1001;
                        break;
                    case 3:
                        channelImportanceCode = 1002;
                        break;
                    case 5:
                        channelImportanceCode = 1004;
                        break;
                    case 6:
                        channelImportanceCode = 1005;
                        break;
                    default:
                        channelImportanceCode = 1003;
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "通知渠道的重要性不为整型数据，解析出错，异常已捕获，按照通知渠道默认重要性继续流程");
                channelImportanceCode = 1003;
            }
        }

        // 通知渠道描述
        if (TextUtils.isEmpty(channelDesc)) {
            // An empty or null description is replaced with the fixed channel description text.
            channelDesc = "文本通知渠道";
        }

        // 通知渠道是否有震动
        if (channelEnableVibration == null || !channelEnableVibration.equals("true")) {
            // Only the exact lowercase string "true" enables vibration; "TRUE", "1" or null all
            // become "false" before Boolean.valueOf reads the value below.
            channelEnableVibration = "false";
        }

        // 通知渠道锁屏后可见性
        int lockScreenVisibilityCode = 2000;
        // Defaults to 2000. Values 0, 1 and 2 map to 2000, 2001 and 2002, other integers keep 2000
        // through the empty default branch, and unparseable text is logged and reset to 2000.
        if (channelLockScreenVisibility != null) {
            try {
                switch (Integer.parseInt(channelLockScreenVisibility)) {
                    case 0:
                        lockScreenVisibilityCode = 2000;
                        break;
                    case 1:
                        lockScreenVisibilityCode = 2001;
                        break;
                    case 2:
                        lockScreenVisibilityCode = 2002;
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "通知渠道锁屏后可见性不为整型数据，解析出错，异常已捕获，按照通知渠道默认锁屏后可见性继续流程");
                lockScreenVisibilityCode = 2000;
            }
        }

        // 判断通知 ID 参数和数据
        int notificationIdNumber;
        // Null and empty IDs stop here with code 1002. Every report carries the raw ID string,
        // because the parsed int exists only after these checks.
        if (notificationId == null || notificationId.equals("")) {
            responseReturnResult(notificationType, notificationId, -1, null, "1002", "通知的 ID 不能为空或空字符串");
            return;
        }
        try {
            // Integer.parseInt accepts "42" or "-3" but rejects "4.0", " 42" and values beyond int
            // range, and all of these are reported as code 1003.
            notificationIdNumber = Integer.parseInt(notificationId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            responseReturnResult(notificationType, notificationId, -1, null, "1003", "通知的 ID 不为整型数据");
            return;
        }

        // 判断通知标题参数
        if (notificationType != UPDATE_NOTIFICATION_TYPE && TextUtils.isEmpty(notificationTitle)) {
            responseReturnResult(notificationType, notificationId, -1, null, "1004", "通知标题不能为空或空字符串");
            return;
        }

        // 判断通知内容参数
        if (notificationType != UPDATE_NOTIFICATION_TYPE && TextUtils.isEmpty(notificationContent)) {
            responseReturnResult(notificationType, notificationId, -1, null, "1005", "通知内容不能为空或空字符串");
            return;
        }

        // Stays 0 for UPDATE. For other types an empty name fails with 1006, while a name that
        // matches no drawable still passes, since getIdentifier then returns 0.
        int notificationSmallIconId = 0;
        if (notificationType != UPDATE_NOTIFICATION_TYPE) {
            // 判断通知小图标名称参数
            if (TextUtils.isEmpty(notificationSmallIconName)) {
                responseReturnResult(notificationType, notificationId, -1, null, "1006", "通知的小图标的名称不能为空或空字符串");
                return;
            } else {
                // 根据图标名称获取资源 ID
                notificationSmallIconId = mContext.getResources().getIdentifier(notificationSmallIconName, "drawable", mContext.getPackageName());
            }
        }

        // The large icon is optional: an empty or null name gives 0, and a name with no matching
        // drawable also yields 0 from getIdentifier.
        int notificationLargeIconId =
                TextUtils.isEmpty(notificationLargeIconName) ? 0 : mContext.getResources().getIdentifier(notificationLargeIconName, "drawable", mContext.getPackageName());

        // 通知优先级
        int priorityCode = 0;
        // Null or unparseable input gives 1002. Otherwise 0, 1, 3 and 4 map to 1000, 1001, 1003
        // and 1004, and 2 or any other integer falls to the default 1002; for example "3" gives
        // 1003 and "7" gives 1002.
        if (notificationPriority != null) {
            try {
                switch (Integer.parseInt(notificationPriority)) {
                    case 0:
                        priorityCode = 1000;
                        break;
                    case 1:
                        priorityCode = 1001;
                        break;
                    case 3:
                        priorityCode = 1003;
                        break;
                    case 4:
                        priorityCode = 1004;
                        break;
                    default:
                        priorityCode = 1002;
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "通知的重要性不为整型数据，解析出错，异常已捕获，按照通知默认重要性继续流程");
                priorityCode = 1002;
            }
        } else {
            priorityCode = 1002;
        }

        // 创建通知渠道对象
        ZLNotificationChannelEntity channelEntity =
                new ZLNotificationChannelEntity.Builder(channelId, channelName, channelImportanceCode).setChannelDesc(channelDesc)
                        .setEnableVibration(Boolean.valueOf(channelEnableVibration))
                        .setLockScreenVisibility(lockScreenVisibilityCode)
                        .build();

        // 创建通知对象的基本参数 大文本样式
        ZLNotificationEntity.Builder builder =
                ZLNotificationEntity.Builder.BigTextStyleBuilder(mContext, notificationIdNumber, notificationBigText, notificationBigTitle, notificationSummaryText, channelId,
                        notificationTitle, notificationContent, notificationSmallIconId, notificationLargeIconId, priorityCode);

        // 需要跳转到另外的界面，并且获取和设置通知被点击后跳转到哪个界面
        if (contentIntentClassName != null) {
            builder = builder.setContentIntentName(contentIntentClassName);
        }
        // Both entities are built for every type before the branch below, including UPDATE, whose
        // shown notification instead comes from its replay of the stored row.
        final ZLNotificationEntity notificationEntity = builder.build();

        // 当工作中线程数量不够用时，会自动创建新线程处理任务，当工作中线程空闲60s会自动退出，退出后如果有新任务到来，再创建新的工作中线程
        if (mCachedThreadPool == null) {
            // shutdownResource sets the pool to null, so each method that uses the pool recreates
            // it here first; without this step a call after shutdown would throw
            // NullPointerException.
            mCachedThreadPool = Executors.newCachedThreadPool();
        }
        // 1、先根据通知 ID 查询本地数据库是否已经存在某个数据对象，根据返回结果判断是否已经设置了相同 ID 的通知，如果已经设置过了，则通知设置后就不会再执行操作，直接返回结果。
        // 2、如果想要修改更新已经设置过的通知，则需要重新调用修改通知和更新通知接口。
        if (notificationType == UPDATE_NOTIFICATION_TYPE) {
            // UPDATE does all of its work on a pool thread. It looks the ID up, writes the new map
            // with updateNotificationData, reads the stored row back and replays it as
            // SQL_NOTIFICATION_TYPE, so the notification is rebuilt from the stored row and not
            // from the update map alone. An ID with no row reports code 1008.
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Map<String, String>> result =
                            ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData("ConditionEqual", "notificationId", notificationId);
                    Log.i(TAG, "SQLite 本地数据库更新通知时根据通知 ID 查询出来的结果：" + result.toString());
                    if (result.size() > 0) {
                        // 更新数据库的数据
                        ZLNotificationSQLiteManager.getInstance(mContext).updateNotificationData(notificationId, notificationParams);
                        Map<String, String> details =
                                ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData("ConditionEqual", "notificationId", notificationId).get(notificationId);
                        if (details != null) {
                            // The replay runs synchronously on this pool thread, so a future
                            // delayTime sets the alarm again and a past one shows the notification
                            // before the success report below. If the replay fails validation,
                            // that error is reported with the SQL type and the success report
                            // still follows.
                            checkAndShowNotification(SQL_NOTIFICATION_TYPE, details);
                        }
                        responseReturnResult(notificationType, notificationId, 0, "通知更新成功", null, null);
                    } else {
                        // 更新数据库没有数据
                        responseReturnResult(notificationType, notificationId, -1, null, "1008", "本地数据库中不存在该通知，无法更新该通知，请核查通知 ID 是否存在");
                    }
                }
            });
        } else {
            // 判断时间参数
            // 如果有延迟时间参数，说明不是立即通知，需要设置定时闹钟推送通知；如果没有延迟时间参数，说明是立即推送通知
            if (delayTime == null || delayTime.equals("")) {
                // 立即发送通知
                ZLNotificationManager.getInstance(mContext).showNotification("BIG_TEXT_STYLE", channelEntity, notificationEntity);
                // Reached when delayTime is null or empty. An ADD here is shown and reported as
                // success without touching the database, so no duplicate ID check runs and no row
                // is stored. A SQL replay that reaches this branch reports nothing.
                if (notificationType == ADD_NOTIFICATION_TYPE) {
                    responseReturnResult(notificationType, notificationId, 0, "通知设置成功", null, null);
                }
            } else {
                // delayTime is read as milliseconds and compared with System.currentTimeMillis().
                // For example, with the clock at 1000, "500" is shown at once and "5000" sets an
                // alarm. Text that is not a long goes to the catch below.
                try {
                    // 设置高精准定时闹钟
                    long delayTimeMillis = Long.parseLong(delayTime);
                    Log.e(TAG, "checkAndShowNotification notificationType: " + notificationType + " delayTimeNum: " + delayTimeMillis + " currentTime: " + System.currentTimeMillis());
                    // 如果通知的发送时间，小于系统当前时间，则直接发送通知
                    if (delayTimeMillis <= System.currentTimeMillis()) {
                        // 先发送通知
                        ZLNotificationManager.getInstance(mContext).showNotification("BIG_TEXT_STYLE", channelEntity, notificationEntity);
                        // A due or past time is shown immediately and never stored, so it will not
                        // be replayed at the next start.
                        if (notificationType == ADD_NOTIFICATION_TYPE) {
                            responseReturnResult(notificationType, notificationId, 0, "通知设置成功", null, null);
                        }
                    } else {
                        // Only a future ADD checks the table for an existing ID and stores the
                        // map. The check, insert and alarm run on a pool thread, so the caller
                        // returns before the outcome, and the listener later receives either code
                        // 1007 for a known ID or success.
                        if (notificationType == ADD_NOTIFICATION_TYPE) {
                            mCachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Map<String, String>> result =
                                            ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData("ConditionEqual", "notificationId", notificationId);
                                    Log.i(TAG, "SQLite 本地数据库增加通知时根据通知 ID 查询出来的结果：" + result.toString());
                                    if (result.size() > 0) {
                                        responseReturnResult(notificationType, notificationId, -1, null, "1007", "本地数据库中已存在该通知，无法新增该通知，请核查通知 ID 是否重复");
                                    } else {
                                        // SQLite 数据库存储本地定时闹钟通知的数据
                                        ZLNotificationSQLiteManager.getInstance(mContext).insertNotificationData(notificationParams);
                                        // 设置定时发送通知的时间
                                        ZLNotificationManager.getInstance(mContext)
                                                .showNotificationByAlarm(delayTimeMillis, "BIG_TEXT_STYLE", channelEntity, notificationEntity);
                                        // Success is reported only after the row is inserted and
                                        // the alarm is handed to the notification manager.
                                        responseReturnResult(notificationType, notificationId, 0, "通知设置成功", null, null);
                                    }
                                }
                            });
                        } else {
                            // A future time on a SQL replay only sets the alarm again: replayed
                            // rows come from the table, so they are neither checked nor inserted
                            // again.
                            ZLNotificationManager.getInstance(mContext)
                                    .showNotificationByAlarm(delayTimeMillis, "BIG_TEXT_STYLE", channelEntity, notificationEntity);
                        }
                    }
                } catch (NumberFormatException e) {
                    // 立即发送通知
                    ZLNotificationManager.getInstance(mContext).showNotification("BIG_TEXT_STYLE", channelEntity, notificationEntity);
                    // An unparseable delayTime is handled like an absent one: the notification is
                    // shown now, success is reported only for ADD, and nothing is stored.
                    if (notificationType == ADD_NOTIFICATION_TYPE) {
                        responseReturnResult(notificationType, notificationId, 0, "通知设置成功", null, null);
                    }
                }
            }
        }
    }

    /**
     * 通知设置点击、取消响应回调结果给前端接口
     */
    private void responseReturnResult(int notificationType, String notificationId, int state, String result, String errorCode, String errorMsg) {
        // The map always holds notificationId, which is the raw input string (null if the input
        // had none), "allNotification" for the bulk delete, or the clicked ID.
        final Map<String, String> map = new HashMap<>();
        map.put("notificationId", notificationId);
        // state is "0" for success and "-1" for validation or lookup failures. Any other state
        // gives "-2" with a fixed message.
        if (state == 0) {
            map.put("state", "0");
            map.put("result", result);
        } else if (state == -1) {
            map.put("state", "-1");
            map.put("errorCode", errorCode);
            map.put("errorMsg", errorMsg);
        } else {
            map.put("state", "-2");
            map.put("errorMsg", "Unknown error message");
        }
        // 设置了监听接口时回调结果
        if (mListener != null) {
            // Called on whichever thread produced the result: the caller's thread for validation
            // errors and immediate sends, and a pool thread for UPDATE, future ADD and delete
            // outcomes.
            mListener.onListener(notificationType, map);
        }
    }
	
    /**
     * 删除所有的本地定时闹钟推送
     */
    public void deleteAllNotificationOrAlarm() {
        // The bulk delete queues its database work on the pool, while clearAllNotification at the
        // end runs on the caller's thread. Shown notifications may therefore be cleared before the
        // alarms are cancelled, and the success report arrives later from the pool thread.
        if (mCachedThreadPool == null) {
            mCachedThreadPool = Executors.newCachedThreadPool();
        }
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // SQLite数据库存储本地定时闹钟通知，查询并且清除所有的设置
                Map<String, Map<String, String>> result = ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData(null, null, null);
                Log.i(TAG, "SQLite 本地数据库删除所有通知以及定时闹钟时查询出来的结果：" + result.toString());
                // Map keys are read as integer notification IDs. Each alarm is cancelled before
                // the unconditional table delete, since after that delete the IDs can no longer be
                // listed. A key that parseInt rejects ends the task before the delete and the
                // report.
                for (String key : result.keySet()) {
                    // 取消每个通知的定时闹钟
                    ZLNotificationManager.getInstance(mContext).clearAlarmByNotificationId(Integer.parseInt(key));
                }
                // SQLite 数据库中无条件删除所有本地定时闹钟通知的数据
                ZLNotificationSQLiteManager.getInstance(mContext).deleteNotificationData(null, null, null);

                // 成功结果响应 返回给前端
                responseReturnResult(DELETE_NOTIFICATION_TYPE, "allNotification", 0, "所有通知都被成功删除", null, null);
            }
        });

        // 清除所有本地推送通知
        ZLNotificationManager.getInstance(mContext).clearAllNotification();
    }

    /**
     * 根据通知 ID 删除本地定时闹钟推送
     * @param notificationId 需要删除的通知 ID 数据
     */
    public void deleteNotificationOrAlarmByNotificationId(int notificationId) {
        // clearNotificationByNotificationId at the end runs on the caller's thread whether or not
        // the ID is stored. A notification that was only shown immediately has no row, so it is
        // still removed even though the listener gets code 1009.
        if (mCachedThreadPool == null) {
            mCachedThreadPool = Executors.newCachedThreadPool();
        }
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // SQLite数据库存储本地定时闹钟通知，根据 ID 查询是否存在设置的定时闹钟通知
                Map<String, Map<String, String>> result =
                        ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData("ConditionEqual", "notificationId", String.valueOf(notificationId));
                // 存在某个通知
                if (result.size() > 0) {
                    // 删除本地定时闹钟通知
                    ZLNotificationManager.getInstance(mContext).clearAlarmByNotificationId(notificationId);
                    // SQLite 数据库中根据通知 ID 删除本地定时闹钟通知的数据
                    ZLNotificationSQLiteManager.getInstance(mContext).deleteNotificationData("ConditionEqual", "notificationId", String.valueOf(notificationId));
                    // 成功结果响应 返回给前端
                    responseReturnResult(DELETE_NOTIFICATION_TYPE, String.valueOf(notificationId), 0, "通知 ID 为" + notificationId + "的通知被成功删除", null, null);
                } else {
                    // Reached when the table has no row for the ID, which includes every ID that
                    // was only shown immediately. The alarm cancel and the row delete are both
                    // skipped.
                    responseReturnResult(DELETE_NOTIFICATION_TYPE,
                            String.valueOf(notificationId),
                            -1,
                            null,
                            "1009",
                            "不存在通知 ID 为 " + notificationId + " 的通知");
                }
            }
        });

        // 删除某个特定本地推送通知
        ZLNotificationManager.getInstance(mContext).clearNotificationByNotificationId(notificationId);
    }

    /**
     * 删除 SQLites 数据库中本地数据缓存
     * @param notificationId 需要删除的通知 ID 数据
     */
    public void deleteSQLiteLocalCacheByNotificationId(int notificationId) {
        // Removes only the stored row: no alarm is cancelled, no shown notification is cleared and
        // no result is reported.
        if (mCachedThreadPool == null) {
            mCachedThreadPool = Executors.newCachedThreadPool();
        }
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // SQLite 数据库中根据通知 ID 删除本地定时闹钟通知的数据
                ZLNotificationSQLiteManager.getInstance(mContext).deleteNotificationData("ConditionEqual", "notificationId", String.valueOf(notificationId));
            }
        });
    }

    /**
     * 资源释放方法
     */
    public void shutdownResource() {
        // shutdown lets queued tasks finish but accepts no new ones. Setting the field to null
        // makes the next method that uses the pool build a fresh one rather than hit
        // RejectedExecutionException.
        if (mCachedThreadPool != null && !mCachedThreadPool.isShutdown()) {
            mCachedThreadPool.shutdown();
            mCachedThreadPool = null;
        }

        // 释放数据库相关资源
        ZLNotificationSQLiteManager.getInstance(mContext).destroyResources();
    }

    /**
     * 跳转到 APP 通知的设置页面
     * @param activity 传递当前的 Activity 实例
     */
    public void openNotificationsPermission(Activity activity) {
        ZLNotificationManager.getInstance(mContext).openNotificationsPermission(activity);
    }

    /**
     * 判断 APP 的通知是否被关闭
     */
    public void areNotificationsEnabled() {
        ZLNotificationManager.getInstance(mContext).areNotificationsEnabled();
    }

    /**
     * 在 Activity onResume 接口使用，判断用户是否从通知进入到该 Activity，调用回调处理业务
     * @param intent Activity 的 Intent 实例对象
     */
    public void onResume(Intent intent) {
        // onResume and onNewIntent share responseNotificationClick, so a click is caught whether
        // the activity resumes or receives a new intent.
        responseNotificationClick(intent);
    }

    /**
     * 在 Activity onNewIntent 接口使用，判断用户是否从通知进入到该 Activity，调用回调处理业务
     * @param intent Activity 的 Intent 实例对象
     */
    public void onNewIntent(Intent intent) {
        responseNotificationClick(intent);
    }

    /**
     * 在 Activity onActivityResult 接口使用
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Activity 的 Intent 实例对象
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请注意 requestCode 是否重复
        ZLNotificationManager.getInstance(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断用户是否从通知进入到该 Activity，调用回调处理业务
     * @param intent Activity 的 Intent 实例对象
     */
    private void responseNotificationClick(Intent intent) {
        // The ID extra defaults to 0 when absent, so a notification whose ID is 0 is never
        // reported as a click.
        int responseNotificationId = intent.getIntExtra("notificationId", 0);
        if (responseNotificationId != 0 && mContext != null) {
            // Reported on the calling thread with CLICK_JUMP_CANCEL_NOTIFICATION_TYPE and state 0,
            // through the instance that getInstance returns.
            getInstance(mContext).responseReturnResult(CLICK_JUMP_CANCEL_NOTIFICATION_TYPE,
                    String.valueOf(responseNotificationId),
                    0,
                    "从通知成功跳转到目的页面",
                    null,
                    null);
            // The click is reported once: a later resume with the same intent reports nothing.
            intent.removeExtra("notificationId");
        }
    }
}
