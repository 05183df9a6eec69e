/*
 * Keeps the trace of the last uncaught exception across a restart. The first getInstance call
 * installs the handler as the default, keeping the previous handler. On a crash it overwrites
 * crash/last.txt in the files directory and then passes the exception on to that handler.
 * upLoadMessage later reads the kept trace, posts it as a crash log and deletes the file.
 */
package com.zaltebex.xtlq.gf.android.crash;

import android.content.Context;
import android.os.Build;

import com.lorriria.core.Core;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.postLog.PostLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the last crash: once created it writes an uncaught exception's stack trace to
 * files/crash/last.txt (then hands the exception on). upLoadMessage sends a kept trace to the
 * client error log and deletes it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;
    /**
     * Captured before this instance replaces it, so crashes still reach the earlier handler.
     */
    private final Thread.UncaughtExceptionHandler mDefault;

    private CrashHandler() {
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized so the handler is installed only once even with concurrent first calls.
     */
    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    private static File crashFile(Context context) {
        return new File(new File(context.getFilesDir(), "crash"), "last.txt");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Context context = Core.getAppContext();
        if (context != null) {
            try {
                File file = crashFile(context);
                // The crash folder may not exist yet, and FileWriter would fail without it.
                file.getParentFile().mkdirs();
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                // FileWriter truncates the file, so only the latest crash is kept.
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(trace.toString());
                }
            } catch (Exception ignored) {
            }
        }
        // Write failures are swallowed above, so the exception still reaches the previous handler.
        if (mDefault != null) {
            mDefault.uncaughtException(thread, throwable);
        }
    }

    public void upLoadMessage() {
        Context context = Core.getAppContext();
        if (context == null) {
            return;
        }
        File file = crashFile(context);
        if (!file.exists()) {
            return;
        }
        try {
            String trace = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            PostLogUtil.postLog(context, ModoUtil.getAppid(), "", "android", "", "2.9.2",
                    Build.VERSION.RELEASE, "", Build.MODEL, "", "crash", ModoUtil.getDeviceId(context), trace);
            // Deleted only after postLog returns without throwing; if it throws, the file stays
            // for a later call.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
