/*
 * Presses MainActivity's clear-cache button and back key as a user would. setUp does the same
 * server setup as the other MainActivity tests, then builds the activity, idles it and clears the
 * intents its start-up launched. The clear-cache test follows the button to ModoReactPopupActivity
 * and answers it with an EventBus Message carrying a reload event. It then checks that both
 * screens finish and that a MainActivity relaunch carries clearcache=true. The back test checks
 * that a press only shows the exit toast, both at first and again after two seconds.
 */
package com.zaltebex.xtlq.gf.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.jaldetix.stub.SdkStubServer;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.sdk.activity.ModoReactPopupActivity;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** MainActivity's buttons and keys as a user presses them: the clear-cache popup and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityKeysTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        server = SdkStubServer.start(0);
        BestCDNUtil.setCDNListFromServer(app, Collections.singletonList(server.baseUrl() + "/"));
        ModoContents.BASE_URL = server.baseUrl() + "/";
        ModoLoginHttp.getInstance().reSetRetrofit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        SPUtil.getInstance(app).putString("lastTimeGameId", "7");
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Start-up may launch other screens; clearing them means started() sees only intents from
        // the test's own actions.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main.get());
        server.stop();
    }

    /**
     * Takes started intents off the queue until one targets the given class and returns it.
     * Intents it skips are consumed, and it returns null when the queue runs out.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    @Test
    public void clearCacheOpensThePopupAndItsConfirmRelaunchesWithClearCache() {
        main.get().findViewById(R.id.btn_clear_cache).performClick();
        Intent popup = started(ModoReactPopupActivity.class);
        assertNotNull(popup);
        // After the press the button no longer reports clickable.
        assertFalse(main.get().findViewById(R.id.btn_clear_cache).isClickable());

        // The popup is built from the captured intent so it exists when the message is posted.
        ActivityController<ModoReactPopupActivity> page = Robolectric.buildActivity(ModoReactPopupActivity.class, popup).setup();
        Message message = Message.obtain();
        // Same what value and JSON shape as the login message in MainActivityTest; here the event
        // is reload.
        message.what = 17;
        message.obj = "{\"event\":\"reload\"}";
        EventBus.getDefault().post(message);
        // Runs whatever the handlers posted to the main looper before the finish checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.get().isFinishing());
        assertTrue(main.get().isFinishing());
        Intent relaunch = started(MainActivity.class);
        assertNotNull(relaunch);
        assertTrue(relaunch.getBooleanExtra("clearcache", false));
        // The popup was built by the test, so the test destroys it.
        page.destroy();
    }

    @Test
    public void firstBackShowsTheExitTipAndTheWindowClosesAfterTwoSeconds() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        String tip = app.getString(R.string.tips_exit);

        // true means the key was consumed; the activity must stay open after a single press.
        assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());

        // After the 2 s window a press is a first press again: the tip, not the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Cleared so the check below sees the second press's toast and not the first one.
        ShadowToast.reset();
        assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
    }
}
