/*
 * Robolectric tests for the Firebase plugin's analytics, messaging, remote config, crash and
 * in-app message managers. setUp clears the static default FirebaseApp and the FirebaseMessaging
 * and FirebaseRemoteConfig instances by reflection, then hands a fresh activity to ZLFirebase, so
 * no Firebase state leaks between tests. Asynchronous answers are collected in a list and read
 * through idle(), which first runs the main looper. Logged output is read back per tag from
 * Robolectric's log shadow.
 */
package com.zalmemex.firebaseplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inappmessaging.InAppMessages;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmemex.firebaseplugin.services.ZLFirebase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginTest {
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] { FirebaseApp.class, FirebaseMessaging.class, FirebaseRemoteConfig.class }) {
            // FirebaseApp keeps its default in defaultApp; the other two keep theirs in instance.
            Field f = c.getDeclaredField(c == FirebaseApp.class ? "defaultApp" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZLFirebase.setActivity(activity);
    }

    /**
     * Takes keys and values in turn, so map("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Answers posted to the main looper are only in the list after idling.
     */
    private List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void eventsUserPropertiesAndUserIdAreLogged() {
        FirebaseAnalyticsManager analytics = FirebaseAnalyticsManager.getInstance(activity.getApplication());
        analytics.logEventToFirebase(map("eventName", "level_up", "level", "7"));
        // An event with no eventName is expected to log nothing, so only three lines appear.
        analytics.logEventToFirebase(map("level", "8"));
        analytics.setUserPropertyToFirebase(map("vip", "3"));
        analytics.setUserIDToFirebase(map("userId", "u1"));
        assertEquals(Arrays.asList("event level_up level=7", "user property vip=3", "user id u1"), logs("FirebaseAnalytics"));
    }

    @Test
    public void topicSubscriptionsAnswerWithTheirResult() {
        FirebaseMessageManager.getInstance().subscribeToTopic(map("topic", "news"), (code, r) -> answers.add(code + " " + r));
        FirebaseMessageManager.getInstance().subscribeToTopic(map("topic", "bad topic"), (code, r) -> answers.add(code + " " + r));
        // Both answers use code 1. The valid topic reports isSuccess true, and the one with a
        // space reports false with an errorMsg.
        assertEquals("1 {\"topic\":\"news\",\"isSuccess\":true}", idle().get(0));
        assertTrue(answers.get(1).startsWith("1 {\"topic\":\"bad topic\",\"isSuccess\":false,\"errorMsg\""));
    }

    @Test
    public void theTokenGoesToTheGameAndANewOneToTheMessagingService() {
        List<String> refreshed = new ArrayList<>();
        ZLFirebase.setFirebaseTokenRefreshListener(refreshed::add);
        FirebaseMessageManager.getInstance().getFirebaseMessageToken((code, r) -> answers.add(code + " " + r));
        FirebaseMessageManager.getInstance().getFirebaseMessageToken((code, r) -> answers.add(code + " " + r));
        // The first answer reads "0 <token>", so substring(2) strips the code. The second request
        // answers with the same token.
        String token = idle().get(0).substring(2);
        assertEquals(Arrays.asList("0 " + token, "0 " + token), answers);

        // Fetching the token also starts the ZLFirebase service. Running that service passes the
        // token once to the refresh listener.
        Intent event = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ZLFirebase.class.getName(), event.getComponent().getClassName());
        Robolectric.buildService(ZLFirebase.class, event).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(token), refreshed);
    }

    @Test
    public void remoteConfigValuesComeFromTheDefaultsResource() {
        int defaults = activity.getResources().getIdentifier("remote_config_defaults", "xml", activity.getPackageName());
        FirebaseRemoteManager remote = FirebaseRemoteManager.getInstance();
        // The defaults come from the remote_config_defaults XML resource. After a successful fetch
        // and activate, paramType "0" reads will_spend as "false" and will_churn as the empty
        // string.
        remote.setDefaultsAsync(defaults);
        remote.fetchAndActive(activity, (code, r) -> answers.add(code + " " + r));
        assertEquals(Collections.singletonList("0 {\"isSuccess\":true}"), idle());
        assertEquals("false", remote.getParam(map("paramType", "0", "paramKey", "will_spend")));
        assertEquals("", remote.getParam(map("paramType", "0", "paramKey", "will_churn")));
    }

    @Test
    public void crashUserKeysAndLogsAreKeptAndMissingValuesRefused() {
        FirebaseCrashManager crash = FirebaseCrashManager.getInstance();
        // Each setter returns 0 when its key is present. A map without userId, or with stage in
        // place of log, returns -1 and logs nothing.
        assertEquals(0, crash.setUserId(map("userId", "u1")));
        assertEquals(0, crash.setCustomCrashKey(map("stage", "boss")));
        assertEquals(0, crash.setCustomCrashLog(map("log", "boss fight")));
        assertEquals(-1, crash.setUserId(map()));
        assertEquals(-1, crash.setCustomCrashLog(map("stage", "x")));
        assertEquals(Arrays.asList("user id u1", "key stage=boss", "log boss fight"), logs("FirebaseCrashlytics"));
    }

    @Test
    public void anInAppMessageIsHandedToTheGameAndCountsAsShown() {
        FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener((state, r) -> answers.add(state + " " + r));
        // The message reaches the game first, as state 0 with the campaign id, name and data as
        // JSON; only then is the impression callback run.
        InAppMessages.show(new InAppMessage(new CampaignMetadata("c7", "Sale"), map("sku", "gems60")),
                () -> answers.add("shown"));
        assertEquals(Arrays.asList("0 {\"campaignId\":\"c7\",\"campaignName\":\"Sale\",\"data\":{\"sku\":\"gems60\"}}", "shown"),
                answers);
    }
}
