/*
 * Drives the hidden debug entry that CocosDebugController installs on an activity. Two corner
 * views, found by tag, must be tapped in the right order and close enough in time to start
 * CocosDebugActivity. The form saves a DebugGameSession through DebugSessionStore.
 * getActiveSession and a reopened form read that session back, and the exit button clears it. The
 * @Before marks the app debuggable for every test.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.lorriria.modolibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CocosDebugTest {

    @Before
    public void debuggable() {
        // Sets the flag on the running application's info so the debug entry code sees a
        // debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void hiddenEntryOpensThePanelWhoseFormSavesTheSession() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The normal URL is passed with a trailing slash and space. The panel's extra later shows
        // both removed.
        CocosDebugController.installHiddenEntry(game, "https://sdk.example/ ", "https://test-sdk.example/");
        FrameLayout root = game.findViewById(android.R.id.content);
        View left = root.findViewWithTag("modo_debug_corner_left");
        View right = root.findViewWithTag("modo_debug_corner_right");

        // Taps in the wrong order open nothing.
        right.performClick();
        right.performClick();
        left.performClick();
        assertNull(shadowOf(game).getNextStartedActivity());
        right.performClick();
        left.performClick();
        right.performClick();
        Intent panel = shadowOf(game).getNextStartedActivity();
        assertEquals(CocosDebugActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("https://sdk.example", panel.getStringExtra(CocosDebugController.EXTRA_NORMAL_SDK_URL));

        // Building the form from the same intent gives it the SDK URLs from the extras.
        CocosDebugActivity form = Robolectric.buildActivity(CocosDebugActivity.class, panel).setup().get();
        ((RadioButton) form.findViewById(R.id.modo_debug_mode_scan)).setChecked(true);
        ((EditText) form.findViewById(R.id.modo_debug_resource_url)).setText("https://cdn.example/games/g1/index.json");
        ((EditText) form.findViewById(R.id.modo_debug_cdn)).setText("");
        form.findViewById(R.id.modo_debug_save_restart).performClick();

        DebugGameSession session = CocosDebugController.getActiveSession(form);
        assertTrue(session.enabled);
        // The test SDK URL given to installHiddenEntry yields the environment test-sdk and an
        // effective base URL without its trailing slash.
        assertEquals("test-sdk", session.environment);
        assertEquals("https://test-sdk.example", session.getEffectiveSdkBaseUrl());
        assertEquals(DebugGameSession.LOAD_MODE_SCAN, session.loadMode);
        assertFalse(session.cdnUrl.isEmpty());
        assertFalse(session.resourcePath.isEmpty());
        // Saving restarts the game.
        assertTrue(form.isFinishing());

        // A second open of the form shows the saved session.
        CocosDebugActivity again = Robolectric.buildActivity(CocosDebugActivity.class, panel).setup().get();
        // A reopened form fills its CDN field from the saved session.
        assertEquals(session.cdnUrl, ((EditText) again.findViewById(R.id.modo_debug_cdn)).getText().toString());
        // Leaving debug mode clears it.
        again.findViewById(R.id.modo_debug_exit_restart).performClick();
        // load returns null once the session has been cleared.
        assertNull(DebugSessionStore.load(again));
    }

    @Test
    public void tapsTooFarApartStartOver() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CocosDebugController.installHiddenEntry(game, "https://sdk.example", "https://test-sdk.example");
        FrameLayout root = game.findViewById(android.R.id.content);
        View left = root.findViewWithTag("modo_debug_corner_left");
        View right = root.findViewWithTag("modo_debug_corner_right");
        left.performClick();
        right.performClick();
        left.performClick();
        // Advances the main looper's clock 2.5 seconds between taps, so the final right tap does
        // not complete a sequence.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        right.performClick();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void invalidSdkUrlIsNotSaved() {
        // Both SDK URLs are unparsable. In server mode, saving is refused.
        Intent panel = new Intent(RuntimeEnvironment.getApplication(), CocosDebugActivity.class)
                .putExtra(CocosDebugController.EXTRA_NORMAL_SDK_URL, "not a url")
                .putExtra(CocosDebugController.EXTRA_TEST_SDK_URL, "not a url");
        CocosDebugActivity form = Robolectric.buildActivity(CocosDebugActivity.class, panel).setup().get();
        ((RadioButton) form.findViewById(R.id.modo_debug_mode_server)).setChecked(true);
        form.findViewById(R.id.modo_debug_save_restart).performClick();
        assertNull(DebugSessionStore.load(form));
        // The form stays open, so no restart was started.
        assertFalse(form.isFinishing());
    }
}
