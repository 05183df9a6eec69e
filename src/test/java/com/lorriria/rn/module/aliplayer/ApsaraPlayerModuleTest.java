/*
 * Saves a frame from an ApsaraPlayerView through ApsaraPlayerModule and records how the JS promise
 * is settled. The view comes from ApsaraPlayerManager, gets a tag from the UIManagerModule of the
 * app's React context, and is given a source. A save with that tag resolves with a file URI and
 * width once the main looper runs. An unknown tag, or the tag after destroy, rejects with "ERROR".
 */
package com.lorriria.rn.module.aliplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.lorriria.rn.RnTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApsaraPlayerModuleTest {

    /** Records how JS's promise was settled. */
    static class TestPromise implements Promise {
        /**
         * Remains null until resolve is called, which lets the test tell a deferred answer from an
         * immediate one.
         */
        Object resolved;
        /**
         * Every reject overload stores its code. The Throwable-only overload has no code, so "?"
         * stands for it.
         */
        String rejectCode;

        @Override public void resolve(Object value) { resolved = value; }
        @Override public void reject(String code, String message) { rejectCode = code; }
        @Override public void reject(String code, Throwable throwable) { rejectCode = code; }
        @Override public void reject(String code, String message, Throwable throwable) { rejectCode = code; }
        @Override public void reject(Throwable throwable) { rejectCode = "?"; }
    }

    @After
    public void tearDown() {
        RnTestHost.close();
    }

    @Test
    public void saveResolvesWithTheFrameFileAndBadTagRejects() {
        RnTestHost host = new RnTestHost();
        // The app's React host builds its packages' modules and the UI manager, as React Native does.
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // Read right after createReactContextInBackground, so the test depends on the context
        // being built by then.
        ReactContext context = manager.getCurrentReactContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        ApsaraPlayerManager mgr = new ApsaraPlayerManager();
        ApsaraPlayerView view = mgr.createView(host.themedContext);
        // This tag is what save and destroy use to find the view.
        int tag = uiManager.addRootView(view);
        mgr.setSource(view, "http://127.0.0.1:1/v.m3u8");
        ApsaraPlayerModule module = context.getNativeModule(ApsaraPlayerModule.class);

        WritableNativeMap options = new WritableNativeMap();
        options.putString("format", "png");
        TestPromise saved = new TestPromise();
        module.save(options, tag, saved);
        // Answered from the UI block, after the batch.
        assertNull(saved.resolved);
        ShadowLooper.idleMainLooper();
        WritableMap result = (WritableMap) saved.resolved;
        assertTrue(result.getString("uri").endsWith(".png"));
        assertTrue(new File(result.getString("uri").substring("file://".length())).isFile());
        assertEquals(320, result.getInt("width"));

        TestPromise bad = new TestPromise();
        // tag + 1 names no registered view, so the promise is rejected with "ERROR".
        module.save(options, tag + 1, bad);
        ShadowLooper.idleMainLooper();
        assertEquals("ERROR", bad.rejectCode);

        // After destroy there is no frame to save.
        module.destroy(tag);
        // Runs the queued destroy before the next save, so that save sees the view as destroyed.
        ShadowLooper.idleMainLooper();
        TestPromise afterDestroy = new TestPromise();
        // options is null here, and the expected rejection is the same "ERROR" code.
        module.save(null, tag, afterDestroy);
        ShadowLooper.idleMainLooper();
        assertEquals("ERROR", afterDestroy.rejectCode);
    }
}
