/*
 * Static SDK hub that keeps configuration, session and login state in static fields and exposes
 * them through getters, setters and helper calls. init stores the context, appid and area, then
 * asks ModoInitPresenter for the remote config. On success, initGameConfig turns the config bean
 * into flags, URLs and update fields that the getters return. Network helpers wrap ModoLoginHttp
 * and ModoPackHttp Retrofit calls and forward results to the small callback interfaces declared at
 * the end; other helpers open SDK activities. Several helpers read the context, presenter, token
 * and clid stored earlier, so init, setToken and setClid must run before them.
 */
package com.lorriria.sdk.contents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorriria.driverlibrary.bean.AntiAddictionBean;
import com.lorriria.driverlibrary.bean.InitQueryAppBean;
import com.lorriria.driverlibrary.bean.ModoConfigBean;
import com.lorriria.sdk.R;
import com.lorriria.sdk.activity.ModoAntiAddictionActivity;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoConversationWebviewActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoReactLoginActivity;
import com.lorriria.sdk.activity.ModoUserCenterWebviewActivity;
import com.lorriria.sdk.activity.ScoreActivity;
import com.lorriria.sdk.bean.EvaluateBean;
import com.lorriria.sdk.bean.GooglePayModel;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.OrderBean;
import com.lorriria.sdk.bean.OrderInitModel;
import com.lorriria.sdk.bean.TokenCheckModel;
import com.lorriria.sdk.bean.TrackBean;
import com.lorriria.sdk.bean.TrackCallBackBean;
import com.lorriria.sdk.bean.UploadPayOrderModel;
import com.lorriria.sdk.callback.GetAccountCallback;
import com.lorriria.sdk.callback.OpenCenterCallback;
import com.lorriria.sdk.callback.QueryBindCallback;
import com.lorriria.sdk.googlePay.PurchaseBean;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.http.ModoPackHttp;
import com.lorriria.sdk.presenter.ModoInitPresenter;
import com.lorriria.sdk.util.CommonUtil;
import com.lorriria.sdk.util.ConsoleLogUtil;
import com.lorriria.sdk.util.LogUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.sdk.widget.WindowUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModoUtil {

    /**
     * Key under which loginUser and loginRN read the cached user as a JSON string through SPUtil;
     * loginUser parses it into ModoUserinfo with fastjson.
     */
    public static final String LOCAL_USER = "local_user";
    public static final int WINDOW_PERMISON_RESULT_CODE = 21;

    /**
     * 是否允许支付
     */
    private static boolean isAllowPay;
    private static boolean isJumpToGoogleStore;
    private static String googleAd;
    private static boolean isLookUpdate;

    public static String getmGameInfo() {
        return mGameInfo;
    }

    public static void setmGameInfo(String mGameInfo) {
        ModoUtil.mGameInfo = mGameInfo;
    }

    public static String getSdkLanguage() {
        return sdkLanguage;
    }

    public static void setSdkLanguage(String sdkLanguage) {
        ModoUtil.sdkLanguage = sdkLanguage;
    }

    public static String getAppConfig() {
        return appConfig;
    }

    public static void setAppConfig(String appConfig) {
        ModoUtil.appConfig = appConfig;
    }

    public static String getOfficialUrl() {
        return officialUrl;
    }

    public static void setOfficialUrl(String officialUrl) {
        ModoUtil.officialUrl = officialUrl;
    }

    private static String officialUrl;

    public static String getGoogleAd() {
        return googleAd;
    }

    public static void setGoogleAd(String googleAd) {
        ModoUtil.googleAd = googleAd;
    }

    public static boolean isIsLookUpdate() {
        return isLookUpdate;
    }

    public static void setIsLookUpdate(boolean isLookUpdate) {
        ModoUtil.isLookUpdate = isLookUpdate;
    }



    public static String getGoogleVersion() {
        return googleVersion;
    }

    public static void setGoogleVersion(String googleVersion) {
        ModoUtil.googleVersion = googleVersion;
    }

    /**
     * Starts as an empty string rather than null; initGameConfig overwrites it with the config's
     * latest version, which may itself be null.
     */
    private static String googleVersion = "";
    public static String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public static String getUserInitAgreementUrl() {
        return userInitAgreementUrl;
    }

    public static void setUserInitAgreementUrl(String userInitAgreementUrl) {
        ModoUtil.userInitAgreementUrl = userInitAgreementUrl;
    }

    private static String userInitAgreementUrl;

    public static String getGameVersion() {
        return gameVersion;
    }

    public static void setGameVersion(String gameVersion) {
        ModoUtil.gameVersion = gameVersion;
    }

    private static String gameVersion;

    public static String getTrackPage() {
        return mTrackPage;
    }

    public static void setTrackPage(String mTrackPage) {
        ModoUtil.mTrackPage = mTrackPage;
    }

    private static String mTrackPage;

    public static void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        ModoUtil.privacyPolicyUrl = privacyPolicyUrl;
    }

    private static String privacyPolicyUrl;  //隐私协议

    public static String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public static void setUserAgreementUrl(String userAgreementUrl) {
        ModoUtil.userAgreementUrl = userAgreementUrl;
    }

    private static String userAgreementUrl;  //用户协议

    public static String getApkUrl() {
        return apkUrl;
    }

    private static String apkUrl;

    public static String getVersionInfo() {
        return versionInfo;
    }

    private static String versionInfo;  //更新内容


    public static String getVersionNum() {
        return versionNum;
    }

    private static String versionNum; //版本号

    public static boolean isForceUpdate() {
        return isForceUpdate;
    }

    /**
     * Set only by initGameConfig from the config's language field; it stays false until a non-null
     * config bean arrives.
     */
    private static boolean isForceUpdate;
    public static boolean isWeakUpdate() {
        return isWeakUpdate;
    }
    /**
     * Set only by initGameConfig from the config's region field, using the same rule as
     * isForceUpdate.
     */
    private static boolean isWeakUpdate;

    /**
     * 切换是否使用备用地址
     */
    public static void setUseStandbyBaseUrl() {
        // Each call flips the flag, so two calls return to the primary address. getBasePackUrl
        // reads the flag, but only when debug mode is off.
        useStandbyBaseUrl = !useStandbyBaseUrl;
    }

    public static String getRnLang() {
        return rnLang;
    }

    public static void setRnLang(String rnLang) {
        ModoUtil.rnLang = rnLang;
    }

    private static String rnLang;

    public static String getDevice_token(Context mContext) {
        // Reads from the private "config" preferences file and returns the empty string when no
        // token has been saved yet.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("device_token", "");
    }
    public static void setDevice_token(Context mContext, String str) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("device_token", str);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getDevice_token on the same file already sees the new value.
        editor.apply();
    }


    public static boolean isJumpToGoogleStore() {
        return isJumpToGoogleStore;
    }

    /**
     * 是否使用备用地址
     */
    private static boolean useStandbyBaseUrl;
    private static String base64EncodedPublicKey;

    private static final String TAG = "ModoUtil";

    /**
     * One generator shared by getSession0 and getSessionRandom; each of the 32 characters in a
     * session string is drawn from it.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();

    private static String token;
    private static String loginType;
    /**
     * Defaults to 1 until setClid is called; addRole, postDeviceActive and showWindow send
     * whatever value is current at call time.
     */
    private static int clid = 1;

    private static String mAppid;
    private static Integer mArea;

    /**
     * Set by init. pay, googlePayBillSuccess and uploadGooglePayOrder send their requests with it,
     * and track reads the last game id through it. It stays null until init runs.
     */
    private static Context mContext;
    /**
     * Created by init; addRole and postDeviceActive call it directly, so they need init to have
     * run first.
     */
    private static ModoInitPresenter mModoInitPresenter;
    private static List<String> mSkuList;
    /**
     * Set true by initGameConfig and false by a failed config query; init skips the query while it
     * is true.
     */
    private static boolean isInitSuccess;

    public static String MODO_FLAG = "modo-";
    private static boolean isDebug;

    private static boolean mIsShowApp;//是否展示APP
    private static boolean mIsShowCustomer;//是否展示客服
    private static boolean mIsNeedNameAuth;//是否实名认证
    private static boolean mIsShowUser;//是否展示用户中心

    /**
     * Stored by setSwitchCallback and returned by getSwithCallback; nothing else in this class
     * invokes it.
     */
    public static ModoMainActivity.ModoLoginCallback modoLoginCallback;


    private static String customerUrl = "https://customer-service.sdk.example";

    public static boolean isAntiAddiction;

    /**
     * 反沉迷列表
     */
    public static List<AntiAddictionBean> antiList;


    private static String appToken;
    private static String appConfig;
    public static Integer gameId;
    private static String mGameInfo = "";


    private static String queryAppBean;

    private static WindowUtil windowUtil;


    public static String getQueryAppBean() {
        return queryAppBean;
    }

    public static void setQueryAppBean(String queryAppBean) {
        ModoUtil.queryAppBean = queryAppBean;
    }

    public static Integer getSdkclId() {
        return sdkclId;
    }

    public static void setSdkclId(Integer sdkclId) {
        ModoUtil.sdkclId = sdkclId;
    }

    public static Integer sdkclId;//sdk内部 渠道id

    public static Integer getGameId() {
        return gameId;
    }

    public static void setGameId(Integer gameId) {
        ModoUtil.gameId = gameId;
    }


    public static int mActvities = 0;

    /**
     * Null until the first getSession0 call, and again after each resetSession0.
     */
    private static String mSession0;

    private static TrackBean trackBean;

    /**
     * Every track overload ends in the five-argument track, which returns before building any
     * request while this is false.
     */
    public static boolean trackReportSwitch = false; //统计打点开关 默认关闭


    public interface ModoInitCallback {
        void success(String code);

        void failed(String msg);
    }
    private static String sdkLanguage;

    public static void init(Context context, String appid, Integer area, 
                            ModoInitCallback callback) {        LogUtil.i(TAG, "版本号：v2.9.2");
        // The context, appid and area are stored before the query starts, so getAppid, getmArea
        // and the helpers that use mContext see them even while the config request is still
        // pending.
        mContext = context;
        mAppid = appid;
        mArea = area;

        // A new presenter is built on every call and replaces the one that addRole and
        // postDeviceActive use. Its success path stores the config through initGameConfig first
        // and only then reports to the caller.
        mModoInitPresenter = new ModoInitPresenter(context,
                new ModoInitPresenter.ModoConfigCallback() {
                    @Override
                    public void success(ModoConfigBean modoConfigBean) {
                        initGameConfig(modoConfigBean);
                        if (callback != null) {
                            callback.success("modo SDK init success");
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        isInitSuccess = false;
                        if (callback != null) {
                            callback.failed("modo SDK init failed:" + msg);
                        }
                    }
                });

        // After one successful init, later calls still rebuild the presenter but send no query, so
        // their callback is never called.
        if (!isInitSuccess) {
            mModoInitPresenter.queryConfi(appid);
        }
    }


    public static void initGameConfig(ModoConfigBean modoConfigBean) {
        // Both flags are set before the null check, so a null bean still marks init as successful
        // while every other field keeps its previous value.
        isInitSuccess = true;
        isJumpToGoogleStore = true;
        if (modoConfigBean != null) {
            // "1" maps to true; any other value, including null or "0", maps to false. The same
            // rule applies to the three flags below and to isAntiAddiction.
            mIsShowApp = "1".equals(modoConfigBean.getIsShowApp());
            mIsShowCustomer = "1".equals(modoConfigBean.getIsShowCustomer());
            mIsNeedNameAuth = "1".equals(modoConfigBean.getIsNeedNameAuth());
            mIsShowUser = "1".equals(modoConfigBean.getIsShowUser());
            loginType = modoConfigBean.getLoginType();

             apkUrl = modoConfigBean.getApkUrl();
            versionInfo = modoConfigBean.getVersionInfo();
            versionNum = modoConfigBean.getVersionNum();
            // True only when the language is non-empty and not "cn": "en" gives true, while null,
            // "" or "cn" gives false.
            isForceUpdate = TextUtils.isEmpty(modoConfigBean.getLanguage()) || "cn".equals(modoConfigBean.getLanguage()) == true ? false : true;
            // Same rule as isForceUpdate, applied to the region: null, "" or "cn" gives false, and
            // any other value such as "en" gives true.
            isWeakUpdate = TextUtils.isEmpty(modoConfigBean.getRegion()) || "cn".equals(modoConfigBean.getRegion()) == true ? false : true ;
            googleVersion = modoConfigBean.getLatestVersion();


            isAntiAddiction = "1".equals(modoConfigBean.getIsAntiAddiction());
            // The list is stored as the bean returns it and is exposed both through getAntiList
            // and through the public field.
            antiList = modoConfigBean.getAntiList();


            privacyPolicyUrl = modoConfigBean.getPrivacyPolicyUrl();
            userAgreementUrl = modoConfigBean.getUserAgreementUrl();

        }
    }

    /**
     * The request uses the context saved by init. The context argument is only used for
     * preferences and string resources. goodsId is not sent; it is only handed back to the
     * callback. orderInitCallback must be non-null. A null body never calls it; a network failure
     * reports failed.
     */
    public static void pay(Activity activity, Context context, String goodsId, String userId, String userName,
                           String userLevel, String serverId, String serverName, String amount, String currency,
                           String callBackInfo, String callbackUrl, String signType, String sign, int payType,
                           String ts, Long productAmount, String cpOrderId, String region, String device,
                           String language, String vipLevel, String premiumBought, OrderInitCallback orderInitCallback){
        ModoLoginHttp.getInstance().orderInitRN(mContext, userId, userName, userLevel, serverId, serverName, amount, currency, callBackInfo, callbackUrl, signType, sign, payType, ts, productAmount, cpOrderId, region, device, language, vipLevel, premiumBought, new Callback<OrderInitModel>() {
            @Override
            public void onResponse(Call<OrderInitModel> call, Response<OrderInitModel> response) {
                // A null body calls neither callback method, so the caller gets no result for that
                // response.
                if (response.body() != null) {
                    OrderInitModel initModel = response.body();
                    // Status 0 means the order was created, and the server's data string is then
                    // taken as the order id.
                    if (initModel.getStatus() == 0) {
                        String orderUuid = initModel.getData();

                        // The id is saved under "orderUuid" before it is checked, so even a null
                        // id is handed to putString.
                        SPUtil.getInstance(context).putString("orderUuid", orderUuid);

                        if (orderUuid != null) {
                            orderInitCallback.success(goodsId, orderUuid, amount);
                        } else {
                            orderInitCallback.failed(context.getResources().getString(R.string.order_empty));
                        }

                    } else {
                        // A non-zero status forwards the server message as-is, and that message
                        // may be null.
                        orderInitCallback.failed(initModel.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderInitModel> call, Throwable t) {
                if (t != null) {
                    t.printStackTrace();
                }
                // A null throwable is reported as an empty message, so failed is still called once
                // for each failure.
                orderInitCallback.failed(t != null ? t.getMessage() : "");
            }
        });
    }



    /**
     * Sends the purchase's account identifier, signature and original JSON for server-side
     * verification. purchase and its account identifiers must be non-null because they are read
     * before the request starts. Status 0 hands the same purchase object back to success; any
     * other status forwards the message text.
     */
    public static void googlePayBillSuccess(final PurchaseBean purchase,GooglePayBillCallback googlePayBillCallback){
        ModoLoginHttp.getInstance().googlePayRN(mContext,purchase.getAccountIdentifiers().getObfuscatedAccountId(),purchase.getSignature(),purchase.getOriginalJson(),new Callback<GooglePayModel>() {
            @Override
            public void onResponse(Call<GooglePayModel> call, Response<GooglePayModel> response) {
                // A null body calls neither callback method, and neither does a failure whose
                // throwable is null.
                if(response.body() != null){
                    if(response.body().getStatus() == 0){
                        googlePayBillCallback.success(purchase);
                    }else {
                        googlePayBillCallback.failed(response.body().getMsg() + "");
                    }
                }

            }

            @Override
            public void onFailure(Call<GooglePayModel> call, Throwable t) {
                if(t != null) {
                    googlePayBillCallback.failed(t.getMessage());
                }
            }
        });
    }


    /**
     * Reports only to the log. Neither the result nor a failure is passed back, so a caller cannot
     * tell from this method whether the upload reached the server.
     */
    public static void uploadGooglePayOrder(final String orderId, String sign, String orderToken, String productId, ArrayList<OrderBean> orderBeans) {
        ModoLoginHttp.getInstance().uploadPayOrder(mContext, orderId, sign, orderToken, productId, orderBeans, new Callback<UploadPayOrderModel>() {
            @Override
            public void onResponse(Call<UploadPayOrderModel> call, Response<UploadPayOrderModel> response) {
                UploadPayOrderModel payOrderModel = response.body();
                if (payOrderModel == null) {
                    return;
                }
                if (payOrderModel.getStatus() == 0) {
                    Log.i(TAG, "上传支付凭证成功");
                } else {
                    Log.i(TAG, "上传支付凭证失败：" + payOrderModel.getMsg());
                }
            }

            @Override
            public void onFailure(Call<UploadPayOrderModel> call, Throwable t) {
                Log.i(TAG, "上传支付凭证请求失败" + t.toString());
            }
        });
    }

    public static void addRole(String userId, String username) {
        // Sends the stored appid, clid and token along with the role. The presenter is null until
        // init has run.
        mModoInitPresenter.addRole(getAppid(), userId, username, getClid(), getToken());
    }

    public static void postDeviceActive(String deviceId) {
        // Sends the stored appid and clid with the given device id through the presenter created
        // by init.
        mModoInitPresenter.deviceActive(getAppid(), getClid(), deviceId);
    }


    /**
     * 本地有缓存用户且不处于切换账号状态时返回该用户，否则返回null
     */
    public  static ModoUserinfo loginUser(Context context) {
        String localUser = SPUtil.getInstance(context).getString(LOCAL_USER);
        //判断是不是切换账号的状态
        String isSwitchAccount = SPUtil.getInstance(context).getString("isSwitchAccount");
        ModoUserinfo userinfo = JSON.parseObject(localUser, ModoUserinfo.class);
        // Returns the parsed user only when the cached string is non-empty and the switch-account
        // flag is not "1". For example, a cached user with the flag set to "1" yields null even
        // though the JSON was parsed above.
        if (!TextUtils.isEmpty(localUser) && !isSwitchAccount.equals("1")){
            return userinfo;
        }else {
            return null;
        }
    }
    public  static void loginRN(Context context, boolean isDirect, InitQueryAppBean.DataDTO dataDTO, ModoMainActivity.ModoLoginCallback modoLoginCallback) {

        String localUser = SPUtil.getInstance(context).getString(LOCAL_USER);
        //判断是不是切换账号的状态
        String isSwitchAccount = SPUtil.getInstance(context).getString("isSwitchAccount");
        int register_type = SPUtil.getInstance(context).getInt("TYPE_CACHE", 2);
        ModoUserinfo userinfo = JSON.parseObject(localUser, ModoUserinfo.class);
        // Both branches open the React login screen with the same data and callback, so the cached
        // user, the switch flag and the register type read above do not change what happens.
        if (TextUtils.isEmpty(localUser) || "null".equals(localUser) || isSwitchAccount.equals("1")) {
            ModoReactLoginActivity.open(context,dataDTO, modoLoginCallback);

        }else {
            ModoReactLoginActivity.open(context,dataDTO, modoLoginCallback);
        }
    }

    public static String getAppid() {
        return mAppid;
    }



    public static void showConversation(Context context,String data) {

        if (!TextUtils.isEmpty(customerUrl)) {
            // data is appended as the value of the "data" query parameter; when the customer URL
            // is empty, nothing opens.
            ModoConversationWebviewActivity.open(context, customerUrl + "?data=" + data);
        }
    }

    public static void authen(Context context, ModoUserinfo userinfo, String rs, ModoAuthActivity.ModoAuthCallback callback) {
        // The auth screen opens only for a user whose name-auth value is 0 while the config
        // requires name auth; otherwise the callback is never called. userinfo must be non-null.
        if (userinfo.getIsNameAuth() == 0 &&
                getIsNeedNameAuth()) {
            ModoAuthActivity.open(context, rs, callback);
        }
    }

    public static void rateNow(Context context, EvaluateBean evaluateBean, String rs) {
        ScoreActivity.open(context, evaluateBean, rs);
    }

    public static boolean isShowCustomer() {
        return mIsShowCustomer;
    }

    public static void queryBind(Context context, QueryBindCallback queryBindCallback) {
        // The binding state comes from the response's success flag. A null body reports nothing,
        // while a network failure reports false.
        ModoLoginHttp.getInstance().queryFbBind(context, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                if (response.body() != null) {
                    if (response.body().isSuccess()) {
                        if (queryBindCallback != null) {
                            queryBindCallback.isBing(true);
                        }
                    } else {
                        if (queryBindCallback != null) {
                            queryBindCallback.isBing(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (queryBindCallback != null) {
                    queryBindCallback.isBing(false);
                }
            }
        });
    }

    /**
     * RN 模块
     */
    public static void queryBindRN(Context context, QueryBindCallback queryBindCallback) {
        ModoLoginHttp.getInstance().queryFbBindRN(context, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                if (response.body() != null) {
                    ModoBaseJson modoBaseJson = response.body();
                    // Bound means the data is non-null and its string form is non-empty. For
                    // example, data of "" reports false, while any non-empty value reports true.
                    if ( modoBaseJson.getData() != null && !TextUtils.isEmpty(modoBaseJson.getData().toString())) {
                        if (queryBindCallback != null) {
                            queryBindCallback.isBing(true);
                        }
                    } else {
                        if (queryBindCallback != null) {
                            queryBindCallback.isBing(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (queryBindCallback != null) {
                    queryBindCallback.isBing(false);
                }
            }
        });
    }

    /**
     * The data must be a map holding "thirdBind", "loginType" and "nickname". A missing key or
     * another shape throws inside the try and reports -1. A network failure also reports -1.
     */
    public static void getAccount(Context context, GetAccountCallback getAccountCallback) {

        ModoLoginHttp.getInstance().getAccount(context, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                ModoBaseJson body = response.body();
                if (body != null) {

                    try {
                        if (body.isSuccess()) {
                            // The data is read as a map of maps: thirdBind holds third-party
                            // bindings, and loginType maps login kinds to values. An absent key
                            // gives null, so the size call throws into the catch and reports -1.
                            LinkedTreeMap<String, Object> thirdBind = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) body.getData()).get("thirdBind");
                            int thirdBindSize = thirdBind.size();
                            LinkedTreeMap<String, Object> loginType = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) body.getData()).get("loginType");
                            int loginTypeSize = loginType.size();
                            // loginTypeStr is the map's toString, so the contains checks below
                            // match the text of both its keys and its values.
                            String loginTypeStr = ((LinkedTreeMap<String, Object>) body.getData()).get("loginType").toString();
                            String nickname = ((LinkedTreeMap<String, Object>) body.getData()).get("nickname").toString();


                            //isQuickLogin的第一个参数：0 游客 1 第三方登录 2 modo账号登录 -1 未知
                            if (getAccountCallback != null) {

                                // Branches are tried in order. thirdBind {} with loginType
                                // {DEVICE=x} reaches the second branch and reports 0 with the
                                // nickname. One thirdBind entry with loginType {ACCOUNT=name}
                                // reports 2 with that name. An empty thirdBind with a non-empty
                                // loginType naming neither ACCOUNT nor DEVICE falls through to -1.
                                if (thirdBindSize == 0 && loginTypeSize == 0) {//游客
                                    getAccountCallback.isQuickLogin(0, nickname);
                                } else if (thirdBindSize == 0
                                        && !loginTypeStr.contains("ACCOUNT")
                                        && loginTypeStr.contains("DEVICE")) {//游客
                                    getAccountCallback.isQuickLogin(0, nickname);
                                } else if (thirdBindSize > 0
                                        && loginTypeSize == 0) {
                                    //未绑定Modo账号的第三方账号
                                    getAccountCallback.isQuickLogin(1, nickname);
                                } else if (thirdBindSize > 0
                                        && !loginTypeStr.contains("ACCOUNT")) {
                                    //绑定过第三方但没有Modo账号
                                    getAccountCallback.isQuickLogin(1, nickname);
                                } else if (thirdBindSize > 0
                                        && loginTypeStr.contains("ACCOUNT")) {
                                    //绑定过第三方并有Modo账号
                                    LinkedTreeMap<String, Object> account = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) body.getData()).get("loginType");
                                    // The account name is the value under the ACCOUNT key. If
                                    // ACCOUNT appeared only inside a value and not as a key, get
                                    // returns null, toString throws into the catch, and -1 is
                                    // reported.
                                    String accountName = account.get("ACCOUNT").toString();

                                    getAccountCallback.isQuickLogin(2, accountName);
                                } else if (thirdBindSize == 0
                                        && loginTypeStr.contains("ACCOUNT")) {
                                    //只有Modo账号
                                    LinkedTreeMap<String, Object> account = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) body.getData()).get("loginType");
                                    String accountName = account.get("ACCOUNT").toString();
                                    getAccountCallback.isQuickLogin(2, accountName);
                                } else {
                                    getAccountCallback.isQuickLogin(-1, nickname);//未知错误
                                }
                            }
                        } else {
                            if (getAccountCallback != null) {
                                // A response whose success flag is false reports -1 with an empty
                                // name, the same as any exception raised while reading the map.
                                getAccountCallback.isQuickLogin(-1, "");//未知错误
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getAccountCallback != null) {
                            getAccountCallback.isQuickLogin(-1, "");//未知错误
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (getAccountCallback != null) {
                    getAccountCallback.isQuickLogin(-1, "");//未知错误
                }
            }
        });
    }

    public static void showWindow(Context context, OpenCenterCallback openCenterCallback) {
        // The user-center URL is built from the current base URL, appid, token, clid, system
        // language, area and SDK language. getmGameInfo is appended as-is after the last parameter
        // with no separator; it is empty by default.
        ModoUserCenterWebviewActivity.open(context, getBaseUrl() +
                "usercenter/to/page?appid=" + getAppid() +
                "&token=" + getToken() +
                "&platform=Android" +
                "&clid=" + getClid() +
                "&lang=" + CommonUtil.getSysLanguage(context) +
                "&version=" + "v2.9.2" +
                "&area=" + getmArea() +
                "&sdkLanguage=" + getSdkLanguage() +
                getmGameInfo(), openCenterCallback);

    }

    public static boolean ismIsShowUser() {
        return mIsShowUser;
    }

    public static boolean getIsShowApp() {
        return mIsShowApp;
    }

    public static boolean getIsNeedNameAuth() {
        return mIsNeedNameAuth;
    }

    public static boolean isIsInitSuccess() {
        return isInitSuccess;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ModoUtil.token = token;
    }

    public static int getClid() {
        return clid;
    }

    public static void setClid(int clid) {
        ModoUtil.clid = clid;
    }


    public static Integer getmArea() {
        return mArea;
    }

    //把配置里的登录类型JSON数组解析为int数组
    public static int[] getLoginType() {
        // For example, a config value of "[1,3]" yields {1, 3}. Null or empty yields null, and
        // text that is not a JSON int array makes Gson throw.
        String lt = loginType;
        if (TextUtils.isEmpty(lt))
            return null;
        Gson gson = new Gson();
        int[] loginTypes = gson.fromJson(lt, int[].class);
        LogUtil.i("TAG", "sd");

        return loginTypes;
    }


    public static void setIsDebug(boolean debug) {
       isDebug = debug;
    }

    public static void setSwitchCallback(ModoMainActivity.ModoLoginCallback callback) {
        modoLoginCallback = callback;
    }

    public static ModoMainActivity.ModoLoginCallback getSwithCallback() {
        return modoLoginCallback;
    }

    public static String getBaseUrl() {
        // Debug mode, set through setIsDebug, takes priority; otherwise the address comes from
        // ModoContents.
        if (isDebug) {
            return "https://debug.sdk.example/";
        } else {
            return ModoContents.BASE_URL;
        }
    }

    public static void showAntiAddiction(Context context, int tipType) {
        //反沉迷服务需要接口里的开关状态为true
        if (isAntiAddiction) {
            // When the config switch is off, nothing opens and the caller gets no signal.
            ModoAntiAddictionActivity.open(context, tipType);
        }
    }

    public static List<AntiAddictionBean> getAntiList() {
        return antiList;
    }

    /**
     * 添加角色后上报登录接口
     */
    public static void addRoleLogin(Context context, String roleID, String roleName, String roleLevel, String serverId,
                                    String serverName, String vipLevel, String premiumBought, String eventTime,String token) {
        // The response is ignored and failures are only printed, so the caller learns nothing
        // about the outcome.
        ModoLoginHttp.getInstance().addRoleLogin(context, roleID, roleName, roleLevel, serverId, serverName, vipLevel,
                premiumBought, eventTime,token, new Callback<ModoBaseJson>() {
                    @Override
                    public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                    }

                    @Override
                    public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                        if (t != null) {
                            t.printStackTrace();
                        }
                    }
                });
    }






    public static void loginByAppId(Context mContext, String userType, String name, long ts, String guid,
                                    String phoneModel, String phoneSystem, int type, Callback<TokenCheckModel> callback) {
        // Passes every argument and the caller's callback straight to ModoLoginHttp, so the caller
        // handles both the response and any failure.
        ModoLoginHttp.getInstance().loginByAppId(mContext, userType, name, ts, guid, phoneModel, phoneSystem, type, callback);
    }

    public static String getAppToken(){
        return appToken;
    }

    public static void setAppToken(String token){
         appToken = token;
    }


    /**
     * Returns the cached value whenever it is non-null. The field starts as null, so the first
     * call, and the first after each resetSession0, generates a fresh 32-character value; the
     * same value is then returned until the next reset.
     */
    public static String getSession0(){
        if(mSession0!=null)
            return mSession0;
        char[] chars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++)   //生成32位随机字符串
        {
            // nextInt(36) picks each index uniformly in 0 to 35, so every character is one of the
            // ten digits or 26 capital letters.
            stringBuilder.append(chars[SESSION_RANDOM.nextInt(chars.length)]);
        }
        mSession0 = stringBuilder.toString();
        return mSession0;
    }

    /**
     * Builds a string the same way as getSession0 but never caches it, so each call returns a new
     * value and leaves the session field untouched.
     */
    public static String getSessionRandom(){
        char[] chars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++)   //生成32位随机字符串
        {
            stringBuilder.append(chars[SESSION_RANDOM.nextInt(chars.length)]);
        }
        return stringBuilder.toString();
    }

    public static TrackBean getTrackBean(){
        return trackBean;
    }

    public static void setTrackBean(TrackBean bean){
        trackBean = bean;
    }

    public static void track(Context mContext, Map<String, Object> eventAttribute, String action) {
        String gameId = "null";
        // The lookup uses the context saved by init, not the one passed in. Without init, the game
        // id stays the four-letter string "null" rather than a null reference.
        if (ModoUtil.mContext != null) {
            gameId = SPUtil.getInstance(ModoUtil.mContext).getString("lastTimeGameId");
        }
        track(mContext, eventAttribute, gameId, action, null);
    }

    public static void track(Context mContext, Map<String, Object> eventAttribute, String gameId, String action) {
        track(mContext, eventAttribute, gameId, action, null);
    }

    public static void trackError(Context mContext, Map<String, Object> eventAttribute, String action,String _error_code, String _error_msg) {
        trackError(mContext, eventAttribute, null, action,_error_code,_error_msg);
    }

    public static void trackError(Context mContext, Map<String, Object> eventAttribute, String action,String _error_msg) {
        // Defaults to "500". When the message contains "code=", the three characters after it
        // replace the default, so "request failed code=404 x" gives "404". If fewer than three
        // characters follow, or the message is null, the exception is printed and "500" stays.
        String _error_code = "500";
        try {
            if(_error_msg.indexOf("code=") !=-1) {
                int start = _error_msg.indexOf("code=");
                _error_code = _error_msg.substring(start + 5, start + 8);
            }
        }catch (Exception e){
                e.printStackTrace();
        }
        trackError(mContext, eventAttribute, null, action,_error_code,_error_msg);
    }

    public static void trackError(Context mContext, Map<String, Object> eventAttribute, String gameId, String action,String _error_code, String _error_msg) {
        // eventAttribute must be a non-null mutable map, because the error keys are written into
        // it and the caller's map keeps them afterwards.
        eventAttribute.put("_error_message", _error_msg);
        eventAttribute.put("_error_code", _error_code);
        // A null or empty game id falls back to the three-argument track, which looks up the last
        // game id from preferences.
        if(gameId!=null && !"".equals(gameId)) {
            track(mContext, eventAttribute, gameId, action);
        }else{
            track(mContext, eventAttribute, action);
        }
    }

    public static void track(Context mContext, Map<String, Object> eventAttribute, String gameId, String action, TrackCallback trackCallback) {
        // Returns before any request is built, so nothing is sent or logged while reporting is
        // off.
        if(!trackReportSwitch){
            return;
        }
        try {
            // The event time is sent in whole seconds, taken from getTenTimeMillis.
            ModoPackHttp.getInstance().track(mContext, action, getTenTimeMillis(), eventAttribute, gameId, new Callback<TrackCallBackBean>() {
                @Override
                public void onResponse(Call<TrackCallBackBean> call, Response<TrackCallBackBean> response) {
                    // Every failure only reaches the console log. A non-2xx response logs its HTTP
                    // code, a 2xx response with a null body also logs the HTTP code, and a body
                    // whose success flag is false logs the body's own code.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (!response.body().isSuccess()) {
                                trackFailure(response.body().getCode() + "");
                            }
                        } else {
                            trackFailure(response.code() + "");
                        }
                    } else {
                        trackFailure(response.code() + "");
                    }
                }

                @Override
                public void onFailure(Call<TrackCallBackBean> call, Throwable t) {
                    // A null throwable logs nothing.
                    if (t != null) {
                        trackFailure(t.getMessage());
                    }
                }

                public void trackFailure(String msg) {
                    ConsoleLogUtil.logI("Track Error:" +msg);
                }
            });
        }catch (Exception e){
              // Exceptions thrown while building or enqueuing the request are printed and not
              // rethrown, so a call to track never throws to its caller.
              e.printStackTrace();
        }
    }

    private static long getTenTimeMillis() {
        // Integer division drops the milliseconds: 12,345 ms since the epoch becomes 12.
        return System.currentTimeMillis() / 1000;
    }

    public static String getBasePackUrl() {

        // Debug mode wins over the standby flag; otherwise the flag chooses between the standby
        // and primary addresses.
        if (isDebug) {
            return "https://pack-debug.sdk.example/modocenter-v0.0.2/www/index.php/";
        }

        if (useStandbyBaseUrl) {
            return "https://api-standby.sdk.example/";
        } else {
            return "https://api.sdk.example/";
        }
    }

    public static String getDeviceId(Context mContext) {
        // A cached id is reused. Otherwise the driver library's device id is tried, then a
        // generated UUID. The result is written back on every call, so later calls return the same
        // value.
        String deviceId = SPUtil.getInstance(mContext).getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = com.lorriria.driverlibrary.util.CommonUtil.getDeviceId(mContext);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = com.lorriria.driverlibrary.util.CommonUtil.getMyUUID();
            }
        }
        SPUtil.getInstance(mContext).putString("deviceId", deviceId);
        return deviceId;
    }


    public static void sendClientLog(Context mContext, String serverlogWrapper) {
        String devId = ModoMainActivity.getDeviceId(mContext);
        // The device id comes from ModoMainActivity and is appended to the log text. The response
        // is ignored and failures are only printed.
        ModoLoginHttp.getInstance().uploadClientLog(mContext, serverlogWrapper + ", deviceId:" + devId, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {

            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (t != null) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by googlePayBillSuccess: success receives the purchase that was sent, and failed
     * receives the server message or the throwable's message.
     */
    public interface GooglePayBillCallback{
        void success(PurchaseBean purchase);

        void failed(String msg);
    }

    public interface GooglePayCallback {
        void success(String goodsId, double amount);

        void failed(String msg);
    }

    /**
     * success passes back the caller's goodsId and amount strings unchanged, together with the
     * order id returned by the server.
     */
    public interface OrderInitCallback {
        void success(String goodsId, String orderUuid, String amount);

        void failed(String msg);
    }

    /**
     * Part of the five-argument track's signature; that method never calls it, so neither success
     * nor failed reports a tracking result.
     */
    public interface TrackCallback {
        void success();

        void failed(String msg);
    }

    public static void resetSession0() {
        // The next getSession0 call then generates and caches a fresh value.
        mSession0 = null;
    }
}
