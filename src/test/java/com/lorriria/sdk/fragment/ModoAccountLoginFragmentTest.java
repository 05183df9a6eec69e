/*
 * Drives the account/password form on ModoMainActivity. submit fills the two EditTexts and clicks
 * the login button. The refusal tests read the latest toast, and the success test waits on an
 * EventBus subscriber for the login message. setUp points ModoContents.BASE_URL at a fresh
 * SdkStubServer and only then calls reSetRetrofit, so the client is rebuilt after the address is
 * set. tearDown stops the server and rebuilds the client again.
 */
package com.lorriria.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.EditText;

import com.jaldetix.stub.SdkStubServer;
import com.lorriria.sdk.R;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The native account/password form of the old SDK's login screen. */
@RunWith(RobolectricTestRunner.class)
public class ModoAccountLoginFragmentTest {

    private SdkStubServer server;
    private ActivityController<ModoMainActivity> screen;

    /** Receives the login result the form posts. */
    public static class Host {
        /**
         * A count of 1, because the form posts one login result.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the message is written on the thread EventBus delivers on and read by
         * the test thread.
         */
        volatile Message message;

        @Subscribe
        public void on(Message m) {
            message = m;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port for each test.
        server = SdkStubServer.start(0);
        ModoContents.BASE_URL = server.baseUrl() + "/";
        ModoLoginHttp.getInstance().reSetRetrofit();
        screen = Robolectric.buildActivity(ModoMainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        ModoLoginHttp.getInstance().reSetRetrofit();
    }

    private void submit(String account, String password) {
        ((EditText) screen.get().findViewById(R.id.modo_et_account)).setText(account);
        ((EditText) screen.get().findViewById(R.id.modo_et_pwd)).setText(password);
        // The click runs the form's checks synchronously; the toast assertions read the result
        // right after.
        screen.get().findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void tooShortAccountIsRefusedBeforeAnyRequest() {
        // "abc" is 3 characters, too short, so the form shows modo_account_limit and sends no
        // request.
        submit("abc", "secret1");
        assertEquals(screen.get().getString(R.string.modo_account_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void accountWithOtherCharactersIsRefused() {
        // The length passes, but the hyphen is outside the allowed characters, so
        // modo_account_rule is shown.
        submit("player-01", "secret1");
        assertEquals(screen.get().getString(R.string.modo_account_rule), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validAccountLogsInAtTheServerAndPostsTheUser() throws Exception {
        Host host = new Host();
        EventBus.getDefault().register(host);
        // "player01" passes both the length and character checks.
        submit("player01", "secret1");

        // The login completes asynchronously; await returns false after 10 seconds, which fails
        // the test.
        assertTrue(host.done.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(host);
        assertEquals(ModoContents.LOGIN_SUCCESS, host.message.what);
        ModoUserinfo user = (ModoUserinfo) host.message.obj;
        assertEquals("player01", user.getUserName());
        assertEquals(ModoContents.LOGIN_TYPE_MODO, user.getLoginType());
        SdkStubServer.Request request = server.requests().get(0);
        // The password must travel in the form body only, while the username goes in the query
        // string.
        assertEquals("/user/login/username/limitByDevice", request.path);
        assertTrue(request.body.contains("password="));
        assertFalse(request.query.contains("password"));
        assertTrue(request.query.contains("username=player01"));
    }
}
