/*
 * Drives WelcomeActivity under Robolectric and checks which activity it starts next, with which
 * extras, and whether it finishes itself. Before a start, tests set total device memory through
 * the ActivityManager shadow, seed or read the SPUtil preferences, and for push cases first create
 * a ModoReactLoginActivity. The started intent is then taken from the application shadow's queue.
 * Push intents carry toPageType, url and taskId; tests check whether those values end up in
 * preferences, in a store intent, or in the intent that starts MainActivity.
 */
package com.zaltebex.xtlq.gf.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorriria.sdk.activity.ModoReactLoginActivity;
import com.lorriria.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The old flow's splash screen: where a start or a tapped push goes. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void setTotalMemoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes: 4096 gives 4096 × 1024 × 1024 = 4,294,967,296, which
        // overflows an int, so the product must be computed as a long.
        info.totalMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private ActivityController<WelcomeActivity> start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so any launch made in those
        // callbacks is already queued when the test reads it.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    private Intent next() {
        // Removes and returns the oldest activity started through the application, or null when
        // none is left, so each call uses up one entry.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void plainStartGoesToMainWithTheSplashVideoWhenMemoryAllows() {
        setTotalMemoryMb(4096);
        ActivityController<WelcomeActivity> welcome = start(new Intent(app, WelcomeActivity.class));

        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("showSplashVideo", false));
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void lowMemoryStartsMainWithoutTheSplashVideo() {
        // The tests show only that 1000 MB and 4096 MB fall on opposite sides of the activity's
        // memory limit; they don't show where that limit is.
        setTotalMemoryMb(1000);
        start(new Intent(app, WelcomeActivity.class));

        // The default of true means the check passes only when the extra is present and set to
        // false.
        assertFalse(next().getBooleanExtra("showSplashVideo", true));
    }

    @Test
    public void noFirstFlagSkipsTheVideoOnceAndIsCleared() {
        // Memory is set high so that skipping the video can only come from the flag.
        setTotalMemoryMb(4096);
        SPUtil.getInstance(app).putBoolean(WelcomeActivity.NO_FIRST, true);
        start(new Intent(app, WelcomeActivity.class));

        assertFalse(next().getBooleanExtra("showSplashVideo", true));
        // Once the flag has been read it is false, so only the next start skips the video.
        assertFalse(SPUtil.getInstance(app).getBoolean(WelcomeActivity.NO_FIRST));
    }

    private Intent push(String target) {
        return new Intent(app, WelcomeActivity.class).putExtra("toPageType", target)
                .putExtra("url", "https://page").putExtra("taskId", "9");
    }

    @Test
    public void pushWithTheLoginScreenInFrontIsSavedForAfterLogin() {
        // The login activity is created first so that it is already running when the welcome
        // activity handles the push.
        ActivityController<ModoReactLoginActivity> login = Robolectric.buildActivity(ModoReactLoginActivity.class).setup();
        ActivityController<WelcomeActivity> welcome = start(push("userAccountCenter"));

        assertEquals("userAccountCenter", SPUtil.getInstance(app).getString("toPageType"));
        assertEquals("https://page", SPUtil.getInstance(app).getString("url"));
        assertEquals("9", SPUtil.getInstance(app).getString("taskId"));
        // Null means nothing was started; the push waits in preferences until after login.
        assertNull(next());
        assertTrue(welcome.get().isFinishing());
        login.destroy();
    }

    @Test
    public void storePushWithTheLoginScreenInFrontOpensRating() {
        ActivityController<ModoReactLoginActivity> login = Robolectric.buildActivity(ModoReactLoginActivity.class).setup();
        start(push("store"));

        Intent rating = next();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertTrue(rating.getDataString().startsWith("market://details?id="));
        // An empty toPageType shows that a store push is not saved for after login.
        assertEquals("", SPUtil.getInstance(app).getString("toPageType"));
        login.destroy();
    }

    @Test
    public void pushWithNothingRunningHandsTheExtrasToMain() {
        start(push("userAccountCenter"));

        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("userAccountCenter", main.getStringExtra("toPageType"));
        assertEquals("9", main.getStringExtra("taskId"));
        // With a push the video stays off, although this test never sets the memory size.
        assertFalse(main.getBooleanExtra("showSplashVideo", true));
    }
}
