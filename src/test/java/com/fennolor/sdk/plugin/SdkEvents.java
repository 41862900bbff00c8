package com.fennolor.sdk.plugin;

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
        SdkTestState.await(done, this::toString);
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
