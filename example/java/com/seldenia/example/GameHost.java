/*
 * Runs as one JUnit test and drives the app inside Robolectric from lines read on standard input.
 * Each line is one step: a UI action on the top activity or the latest dialog, a reflective call,
 * or an answer to a request for a result. After each step the main looper advances in 50 ms slices
 * while started activities are launched and finished ones popped, and then the shown views are
 * printed. The activity stack, the pending outside requests and the objects made by new carry over
 * between steps.
 */
package com.seldenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host of README command two: Android (Robolectric) starts the game app as a device would,
 * and this class plays Unity and the player. One line of standard input is one step:
 * <pre>
 *   pkg.Class.method arg ...   call a public static method, or an instance method on the object
 *                              made by new, the class's current* instance or the shown activity;
 *                              args are words, "quoted text" or JSON objects (a JSON object for a
 *                              HashMap); the word activity stands for the shown activity,
 *                              application for the app, callback for a listener that prints each
 *                              call, a JSON array for a list, and $server, $appId, $appKey for
 *                              the account server stand-in's values
 *   new pkg.Class arg ...      construct an object (args as above) and keep it for later calls
 *   click ID|TEXT   type ID TEXT   back   screen   wait MS
 *   result ok|cancel [URI] [KEY=VALUE ...]   answer the last activity started for a result outside
 *                               the app, with the URI and extras (a permission prompt: ok grants,
 *                               cancel refuses)
 * </pre>
 * What a call returns is printed after "=>"; UnitySendMessage prints each message to the game.
 * After each step the screen is printed: the app's views with an id, and every view with text.
 */
@RunWith(StartRunner.class)
public class GameHost {
    /**
     * Extra key under which Android's permission request lists the asked names; the results key is
     * made from it by swapping NAMES for RESULTS.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Controllers of the activities started here, top first; the launched activity at the bottom
     * is never popped.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Requests that no activity here will answer; the result step takes the newest first.
     */
    private final ArrayDeque<ShadowActivity.IntentForResult> outside = new ArrayDeque<>();
    /**
     * One object per class from new; a later new of the same class replaces it.
     */
    private final Map<Class<?>, Object> made = new HashMap<>();
    private int toastsSeen;

    /**
     * Runs the test through JUnitCore and exits with 0 only when it passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameHost.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With -Dhost.log=true, Android log output goes to standard error, leaving standard output
        // to the step transcript.
        if (Boolean.getBoolean("host.log")) {
            ShadowLog.stream = System.err;
        }
        System.out.println("account server: " + Start.accountServer());
        stack.push(Start.launch());
        settle(1000);
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line);
                settle(1000);
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            screen();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void step(String line) throws Exception {
        List<String> words = words(line);
        String cmd = words.get(0);
        if (cmd.equals("click")) {
            View v = find(words.get(1));
            // Items of a list or grid go through the adapter view, which calls its item listener
            // with their position and item id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else { // a finger's tap on the view's middle, handed down from the window: the view or its nearest ancestor takes it
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // a player's scroll brings it into the window first
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // The tap lands on the view's center in window coordinates: a 100x40 view at (20,
                // 300) is tapped at (70, 320).
                float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
                View root = v.getRootView();
                long t = SystemClock.uptimeMillis();
                // Dispatched from the root, so parents that intercept touches and touch listeners
                // see the tap as on a device.
                boolean taken = root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                taken |= root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                if (!taken) {
                    v.performClick();
                }
            }
        } else if (cmd.equals("type")) {
            ((TextView) find(words.get(1))).setText(words.get(2));
        } else if (cmd.equals("back")) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                current().onBackPressed();
            }
        } else if (cmd.equals("wait")) {
            // Time passes in slices of 50 ms: wait 120 runs three of them, wait 30 one, wait 0
            // none.
            settle(Long.parseLong(words.get(1)));
        } else if (cmd.equals("screen")) {
            return;
        } else if (cmd.equals("new")) { // as Unity's AndroidJavaObject: later calls on the class go to this object
            Class<?> cls = Class.forName(words.get(1));
            // Chosen by argument count alone; the first public constructor with that many
            // parameters wins.
            Constructor<?> c = pick(cls.getConstructors(), cls.getName(), words.size() - 2);
            made.put(cls, c.newInstance(values(c, words.subList(2, words.size()))));
            System.out.println("=> " + made.get(cls));
        } else if (cmd.equals("result")) {
            // With no request pending, pop throws and the step prints an error.
            ShadowActivity.IntentForResult asked = outside.pop();
            Intent data = words.size() > 2 ? new Intent() : null;
            for (String word : words.subList(2, words.size())) {
                String[] extra = word.split("=", 2);
                // A word such as key=value, whose key has only letters, digits, underscores or
                // dots, becomes a string extra; any other word is the data URI, a later one
                // replacing an earlier.
                if (word.matches("[\\w.]+=.*")) {
                    data.putExtra(extra[0], extra[1]);
                } else {
                    data.setData(Uri.parse(word));
                }
            }
            int code = words.get(1).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
            if (names != null) { // Android's permission prompt: ok grants, cancel refuses
                int[] results = new int[names.length];
                // All asked permissions get one result, 0 granted or -1 denied, Android's two
                // permission codes.
                Arrays.fill(results, code == Activity.RESULT_OK ? 0 : -1);
                if (code == Activity.RESULT_OK) {
                    shadowOf(current().getApplication()).grantPermissions(names);
                }
                data = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_NAMES.replace("NAMES", "RESULTS"), results);
                // The prompt itself answers OK; a refusal is carried only in the results array.
                code = Activity.RESULT_OK;
            }
            shadowOf(current()).receiveResult(asked.intent, code, data);
        } else {
            // Any other first word is a full class name, a dot and a method name.
            call(cmd, words.subList(1, words.size()));
        }
    }

    /** Plays Unity: calls the named method with the given words as its arguments. */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        // Overloads are told apart only by argument count; among equal counts the order of
        // getMethods, which is not fixed, decides.
        Method m = pick(cls.getMethods(), target.substring(dot + 1), args.size());
        Object self = Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
        System.out.println("=> " + m.invoke(self, values(m, args)));
    }

    /** The method or constructor of that name that takes as many arguments as there are words. */
    private static <T extends Executable> T pick(T[] all, String name, int count) throws NoSuchMethodException {
        for (T e : all) {
            if (e.getName().equals(name) && e.getParameterCount() == count) {
                return e;
            }
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    private Object[] values(Executable e, List<String> args) throws Exception {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(e.getParameterTypes()[i], args.get(i));
        }
        return values;
    }

    /**
     * The receiver of an instance call, in this order: the object made by new, a public static
     * field of the class's own type whose name starts with current, else the top activity.
     */
    private Object instance(Class<?> cls) throws Exception {
        if (made.containsKey(cls)) {
            return made.get(cls);
        }
        for (Field f : cls.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls && f.getName().startsWith("current")) {
                return f.get(null);
            }
        }
        return current();
    }

    /**
     * Primitives are parsed, map and list types take JSON, and activity, application and callback
     * become live objects when the type accepts them. Other words pass as text, so a String
     * parameter gets the word and an unrelated type fails at invoke.
     */
    private Object convert(Class<?> type, String word) throws Exception {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type.isAssignableFrom(HashMap.class)) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject obj = new JSONObject(word);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, obj.getString(key));
            }
            return map;
        } else if (type.isAssignableFrom(ArrayList.class) && word.startsWith("[")) {
            ArrayList<String> list = new ArrayList<>();
            JSONArray array = new JSONArray(word);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } else if (type.isAssignableFrom(Activity.class) && word.equals("activity")) {
            return current();
        } else if (type.isAssignableFrom(Application.class) && word.equals("application")) {
            return current().getApplication();
        } else if (type.isInterface() && word.equals("callback")) {
            // Each call is printed with its arguments; boolean methods get false back and all
            // others null.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    // Object's methods are answered without printing: equals by identity, hashCode
                    // 0, and toString the interface's simple name.
                    return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
                }
                System.out.println("callback " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
        }
        return word;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        // Placeholders are replaced before splitting, so they also work inside quotes and JSON.
        line = line.replace("$server", Start.accountServer()).replace("$appId", Start.appId()).replace("$appKey", Start.appKey());
        // At each point the first alternative that fits wins: a {...} running to the last closing
        // brace on the line, a [...] without ] inside, quoted text, or a run of non-spaces. For
        // example pkg.C.m {"a":"b c"} "x y" gives three words: the method, the whole JSON and x y.
        Matcher m = Pattern.compile("\\{.*\\}|\\[[^\\]]*\\]|\"([^\"]*)\"|\\S+").matcher(line);
        while (m.find()) {
            // Group 1 is set only for quoted text, which loses its quotes; empty quotes give an
            // empty word.
            words.add(m.group(1) != null ? m.group(1) : m.group());
        }
        return words;
    }

    /** Runs the main looper for the given time, as real time passes, and follows started activities. */
    private void settle(long ms) throws Exception {
        // The real sleep gives background threads time, and idleFor then runs the main-thread work
        // that falls due in the same 50 ms of looper time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after every slice, so an activity started mid-wait gets the remaining
            // slices.
            follow();
        }
    }

    private void follow() {
        if (ShadowToast.shownToastCount() > toastsSeen) { // a new toast, though its text be the last one's
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            // An intent naming no class cannot be built here and waits for a result step.
            if (next.intent.getComponent() == null) {
                outside.push(next);
                System.out.println("outside the app: " + next.intent + " (request " + next.requestCode + ")");
                continue;
            }
            try {
                ActivityInfo info = current().getPackageManager().getActivityInfo(next.intent.getComponent(), 0);
                // Activities declared in another process are only printed; nothing is queued, so
                // no result step answers them.
                if (info.processName != null && !info.processName.equals(current().getPackageName())) {
                    System.out.println("in another process, not run here: " + next.intent);
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next.intent);
                shadowOf(started.get()).setCallingActivity(current().getComponentName()); // as Android tells the started activity
                stack.push(started.setup());
                System.out.println("started " + cls.getName());
            } catch (Throwable e) {
                // A class that cannot be loaded or set up is queued like an outside request, to be
                // answered with result.
                outside.push(next);
                System.out.println("cannot show " + next.intent.getComponent().getClassName() + " (" + e + "), answer with result");
            }
        }
        // Finished activities are popped from the top, never the base; each is torn down and its
        // result goes to the activity below.
        while (stack.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            ShadowActivity shadow = shadowOf(done.get());
            done.pause().stop().destroy();
            // Passed with the intent that started the popped activity, so the caller sees its own
            // request code.
            shadowOf(current()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            System.out.println("back to " + current().getClass().getName());
        }
    }

    /**
     * A showing dialog is searched before the activity, so its view wins over a same-named one
     * behind it.
     */
    private View find(String idOrText) {
        for (View root : roots()) {
            View v = find(root, idOrText);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idOrText);
    }

    /**
     * Depth-first over shown views: a view matches by resource entry name or exact text, a hidden
     * view skips its whole subtree, and the first match in child order wins.
     */
    private View find(View v, String idOrText) {
        if (!v.isShown()) {
            return null;
        }
        if (idOrText.equals(idName(v)) || (v instanceof TextView && idOrText.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the latest dialog counts, and only while showing; its window comes first.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    private static String idName(View v) {
        // Views with no id, or with an id that has no resource name, give null.
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Prints the shown screen: each view with an id, or with text, and its text. */
    private void screen() {
        System.out.println("[screen " + current().getClass().getSimpleName() + "]");
        for (View root : roots()) {
            print(root, "  ");
        }
    }

    private void print(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        // Ids are listed only for views from the app's package; framework views appear only when
        // they hold text.
        boolean own = id != null && v.getResources().getResourcePackageName(v.getId()).equals(current().getPackageName());
        if (own || (text != null && !text.isEmpty())) {
            System.out.println(indent + (id != null ? id : "-") + " " + v.getClass().getSimpleName()
                    + (text != null ? " \"" + text + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
