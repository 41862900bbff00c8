/*
 * Tests FutureQueue, which wraps an object behind an interface proxy. While the queue is enabled,
 * each call through the proxy blocks its thread until poll runs the waiting calls in arrival
 * order; while disabled, calls run at once and their exceptions reach the caller. Disabling also
 * lets a call that is already waiting go ahead, after which enable can be called again without
 * hanging. Tests start calls on their own threads and wait until each blocks before acting.
 */
package com.fennolor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FutureQueueTest {

    public interface Recorder {
        void record(String value);
    }

    public static class ListRecorder implements Recorder {
        /**
         * Copy-on-write because record runs on worker threads while the test thread reads the
         * list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void record(String value) {
            calls.add(value);
        }
    }

    @Test
    public void callsThroughTheProxyWaitWhileEnabledAndRunInOrderAfterPoll() throws Exception {
        ListRecorder target = new ListRecorder();
        List<String> calls = target.calls;
        FutureQueue queue = new FutureQueue();
        queue.enable();
        final Recorder recorder = (Recorder) queue.wrap(target);

        Thread first = new Thread(() -> recorder.record("first"));
        first.start();
        // The second thread starts only once the first is waiting, so the queue sees first before
        // second.
        waitUntilBlocked(first);
        Thread second = new Thread(() -> recorder.record("second"));
        second.start();
        waitUntilBlocked(second);
        assertTrue(calls.isEmpty());

        // One poll runs both waiting calls, in arrival order, before it returns.
        queue.poll();
        assertEquals(List.of("first", "second"), calls);

        // Disabling lets both threads finish; join is limited to 2 s so a stuck thread cannot hang
        // the test.
        queue.disable();
        first.join(2000);
        second.join(2000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callsRunAtOnceWhileTheQueueIsDisabledAndPassOnWhatTheyThrow() {
        // A new queue starts disabled, so calls go straight through to the list.
        List<String> list = (List<String>) new FutureQueue().wrap(new ArrayList<String>());
        list.add("x");
        assertEquals("x", list.get(0));
        try {
            list.get(1);
            fail("the wrapped method's exception must reach the caller");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void aCallWaitingWhenTheQueueIsDisabledRunsAndReleasesTheQueue() throws Exception {
        ListRecorder target = new ListRecorder();
        FutureQueue queue = new FutureQueue();
        queue.enable();
        final Recorder recorder = (Recorder) queue.wrap(target);
        Thread worker = new Thread(() -> recorder.record("late"));
        worker.start();
        waitUntilBlocked(worker);
        // Disabling with a call still waiting runs that call rather than dropping it.
        queue.disable();
        worker.join(2000);
        assertEquals(List.of("late"), target.calls);

        // enable runs on a daemon thread so the test can still end if it blocked; isAlive being
        // false after the join shows enable returned.
        Thread controller = new Thread(queue::enable);
        controller.setDaemon(true);
        controller.start();
        controller.join(2000);
        assertFalse(controller.isAlive());
    }

    private static void waitUntilBlocked(Thread t) throws InterruptedException {
        // Checks the thread state every 5 ms for at most 5 s, taking WAITING as the sign that the
        // call is held by the queue; on timeout it returns quietly.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (t.getState() != Thread.State.WAITING && System.nanoTime() < end) {
            Thread.sleep(5);
        }
    }
}
