package com.valvorix.crashHandlers;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a report of each uncaught exception to crash_reports/ in the app's files folder, then
 * hands the exception to the handler that was installed before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Installs the handler once; later calls, from any thread, leave it as it is.
     */
    public static synchronized void attach(Context appContext) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(appContext, current));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        File folder = new File(context.getFilesDir(), "crash_reports");
        folder.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + System.currentTimeMillis() + ".txt")))) {
            writer.println("Thread: " + t.getName());
            e.printStackTrace(writer);
        } catch (IOException ignored) {
            // The report is lost; the crash itself still goes on to the previous handler.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
