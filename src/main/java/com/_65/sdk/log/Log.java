/*
 * Installs a process-wide handler for uncaught exceptions. It appends the thread name, time and
 * stack trace to error.log under the app's files dir, then passes the error to the handler that
 * was there before. destroy puts that earlier handler back.
 */
package com._65.sdk.log;

import android.content.Context;

import com._65.sdk.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Keeps uncaught errors in files/ + Constants.ERROR_LOG_PATH + error.log, then hands them on.
 */
public class Log {

    /**
     * The handler that existed before the first init; it is kept so that crashes still reach it.
     */
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    public static void init(Context context) {
        // The path is built by joining the files-dir path and ERROR_LOG_PATH as strings.
        final File dir = new File(context.getFilesDir() + Constants.ERROR_LOG_PATH);
        // previous is captured only once. A second init still swaps in a new handler but chains to
        // the original, never to its own earlier handler.
        if (!installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            installed = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    dir.mkdirs();
                    // Append mode, so each crash adds to the file rather than replacing it.
                    PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "error.log"), true));
                    pw.println(new Date() + " " + t.getName());
                    e.printStackTrace(pw);
                    pw.close();
                } catch (Exception ignored) {
                    // nothing more to do when the log cannot be written
                }
                // Handing on to the earlier handler lets normal crash handling continue after the
                // write.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Only acts after init, and clears the state so that a later init captures the handler afresh.
     */
    public static void destroy() {
        if (installed) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            previous = null;
            installed = false;
        }
    }
}
