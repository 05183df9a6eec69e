/*
 * Drives LineManager's login path under Robolectric and records what it reports through one shared
 * listener. A test may first set the result LineLoginApi will return. deliver then starts a login
 * on a fresh activity, waits for a screen to be requested and feeds onActivityResult back. The
 * listener writes "ok ..." or "fail ..." into outcome, which each test compares as one string.
 * tearDown clears the preset result, so the next test starts from the unset state that
 * notSignedInReportsTheSdkError relies on.
 */
package com.lorriria.sdk.line;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** LINE sign-in result handling: no account (the stand-in's answer), or the account a test hands. */
@RunWith(RobolectricTestRunner.class)
public class LineManagerTest {

    /**
     * Every callback is appended here as text, so an empty string means the listener was never
     * called; otherRequestCodesAreIgnored checks exactly that.
     */
    private final StringBuilder outcome = new StringBuilder();
    /**
     * Both callbacks append rather than overwrite, so two callbacks in one test would show as
     * joined text and fail the equality asserts.
     */
    private final OnLineLoginSuccess listener = new OnLineLoginSuccess() {
        @Override
        public void loginSuccess(String userId, String name, String token, String pictureUrl) {
            outcome.append("ok ").append(userId).append(' ').append(name).append(' ').append(token).append(' ').append(pictureUrl);
        }

        @Override
        public void loginFailure(String msg) {
            outcome.append("fail ").append(msg);
        }
    };

    @After
    public void tearDown() {
        // The login result is static on LineLoginApi, so without this reset a success or cancel
        // would carry into the next test.
        LineLoginApi.setLoginResult(null);
    }

    /** Starts a LINE login on a screen and hands the screen's result back, as the screen does. */
    private void deliver(LineManager manager, int requestCode) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.login(activity, listener);
        // Polls for up to 5 s in 20 ms steps until a start-for-result is recorded, so the result
        // is handed back only after login has asked for its screen; on timeout it goes on anyway.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // resultCode 0 and null data carry nothing, so what is reported depends on the result
        // preset on LineLoginApi and on the request code.
        manager.onActivityResult(requestCode, 0, null, activity);
    }

    @Test
    public void notSignedInReportsTheSdkError() throws Exception {
        deliver(new LineManager(), LineManager.REQUEST_CODE);
        assertEquals("fail not signed in", outcome.toString());
    }

    @Test
    public void signedInAccountIsHandedOn() throws Exception {
        LineLoginApi.setLoginResult(new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile("U1", "Ann", Uri.parse("https://pic/1")),
                new LineCredential(new LineAccessToken("at-1")), null));
        deliver(new LineManager(), LineManager.REQUEST_CODE);
        assertEquals("ok U1 Ann at-1 https://pic/1", outcome.toString());
    }

    @Test
    public void cancelReportsTheCancelText() throws Exception {
        // CANCEL with no profile or credential must be reported as the text "Cancelled".
        LineLoginApi.setLoginResult(new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null));
        deliver(new LineManager(), LineManager.REQUEST_CODE);
        assertEquals("fail Cancelled", outcome.toString());
    }

    @Test
    public void otherRequestCodesAreIgnored() throws Exception {
        // Request code 1 is not LineManager.REQUEST_CODE, so the listener must not be called and
        // outcome stays empty.
        deliver(new LineManager(), 1);
        assertEquals("", outcome.toString());
    }
}
