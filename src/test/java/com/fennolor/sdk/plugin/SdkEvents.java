package com.fennolor.sdk.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helper: what the SDK's listeners heard, and waiting for it while the main looper runs. */
final class SdkEvents {
    private final List<String> list = new ArrayList<>();

    synchronized void add(String event) {
        list.add(event);
    }

    synchronized void clear() {
        list.clear();
    }

    synchronized boolean has(Predicate<String> match) {
        return list.stream().anyMatch(match);
    }

    void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events " + this);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for an event starting with prefix, takes it and returns the rest. */
    String await(String prefix) {
        await(() -> has(e -> e.startsWith(prefix)));
        synchronized (this) {
            String e = list.stream().filter(x -> x.startsWith(prefix)).findFirst().get();
            list.remove(e);
            return e.substring(prefix.length());
        }
    }

    @Override
    public synchronized String toString() {
        return list.toString();
    }
}
