/*
 * init installs the singleton as the process-wide default handler and remembers the handler it
 * found there. Each uncaught exception is logged, appended to the file, then passed to that
 * earlier handler.
 */
package com.seldenia;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The game's handler of uncaught exceptions: it writes the stack trace to
 * &lt;files dir&gt;/crash.log and hands the crash on to the handler it replaced, which
 * restore() puts back.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashExceptionHandler";
    private static final CrashExceptionHandler instance = new CrashExceptionHandler();

    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    public static CrashExceptionHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a second install keeps previous from pointing at this handler, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void restore() {
        // Only when this handler is still the default, so a handler installed later is not
        // replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaught exception in " + t.getName(), e);
        // The file is opened in append mode, so each crash adds a timestamped entry after the
        // earlier ones.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(System.currentTimeMillis() + " " + t.getName());
            e.printStackTrace(out);
        } catch (Exception writeError) {
            Log.e(TAG, "crash log not written", writeError);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
