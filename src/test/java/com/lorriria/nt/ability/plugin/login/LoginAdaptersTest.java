/*
 * Drives the login plugin's per-channel request events through PluginJs and checks the error code
 * or data of each answer. Most tests first set the channel SDK's test account to null (not signed
 * in), then to a value whose fields must come back in the response. Channels that finish on an
 * activity result go through loginThroughResult, which sends, lets the request run, emits the
 * result and then awaits. install registers a package with Robolectric's package manager, which
 * flips the not-installed checks seen for google, tiktok and telegram.
 */
package com.lorriria.nt.ability.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.bytedance.ttgame.tob.optional.union.api.UnionService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.gson.JsonObject;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.core.Core;
import com.mgsdk.api.MGSdk;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.nearme.game.sdk.GameCenterSDK;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.tauth.Tencent;
import com.tiktok.open.sdk.auth.AuthApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.uc.gamesdk.UCGameSdk;

/** login.login / logout per channel, signed in (account set by the test) and not signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAdaptersTest {
    /**
     * The JS-side channel for the current test; setUp replaces it, so each test starts with a new
     * activity and a new set of received bodies.
     */
    private PluginJs js;

    @Before
    public void setUp() {
        // up() passes a device-id supplier answering "test-device-id", which the pgs test expects
        // back as deviceId.
        js = PluginJs.up();
    }

    /**
     * Only packageName is filled in, which is enough for a lookup of that package by name to find
     * it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The idle between send and the result lets the request be handled first, so the result is
     * emitted after the adapter has begun its login; await polls up to 300 rounds of about 20 ms
     * and yields null if nothing came back.
     */
    private JsonObject loginThroughResult(String event, String opt, int requestCode, int resultCode, Intent data) {
        String key = js.send(event, opt);
        PluginJs.idle();
        js.activityResult(requestCode, resultCode, data);
        return js.await(key);
    }

    /**
     * Reads err.arg.errMsg; a response without err makes getAsJsonObject yield null and this
     * throws.
     */
    private static String errMsg(JsonObject response) {
        return response.getAsJsonObject("err").getAsJsonObject("arg").get("errMsg").getAsString();
    }

    @Test
    public void googleSignInAnswersTheAccountOrNotSignedIn() {
        // Before the package is installed the login fails at once with google_not_install, so no
        // activity result is needed.
        assertEquals("google_not_install", PluginJs.code(js.request("login.google.login", "{\"googleServerId\":\"srv\"}")));
        install("com.android.vending");
        // With no account, even a RESULT_OK result answers google_login_error.
        GoogleSignIn.setSignedInAccount(null);
        assertEquals("google_login_error", PluginJs.code(loginThroughResult("login.google.login", "{\"googleServerId\":\"srv\"}", 10008, Activity.RESULT_OK, new Intent())));

        // The second constructor argument, "id-token", comes back as the accessToken nested in
        // data.data.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-1", "id-token", "Ann"));
        JsonObject ok = PluginJs.data(loginThroughResult("login.google.login", "{\"googleServerId\":\"srv\"}", 10008, Activity.RESULT_OK, new Intent()));
        assertEquals("id-token", ok.getAsJsonObject("data").get("accessToken").getAsString());
        assertEquals(1, PluginJs.data(js.request("login.google.logout", "{\"googleServerId\":\"srv\"}")).get("status").getAsInt());
    }

    @Test
    public void facebookLoginReadsTheGraphProfile() throws Exception {
        install("com.facebook.katana");
        // With no account, RESULT_OK gives facebook_login_error, while RESULT_CANCELED with a null
        // intent gives the separate facebook_on_cancel code.
        LoginManager.setTestAccount(null, null);
        assertEquals("facebook_login_error", PluginJs.code(loginThroughResult("login.fb.login", "{}", 64206, Activity.RESULT_OK, new Intent())));
        assertEquals("facebook_on_cancel", PluginJs.code(loginThroughResult("login.fb.login", "{}", 64206, Activity.RESULT_CANCELED, null)));

        // userId comes from the token's third argument, "fb-7", and headUrl from picture.data.url
        // in the profile JSON.
        LoginManager.setTestAccount(new AccessToken("fb-token", "app", "fb-7"),
                new JSONObject("{\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://img.example/a.png\"}}}"));
        JsonObject user = PluginJs.data(loginThroughResult("login.fb.login", "{}", 64206, Activity.RESULT_OK, new Intent())).getAsJsonObject("data");
        assertEquals("fb-7", user.get("userId").getAsString());
        assertEquals("https://img.example/a.png", user.get("headUrl").getAsString());
    }

    @Test
    public void playGamesLoginsAnswerThePlayerAndServerAuthCode() {
        // Both events read the same signed-in player: with none, pgs answers code "1001" and
        // gamecenter its own google_game_login_error.
        PlayGames.setSignedInPlayer(null, null);
        assertEquals("1001", PluginJs.code(js.request("login.pgs.login", "{}")));
        assertEquals("google_game_login_error", PluginJs.code(js.request("login.gamecenter.login", "{}")));

        // The server auth code "code-1" comes back as authCode from pgs but as accessToken from
        // gamecenter, whose result field is a JSON string holding PlayerId.
        PlayGames.setSignedInPlayer(new Player("p-1", "Ann"), "code-1");
        JsonObject pgs = PluginJs.data(js.request("login.pgs.login", "{}")).getAsJsonObject("data");
        assertEquals("p-1", pgs.get("playerId").getAsString());
        assertEquals("code-1", pgs.get("authCode").getAsString());
        assertEquals("test-device-id", pgs.get("deviceId").getAsString());
        JsonObject center = PluginJs.data(js.request("login.gamecenter.login", "{}"));
        assertEquals("code-1", center.get("accessToken").getAsString());
        assertTrue(center.get("result").getAsString().contains("\"PlayerId\":\"p-1\""));
    }

    @Test
    public void qqLoginAfterUserAgreedAnswersTheQqSession() throws Exception {
        install("com.tencent.mobileqq");
        // The test calls userAgreed first; it answers status 1.
        assertEquals(1, PluginJs.data(js.request("login.qq.userAgreed", "{}")).get("status").getAsInt());
        Tencent.setTestAccount(null);
        assertEquals("tencent_login_error", PluginJs.code(loginThroughResult("login.qq.login", "{}", Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent())));
        // A cancelled result with a null intent answers user_cancel rather than the login error.
        assertEquals("user_cancel", PluginJs.code(loginThroughResult("login.qq.login", "{}", Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null)));

        // Only the openid, "o-1", is checked to appear in the answered data.
        Tencent.setTestAccount(new JSONObject("{\"openid\":\"o-1\",\"access_token\":\"t-1\"}"));
        JsonObject ok = PluginJs.data(loginThroughResult("login.qq.login", "{}", Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent()));
        assertTrue(ok.toString().contains("o-1"));
    }

    @Test
    public void twitterLoginOpensTheAuthorizePageAndTheRedirectIsChecked() {
        // This first request is never awaited; only the authorize page it opens is inspected,
        // where a challenge of 43 characters matches a 32-byte digest in unpadded base64url (32 ×
        // 8 / 6 rounds up to 43).
        js.request("login.twitter.login", "{}");
        PluginJs.idle();
        Uri auth = shadowOf(js.activity).getNextStartedActivity().getData();
        assertEquals("S256", auth.getQueryParameter("code_challenge_method"));
        assertEquals(43, auth.getQueryParameter("code_challenge").length());
        String state = auth.getQueryParameter("state");

        // The redirect carries the state read from this request's own authorize page, so it passes
        // the state check and its error_description "denied" becomes errMsg.
        String denied = js.send("login.twitter.login", "{}");
        PluginJs.idle();
        // getNextStartedActivity takes started intents in order, so this reads the page opened by
        // the second request.
        state = shadowOf(js.activity).getNextStartedActivity().getData().getQueryParameter("state");
        Core.onNewIntent(js.activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jaldetix://twitter/callback?error=access_denied&error_description=denied&state=" + state)));
        JsonObject deniedResponse = js.await(denied);
        assertEquals("twitter_login_error", PluginJs.code(deniedResponse));
        assertEquals("denied", errMsg(deniedResponse));

        // The redirect holds a code but its state is "forged", which matches no issued state, so
        // the answer is the adapter's state-check errMsg.
        String forged = js.send("login.twitter.login", "{}");
        PluginJs.idle();
        Core.onNewIntent(js.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("jaldetix://twitter/callback?code=c1&state=forged")));
        assertEquals("State验证失败", errMsg(js.await(forged)));
    }

    @Test
    public void channelSdkLoginsAnswerTheAccountOrTheirError() {
        // Without clientId the answer is taptap_on_client_id_null before any account is read; with
        // clientId and clientKey but no account it is taptap_login_error.
        TapTapLogin.setTestAccount(null);
        assertEquals("taptap_on_client_id_null", PluginJs.code(js.request("login.taptap.login", "{}")));
        assertEquals("taptap_login_error", PluginJs.code(js.request("login.taptap.login", "{\"clientId\":\"cid\",\"clientKey\":\"ck\"}")));
        // The fourth constructor argument, "open-1", comes back as data.data.openId.
        TapTapLogin.setTestAccount(new TapTapAccount("Ann", "a.png", "union-1", "open-1", "tt-token"));
        assertEquals("open-1", PluginJs.data(js.request("login.taptap.login", "{\"clientId\":\"cid\",\"clientKey\":\"ck\"}")).getAsJsonObject("data").get("openId").getAsString());
        assertEquals(1, PluginJs.data(js.request("login.taptap.logout", "{}")).get("status").getAsInt());

        // With no account douyin answers code "-1"; its logout answers data.data.code 0, not a
        // status field.
        UnionService.setTestAccount(null, null);
        assertEquals("-1", PluginJs.code(js.request("login.douyin.login", "{}")));
        UnionService.setTestAccount("dy-1", "dy-token");
        assertEquals("dy-1", PluginJs.data(js.request("login.douyin.login", "{}")).getAsJsonObject("data").get("userId").getAsString());
        assertEquals(0, PluginJs.data(js.request("login.douyin.logout", "{}")).getAsJsonObject("data").get("code").getAsInt());

        GCJointSdk.setTestAccount(null);
        // An empty honorAppId is rejected before the account is read; with ids set and no account
        // the answer is code "207001".
        assertEquals("honor_login_appid_empty", PluginJs.code(js.request("login.honor.login", "{\"honorAppId\":\"\"}")));
        assertEquals("207001", PluginJs.code(js.request("login.honor.login", "{\"honorAppId\":\"a1\",\"honorCpId\":\"c1\"}")));
        GCJointSdk.setTestAccount("{\"token\":\"h-t\",\"openid\":\"h-o\",\"unionId\":\"h-u\",\"displayName\":\"Ann\"}");
        assertEquals("h-o", PluginJs.data(js.request("login.honor.login", "{\"honorAppId\":\"a1\",\"honorCpId\":\"c1\"}")).getAsJsonObject("data").get("openid").getAsString());

        // uc answers the sid directly in data, one level shallower than most channels; exitGame is
        // only checked to answer without err.
        UCGameSdk.setTestSid(null);
        assertEquals("login_error", PluginJs.code(js.request("login.uc.login", "{\"gameId\":9}")));
        UCGameSdk.setTestSid("sid-1");
        assertEquals("sid-1", PluginJs.data(js.request("login.uc.login", "{\"gameId\":9}")).get("sid").getAsString());
        assertEquals(1, PluginJs.data(js.request("login.uc.logout", "{}")).get("status").getAsInt());
        assertFalse(js.request("login.uc.exitGame", "{}").has("err"));

        // vivo gets no account set up and is expected to answer its cancel code.
        assertEquals("on_vivo_account_login_cancel", PluginJs.code(js.request("login.vivo.login", "{}")));

        // qihoo answers code "-1" without a token and puts the token in data as access_token once
        // set.
        Matrix.setTestAccessToken(null);
        assertEquals("-1", PluginJs.code(js.request("login.qihoo.login", "{}")));
        Matrix.setTestAccessToken("q-token");
        assertTrue(PluginJs.data(js.request("login.qihoo.login", "{}")).toString().contains("\"access_token\":\"q-token\""));

        // The install check comes first: without the package, the answer is tiktok_not_install
        // whatever the auth code.
        assertEquals("tiktok_not_install", PluginJs.code(js.request("login.tiktok.login", "{\"clientKey\":\"ck\"}")));
        install("com.zhiliaoapp.musically");
        AuthApi.setTestAuthCode(null);
        assertEquals("tiktok_login_error", PluginJs.code(js.request("login.tiktok.login", "{\"clientKey\":\"ck\"}")));
        AuthApi.setTestAuthCode("tk-code");
        assertEquals("tk-code", PluginJs.data(js.request("login.tiktok.login", "{\"clientKey\":\"ck\"}")).getAsJsonObject("data").get("authCode").getAsString());

        // A missing oppoAppSecret is rejected before the account is read; the account array holds
        // the token, then the ssoid.
        GameCenterSDK.setTestAccount(null);
        assertEquals("oppo_app_secret_empty", PluginJs.code(js.request("login.oppo.login", "{}")));
        assertEquals("oppo_login_error", PluginJs.code(js.request("login.oppo.login", "{\"oppoAppSecret\":\"s\"}")));
        GameCenterSDK.setTestAccount(new String[]{"o-token", "ssoid-1"});
        assertTrue(PluginJs.data(js.request("login.oppo.login", "{\"oppoAppSecret\":\"s\"}")).toString().contains("\"ssoid\":\"ssoid-1\""));
        // report is only checked to answer without err, and jumpToComment answers status 0.
        assertFalse(js.request("login.oppo.report", "{\"roleId\":\"r1\",\"roleLevel\":3}").has("err"));
        assertEquals(0, PluginJs.data(js.request("login.oppo.jumpToComment", "{}")).get("status").getAsInt());
    }

    @Test
    public void huaweiSignsInSilentlyOrThroughItsPageAndChecksUpdates() {
        // With no account and no player the login goes through the result path, where an extra
        // holding status code 2001 answers huawei_login_result_failed.
        Games.setTestPlayer(null);
        AccountAuthManager.setTestAccount(null);
        Intent page = new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{\"status\":{\"statusCode\":2001}}");
        assertEquals("huawei_login_result_failed", PluginJs.code(loginThroughResult("login.huawei.login", "{}", 3000, Activity.RESULT_OK, page)));

        // With an account and player set, a plain request answers without any activity result;
        // playerLevel 12 is the player's fourth argument.
        AccountAuthManager.setTestAccount(new AuthAccount("open-h", "code-h"));
        Games.setTestPlayer(new com.huawei.hms.jos.games.player.Player("hp-1", "Ann", "sign", 12, "1700000000", "h-token"));
        JsonObject ok = PluginJs.data(js.request("login.huawei.login", "{}")).getAsJsonObject("data");
        assertEquals("hp-1", ok.get("playerId").getAsString());
        assertEquals(12, ok.get("playerLevel").getAsInt());
        assertEquals(1, PluginJs.data(js.request("login.huawei.checkUpdate", "{}")).get("status").getAsInt());
    }

    @Test
    public void m4399LoginAnswersTheAccountOrAsksToSignIn() {
        // With no account no response is awaited; the adapter instead shows a dialog, found
        // through ShadowDialog.
        OperateCenter.setTestAccount(null);
        js.send("login.m4399.login", "{}");
        PluginJs.idle();
        assertNotNull(ShadowDialog.getLatestDialog());

        OperateCenter.setTestAccount(new User("u-4399", "Ann", "st"));
        assertEquals("u-4399", PluginJs.data(js.request("login.m4399.login", "{}")).getAsJsonObject("data").get("uid").getAsString());
    }

    @Test
    public void muuRoleCallsNeedASignedInAccount() {
        // Outcomes below: enterGame before login gives 0; after login it gives 0 without roleLevel
        // and 1 with roleId and roleLevel; updateLevel gives 1 while signed in and 0 after logout.
        MGSdk.setTestAccount(null);
        assertEquals("muu_login_error", PluginJs.code(js.request("login.muu.login", "{}")));
        MGSdk.setTestAccount(new String[]{"Ann", "mu-1", "mu-token"});
        assertEquals(0, PluginJs.data(js.request("login.muu.enterGame", "{\"roleId\":\"r1\"}")).get("status").getAsInt());
        assertEquals("mu-1", PluginJs.data(js.request("login.muu.login", "{}")).getAsJsonObject("data").get("userId").getAsString());
        assertEquals(0, PluginJs.data(js.request("login.muu.enterGame", "{}")).get("status").getAsInt());
        assertEquals(1, PluginJs.data(js.request("login.muu.enterGame", "{\"roleId\":\"r1\",\"roleLevel\":5}")).get("status").getAsInt());
        assertEquals(1, PluginJs.data(js.request("login.muu.updateLevel", "{\"roleName\":\"n\",\"roleLevel\":6}")).get("status").getAsInt());
        assertEquals(1, PluginJs.data(js.request("login.muu.logout", "{}")).get("status").getAsInt());
        assertEquals(0, PluginJs.data(js.request("login.muu.updateLevel", "{\"roleName\":\"n\",\"roleLevel\":7}")).get("status").getAsInt());
    }

    @Test
    public void lineLoginAnswersTheLineProfile() {
        install("jp.naver.line.android");
        // lineId "165" is only passed as an option; with no result the answer is line_login_error.
        LineLoginApi.setLoginResult(null);
        assertEquals("line_login_error", PluginJs.code(loginThroughResult("login.line.login", "{\"lineId\":\"165\"}", 20008, Activity.RESULT_OK, new Intent())));
        // The profile id and the token in the credential come back as userId and accessToken.
        LineLoginApi.setLoginResult(new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile("line-1", "Ann", null),
                new LineCredential(new LineAccessToken("line-token")), null));
        JsonObject user = PluginJs.data(loginThroughResult("login.line.login", "{\"lineId\":\"165\"}", 20008, Activity.RESULT_OK, new Intent())).getAsJsonObject("data");
        assertEquals("line-1", user.get("userId").getAsString());
        assertEquals("line-token", user.get("accessToken").getAsString());
    }

    @Test
    public void telegramAnswersThePassportResult() {
        // Without the package the answer is telegram_not_install before botID, publicKey or nonce
        // matter.
        assertEquals("telegram_not_install", PluginJs.code(js.request("login.telegram.login", "{\"botID\":1}")));
        install("org.telegram.messenger");
        assertEquals("telegram_on_cancel", PluginJs.code(loginThroughResult("login.telegram.login", "{\"botID\":1,\"publicKey\":\"k\",\"nonce\":\"n\"}", 352, Activity.RESULT_CANCELED, null)));
        // An empty RESULT_OK intent still answers, echoing the request code 352 as
        // data.data.requestCode.
        JsonObject ok = PluginJs.data(loginThroughResult("login.telegram.login", "{\"botID\":1,\"publicKey\":\"k\",\"nonce\":\"n\"}", 352, Activity.RESULT_OK, new Intent()));
        assertEquals(352, ok.getAsJsonObject("data").get("requestCode").getAsInt());
    }

    @Test
    public void oneClickLoginSendsItsResultAsEvents() {
        // The outcome arrives as oneClickLoginEvent notify bodies, which have no type field,
        // rather than as a response.
        PhoneNumberAuthHelper.setTestToken(null);
        js.send("login.oneclick.login", "{\"privacyState\":true,\"themeColor\":\"#43D27C\",\"logBtnText\":\"Go\"}");
        PluginJs.idle();
        // With a null token the first notify carries errCode "600008".
        JsonObject failed = js.notifies("oneClickLoginEvent").get(0).getAsJsonObject("data");
        assertEquals("600008", failed.get("errCode").getAsString());

        PhoneNumberAuthHelper.setTestToken("phone-token");
        js.send("login.oneclick.login", "{\"privacyState\":true,\"orientation\":\"landscape\",\"align\":\"center\",\"themeColor\":\"#43D27C\",\"logBtnText\":\"Go\"}");
        PluginJs.idle();
        // The notify list keeps every body sent during the test, so the second run's event is at
        // index 1.
        JsonObject ok = js.notifies("oneClickLoginEvent").get(1).getAsJsonObject("data");
        assertEquals("oneClick", ok.get("type").getAsString());
        assertTrue(ok.toString().contains("phone-token"));
        // The helper instance is checked to hold an auth UI config built from the theme options
        // sent.
        assertNotNull(PhoneNumberAuthHelper.getInstance(js.activity, null).getAuthUIConfig());
    }
}
