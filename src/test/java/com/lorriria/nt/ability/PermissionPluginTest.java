/*
 * Checks the permission plugin through a JsSide channel against Robolectric's shadowed permission
 * state and started activities. The check test flips the CAMERA grant on the shadow application
 * between requests. The request test plays the system dialog: it builds the prompt activity from
 * the started intent and feeds it a result. The settings test inspects the intents that
 * openPermissionSettings starts.
 */
package com.lorriria.nt.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.permission.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission plugin's jobs, as JS requests through a channel. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {

    private Activity activity;
    private JsSide js;

    @Before
    public void setUp() {
        activity = JsSide.newActivity();
        js = JsSide.up(activity);
    }

    @Test
    public void checkAndRationale() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // A denied permission answers false and a granted one answers true, both nested as
        // data.data.
        assertFalse(js.request("permission.default.check", "{\"permission\":\"android.permission.CAMERA\"}").getAsJsonObject("data").get("data").getAsBoolean());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(js.request("permission.default.check", "{\"permission\":\"android.permission.CAMERA\"}").getAsJsonObject("data").get("data").getAsBoolean());
        assertFalse(js.request("permission.default.shouldShowRequestRationale", "{\"permission\":\"android.permission.CAMERA\"}").getAsJsonObject("data").get("data").getAsBoolean());
    }

    @Test
    public void requestThroughRequestPermissionActivity() {
        String uk = "permreq";
        // Sent without waiting, because the response only comes after the prompt activity gets its
        // result. request() would poll for a response before the test could supply that result.
        js.jsSends("{\"type\":\"request\",\"event\":\"permission.default.request\",\"uk\":\"" + uk + "\",\"data\":{\"permissions\":[\"android.permission.CAMERA\"],\"useNewActivity\":true}}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), started.getComponent().getClassName());

        RequestPermissionActivity prompt = Robolectric.buildActivity(RequestPermissionActivity.class, started).setup().get();
        // Plays the system's answer with a chosen request code, 9999, which the response echoes.
        prompt.onRequestPermissionsResult(9999, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prompt.isFinishing());

        JsonObject response = null;
        // Keeps the last body that carries this uk, which is the response once the prompt has
        // finished.
        for (JsonObject o : js.received) {
            if (o.has("uk") && uk.equals(o.get("uk").getAsString())) response = o;
        }
        JsonObject result = response.getAsJsonObject("data").getAsJsonObject("data");
        assertEquals(9999, result.get("requestCode").getAsInt());
        assertEquals(PackageManager.PERMISSION_GRANTED, result.getAsJsonArray("grantResults").get(0).getAsInt());
        // The response leaves out the activity, so only plain result fields reach JS.
        assertFalse(result.has("activity"));
    }

    @Test
    public void openPermissionSettingsAnswersAndOpensTheScreen() {
        JsonObject response = js.request("permission.default.openPermissionSettings", "{\"permissionAction\":\"" + Settings.ACTION_APP_NOTIFICATION_SETTINGS + "\"}");
        assertNull(response.get("err"));
        assertEquals(1, response.getAsJsonObject("data").get("status").getAsInt());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        // The notification settings action gets the package as EXTRA_APP_PACKAGE.
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        js.request("permission.default.openPermissionSettings", "{\"permissionAction\":\"" + Settings.ACTION_LOCATION_SOURCE_SETTINGS + "\"}");
        Intent other = shadowOf(activity).getNextStartedActivity();
        // Other settings actions get the package in the intent data instead, as
        // package:<packageName>.
        assertEquals("package:" + activity.getPackageName(), other.getDataString());
    }
}
