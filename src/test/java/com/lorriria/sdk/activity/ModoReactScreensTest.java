/*
 * Opens the old SDK's React Native screens the way their openers do and builds each activity from
 * the intent recorded on the application shadow. It then plays the page's side by posting EventBus
 * Messages with what 17 and a JSON string. Results are read in three places: loginCallback and the
 * cache-protocol listener append to calls, SPUtil and SaveLoginUtil hold stored state, and answers
 * sent back to the page are caught by the ReactContext listener that pageAnswers installs.
 * Sign-ins that go through another activity are completed by handing a result to the screen's
 * shadow, and tests that install the listener reset it to null at the end.
 */
package com.lorriria.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.SaveLoginUtil;
import com.lorriria.tencent.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorriria.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The old SDK's React screens as MainActivity opens them; their pages report as EventBus message 17. */
@RunWith(RobolectricTestRunner.class)
public class ModoReactScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by loginCallback and the cache-protocol listener; each entry ends with ';' so a whole
     * sequence can be compared as one string.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * initFail and fail append nothing, so only protocolAgree, protocolReject, success and
     * loginInitFail leave a mark the tests can check.
     */
    private final ModoMainActivity.ModoLoginCallback loginCallback = new ModoMainActivity.ModoLoginCallback() {
        @Override
        public void protocolAgree() {
            calls.append("agree;");
        }

        @Override
        public void protocolReject() {
            calls.append("reject;");
        }

        @Override
        public void success(ModoUserinfo userinfo) {
            calls.append("success ").append(userinfo.getToken()).append(';');
        }

        @Override
        public void initFail() {
        }

        @Override
        public void fail() {
        }

        @Override
        public void loginInitFail() {
            calls.append("initFail;");
        }
    };

    /** Builds the screen from the intent the opener started. */
    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> ActivityController<T> started(Class<T> type) {
        // Each call consumes the next started intent. The class name is checked before building,
        // so if a different screen was started, the test fails here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void fromPage(String json) {
        Message message = Message.obtain();
        // The tests assert right after posting, so they rely on the screen handling the message
        // before post returns; obj carries the raw JSON string.
        message.what = 17;
        message.obj = json;
        EventBus.getDefault().post(message);
    }

    @Test
    public void loginScreenStartsWithLastLoginAndHistoryAndStoresTheLoggedInUser() {
        // local_user holds the last login, isSwitchAccount "0" lets its token reach the screen,
        // and savePwd adds an entry to the account history.
        SPUtil.getInstance(app).putString("local_user", "{\"userName\":\"ann\",\"token\":\"t0\",\"openId\":\"o1\"}");
        SPUtil.getInstance(app).putString("isSwitchAccount", "0");
        SaveLoginUtil.savePwd(app, "ann", "pw", "modo");

        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        // The launch bundle nests lastLoginInfo with the key "username", while local_user was
        // stored with "userName"; the token is taken from local_user.
        Bundle launch = screen.get().getLanchBundle();
        assertEquals("ann", launch.getBundle("lastLoginInfo").getString("username"));
        assertEquals("t0", launch.getString("token"));
        assertTrue(launch.getString("accountHistory").contains("\"username\":\"ann\""));

        // After modoLogin, the callback gets the new token, ModoUtil and local_user hold it, the
        // history's first entry is the new user, and the screen finishes.
        fromPage("{\"event\":\"modoLogin\",\"data\":{\"userName\":\"bob\",\"username\":\"bob\","
                + "\"password\":\"pw2\",\"loginType\":\"modo\",\"token\":\"t-bob\"}}");

        assertEquals("success t-bob;", calls.toString());
        assertEquals("t-bob", ModoUtil.getToken());
        assertTrue(SPUtil.getInstance(app).getString("local_user").contains("t-bob"));
        assertEquals("bob", SaveLoginUtil.getUserData(app).get(0).getUsername());
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void switchedAccountStartsWithoutTheOldToken() {
        SPUtil.getInstance(app).putString("local_user", "{\"userName\":\"ann\",\"token\":\"t0\"}");
        // With isSwitchAccount "1", the bundle carries no token even though local_user still holds
        // t0.
        SPUtil.getInstance(app).putString("isSwitchAccount", "1");

        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        assertEquals(null, screen.get().getLanchBundle().getString("token"));
        screen.destroy();
    }

    @Test
    public void protocolAnswersAreKeptAndReported() {
        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        fromPage("{\"event\":\"protocolReject\"}");

        assertEquals("reject;", calls.toString());
        // The default of true means the assertion only passes if protocolReject stored false.
        assertEquals(false, SPUtil.getInstance(app).getBoolean("isAgreePolicy", true));
        screen.destroy();
    }

    /** The sign-in screen a page's request started (LineManager starts its own from a pool thread). */
    private static Intent signInStarted(Activity screen) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, for an activity started for a result.
        // Entries with a negative request code are skipped without sleeping. Returns null if none
        // arrives, and callers then fail.
        for (int i = 0; i < 250; i++) {
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null && started.requestCode >= 0) return started.intent;
            if (started == null) Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void googleAndLineSignInsAnswerThePageWhatTheirSignInsAnswer() throws Exception {
        List<String> toPage = pageAnswers();
        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        // The signed-in account decides what the Google result yields: with one set, RESULT_OK
        // answers success with its id token, id and display name.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-1", "id-token", "Ann"));
        fromPage("{\"event\":\"requestGoogleData\"}");
        Intent google = signInStarted(screen.get());
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, google.getAction());
        shadowOf(screen.get()).receiveResult(google, Activity.RESULT_OK, null);
        // With the account cleared, the next cancelled result answers fail with "Google sign-in
        // failed".
        GoogleSignIn.setSignedInAccount(null);
        fromPage("{\"event\":\"requestGoogleData\"}");
        shadowOf(screen.get()).receiveResult(signInStarted(screen.get()), Activity.RESULT_CANCELED, null);
        // A cancelled Line result answers fail with "not signed in".
        fromPage("{\"event\":\"requestLineData\"}");
        shadowOf(screen.get()).receiveResult(signInStarted(screen.get()), Activity.RESULT_CANCELED, null);

        // The answers are expected in the order the results were delivered.
        assertEquals(Arrays.asList("requestGoogleData success {\"token\":\"id-token\",\"userId\":\"g-1\",\"nickName\":\"Ann\"}",
                "requestGoogleData fail Google sign-in failed", "requestLineData fail not signed in"), toPage);
        ReactContext.setJsCallListener(null);
        screen.destroy();
    }

    /** What the page is answered: "event status msg". */
    private static List<String> pageAnswers() {
        List<String> toPage = new ArrayList<>();
        ReactContext.setJsCallListener((context, module, method, args) -> {
            // Each JS call is expected to carry a map in args[1] whose data holds msg, either the
            // account JSON or the error text; a call of another shape would throw here.
            ReadableMap map = (ReadableMap) args[1];
            toPage.add(map.getString("event") + " " + map.getString("status") + " " + map.getMap("data").getString("msg"));
        });
        return toPage;
    }

    @Test
    public void facebookSignInAnswersThePageTheAccountOrTheCancel() throws Exception {
        List<String> toPage = pageAnswers();
        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        // setTestAccount fixes the token and the profile JSON, and the success answer adds that
        // JSON's email to the token and user id.
        LoginManager.setTestAccount(new AccessToken("fb-token", "app", "fb-7"), new JSONObject("{\"email\":\"ann@mail.example\"}"));
        fromPage("{\"event\":\"requestFbData\"}");
        Intent login = signInStarted(screen.get());
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(screen.get()).receiveResult(login, Activity.RESULT_OK, new Intent());
        fromPage("{\"event\":\"requestFbData\"}");
        // A cancelled Facebook result answers fail with msg "cancel".
        shadowOf(screen.get()).receiveResult(signInStarted(screen.get()), Activity.RESULT_CANCELED, null);
        LoginManager.setTestAccount(null, null);

        assertEquals(Arrays.asList("requestFbData success {\"token\":\"fb-token\",\"userId\":\"fb-7\",\"email\":\"ann@mail.example\"}",
                "requestFbData fail cancel"), toPage);
        ReactContext.setJsCallListener(null);
        screen.destroy();
    }

    @Test
    public void weChatSignInAnswersThePageWhatWeChatHandsTheCallbackPage() {
        List<String> toPage = pageAnswers();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs a package under the WeChat package name, so the login request goes through
        // WXAPIFactory.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        fromPage("{\"event\":\"requestWechatData\"}");
        // The newest request sent must be an auth request.
        assertTrue(WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1) instanceof SendAuth.Req);
        // The response extras given to WXEntryActivity are what the page receives: event
        // wechatLogin, status success, and the code as msg.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, SendAuth.TYPE).putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(WXAPIFactory.EXTRA_CODE, "wx-code")).setup();

        assertEquals(Arrays.asList("wechatLogin success wx-code"), toPage);
        ReactContext.setJsCallListener(null);
        screen.destroy();
    }

    @Test
    public void customerServiceGetsThePageDataUrlEncoded() {
        ModoUtil.loginRN(app, false, null, loginCallback);
        ActivityController<ModoReactLoginActivity> screen = started(ModoReactLoginActivity.class);

        fromPage("{\"event\":\"showCustomerService\",\"data\":{\"q\":\"a b&c\"}}");

        String url = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        // The page data is form-encoded: {"q":"a b&c"} becomes %7B%22q%22%3A%22a+b%26c%22%7D, with
        // the space as + and & as %26.
        assertTrue(url, url.endsWith("?data=%7B%22q%22%3A%22a+b%26c%22%7D"));
        screen.destroy();
    }

    /** Catches the messages the screens post for MainActivity. */
    public static class Host {
        /**
         * Message codes in arrival order.
         */
        final List<Integer> what = new ArrayList<>();

        @Subscribe
        public void on(Message message) {
            what.add(message.what);
        }
    }

    @Test
    public void personalCenterLogoutMarksTheSwitchAndAsksForANewLogin() {
        Host host = new Host();
        EventBus.getDefault().register(host);
        // Opened with the application context; the subscriber is registered first so the message
        // posted on logout is caught.
        ModoReactPersonInfoActivity.open(app, "com.zaltebex.xtlq.gf.android", "2.9.2", "userAccountCenter");
        ActivityController<ModoReactPersonInfoActivity> screen = started(ModoReactPersonInfoActivity.class);

        fromPage("{\"event\":\"logout\"}");

        assertEquals("1", SPUtil.getInstance(app).getString("isSwitchAccount"));
        // Logout sets isSwitchAccount to "1", posts message 6 and finishes the screen.
        assertTrue(host.what.contains(6));
        assertTrue(screen.get().isFinishing());
        EventBus.getDefault().unregister(host);
        screen.destroy();
    }

    @Test
    public void cacheProtocolConsentIsReportedForItsRegion() {
        ModoReactCacheProtocolActivity.open(app, "EU", new ModoReactCacheProtocolActivity.ModoRNCacheProtocolListener() {
            @Override
            public void finish(android.content.Context context, Object object) {
                calls.append("close;");
            }

            @Override
            public void callback(android.content.Context context, Object activity, String region, boolean isAgree) {
                calls.append(region).append('=').append(isAgree).append(';');
            }
        });
        ActivityController<ModoReactCacheProtocolActivity> screen = started(ModoReactCacheProtocolActivity.class);
        // The region reaches the page as a JSON array string.
        assertEquals("[\"EU\"]", screen.get().getLanchBundle().getString("areaTypes"));

        // data maps each region to its consent, and the listener receives the region and that
        // boolean.
        fromPage("{\"event\":\"protocolContiune\",\"data\":{\"EU\":true}}");

        assertEquals("EU=true;", calls.toString());
        screen.destroy();
    }
}
