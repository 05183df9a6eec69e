/*
 * Runs the old SDK's HTTP calls against a local SdkStubServer. setUp sets ModoContents.BASE_URL
 * with a trailing slash and rebuilds the Retrofit client. Each test issues a call and, except for
 * the error-log post, waits on a CountDownLatch for the asynchronous callback. It then checks the
 * result and the request the server recorded. The token set with ModoUtil.setToken is kept by
 * ModoUtil between calls, so each pay test sets it before calling pay.
 */
package com.lorriria.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jaldetix.stub.SdkStubServer;
import com.lorriria.driverlibrary.bean.ModoConfigBean;
import com.lorriria.sdk.bean.TokenCheckModel;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.postLog.PostLogUtil;
import com.lorriria.sdk.presenter.ModoInitPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The old SDK's services against the loopback stand-in server (ModoContents.BASE_URL points there). */
@RunWith(RobolectricTestRunner.class)
public class ModoLoginHttpTest {

    private SdkStubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = SdkStubServer.start(0);
        // Retrofit requires a base URL ending in "/", hence the appended slash.
        ModoContents.BASE_URL = server.baseUrl() + "/";
        ModoLoginHttp.getInstance().reSetRetrofit();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Rebuilds the client after the server stops, so a later test does not reuse the one bound
        // to this server.
        ModoLoginHttp.getInstance().reSetRetrofit();
    }

    /**
     * onFailure counts down without setting the body, so a transport failure returns null and the
     * caller's getStatus throws instead of hanging; the wait is capped at 10 seconds.
     */
    private TokenCheckModel loginByAppId(String token) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<TokenCheckModel> body = new AtomicReference<>();
        // The token argument is sent as the "token" header, while appId and deviceId go in the
        // JSON body.
        ModoUtil.loginByAppId(context, "app-1", "google", 36L, "v2.9.2", "dev-1", token, 1,
                new Callback<TokenCheckModel>() {
                    @Override
                    public void onResponse(Call<TokenCheckModel> call, Response<TokenCheckModel> response) {
                        body.set(response.body());
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Call<TokenCheckModel> call, Throwable t) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return body.get();
    }

    @Test
    public void loginByAppIdExchangesTheTokenForTheUser() throws Exception {
        TokenCheckModel body = loginByAppId("tok-1");

        assertEquals(0, body.getStatus());
        assertEquals("tok-1", body.getData().getToken());
        // For device dev-1, the server answers openId "open-dev-1", and the token comes back
        // unchanged.
        assertEquals("open-dev-1", body.getData().getOpenId());
        SdkStubServer.Request request = server.requests().get(0);
        assertEquals("/account/login/byAppId", request.path);
        assertEquals("tok-1", request.headers.get("token"));
        // json() parses the recorded body as a JSON object, read here with Gson accessors.
        assertEquals("app-1", request.json().get("appId").getAsString());
        assertEquals("dev-1", request.json().get("deviceId").getAsString());
    }

    @Test
    public void loginByAppIdWithoutTokenIsRefused() throws Exception {
        TokenCheckModel body = loginByAppId(null);

        // Without a token, the refusal still arrives through onResponse as a parsed body with
        // status 401; had it gone to onFailure, body would be null and this line would throw.
        assertEquals(401, body.getStatus());
    }

    @Test
    public void orderInitGivesTheOrderIdForTheProduct() throws Exception {
        // The token must be set before pay reads it back through ModoUtil.getToken().
        ModoUtil.setToken("tok-1");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        ModoUtil.init(context, "app-1", 1, null);
        // Of the many positional arguments, only the product id "sku.gems", the cp order id
        // "cp-77" and the token matter to the assertions.
        ModoUtil.pay(null, context, "sku.gems", "app-1", "open-1", "cp-77", "6.99", "USD", "170",
                "https://notify", "gems", "sig", ModoUtil.getToken(), "2.9.2", 1, "Android", 36L,
                "dev-1", "dev-1", "", "127.0.0.1", "15", "Pixel", new ModoUtil.OrderInitCallback() {
                    @Override
                    public void success(String goodsId, String orderUuid, String amount) {
                        // Joined with "|" so the product id and order id are checked in one
                        // assertion; for cp-77 the expected order id is ord-cp-77.
                        result.set(goodsId + "|" + orderUuid);
                        done.countDown();
                    }

                    @Override
                    public void failed(String msg) {
                        result.set("failed " + msg);
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("sku.gems|ord-cp-77", result.get());
    }

    @Test
    public void orderInitWithoutLoginTokenTakesTheFailurePath() throws Exception {
        // A null token passed to pay is expected to end in failed, not success.
        ModoUtil.setToken(null);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        ModoUtil.init(context, "app-1", 1, null);
        ModoUtil.pay(null, context, "sku.gems", "app-1", "open-1", "cp-77", "6.99", "USD", "170",
                "https://notify", "gems", "sig", ModoUtil.getToken(), "2.9.2", 1, "Android", 36L,
                "dev-1", "dev-1", "", "127.0.0.1", "15", "Pixel", new ModoUtil.OrderInitCallback() {
                    @Override
                    public void success(String goodsId, String orderUuid, String amount) {
                        done.countDown();
                    }

                    @Override
                    public void failed(String msg) {
                        result.set(msg);
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // success leaves result unset, so a wrong path shows up as null here.
        assertEquals("token or cpOrderId missing", result.get());
    }

    /**
     * Both outcomes become one string, "show=… version=…" or "failed …", so each test compares a
     * single value.
     */
    private String queryConfig(String appId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        new ModoInitPresenter(context, new ModoInitPresenter.ModoConfigCallback() {
            @Override
            public void success(ModoConfigBean bean) {
                result.set("show=" + bean.getIsShowApp() + " version=" + bean.getVersionNum());
                done.countDown();
            }

            @Override
            public void failed(String errorMessage) {
                result.set("failed " + errorMessage);
                done.countDown();
            }
        }).queryConfi(appId);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void configQueryGivesTheGameConfig() throws Exception {
        assertEquals("show=1 version=v2.9.2", queryConfig("app-1"));
        assertEquals("/user/config/query", server.requests().get(0).path);
    }

    @Test
    public void configQueryRefusedByTheServerReportsItsStatus() throws Exception {
        // A null appId is refused with HTTP 400, and failed receives the status text "Bad
        // Request".
        assertEquals("failed Bad Request", queryConfig(null));
    }

    @Test
    public void clientErrorLogReachesTheServer() throws Exception {
        PostLogUtil.postLog(context, "app-1", "http://game", "android", "wifi", "2.9.2", "15", "en",
                "Pixel", "4096", "other", "dev-1", "boom");
        // postLog takes no callback, so this polls the recorded requests for up to 10 seconds at
        // 50 ms; if none arrives, get(0) throws.
        long end = System.currentTimeMillis() + 10000;
        while (server.requests().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        SdkStubServer.Request request = server.requests().get(0);
        assertEquals("/user/report/error/log", request.path);
        assertEquals("boom", request.json().get("errorMsg").getAsString());
        // deviceId is only checked for presence, not for its value.
        assertNotNull(request.json().get("deviceId"));
    }
}
