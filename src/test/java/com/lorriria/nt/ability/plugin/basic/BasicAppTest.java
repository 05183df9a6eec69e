/*
 * Drives the basic plugin's APIs end to end through a JsChannel, the way page scripts call them,
 * and checks the device-side effects with Robolectric shadows. Each test builds a fresh activity
 * and channel in setUp. It then sends JSON request bodies under events named
 * "basic.<adapter>.<api>" and reads either the response data or the error code. Network calls go
 * to a local HttpServer on a free port. Dialog calls are sent without waiting, the main looper is
 * idled so the dialog appears, and a button click releases the response.
 */
package com.lorriria.nt.ability.plugin.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.basic.save_photo.FileUtil;
import com.lorriria.view.UpdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The basic plugin's system, config, file, picker and update jobs as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class BasicAppTest {
    private Activity activity;
    private JsChannel js;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window exists for
        // the keep-screen-on flag and for the dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // up() inits the plugin manager and JsWrapper against this activity and registers the
        // channel, so requests reach the plugins and their replies land in js.received.
        js = JsChannel.up(activity);
    }

    /**
     * Sends to the default adapter and waits for the reply. JsChannel.data throws on an error
     * response, so a call expected to fail through err must use errCode instead. This helper only
     * reads the status field of a success.
     */
    private int status(String api, String data) {
        return JsChannel.data(js.request("basic.default." + api, data)).get("status").getAsInt();
    }

    @Test
    public void systemCallsActOnTheDevice() {
        // Round trip: the clip text is written, read straight from ClipboardManager, then read
        // back through getClipboardData.
        assertEquals(1, status("setClipboardData", "{\"content\":\"invite-42\"}"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("invite-42", JsChannel.data(js.request("basic.default.getClipboardData", "{}")).get("content").getAsString());

        // Orientation 1 is expected to map to SCREEN_ORIENTATION_PORTRAIT, whose platform value is
        // also 1.
        assertEquals(1, status("setRequestedOrientation", "{\"orientation\":1}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        assertEquals(1, status("setKeepScreenOn", "{\"on\":true}"));
        // Checks the bit in the window's layout flags, not any plugin state.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Only the status is checked; no vibrator effect is asserted.
        assertEquals(1, status("vibrate", "{\"ms\":30}"));

        // The package is unknown at first (status 0), and installing it in the shadow
        // PackageManager flips the answer to 1, so the check really consults the package manager.
        assertEquals(0, status("queryAppInstalled", "{\"packageName\":\"com.example.other\"}"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertEquals(1, status("queryAppInstalled", "{\"packageName\":\"com.example.other\"}"));
        // A package that is not installed cannot be launched, so the jump is expected to answer
        // status 0.
        assertEquals(0, status("jumpToApp", "{\"packageName\":\"com.example.none\"}"));

        // Level 30 of scale 60 is expected back as 50, that is 30 * 100 / 60. The charging status
        // is expected as isCharging true.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent sticky so the intent stays available to a later read of the battery state.
        activity.sendStickyBroadcast(battery);
        JsonObject info = JsChannel.data(js.request("basic.default.getBatteryInfo", "{}"));
        assertEquals(50, info.get("level").getAsInt());
        assertTrue(info.get("isCharging").getAsBoolean());

        assertEquals(1, status("openSystemSettings", "{}"));
        // getNextStartedActivity consumes one started intent from the shadow's queue, so each
        // settings call is checked right after it is made.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, status("jumpLocation", "{}"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // An empty group key is expected to fail with status 0.
        assertEquals(0, status("joinQQGroup", "{\"key\":\"\"}"));

        assertEquals(1, status("setNativeMuted", "{\"muted\":true}"));
        assertTrue(JsChannel.data(js.request("basic.default.getNativeMuted", "{}")).get("muted").getAsBoolean());
        // Turns muting back off; the status of this call is not checked.
        status("setNativeMuted", "{\"muted\":false}");
    }

    @Test
    public void configIsSavedPerTypeAndKey() {
        // Without a key the data object is stored as the type's config, and with a key only that
        // entry is set. Both entries are expected to be present together after refreshCfg.
        assertEquals(1, status("saveCfg", "{\"type\":\"game\",\"data\":{\"lang\":\"en\"}}"));
        assertEquals(1, status("saveCfg", "{\"type\":\"game\",\"key\":\"area\",\"data\":\"eu\"}"));
        JsonObject all = JsChannel.data(js.request("basic.default.getAllCfgTypes", "{}"));
        // Only checks that the listing mentions the type, not its exact shape.
        assertTrue(all.get("data").toString().contains("game"));
        assertEquals(1, status("refreshCfg", "{\"type\":\"game\"}"));
        JsonObject cfg = JsChannel.data(js.request("basic.default.getCfg", "{\"type\":\"game\"}")).getAsJsonObject("data");
        assertEquals("en", cfg.get("lang").getAsString());
        assertEquals("eu", cfg.get("area").getAsString());

        // A keyed save for a type with nothing stored yet starts that type's config with the key.
        assertEquals(1, status("saveCfg", "{\"type\":\"ui\",\"key\":\"theme\",\"data\":\"dark\"}"));
        JsonObject ui = JsChannel.data(js.request("basic.default.getCfg", "{\"type\":\"ui\"}")).getAsJsonObject("data");
        assertEquals("dark", ui.get("theme").getAsString());
    }

    @Test
    public void loadingPageDownloadsTheFileFromTheServer() throws Exception {
        // (byte) i wraps every 256, so the body is a repeating 0..255 pattern and any altered,
        // dropped or reordered byte fails the array comparison.
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        // Port 0 lets the OS pick a free port, read back through getAddress() when building the
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pack.bin", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        http.start();
        try {
            File dir = new File(activity.getCacheDir(), "dl");
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pack.bin";
            // The file is expected at saveDir/saveName, holding exactly the served bytes.
            assertEquals(1, status("loadingPage", "{\"url\":\"" + url + "\",\"saveName\":\"pack.bin\",\"saveDir\":\"" + dir + "\"}"));
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "pack.bin").toPath()));

            // No context serves /none, so the server answers 404 and the download is expected to
            // report status 0.
            assertEquals(0, status("loadingPage", "{\"url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/none\",\"saveName\":\"x\",\"saveDir\":\"" + dir + "\"}"));
        } finally {
            // Runs in finally so the server thread and port are released even when an assertion
            // fails.
            http.stop(0);
        }
    }

    @Test
    public void savePhotosSavesTheImageToTheGalleryAndRejectsBadBase64() {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
        // Expects one file under the external files dir for FileUtil.DOWNLOAD_FILE and one insert
        // into the external images MediaStore table.
        assertEquals(1, status("savePhotos", "{\"base64\":\"" + png + "\"}"));
        assertEquals(1, activity.getExternalFilesDir(FileUtil.DOWNLOAD_FILE).list().length);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        // A lone "=" is not valid base64, so the call is expected to end in an error response with
        // code "0" rather than a status.
        assertEquals("0", JsChannel.errCode(js.request("basic.default.savePhotos", "{\"base64\":\"=\"}")));
    }

    @Test
    public void uploadImagePostsTheFileAndAnswersTheServersReply() throws Exception {
        List<String> posted = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/upload", exchange -> {
            // ISO_8859_1 maps every byte to one char, so the multipart body can be searched as
            // text even where parts of it are binary.
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // A fixed reply, so the test can expect it passed back to JS unchanged as a string.
            byte[] reply = "{\"url\":\"http://cdn/a.png\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        try {
            File file = new File(activity.getCacheDir(), "a.png");
            Files.write(file.toPath(), "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/upload";
            // The body entries are expected to become extra multipart form fields next to the file
            // part.
            JsonObject data = JsChannel.data(js.request("basic.default.uploadImage",
                    "{\"file\":\"" + file + "\",\"url\":\"" + url + "\",\"body\":{\"uid\":\"7\"}}"));
            assertEquals("{\"url\":\"http://cdn/a.png\"}", data.get("data").getAsString());
            assertTrue(posted.get(0).contains("filename=\"a.png\""));
            assertTrue(posted.get(0).contains("PNG-BYTES"));
            // Matches the exact text expected in the body, including the space before the blank
            // line.
            assertTrue(posted.get(0).contains("name=\"uid\" \r\n\r\n7"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void datePickerAnswersThePickedDay() {
        // Uses send instead of request because the response only comes after the dialog is
        // confirmed. The looper is idled so the dialog is shown first.
        String uk = js.send("basic.default.showMoDatePickerView", "{\"minDate\":\"2020-01-01\",\"maxDate\":\"2020-12-31\","
                + "\"defaultDate\":\"2020-06-15\",\"hGravity\":0,\"titleText\":\"Birthday\",\"confirmText\":\"OK\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's buttons are found by their label text in its view tree.
        Button ok = findButton((android.view.ViewGroup) dialog.getWindow().getDecorView(), "OK");
        ok.performClick();
        // await keeps idling the main looper while it polls, so work posted by the click can
        // finish.
        JsonObject data = JsChannel.data(js.await(uk));
        assertEquals(1, data.get("status").getAsInt());
        // Confirming without moving the wheels returns the default day as a timestamp, which is
        // formatted back here for the comparison.
        assertEquals("2020-06-15", com.lorriria.nt.ability.plugin.datepickerview.DateFormatUtils.long2Str(data.get("timesStamp").getAsLong(), false));

        // The default day is moved into the range.
        String uk2 = js.send("basic.default.showMoDatePickerView", "{\"minDate\":\"2021-03-10\",\"maxDate\":\"2021-03-20\","
                + "\"defaultDate\":\"2020-06-15\",\"hGravity\":1,\"cancelText\":\"No\",\"confirmText\":\"OK\"}");
        shadowOf(Looper.getMainLooper()).idle();
        findButton((android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // 2020-06-15 lies before minDate 2021-03-10, so the expected pick is the minimum date.
        assertEquals("2021-03-10", com.lorriria.nt.ability.plugin.datepickerview.DateFormatUtils.long2Str(
                JsChannel.data(js.await(uk2)).get("timesStamp").getAsLong(), false));
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label. It
     * returns null when none matches, which makes the caller fail on performClick.
     */
    private static Button findButton(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View v = group.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
            if (v instanceof android.view.ViewGroup) {
                Button b = findButton((android.view.ViewGroup) v, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void syncPackInitDataShowsTheUpdateDialogUnlessSameOrSkippedVersion() {
        String same = "{\"data\":{\"gfsdkConfig\":{\"officialConfig\":{\"region\":\"ncn\",\"latestVersion\":\"3.0.3\"}}}}";
        // Expected to be refused with error code "-1", the case the test name calls the same
        // version.
        assertEquals("-1", JsChannel.errCode(js.request("basic.default.syncPackInitData", same)));

        String newer = "{\"data\":{\"gfsdkConfig\":{\"officialConfig\":{\"region\":\"ncn\",\"latestVersion\":\"3.1.0\",\"versionNum\":\"310\"}}}}";
        // A newer latestVersion gets status 1 and, once the looper is idled, an UpdateDialog.
        assertEquals(1, status("syncPackInitData", newer));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        // "Later" stores the skipped version, so the same version is not offered again.
        dialog.findViewById(com.lorriria.modolibrary.R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        // Clears the shadow's record of the latest dialog, so the null check below only sees
        // dialogs shown after this point.
        ShadowDialog.reset();
        assertEquals(1, status("syncPackInitData", newer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // "Update" opens the store page of this app.
        String forced = "{\"data\":{\"gfsdkConfig\":{\"officialConfig\":{\"language\":\"ncn\",\"latestVersion\":\"4.0.0\"}}}}";
        // This payload carries "language" instead of "region" and has no versionNum, and it still
        // shows the dialog.
        assertEquals(1, status("syncPackInitData", forced));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.lorriria.modolibrary.R.id.btn_update).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Without gfsdkConfig the call is expected to fail with code syncPackInitData_error.
        assertEquals("syncPackInitData_error", JsChannel.errCode(js.request("basic.default.syncPackInitData", "{\"data\":{}}")));
    }

    @Test
    public void storeReviewsAnswerPerAdapter() {
        // The same api is called on the default and the ujoy adapter, and each answers on its own.
        assertEquals(1, status("storeReview", "{}"));
        assertEquals(1, JsChannel.data(js.request("basic.ujoy.storeReview", "{}")).get("status").getAsInt());
        // The default adapter is expected to refuse this call with code "10001".
        assertEquals("10001", JsChannel.errCode(js.request("basic.default.openReviewInTaptap", "{}")));
        // UJoy has no device-id call here, so the app's own id answers; inspection echoes the text.
        assertEquals(com.lorriria.util.DeviceUtil.getDeviceId(activity),
                JsChannel.data(js.request("basic.ujoy.getDeviceId", "{}")).get("deviceId").getAsString());
        assertEquals("hello", JsChannel.data(js.request("basic.ujoy.inspectionText", "{\"searchText\":\"hello\"}")).get("text").getAsString());
        // An empty body is expected to be refused with code ujoy_openWebview_invalid.
        assertEquals("ujoy_openWebview_invalid", JsChannel.errCode(js.request("basic.ujoy.openWebview", "{}")));
    }
}
