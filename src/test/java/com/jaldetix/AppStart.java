package com.jaldetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jaldetix.stub.SdkStubServer;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The start command: runs the program under Robolectric (the host) and shows what it does. Not a
 * test (its name does not end in Test, so the normal test run skips it); run it with start.sh or
 * {@code mvn -q test -Dtest=AppStart [-Dactivity=class] [-Dextras=k=v,k2=v2] [-Djs=file] [-Dwait=ms]
 * [-Dmedia=folder] [-Dpermissions=deny]}.
 *
 * It creates the Application the manifest names, starts the SDK stand-in server on loopback
 * (the address the test-side domainList.json asset in src/test/assets lists; a taken port stops the run), gives the device what
 * a phone has (external storage mounted, a battery, the Play Store installed with its page for
 * market:// links, BitmapFactory decoding real image data only, the images and videos of -Dmedia as
 * its media, a video's size 0: unknown), launches the launcher activity (or the declared activity
 * given by -Dactivity, with -Dextras: "true"/"false" become booleans, other values strings), runs the main
 * looper for -Dwait ms (default 6000), then prints the windows' view trees (class, id name, text,
 * visibility) and the log. With -Djs it then plays the JS side (below) and prints the windows again.
 *
 * While the looper runs, the run plays the user: the permissions the manifest declares are granted
 * and a permission dialog is answered Allow (-Dpermissions=deny: none granted, every dialog
 * answered Deny); a permission the manifest does not declare is refused without a dialog; an
 * activity of the app that is started is launched (a singleTask one already shown, or a singleTop one
 * in front, gets the intent in onNewIntent instead), and what it returns when it finishes goes back to
 * the activity that asked; a page of another app or of the system is printed and backed out of
 * (RESULT_CANCELED to the activity that asked). Which activity asked is what the instrumentation's
 * monitor saw start the intent.
 *
 * When the activity is the older flow's (com.zaltebex.xtlq.gf.android), its CDN list cache and
 * ModoContents.BASE_URL name the stand-in server first, as its OkHttp/Retrofit calls skip the URL
 * handler. The -Djs file's lines (blank lines and lines starting with # are skipped) are of six kinds:
 * <ul>
 * <li>a request body is sent to the React Native bridge module as JS sends it (event -Djsevent,
 * default PLUGIN.J2N);</li>
 * <li>{@code @Module.method [args]} calls that native module's @ReactMethod as JS does: the JSON args
 * fill its parameters in order (objects as WritableNativeMap, arrays as WritableNativeArray, numbers
 * as doubles, cast to int/float where the parameter is one); a Promise or Callback parameter takes no
 * arg, the runner makes it and prints its resolve/reject/invoke;</li>
 * <li>{@code view ManagerName {props}} creates that view manager's view as the UI manager does: React
 * tag from the host's UIManagerModule, each prop through its @ReactProp setter (null gives the
 * setter's default), then onAfterUpdateTransaction; the view joins the activity's ReactRootView;</li>
 * <li>{@code game interface message} is what the Egret game sends: callFromGame on the running
 * engine (e.g. {@code game J2N {"event":"doJsReady"}}); what native sends to the game prints as
 * {@code GAME <-};</li>
 * <li>{@code open uri} is the browser or another app handing the app uri's VIEW intent (e.g. the
 * OAuth redirect), started as the app's own starts are; in it $state stands for the state query
 * parameter of the last page of another app that the app started;</li>
 * <li>{@code back} presses the back key on the activity in front.</li>
 * </ul>
 * In a line, $JSDIR stands for the JS file's folder and $TAG for the React tag of the last view made.
 * Every body and call native sends back to JS is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final boolean GRANT = !"deny".equals(System.getProperty("permissions"));

    /** An activity the run shows, the one that asked for it, and how. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Shown asker;
        final Intent intent;
        final int requestCode;
        boolean paused;

        Shown(ActivityController<? extends Activity> controller, Shown asker, Intent intent, int requestCode) {
            this.controller = controller;
            this.asker = asker;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The activities shown, front last. */
    private static final List<Shown> shown = new ArrayList<>();
    /** The activity the run launched: the host keeps one list of started activities for all. */
    private static Activity launched;
    /** Which context started each intent of that list, as the instrumentation's monitor sees the call. */
    private static final Map<Intent, Context> callers = new IdentityHashMap<>();
    /** The last page of another app that the app started (its state is what the provider hands back). */
    private static Uri otherPage;

    @Test
    public void start() throws Exception {
        List<String> logLines = new ArrayList<>();
        SdkStubServer server = null;
        if (!"off".equals(System.getProperty("sdkstub"))) {
            try {
                server = SdkStubServer.start();
                say("SDK stand-in server at " + server.baseUrl());
            } catch (java.io.IOException e) {
                String why = "SDK stand-in server not started on port " + Integer.getInteger("sdkstub.port", SdkStubServer.DEFAULT_PORT)
                        + " (" + e.getMessage() + "): another process holds it and would answer this run's queries";
                say(why);
                throw new IllegalStateException(why, e);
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
            // A phone's BitmapFactory decodes real image data only; Robolectric's makes an image of any bytes.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            setUpDevice(app);
            InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
                @Override
                public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                    callers.put(intent, who);
                    return null;
                }
            });
            Class<? extends Activity> activityClass = activityClass(app, System.getProperty("activity", ""));
            Intent intent = new Intent(app, activityClass);
            if (activityClass.getName().equals(launcherName(app))) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            putExtras(intent, System.getProperty("extras", ""));
            if (server != null && activityClass.getName().startsWith("com.zaltebex.xtlq.gf.android.")) pointOldFlow(app, server);
            say("Launching " + activityClass.getName() + " " + intent.getExtras());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
            shown.add(new Shown(controller, null, intent, -1));
            launched = controller.get();
            controller.setup();
            long waitMs = Long.getLong("wait", 6000L);
            runLooper(waitMs);
            printWindows();

            String js = System.getProperty("js", "");
            if (!js.isEmpty()) {
                playJs(app, Files.readAllLines(Paths.get(js), StandardCharsets.UTF_8), waitMs);
                printWindows();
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
        ReactInstanceManager manager = app instanceof ReactApplication
                ? ((ReactApplication) app).getReactNativeHost().getReactInstanceManager() : null;
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        if (context == null) say("no React context was created (the React root was not started): only game lines play");
        String event = System.getProperty("jsevent", "PLUGIN.J2N");
        String dir = Paths.get(System.getProperty("js")).toAbsolutePath().getParent().toString();
        int tag = View.NO_ID;
        for (String line : lines) {
            String body = line.trim().replace("$JSDIR", dir).replace("$TAG", String.valueOf(tag));
            if (body.isEmpty() || body.startsWith("#")) continue;
            EgretNativeAndroid engine = EgretNativeAndroid.running();
            int seen = engine == null ? 0 : engine.sentToGame.size();
            try {
                if (body.startsWith("game ")) {
                    playGame(body.substring(5).trim());
                } else if (body.startsWith("open ")) {
                    browse(app, body.substring(5).trim());
                } else if (body.equals("back")) {
                    back();
                } else if (context == null) {
                    say("not sent (no React context): " + body);
                } else if (body.startsWith("@")) {
                    callModule(context, body);
                } else if (body.startsWith("view ")) {
                    tag = createView(manager, context, body.substring(5).trim());
                } else {
                    NativeModule bridge = context.getNativeModule("BridgeModule");
                    if (bridge == null) {
                        say("no BridgeModule among the native modules");
                        continue;
                    }
                    say("JS -> " + event + " " + body);
                    bridge.getClass().getMethod("send", String.class, String.class).invoke(bridge, event, body);
                }
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                say("  threw " + cause);
            }
            runLooper(Math.min(waitMs, 2000));
            if (EgretNativeAndroid.running() != engine) seen = 0;
            engine = EgretNativeAndroid.running();
            for (int i = seen; engine != null && i < engine.sentToGame.size(); i++) say("GAME <- " + engine.sentToGame.get(i));
        }
    }

    /** "interface message": what the Egret game sends to native through that interface. */
    private static void playGame(String line) {
        EgretNativeAndroid engine = EgretNativeAndroid.running();
        int sp = line.indexOf(' ');
        String name = sp < 0 ? line : line.substring(0, sp);
        String message = sp < 0 ? "" : line.substring(sp + 1).trim();
        say("GAME -> " + name + " " + message);
        if (engine == null) {
            say("  no Egret game is running");
        } else if (!engine.callFromGame(name, message)) {
            say("  native registered no game interface " + name);
        }
    }

    /** "open uri": the browser hands the app uri's VIEW intent; $state is the state of the last other app's page. */
    private static void browse(Application app, String uri) throws Exception {
        String state = otherPage == null || !otherPage.isHierarchical() ? null : otherPage.getQueryParameter("state");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.replace("$state", state == null ? "" : Uri.encode(state))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        say("Browser -> VIEW " + intent.getData());
        open(app, intent, -1);
    }

    /** "back": the user presses the back key on the activity in front (key down, then up). */
    private static void back() {
        Shown front = front();
        say("The user presses back" + (front == null ? ": no activity is shown" : " on " + front.controller.get().getClass().getName()));
        if (front == null) return;
        front.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** "@Module.method [args]": calls the module's @ReactMethod as JS does; Promise and Callback are the runner's. */
    private static void callModule(ReactContext context, String line) throws Exception {
        int sp = line.indexOf(' ');
        String call = sp < 0 ? line.substring(1) : line.substring(1, sp);
        JsonArray args = sp < 0 ? new JsonArray() : JsonParser.parseString(line.substring(sp)).getAsJsonArray();
        int dot = call.lastIndexOf('.');
        say("JS -> @" + call + " " + args);
        NativeModule module = context.getNativeModule(call.substring(0, dot));
        Method method = null;
        for (Method m : module == null ? new Method[0] : module.getClass().getMethods()) {
            if (m.getName().equals(call.substring(dot + 1)) && m.isAnnotationPresent(ReactMethod.class)) method = m;
        }
        if (method == null) {
            say("  no native module " + call.substring(0, dot) + " with a @ReactMethod " + call.substring(dot + 1));
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0, next = 0; i < types.length; i++) {
            String who = "JS <- " + call + (types[i] == Callback.class ? " callback " + i : " promise");
            if (types[i] == Promise.class) {
                values[i] = promise(who);
            } else if (types[i] == Callback.class) {
                values[i] = (Callback) a -> say(who + " invoked " + Arrays.deepToString(a));
            } else {
                values[i] = fromJs(next < args.size() ? args.get(next++) : JsonNull.INSTANCE, types[i], 0);
            }
        }
        Object result = method.invoke(module, values);
        if (method.getReturnType() != void.class) say("JS <- " + call + " returned " + result);
    }

    private static Promise promise(String who) {
        return new Promise() {
            @Override public void resolve(Object value) { say(who + " resolve " + value); }
            @Override public void reject(String code, String message) { say(who + " reject " + code + " " + message); }
            @Override public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
            @Override public void reject(String code, String message, Throwable throwable) { reject(code, message); }
            @Override public void reject(Throwable throwable) { reject(null, String.valueOf(throwable)); }
        };
    }

    /**
     * "view ManagerName {props}": the manager creates its view, the UI manager (if the host has one)
     * gives it a React tag, each prop goes to its @ReactProp setter, and the view joins the React root.
     */
    private static int createView(ReactInstanceManager manager, ReactContext context, String line) throws Exception {
        int sp = line.indexOf(' ');
        String name = sp < 0 ? line : line.substring(0, sp);
        JsonObject props = sp < 0 ? new JsonObject() : JsonParser.parseString(line.substring(sp)).getAsJsonObject();
        say("JS -> view " + name + " " + props);
        ViewManager viewManager = null;
        for (ViewManager vm : manager.getOrCreateViewManagers((ReactApplicationContext) context)) {
            if (vm.getName().equals(name)) viewManager = vm;
        }
        if (viewManager == null) {
            say("  no view manager " + name);
            return View.NO_ID;
        }
        Activity activity = context.getCurrentActivity();
        View view = viewManager.createView(new ThemedReactContext((ReactApplicationContext) context,
                activity != null ? activity : context.getApplicationContext()));
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        int tag = uiManager == null ? View.NO_ID : uiManager.addRootView(view);
        say(uiManager == null ? "  no UIManagerModule in the host: the view has no React tag" : "  view tag " + tag);
        for (Map.Entry<String, JsonElement> prop : props.entrySet()) {
            Method setter = null;
            for (Method m : viewManager.getClass().getMethods()) {
                ReactProp p = m.getAnnotation(ReactProp.class);
                if (p != null && p.name().equals(prop.getKey())) setter = m;
            }
            if (setter == null) {
                say("  no @ReactProp " + prop.getKey() + " on " + name);
                continue;
            }
            ReactProp p = setter.getAnnotation(ReactProp.class);
            Class<?> type = setter.getParameterTypes()[1];
            Object ifNull = type == int.class ? p.defaultInt() : type == float.class ? p.defaultFloat()
                    : type == double.class ? (Object) p.defaultDouble() : p.defaultBoolean();
            setter.invoke(viewManager, view, fromJs(prop.getValue(), type, ifNull));
        }
        Method after = ViewManager.class.getDeclaredMethod("onAfterUpdateTransaction", View.class);
        after.setAccessible(true);
        after.invoke(viewManager, view);
        ReactRootView root = activity == null ? null : findRoot(activity.getWindow().getDecorView());
        if (root != null) root.addView(view);
        return tag;
    }

    private static ReactRootView findRoot(View view) {
        if (view instanceof ReactRootView) return (ReactRootView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView root = findRoot(((ViewGroup) view).getChildAt(i));
            if (root != null) return root;
        }
        return null;
    }

    /** A JS value as React Native hands it to a parameter of type: numbers come as doubles, cast as RN casts them. */
    private static Object fromJs(JsonElement v, Class<?> type, Object ifNull) {
        if (v.isJsonNull()) return type.isPrimitive() ? ifNull : null;
        if (type == boolean.class || type == Boolean.class) return v.getAsBoolean();
        if (type == int.class || type == Integer.class) return (int) v.getAsDouble();
        if (type == float.class || type == Float.class) return (float) v.getAsDouble();
        if (type == double.class || type == Double.class) return v.getAsDouble();
        if (type == String.class) return v.getAsString();
        if (type == ReadableMap.class || type == ReadableArray.class) return toRn(v);
        throw new IllegalArgumentException("no JS value is passed as " + type.getName());
    }

    /** JSON as the RN bridge builds it: objects WritableNativeMap, arrays WritableNativeArray, numbers doubles. */
    private static Object toRn(JsonElement v) {
        if (v.isJsonObject()) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                Object x = toRn(e.getValue());
                if (x instanceof ReadableMap) map.putMap(e.getKey(), (ReadableMap) x);
                else if (x instanceof ReadableArray) map.putArray(e.getKey(), (ReadableArray) x);
                else if (x instanceof Boolean) map.putBoolean(e.getKey(), (Boolean) x);
                else if (x instanceof Double) map.putDouble(e.getKey(), (Double) x);
                else if (x == null) map.putNull(e.getKey());
                else map.putString(e.getKey(), (String) x);
            }
            return map;
        }
        if (v.isJsonArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (JsonElement e : v.getAsJsonArray()) {
                Object x = toRn(e);
                if (x instanceof ReadableMap) array.pushMap((ReadableMap) x);
                else if (x instanceof ReadableArray) array.pushArray((ReadableArray) x);
                else if (x instanceof Boolean) array.pushBoolean((Boolean) x);
                else if (x instanceof Double) array.pushDouble((Double) x);
                else if (x == null) array.pushNull();
                else array.pushString((String) x);
            }
            return array;
        }
        if (v.isJsonNull()) return null;
        JsonPrimitive p = v.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }

    /** The older flow's OkHttp/Retrofit calls skip the URL handler: its CDN list cache and SDK base URL name the stand-in, as its tests set them. */
    private static void pointOldFlow(Application app, SdkStubServer server) {
        BestCDNUtil.setCDNListFromServer(app, Collections.singletonList(server.baseUrl() + "/"));
        ModoContents.BASE_URL = server.baseUrl() + "/";
        ModoLoginHttp.getInstance().reSetRetrofit();
        say("older flow: CDN list and ModoContents.BASE_URL point at " + server.baseUrl());
    }

    /** Lets the main looper run for about ms of real time, moving its clock along; the user answers between slices. */
    private static void runLooper(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            playUser();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        playUser();
    }

    /** The device as a phone has it: storage mounted, a battery, the Play Store; -Dmedia its media. */
    private static void setUpDevice(Application app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        if (GRANT) shadowOf(app).grantPermissions(declared(app));
        String folder = System.getProperty("media", "");
        if (folder.isEmpty()) return;
        File[] files = new File(folder).listFiles();
        if (files == null) throw new IllegalArgumentException("-Dmedia: no folder " + folder);
        Arrays.sort(files);
        List<LocalMedia> media = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) continue;
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            if (mime.startsWith("image/")) BitmapFactory.decodeFile(file.getPath(), size);
            media.add(new LocalMedia(media.size() + 1, file.getAbsolutePath(), mime, size.outWidth, size.outHeight, file.length(), 0));
            say("Device medium: " + file + " " + mime + " " + size.outWidth + "x" + size.outHeight);
        }
        PictureSelector.setProvidedMedia(media);
    }

    /** The user's part between looper slices: started pages, permission dialogs, finished pages. */
    private static void playUser() throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(launched).getNextStartedActivityForResult()) != null) {
            open(launched.getApplication(), started.intent, started.requestCode);
        }
        for (Shown s : new ArrayList<>(shown)) {
            if (s.controller.get().isFinishing()) close(s);
        }
        Shown front = front();
        if (front != null && front.paused) {
            front.paused = false;
            front.controller.resume();
        }
    }

    /**
     * Launches a started activity of the app over the front one, or hands the intent to the shown
     * instance of a singleTask activity (those above it finish) or of a singleTop one in front;
     * answers the system's permission dialog (Allow, or Deny with -Dpermissions=deny; a permission
     * the manifest does not declare is refused without one); another app's page is backed out of.
     * Results go to the activity that started the intent (the monitor's record), if still shown.
     */
    @SuppressWarnings("unchecked")
    private static void open(Application app, Intent intent, int requestCode) throws Exception {
        Shown asker = shownOf(callers.remove(intent));
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && asker != null) {
            String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            List<String> declared = Arrays.asList(declared(app));
            String[] asked = Arrays.stream(permissions).filter(declared::contains).toArray(String[]::new);
            if (asked.length < permissions.length) {
                say("Not declared in the manifest, refused without a dialog: "
                        + Arrays.toString(Arrays.stream(permissions).filter(p -> !declared.contains(p)).toArray()));
            }
            if (asked.length > 0) {
                say("Permission dialog " + Arrays.toString(asked) + ": the user taps " + (GRANT ? "Allow" : "Deny"));
                if (GRANT) {
                    shadowOf(app).grantPermissions(asked);
                } else {
                    shadowOf(app).denyPermissions(asked);
                }
            }
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = GRANT && declared.contains(permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            shadowOf(asker.controller.get()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return;
        }
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = found == null ? null : found.activityInfo;
        boolean own = info != null && info.packageName.equals(app.getPackageName());
        say("Started " + (own ? info.name : "a page of another app or the system") + " " + intent + " extras="
                + intent.getExtras() + (requestCode >= 0 ? " for result " + requestCode : ""));
        if (!own) {
            otherPage = intent.getData();
            if (requestCode >= 0 && asker != null) {
                say("  the user backs out: RESULT_CANCELED");
                shadowOf(asker.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        Shown front = front();
        if (front != null && !front.paused) {
            front.paused = true;
            front.controller.pause();
        }
        Shown running = null;
        for (Shown s : shown) {
            if (s.controller.get().getClass().getName().equals(info.name) && !s.controller.get().isFinishing()) running = s;
        }
        if (running != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && running == front)) {
            say("  " + (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ? "singleTask" : "singleTop")
                    + " and shown: the intent goes to its onNewIntent");
            for (Shown s : shown.subList(shown.indexOf(running) + 1, shown.size())) s.controller.get().finish();
            running.controller.newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent);
        shown.add(new Shown(controller, asker, intent, requestCode));
        controller.setup();
        ReactRootView root = findRoot(controller.get().getWindow().getDecorView());
        if (root != null) sayReactPage(root);
    }

    /** The React page a started activity shows: its module and launch props, as JS gets them. */
    private static void sayReactPage(ReactRootView root) {
        Bundle props = root.getAppProperties();
        StringBuilder line = new StringBuilder("  React page " + root.getJSModuleName());
        for (String key : props == null ? Collections.<String>emptySet() : new TreeSet<>(props.keySet())) {
            line.append(' ').append(key).append('=').append(props.get(key));
        }
        say(line.toString());
    }

    /** The shown activity that is who (null for the application or an activity no longer shown). */
    private static Shown shownOf(Context who) {
        for (Shown s : shown) {
            if (s.controller.get() == who) return s;
        }
        return null;
    }

    /** The permissions the manifest declares. */
    private static String[] declared(Application app) throws PackageManager.NameNotFoundException {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    /** A finished activity: its result goes back to the one that asked, then it is destroyed. */
    private static void close(Shown s) {
        shown.remove(s);
        ShadowActivity finished = shadowOf(s.controller.get());
        say("Finished " + s.controller.get().getClass().getName() + (s.requestCode < 0 ? ""
                : " with result " + finished.getResultCode() + " " + finished.getResultIntent()));
        if (s.requestCode >= 0 && s.asker != null && shown.contains(s.asker)) {
            shadowOf(s.asker.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (!s.paused) s.controller.pause();
        s.controller.stop().destroy();
    }

    /** The activity in front: the last shown that is not finishing. */
    private static Shown front() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).controller.get().isFinishing()) return shown.get(i);
        }
        return null;
    }

    /** Every window's view tree: the activities' and the dialogs and popups over them. */
    private static void printWindows() {
        if (WindowManagerGlobal.getInstance().getWindowViews().isEmpty()) say("== No window is shown");
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            say("== View tree of window " + window.getTitle() + (window.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    ? "" : window.type == WindowManager.LayoutParams.TYPE_APPLICATION ? " (dialog)" : " (window type " + window.type + ")"));
            printTree(root, 0);
        }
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
