package com.fennolor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        waitUntilBlocked(first);
        Thread second = new Thread(() -> recorder.record("second"));
        second.start();
        waitUntilBlocked(second);
        assertTrue(calls.isEmpty());

        queue.poll();
        assertEquals(List.of("first", "second"), calls);

        queue.disable();
        first.join(2000);
        second.join(2000);
    }

    @Test
    public void callsFailWhileTheQueueIsDisabled() {
        FutureQueue queue = new FutureQueue();
        Recorder recorder = (Recorder) queue.wrap(new ListRecorder());
        try {
            recorder.record("x");
            fail("a call through a disabled queue must fail");
        } catch (Exception expected) {
            assertTrue(String.valueOf(expected.getCause()).contains("disabled"));
        }
    }

    private static void waitUntilBlocked(Thread t) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (t.getState() != Thread.State.WAITING && System.nanoTime() < end) {
            Thread.sleep(5);
        }
    }
}
