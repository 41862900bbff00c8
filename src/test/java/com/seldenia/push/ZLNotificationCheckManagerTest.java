/*
 * Robolectric tests for the notification manager's add, update, delete, click and permission
 * flows. They drive its public calls and watch the results through Robolectric's notification and
 * alarm shadows and the SQLite store. Every result from the check listener and from the static set
 * listener lands as one line in a shared queue, which next() reads in order with a timeout.
 * newManagers() clears the three singletons and waits for the start-up task on the manager's
 * thread pool, so a test can act as if the app restarted while stored rows persist. Notifications
 * without a delay are shown at once and are not stored, while those with a future delayTime are
 * stored and armed as alarms.
 */
package com.seldenia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZLNotificationCheckManagerTest {
    /**
     * Check-listener lines look like "1000 8 -1 1007": type, notification id, state, and an error
     * code only when the result carries one. Set-listener lines look like "set 1002". A blocking
     * queue lets next() wait for results that may be delivered from another thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Context context;
    private ZLNotificationCheckManager manager;
    private ShadowNotificationManager shown;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        newManagers();
        shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The set listener is static, so each setUp replaces the one the previous test registered.
        ZLNotificationCheckManager.setZLNotificationSetListener(state -> results.add("set " + state));
    }

    /** As after a restart of the app: the managers are made anew, the database stays. */
    private void newManagers() throws Exception {
        // Nulls each class's static single field by reflection, so the getInstance calls that
        // follow build new instances.
        for (Class<?> c : new Class<?>[] { ZLNotificationCheckManager.class, ZLNotificationManager.class,
                ZLNotificationSQLiteManager.class }) {
            Field single = c.getDeclaredField("single");
            single.setAccessible(true);
            single.set(null, null);
        }
        manager = ZLNotificationCheckManager.getInstance(context);
        // the start-up re-arm runs on the manager's pool: let it finish before the test acts
        Field pool = ZLNotificationCheckManager.class.getDeclaredField("mCachedThreadPool");
        pool.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor startup = (java.util.concurrent.ThreadPoolExecutor) pool.get(manager);
        // Waits at most 500 × 10 ms = 5 s for the pool to finish one task. If it never does, the
        // loop simply ends and the test goes on.
        for (int i = 0; i < 500 && startup.getCompletedTaskCount() < 1; i++) {
            Thread.sleep(10);
        }
        // Registered on the new instance after the start-up wait, since each newly built manager
        // needs its own check listener.
        manager.setZLNotificationCheckListener((type, r) -> results.add(type + " " + r.get("notificationId") + " "
                + r.get("state") + (r.containsKey("errorCode") ? " " + r.get("errorCode") : "")));
    }

    private String next() throws InterruptedException {
        // Fails with "no result" if nothing arrives within 5 s, instead of blocking forever.
        String r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    /**
     * Builds a complete add request. A given delay becomes an absolute time: 3_600_000 becomes now
     * plus one hour in epoch milliseconds. A null delay leaves delayTime out, so the notification
     * is shown at once.
     */
    private static Map<String, String> params(String id, Long delay) {
        Map<String, String> p = new HashMap<>();
        p.put("channelId", "events");
        p.put("channelName", "Events");
        p.put("notificationId", id);
        p.put("notificationTitle", "Castle");
        p.put("notificationContent", "Your castle is ready");
        p.put("notificationSmallIconName", "zl_notification_icon");
        p.put("notificationIntentClassName", Activity.class.getName());
        if (delay != null) {
            p.put("delayTime", String.valueOf(System.currentTimeMillis() + delay));
        }
        return p;
    }

    private Map<String, Map<String, String>> stored(String id) {
        // Returns rows whose notificationId equals id, keyed by id and then by column, so
        // stored("8").get("8").get("notificationTitle") reads one field. An empty map means
        // nothing is stored.
        return ZLNotificationSQLiteManager.getInstance(context).selectNotificationData("ConditionEqual", "notificationId", id);
    }

    @Test
    public void addNowIsShownAndItsTapReportsAClick() throws Exception {
        // The ADD type reports as 1000 with state 0. The notification is posted under its numeric
        // id 7 and is not written to the database.
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("7", null));
        assertEquals("1000 7 0", next());
        Notification n = shown.getNotification(7);
        assertEquals("Castle", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(stored("7").isEmpty());

        // A resume with an intent that came from no notification reports nothing.
        manager.onResume(new Intent());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tapped notification's saved intent reports a click as type 1003. A later resume with
        // that same intent must not report it again.
        manager.onNewIntent(tap);
        assertEquals("1003 7 0", next());
        manager.onResume(tap);
        assertTrue(results.isEmpty());
    }

    @Test
    public void futureAddIsStoredAlarmedShownByItsAlarmAndReArmedByANewManager() throws Exception {
        // With a one-hour delay the row is stored and nothing is shown yet. The single alarm
        // triggers at exactly the stored delayTime.
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("8", 3_600_000L));
        assertEquals("1000 8 0", next());
        assertEquals("Castle", stored("8").get("8").get("notificationTitle"));
        assertNull(shown.getNotification(8));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(Long.parseLong(stored("8").get("8").get("delayTime")), alarm.triggerAtTime);

        // Adding the same id again while it is stored is refused with state -1 and error 1007, so
        // the first alarm stays.
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("8", 7_200_000L));
        assertEquals("1000 8 -1 1007", next());

        // Firing the alarm and idling the looper posts the stored content as notification 8.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your castle is ready", shown.getNotification(8).extras.getString(Notification.EXTRA_TEXT));

        // Clearing the alarm by hand leaves the row in place, so the re-created managers are
        // expected to arm exactly one alarm for it again. The loop polls for up to 50 × 100 ms
        // while that start-up re-arm runs.
        ZLNotificationManager.getInstance(context).clearAlarmByNotificationId(8);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        newManagers();
        for (int i = 0; i < 50 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void updateMergesTheStoredNotificationAndAnUnknownIdIs1008() throws Exception {
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("9", 3_600_000L));
        assertEquals("1000 9 0", next());
        Map<String, String> change = new HashMap<>();
        change.put("notificationId", "9");
        change.put("notificationTitle", "Harbour");
        // An update carrying only the id and a new title replaces the title and keeps the stored
        // content.
        manager.checkAndShowNotification(ZLNotificationCheckManager.UPDATE_NOTIFICATION_TYPE, change);
        assertEquals("1002 9 0", next());
        assertEquals("Harbour", stored("9").get("9").get("notificationTitle"));
        assertEquals("Your castle is ready", stored("9").get("9").get("notificationContent"));

        change.put("notificationId", "10");
        // Updating an id with no stored row answers type 1002, state -1 and error 1008.
        manager.checkAndShowNotification(ZLNotificationCheckManager.UPDATE_NOTIFICATION_TYPE, change);
        assertEquals("1002 10 -1 1008", next());
    }

    @Test
    public void deleteOneAndAllRemoveStoredAlarmsAndShownNotifications() throws Exception {
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("11", 3_600_000L));
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("12", 3_600_000L));
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("13", null));
        // Only the state of each add is checked. Ids 11 and 12 have delays, so two alarms are
        // armed, while 13 is shown at once.
        for (int i = 0; i < 3; i++) {
            assertTrue(next().endsWith(" 0"));
        }
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Deleting reports as type 1004, and the row and its alarm both go. A second delete of the
        // same id answers error 1009.
        manager.deleteNotificationOrAlarmByNotificationId(11);
        assertEquals("1004 11 0", next());
        assertTrue(stored("11").isEmpty());
        assertEquals(1, alarms.getScheduledAlarms().size());
        manager.deleteNotificationOrAlarmByNotificationId(11);
        assertEquals("1004 11 -1 1009", next());

        // Delete-all reports the id allNotification and clears every stored row, every alarm and
        // every shown notification, including the immediate 13.
        manager.deleteAllNotificationOrAlarm();
        assertEquals("1004 allNotification 0", next());
        assertTrue(ZLNotificationSQLiteManager.getInstance(context).selectNotificationData(null, null, null).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shown.size());
    }

    @Test
    public void aMissingRequiredFieldGivesItsErrorCode() throws Exception {
        // Each pair is a required key and the error code its absence should give. params("14",
        // null) is rebuilt each round, so only one key is missing at a time.
        String[][] cases = { { "channelId", "1000" }, { "channelName", "1001" }, { "notificationId", "1002" },
                { "notificationTitle", "1004" }, { "notificationContent", "1005" }, { "notificationSmallIconName", "1006" } };
        for (String[] c : cases) {
            Map<String, String> p = params("14", null);
            p.remove(c[0]);
            manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, p);
            assertTrue(c[0], next().endsWith("-1 " + c[1]));
        }
        // An id that is not a number fails with 1003. None of the refused requests shows a
        // notification.
        Map<String, String> p = params("x", null);
        manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, p);
        assertEquals("1000 x -1 1003", next());
        assertEquals(0, shown.size());
    }

    @Test
    public void addWithoutAListenerIsRefused() throws Exception {
        Field listener = ZLNotificationCheckManager.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With the check listener nulled, an add throws a RuntimeException before anything is
        // shown. fail() throws an AssertionError, which the catch does not take, so a missing
        // exception still fails the test.
        listener.set(manager, null);
        try {
            manager.checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params("15", null));
            fail();
        } catch (RuntimeException expected) {
            assertEquals(0, shown.size());
        }
    }

    @Test
    public void notificationsOffAskTheUserAndReportTheChoice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With notifications enabled no dialog appears, and the set listener gets 1002.
        manager.openNotificationsPermission(activity);
        assertEquals("set 1002", next());

        shown.setNotificationsEnabled(false);
        manager.openNotificationsPermission(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing in the dialog reports 1001 and shows the disagree toast from the string
        // resource.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("set 1001", next());
        assertEquals(context.getString(context.getResources().getIdentifier(
                "zl_notification_disagree_notification_display", "string", context.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        manager.openNotificationsPermission(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing starts the app notification settings screen for a result. Once notifications
        // are on, a result for request code 10101 reports 1002.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        shown.setNotificationsEnabled(true);
        manager.onActivityResult(10101, Activity.RESULT_OK, null);
        assertEquals("set 1002", next());
    }
}
