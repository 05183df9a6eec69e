/*
 * Wraps each backend request the SDK makes (logins, registration, configuration, device and role
 * reporting, Google purchase checks, order creation, token checks, Facebook binding, and event and
 * log uploads) as a method that builds the arguments and queues the call on a lazily created
 * Retrofit service. One shared instance caches a Retrofit and a ModoLoginService, and each request
 * method reaches the service through getService, which builds both on first use from
 * ModoUtil.getBaseUrl() and the OkHttp client from BaseHttp. Calls go out with enqueue, so each
 * method returns at once and the outcome arrives on the caller's Callback. Most requests add the
 * platform constant and a hard-coded version string, and many read app id, channel id, area or
 * token from ModoUtil at the moment of the call. Several methods ending in RN send a bean as the
 * body instead of separate fields.
 */
package com.lorriria.sdk.http;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.lorriria.driverlibrary.bean.AccountBean;
import com.lorriria.driverlibrary.bean.ModoConfigBean;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.bean.AddRoleLoginBean;
import com.lorriria.sdk.bean.CommonBean;
import com.lorriria.sdk.bean.ConfigBean;
import com.lorriria.sdk.bean.DeviceBean;
import com.lorriria.sdk.bean.GoogleInitModel;
import com.lorriria.sdk.bean.GoogleOrderInitBean;
import com.lorriria.sdk.bean.GoogleOrderModel;
import com.lorriria.sdk.bean.GooglePayModel;
import com.lorriria.sdk.bean.GooglePayUploadOrderBean;
import com.lorriria.sdk.bean.GooglePlayBean;
import com.lorriria.sdk.bean.LoginAppIdBean;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.OrderBean;
import com.lorriria.sdk.bean.OrderInitBean;
import com.lorriria.sdk.bean.OrderInitModel;
import com.lorriria.sdk.bean.ReportEventBean;
import com.lorriria.sdk.bean.RoleBean;
import com.lorriria.sdk.bean.TokenCheckModel;
import com.lorriria.sdk.bean.UploadPayOrderModel;
import com.lorriria.sdk.bean.VersionBean;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.BASE64Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModoLoginHttp {

    /**
     * 当前平台
     */
    public static final String mPlatform = "Android";

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static ModoLoginHttp mInstance;
    /**
     * Service proxy built from mRetrofit; reSetRetrofit clears it so the next request rebuilds it.
     */
    private ModoLoginService mModoLoginService;
    /**
     * Cached Retrofit that both getRetrofit and setRetrofit write; it is null until first use or
     * after reSetRetrofit.
     */
    private Retrofit mRetrofit;

    /**
     * Lazily creates the single instance on the first call, so every caller shares the same cached
     * Retrofit and service.
     */
    public static ModoLoginHttp getInstance() {
        if (mInstance == null) {
            mInstance = new ModoLoginHttp();
        }
        return mInstance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ModoLoginHttp() {

    }

    /**
     * Builds with ModoUtil.getBaseUrl() only when nothing is cached, so a Retrofit stored earlier
     * by setRetrofit with another base URL is kept.
     */
    private Retrofit getRetrofit(Context context) {
        if (mRetrofit == null) {
            mRetrofit = setRetrofit(context, ModoUtil.getBaseUrl());
        }
        return mRetrofit;
    }

    /**
     * Stores the new Retrofit but leaves mModoLoginService alone, so a service that already exists
     * keeps using the previous one; calling reSetRetrofit first and then this method makes the
     * next getService build on the new base URL. Gson converts response bodies into the callback
     * types.
     */
    public Retrofit setRetrofit(Context context, String baseUrl) {
        mRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(BaseHttp.getOkHttpClient(context))
                .build();
        return mRetrofit;
    }


    /**
     * The service is created only once, so the context matters only on the first build, when
     * BaseHttp uses it for the OkHttp client; later contexts are ignored.
     */
    private ModoLoginService getService(Context context) {
        if (mModoLoginService == null) {
            mModoLoginService = getRetrofit(context).create(ModoLoginService.class);
        }
        return mModoLoginService;
    }

    /**
     * Clearing both caches makes the next request rebuild Retrofit from ModoUtil.getBaseUrl() with
     * a fresh client.
     */
    public void reSetRetrofit() {
        mModoLoginService = null;
        mRetrofit = null;
    }

    //获取短信验证码
    public void sendSms(Context context, String phoneNum, Callback<ModoBaseJson> callback) {
        // The app id comes from ModoUtil rather than from a parameter, unlike the login calls
        // below.
        getService(context).sendSms(mPlatform, "v2.9.2", phoneNum, ModoUtil.getAppid()).enqueue(callback);
    }

    //手机号码登录
    public void loginByPhone(Context context, String appId, String phoneNum,
                             String verifyCode, String spreadUrl,
                             Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // Only this login URL-encodes spreadUrl with UTF-8; if encoding throws, the trace is
        // printed and the unencoded value is sent. loginByAccount and registerByAccount pass
        // spreadUrl through as given.
        try {
            spreadUrl = URLEncoder.encode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The channel id from ModoUtil is appended as the last field.
        getService(context).loginByPhone(mPlatform, "v2.9.2", appId, phoneNum, verifyCode, spreadUrl, ModoUtil.getClid()).enqueue(callback);
    }

    //四方账号登录
    public void loginByAccount(Context context, String appId, String password,
                               String account, String spreadUrl,
                               Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // The password is turned into bytes with the platform default charset and encoded by
        // BASE64Encoder before sending, so the plain text is not passed to the service.
        BASE64Encoder enc = new BASE64Encoder();
        String enPassword = enc.encode(password.getBytes());
        getService(context).loginByAccount(mPlatform, "v2.9.2", account, enPassword, appId, ModoUtil.getClid(), spreadUrl).enqueue(callback);
    }

    //四方账号和手机号码注册
    public void registerByAccount(Context context, String appId, String password,
                                  String account, String spreadUrl,
                                  Callback<ModoBaseJson<ModoUserinfo>> callback) {
        BASE64Encoder enc = new BASE64Encoder();
        String enPassword = enc.encode(password.getBytes());
        // Uses the same password encoding as loginByAccount, so the server receives matching
        // values for registration and later login.
        getService(context).registerByAccount(mPlatform, "v2.9.2", account, enPassword, appId, ModoUtil.getClid(), spreadUrl).enqueue(callback);
    }

    //匿名登录
    public void anonymous(Context context, String appId, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // The device id from ModoMainActivity is sent as the last field of the anonymous login.
        String androidId = ModoMainActivity.getDeviceId(context);
        getService(context).anonymous(mPlatform, "v2.9.2", appId, ModoUtil.getClid(), androidId).enqueue(callback);
    }


    //获取应用配置
    public void queryConfig(Context context, String appId, Callback<ModoConfigBean> callback) {
        // Query values are taken from ModoUtil when the call is built, so area and channel id
        // reflect their state at this moment.
        Call<ModoConfigBean> config = getService(context).queryConfig(mPlatform, appId, "v2.9.2", ModoUtil.getmArea(), ModoUtil.getClid());
        // Logs the same five values the request carries, in the order platform, app id, version,
        // area and channel id.
        Log.i("TAG", mPlatform + "," + appId + "," + "v2.9.2" + "," + ModoUtil.getmArea() + "," + ModoUtil.getClid());
        config.enqueue(callback);
    }

    //获取应用配置 By RN
    public void queryConfigRN(Context context, String appId, Callback<ModoConfigBean> callback) {
        // Carries the same five values as queryConfig, but in a ConfigBean body instead of
        // separate fields.
        ConfigBean configBean = new ConfigBean();
        configBean.setAppId(appId);
        configBean.setArea(ModoUtil.getmArea());
        configBean.setPlatform(mPlatform);
        configBean.setClid(ModoUtil.getClid());
        configBean.setVersion("v2.9.2");
        getService(context).queryConfigRN(configBean).enqueue(callback);
    }

    //修改密码
    public void auth(Context context, String appId, String password, String token, Callback<ModoBaseJson> callback) {
        getService(context).auth(mPlatform, "v2.9.2", appId, password, token).enqueue(callback);
    }

    //微信登录
    public void wxLogin(Context context, String appId, String OpenId, String accessToken, String unionId, String nickName,
                        String head, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        getService(context).wxLogin(mPlatform, "v2.9.2", appId, OpenId, accessToken, unionId, nickName, head, ModoUtil.getClid()).enqueue(callback);
    }

    //facebook登录
    public void fbLogin(Context context, String appId, String nickName, String accessToken, String userId, Callback<ModoBaseJson<ModoUserinfo>> callback) {

        // If any put throws, the remaining keys are skipped and the partly filled object is still
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("appId", appId);
            jsonObject.put("clid", ModoUtil.getClid());
            jsonObject.put("nickName", nickName);
            jsonObject.put("platform", mPlatform);
            jsonObject.put("pkVersion", "v2.9.2");
            jsonObject.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the raw request body with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        getService(context).fbLogin(body).enqueue(callback);
    }


    //google登录
    public void googleLogin(Context context, String idToken, String userId, String appId, String email, String nickName, Callback<ModoBaseJson<ModoUserinfo>> callback) {
        // The Google id token is passed first, then the same platform, version and channel fields
        // as the other logins.
        getService(context).googleLogin(idToken, mPlatform, "v2.9.2", userId, appId, email, nickName, ModoUtil.getClid()).enqueue(callback);
    }

    // post Device,渠道跟踪，下载统计
    public void postDevice(Context context, String appId, String operator, int phoneScale, String phoneModel, String token, Callback<ModoBaseJson> callback) {
        // The caller supplies the token here, while deviceActiveRN reads it from ModoUtil.
        getService(context).postDevice(appId, mPlatform, "v2.9.2", operator, phoneScale, phoneModel, token).enqueue(callback);
    }

    // post Device By RN,渠道跟踪，下载统计
    public void postDeviceRN(Context context, String appId, String token, int phoneScale, String phoneModel, String operator, Callback<ModoBaseJson> callback) {
        // The version string fills two DeviceBean arguments, and operator goes last; the token
        // travels beside the bean instead of inside it.
        DeviceBean deviceBean = new DeviceBean(appId, mPlatform, "v2.9.2", "v2.9.2", phoneScale, phoneModel, operator);
        getService(context).postDeviceRN(deviceBean, token).enqueue(callback);
    }

    // 设备激活 By RN
    public void deviceActiveRN(Context context, String appId, int phoneScale, String phoneModel, Callback<ModoBaseJson> callback) {
        Call<ModoBaseJson> call;
        // 有adjust归因数据时一并上报归因和系统语言
        if (Adjust.getAttribution() != null) {
            DeviceBean deviceBean = new DeviceBean(appId, mPlatform, "v2.9.2", "v2.9.2", phoneScale, phoneModel, null, Adjust.getAttribution(), CommonUtil.getSysLanguage(context));
            call = getService(context).deviceActiveRN(deviceBean, ModoUtil.getToken());
        } else {
            DeviceBean deviceBean = new DeviceBean(appId, mPlatform, "v2.9.2", "v2.9.2", phoneScale, phoneModel, null);
            call = getService(context).deviceActiveRN(deviceBean, ModoUtil.getToken());
        }
        call.enqueue(callback);
    }

    // addRole，渠道跟踪，角色数据统计
    public void addRole(Context context, String appId, String level, int roleInfo, String roleName, String serverInfo, Callback<ModoBaseJson> callback) {
        // The role level is sent as a string and roleInfo as an int, alongside server info and the
        // platform.
        getService(context).addRole(appId, level, "v2.9.2", roleInfo, roleName, serverInfo, mPlatform).enqueue(callback);
    }

    //addRole by RN
    public void addRoleRN(Context context, String appId, String level, int roleInfo, String roleName, String token, Callback<ModoBaseJson> callback) {
        // Unlike addRole, the bean has no server info, and the token parameter is sent separately.
        RoleBean roleBean = new RoleBean(appId, level, "v2.9.2", roleInfo, roleName, mPlatform);
        getService(context).addRoleRN(roleBean, token).enqueue(callback);
    }

    //设备激活
    public void deviceActive(Context context, String appId, int phoneScale, String phoneModel, Callback<ModoBaseJson> callback) {
        // The non-RN activation sends fields directly with no token and no attribution.
        getService(context).deviceActive(appId, mPlatform, "v2.9.2", phoneScale, phoneModel).enqueue(callback);
    }

    //Google商品初始化,商品信息
    public void googleInit(Context context, String appId, Callback<ModoBaseJson<GoogleInitModel>> callback) {
        // Sends only the app id and platform, while googleInitRN also sends area, channel id and
        // version.
        getService(context).googleInit(appId, mPlatform).enqueue(callback);
    }

    //Google商品初始化,商品信息 By RN
    public void googleInitRN(Context context, String appId, Callback<ModoBaseJson<GoogleInitModel>> callback) {
        ConfigBean configBean = new ConfigBean();
        configBean.setAppId(appId);
        configBean.setArea(ModoUtil.getmArea());
        configBean.setPlatform(mPlatform);
        configBean.setClid(ModoUtil.getClid());
        configBean.setVersion("v2.9.2");
        // Builds the same ConfigBean shape as queryConfigRN, so both endpoints receive identical
        // fields.
        getService(context).googleInitRN(configBean).enqueue(callback);
    }

    //Google商品支付(发送结果到我们服务端进行第二次校验)
    public void googlePay(Context context, String appId, String token, String signature, Callback<GooglePayModel> callback) {
        // The signature string becomes the request body verbatim with a JSON media type, so the
        // caller must pass text that is already JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), signature);
        getService(context).googlePaySuccess(appId, token, body).enqueue(callback);
    }

    //Google商品支付(发送结果到我们服务端进行第二次校验) by RN
    public void googlePayRN(Context context, String appId, String token, String signature, Callback<GooglePayModel> callback) {
        // The token parameter goes inside the bean together with the signature and app id, while
        // the token sent with the request itself comes from ModoUtil.getToken().
        GooglePlayBean googlePlayBean = new GooglePlayBean(signature, token, appId, "v2.9.2");
        getService(context).googlePaySuccessRN(googlePlayBean, ModoUtil.getToken()).enqueue(callback);
    }

    //Google商品支付Gmp回调
    public void uploadPayOrder(Context context, String gcmStatus, String googleOrderId, String gmpOrderId, String gcmToken, ArrayList<OrderBean> orderBeans, Callback<UploadPayOrderModel> callback) {
        // Packs the status, the Google and GMP order ids, the token and the order list into one
        // bean, and the request token is read from ModoUtil.
        GooglePayUploadOrderBean uploadOrderBean = new GooglePayUploadOrderBean(gcmStatus, googleOrderId, gmpOrderId, gcmToken, orderBeans);
        getService(context).uploadPayOrde(uploadOrderBean, ModoUtil.getToken()).enqueue(callback);
    }

    //支付成功回调
    public void paySuccess(Context context, String json, Callback<GooglePayModel> callback) {
        // The json text is sent unchanged as the body with a JSON media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        getService(context).paySuccess(body).enqueue(callback);
    }

    //Google商品支付(发送结果到打点服务)
    public void googleOrderInit(Context context, String orderId, String token, String googleOrderId, Callback<GoogleOrderModel> callback) {
        // Order id, token and Google order id are passed to the service as separate fields.
        getService(context).googleOrderInit(orderId, token, googleOrderId).enqueue(callback);
    }

    //Google商品支付(发送结果到打点服务) by RN
    public void googleOrderInitRN(Context context, String orderId, String token, String googleOrderId, Callback<GoogleOrderModel> callback) {
        // The bean holds only the Google order id and the version, and the token parameter is sent
        // beside it.
        GoogleOrderInitBean googleOrderInitBean = new GoogleOrderInitBean(googleOrderId, "v2.9.2");
        getService(context).googleOrderInitRN(googleOrderInitBean, token).enqueue(callback);
    }

    /**
     * 发送cp的订单信息到我们打点服务,生成我们的订单号
     */
    public void orderInit(Context context, String roleId, String serverId, String appId, String userId, String cpOrderId,
                          Long price, String priceName, String productId, String productName, String ext,
                          String currency, int quantity, String extra, Long time, String sign, String upperId,
                          String upperName, String upperPort, String upperServerName, String area, Callback<OrderInitModel> callback) {
        // Forwards every argument in the order received; nothing is added from ModoUtil, so the
        // caller supplies area, sign and time.
        getService(context).orderInit(roleId, serverId, appId, userId, cpOrderId, price, priceName, productId, productName, ext, currency, quantity, extra, time, sign, upperId, upperName, upperPort, upperServerName, area).enqueue(callback);
    }

    /**
     * 发送cp的订单信息到我们打点服务, 生成我们的订单号 By RN
     */
    public void orderInitRN(Context context, String appId, String cpOrderId, String currency, String productDesc, String productId,
                            String productName, String level, String roleId, String roleName, String token, String userId,
                            int quantity, String area, Long time, String payUrl, String cpNotifyUrl,
                            String sign, String vip, String ext, String serverId, Callback<OrderInitModel> callback) {
        // The bean gets every order field except the token, which is passed to the service
        // separately.
        OrderInitBean bean = new OrderInitBean(appId, cpOrderId, currency, productDesc, productId, productName, level, roleId, roleName, userId, quantity, area, time, payUrl, cpNotifyUrl, sign, vip, ext, serverId);
        getService(context).orderInitRN(bean, token).enqueue(callback);
    }

    /**
     * 刷新token
     */
    public void tokenCheck(Context context, String token, Callback<TokenCheckModel> callback) {
        // The token is the only value sent; tokenCheckRN adds platform, app id, channel id,
        // version and login type.
        getService(context).tokenCheck(token).enqueue(callback);
    }

    /**
     * 刷新token -RN
     */
    public void tokenCheckRN(Context context, String token, Integer loginType, Callback<TokenCheckModel> callback) {
        // App id and channel id are read from ModoUtil, and loginType is an Integer, so it may be
        // null.
        getService(context).tokenCheckRN(token, mPlatform, ModoUtil.getAppid(), ModoUtil.getClid(), "v2.9.2", loginType).enqueue(callback);
    }

    /**
     * facebook账号绑定
     */
    public void fbBind(Context context, String accessToken, String facebookUserId, Callback<ModoBaseJson> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("facebookUserId", facebookUserId);
            // App id and token are read from ModoUtil when the body is built, not passed by the
            // caller.
            jsonObject.put("appId", ModoUtil.getAppid());
            jsonObject.put("token", ModoUtil.getToken());
            jsonObject.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        getService(context).fbBind(body).enqueue(callback);
    }

    public void recordFbBind(Context context, String thirdAppId, String thirdOpenId, String result, int recordType, Callback<ModoBaseJson> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", ModoUtil.getToken());
            jsonObject.put("appId", ModoUtil.getAppid());
            jsonObject.put("thirdAppId", thirdAppId);
            jsonObject.put("thirdOpenId", thirdOpenId);
            jsonObject.put("result", result);
            // Platform is sent as the lowercase literal and thirdPlatform is fixed to Facebook;
            // phone model and OS version come from CommonUtil at call time.
            jsonObject.put("platform", "android");
            jsonObject.put("thirdPlatform", "Facebook");
            // recordType is stored as a JSON number and result as a string.
            jsonObject.put("recordType", recordType);
            jsonObject.put("phoneModel", CommonUtil.getPhoneModel());
            jsonObject.put("osVersion", CommonUtil.getSystemVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        getService(context).recordFbBind(body).enqueue(callback);
    }

    /**
     * 刷新facebook账号绑定状态
     */
    public void queryFbBind(Context context, Callback<ModoBaseJson> callback) {
        // Carries only app id and token from ModoUtil, so the binding queried is for whatever
        // token is current.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", ModoUtil.getAppid());
            jsonObject.put("token", ModoUtil.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        getService(context).querryFbBind(requestBody).enqueue(callback);
    }

    /**
     * 刷新facebook账号绑定状态
     */
    public void queryFbBindRN(Context context, Callback<ModoBaseJson> callback) {
        // The RN variant sends just the current token, with no app id.
        getService(context).querryFbBindRN(ModoUtil.getToken()).enqueue(callback);
    }

    /**
     * 获取账号信息
     */
    public void getAccount(Context context, Callback<ModoBaseJson> callback) {

        // A newly constructed AccountBean with no fields set here is the body; the current token
        // travels beside it.
        AccountBean accountBean = new AccountBean();
        getService(context).getAccount(accountBean, ModoUtil.getToken()).enqueue(callback);
    }


    /**
     * Role登录
     */
    public void addRoleLogin(Context context, String appId, String roleId, String roleName, String roleLevel, String serverId, String serverName, String vip, String userId, String extras, Callback<ModoBaseJson> callback) {

        // All role fields go into one bean, and the token comes from ModoUtil rather than from a
        // parameter.
        AddRoleLoginBean bean = new AddRoleLoginBean(appId, roleId, roleName, roleLevel, serverId, serverName, vip, userId, extras);
        getService(context).addRoleLogin(bean, ModoUtil.getToken()).enqueue(callback);
    }

    /**
     * AppId登录
     */
    public void loginByAppId(Context context, String sign, String appId, long time, String nonce, String token, String platform, int loginFlag, Callback<TokenCheckModel> callback) {
        LoginAppIdBean loginAppIdBean = new LoginAppIdBean(sign, appId, time, nonce, token, loginFlag);
        // The call is built before it is enqueued so that its request can be logged first.
        Call<TokenCheckModel> call = getService(context).loginByAppId(loginAppIdBean, platform);
        // Logs the RequestBody object of the built request, not the caller's arguments.
        Log.d("TAG", "loginByAppId: " + call.request().body());
        call.enqueue(callback);
    }

    /**
     * 上传客户端日志
     */
    public void uploadClientLog(Context context, String json, Callback<ModoBaseJson> callback) {
        // The json string is handed to the service unchanged.
        getService(context).uploadClientLog(json).enqueue(callback);
    }

    /**
     * 查询消息开关
     */
    public void queryMessageSwitch(Context context, String version, Callback<ModoBaseJson> callback) {
        // Wraps the caller's version parameter, not the hard-coded version string used elsewhere.
        VersionBean versionBean = new VersionBean(version);
        getService(context).queryMessageSwitch(versionBean).enqueue(callback);
    }

    /**
     * 上传精简数据
     */
    public void commonReport(Context context, CommonBean commonBean, Callback<ModoBaseJson> callback) {
        getService(context).commonReport(commonBean).enqueue(callback);
    }

    /**
     * 上传带query参数数据
     */
    public void reportEvent(Context context, ReportEventBean reportEventBean, Callback<ModoBaseJson> callback) {
        // Picks the extra parameter from the event key: for example "network_request" gives "1",
        // while any other key, including null, gives "0".
        String updataType = "network_request".equals(reportEventBean.getEvent_key()) ? "1" : "0";
        getService(context).reportEvent(reportEventBean, updataType).enqueue(callback);
    }

    /**
     * 上传异常日志
     */
    public void uploadLogcat(Context context, String json, Callback<ModoBaseJson> callback) {
        // Passes the log text through unchanged.
        getService(context).uploadLogcat(json).enqueue(callback);
    }

    /**
     * 上传事件至sdk,再由sdk通过adjust上送
     */
    public void reportEventToSdk(Context context, ReportEventBean reportEventBean, Callback<ModoBaseJson> callback) {
        // Sends the bean as given, with no token or extra parameter, unlike reportEvent.
        getService(context).reportEventToSdk(reportEventBean).enqueue(callback);
    }
}
