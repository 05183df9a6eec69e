package com.jaldetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.jaldetix.stub.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: runs the program under Robolectric (the host) and shows what it does. Not a
 * test (its name does not end in Test, so the normal test run skips it); run it with start.sh or
 * {@code mvn -q test -Dtest=AppStart [-Dactivity=class] [-Dextras=k=v,k2=v2] [-Djs=file] [-Dwait=ms]}.
 *
 * It creates the Application the manifest names, starts the SDK stand-in server on loopback
 * (the address the test-side domainList.json asset in src/test/assets lists), launches the
 * launcher activity (or the declared
 * activity given by -Dactivity, with -Dextras: "true"/"false" become booleans, other values
 * strings), runs the main looper for -Dwait ms (default 6000), then prints the window's view tree
 * (class, id name, text, visibility) and the log. With -Djs it then plays the JS side: each line
 * of the file (a request body; blank lines and lines starting with # are skipped) is sent to the
 * React Native bridge module as JS sends it (event -Djsevent, default PLUGIN.J2N), and every body
 * native sends back to JS is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<String> logLines = new ArrayList<>();
        SdkStubServer server = null;
        if (!"off".equals(System.getProperty("sdkstub"))) {
            try {
                server = SdkStubServer.start();
                say("SDK stand-in server at " + server.baseUrl());
            } catch (java.io.IOException e) {
                say("SDK stand-in server not started (" + e.getMessage() + "); the app's queries will fail");
            }
        }
        ReactContext.setJsCallListener((context, module, method, args) ->
                say("JS <- " + module.getSimpleName() + "." + method + Arrays.deepToString(args)));
        try {
            Application app = RuntimeEnvironment.getApplication();
            say("Application: " + app.getClass().getName());
            // An installed app is signed; Robolectric's package has no certificate until given one.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .signatures = new Signature[]{new Signature("00")};
            Class<? extends Activity> activityClass = activityClass(app, System.getProperty("activity", ""));
            Intent intent = new Intent(app, activityClass);
            if (activityClass.getName().equals(launcherName(app))) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            putExtras(intent, System.getProperty("extras", ""));
            say("Launching " + activityClass.getName() + " " + intent.getExtras());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            Activity activity = controller.get();
            long waitMs = Long.getLong("wait", 6000L);
            runLooper(waitMs);

            say("== View tree of " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            printTree(activity.getWindow().getDecorView(), 0);

            String js = System.getProperty("js", "");
            if (!js.isEmpty()) {
                playJs(app, Files.readAllLines(Paths.get(js), StandardCharsets.UTF_8), waitMs);
            }
            if (server != null) {
                say("== Requests the SDK stand-in server answered");
                for (SdkStubServer.Request r : server.requests()) say("  " + r);
            }
        } finally {
            say("== Log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                logLines.add(levelChar(item.type) + "/" + item.tag + ": " + item.msg
                        + (item.throwable != null ? " [" + item.throwable + "]" : ""));
            }
            for (String line : logLines) System.out.println(line);
            if (server != null) server.stop();
            ReactContext.setJsCallListener(null);
        }
    }

    private static void playJs(Application app, List<String> lines, long waitMs) throws Exception {
        say("== JS side");
        if (!(app instanceof ReactApplication)) {
            say("the Application is no ReactApplication: no React Native host");
            return;
        }
        ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (context == null) {
            say("no React context was created (the React root was not started)");
            return;
        }
        NativeModule bridge = context.getNativeModule("BridgeModule");
        if (bridge == null) {
            say("no BridgeModule among the native modules");
            return;
        }
        Method send = bridge.getClass().getMethod("send", String.class, String.class);
        String event = System.getProperty("jsevent", "PLUGIN.J2N");
        for (String line : lines) {
            String body = line.trim();
            if (body.isEmpty() || body.startsWith("#")) continue;
            say("JS -> " + event + " " + body);
            send.invoke(bridge, event, body);
            runLooper(Math.min(waitMs, 2000));
        }
    }

    /** Lets the main looper run for about ms of real time, moving its clock along. */
    private static void runLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Application app, String name) throws ClassNotFoundException {
        if (name.isEmpty()) name = launcherName(app);
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static String launcherName(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest declares no launcher activity");
        return new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name).getClassName();
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if ("true".equals(value) || "false".equals(value)) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void printTree(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getTag() instanceof String) line.append(" tag=").append(view.getTag());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? " VISIBLE" : view.getVisibility() == View.INVISIBLE ? " INVISIBLE" : " GONE");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), depth + 1);
        }
    }

    private static char levelChar(int type) {
        switch (type) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            case Log.ERROR: return 'E';
            default: return 'A';
        }
    }

    private static void say(String s) {
        System.out.println(">> " + s);
    }
}
