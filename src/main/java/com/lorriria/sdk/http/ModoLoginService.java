package com.lorriria.sdk.http;

import com.lorriria.driverlibrary.bean.AccountBean;
import com.lorriria.driverlibrary.bean.ModoConfigBean;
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
import com.lorriria.sdk.bean.OrderInitBean;
import com.lorriria.sdk.bean.OrderInitModel;
import com.lorriria.sdk.bean.ReportEventBean;
import com.lorriria.sdk.bean.RoleBean;
import com.lorriria.sdk.bean.TokenCheckModel;
import com.lorriria.sdk.bean.UploadPayOrderModel;
import com.lorriria.sdk.bean.VersionBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 接口信息
 */
public interface ModoLoginService {


    /**
     * 匿名登录
     *
     * @param platform   平台
     * @param pkVersion  包编号
     * @param appId      游戏
     * @param channelId  渠道
     * @param deviceId   设备ID
     * @return 返回用户信息和token
     */
    @POST("/user/register/anonymous")
    Call<ModoBaseJson<ModoUserinfo>> anonymous(@Query("platform") String platform,
                                               @Query("pkVersion") String pkVersion,
                                               @Query("appId") String appId,
                                               @Query("clid") int channelId,
                                               @Query("deviceId") String deviceId);

    /**
     * 用户名-密码注册
     *
     * @param platform   平台
     * @param pkVersion  包编号
     * @param username   用户名
     * @param password   密码
     * @param appId      游戏
     * @param clid       渠道
     * @param deviceId   设备ID
     * @return 返回用户信息和token
     */
    @FormUrlEncoded
    @POST("/user/register/username/limitByDevice")
    Call<ModoBaseJson<ModoUserinfo>> registerByAccount(@Query("platform") String platform,
                                                        @Query("pkVersion") String pkVersion,
                                                        @Query("username") String username,
                                                        @Field("password") String password,
                                                        @Query("appId") String appId,
                                                        @Query("clid") int clid,
                                                        @Query("deviceId") String deviceId);

    /**
     * 用户名-密码登录
     *
     * @param platform   平台
     * @param pkVersion  包编号
     * @param username   用户名
     * @param password   密码
     * @param appId      游戏
     * @param clid       渠道
     * @param deviceId   设备ID
     * @return 返回用户信息和token
     */
    @FormUrlEncoded
    @POST("/user/login/username/limitByDevice")
    Call<ModoBaseJson<ModoUserinfo>> loginByAccount(@Query("platform") String platform,
                                                     @Query("pkVersion") String pkVersion,
                                                     @Query("username") String username,
                                                     @Field("password") String password,
                                                     @Query("appId") String appId,
                                                     @Query("clid") int clid,
                                                     @Query("deviceId") String deviceId);

    /**
     * 手机-验证码登录
     *
     * @param platform   平台
     * @param pkVersion  包编号
     * @param phone      手机号
     * @param code       验证码
     * @param appId      游戏
     * @param state      state
     * @param clid       渠道
     * @return 返回用户信息和token
     */
    @POST("/user/login/phone")
    Call<ModoBaseJson<ModoUserinfo>> loginByPhone(@Query("platform") String platform,
                                                   @Query("pkVersion") String pkVersion,
                                                   @Query("phone") String phone,
                                                   @Query("code") String code,
                                                   @Query("appId") String appId,
                                                   @Query("state") String state,
                                                   @Query("clid") int clid);

    /**
     * 微信登录
     *
     * @param platform   平台
     * @param pkVersion  包编号
     * @param appId      游戏 id
     * @param gender     性别
     * @param headUrl    头像地址
     * @param nickname   nickname
     * @param openId     openId
     * @param unionId    unionId
     * @param clid       渠道id
     * @return 返回用户信息和token
     */
    @POST("/user/login/wechat")
    Call<ModoBaseJson<ModoUserinfo>> wxLogin(@Query("platform") String platform,
                                              @Query("pkVersion") String pkVersion,
                                              @Query("appId") String appId,
                                              @Query("gender") String gender,
                                              @Query("headUrl") String headUrl,
                                              @Query("nickname") String nickname,
                                              @Query("openid") String openId,
                                              @Query("unionId") String unionId,
                                              @Query("clid") int clid);

    /**
     * 谷歌登录
     *
     * @param appId      游戏 id
     * @param platform   平台
     * @param pkVersion  包编号
     * @param id         谷歌账号id
     * @param nickName   昵称
     * @param email      邮箱
     * @param headImg    头像地址
     * @param clid       渠道id
     * @return 返回用户信息和token
     */
    @POST("user/login/google")
    Call<ModoBaseJson<ModoUserinfo>> googleLogin(@Query("appId") String appId,
                                                  @Query("platform") String platform,
                                                  @Query("pkVersion") String pkVersion,
                                                  @Query("id") String id,
                                                  @Query("nickName") String nickName,
                                                  @Query("email") String email,
                                                  @Query("headImg") String headImg,
                                                  @Query("clid") int clid);

    /**
     * Facebook登录
     *
     * @return 返回用户信息和token
     */
    @POST("/user/login/facebook")
    Call<ModoBaseJson<ModoUserinfo>> fbLogin(@Body RequestBody params);

    /**
     * 获取验证码
     *
     * @return ModoBaseJson
     */
    @POST("/common/smscode/send")
    Call<ModoBaseJson> sendSms(@Query("platform") String platform,
                               @Query("pkVersion") String pkVersion,
                               @Query("phone") String phone,
                               @Query("appId") String appId);

    /**
     * 是否已经绑定了FB
     *
     * @return ModoBaseJson
     */
    @POST("/user/facebook/is/bind")
    Call<ModoBaseJson> querryFbBind(@Body RequestBody params);

    /**
     * 绑定FB
     *
     * @return ModoBaseJson
     */
    @POST("/user/facebook/bind")
    Call<ModoBaseJson> fbBind(@Body RequestBody params);

    /**
     * 记录第三方绑定
     *
     * @return ModoBaseJson
     */
    @POST("/user/third/bind/record")
    Call<ModoBaseJson> recordFbBind(@Body RequestBody params);

    /**
     * 查询消息开关
     *
     * @return ModoBaseJson
     */
    @Headers("Content-Type: application/json")
    @POST("/user/message/switch")
    Call<ModoBaseJson> queryMessageSwitch(@Body VersionBean bean);

    /**
     * 上报角色信息
     *
     * @return ModoBaseJson
     */
    @Headers("Content-Type:application/json")
    @POST("/user/report/role")
    Call<ModoBaseJson> addRoleRN(@Body RoleBean bean, @Header("token") String token);

    /**
     * 获取服务器配置信息
     *
     * @return ModoConfigBean
     */
    @Headers("Content-Type:application/json")
    @POST("/user/config/query")
    Call<ModoConfigBean> queryConfigRN(@Body ConfigBean bean);

    /**
     * 获取谷歌支付RSA配置
     *
     * @return GoogleInitModel
     */
    @Headers("Content-Type:application/json")
    @POST("/user/config/rsa/obtain")
    Call<ModoBaseJson<GoogleInitModel>> googleInitRN(@Body ConfigBean bean);

    /**
     * 谷歌订单支付成功回调
     *
     * @return GooglePayModel
     */
    @Headers("Content-Type:application/json")
    @POST("/pay/order/success/google")
    Call<GooglePayModel> googlePaySuccessRN(@Body GooglePlayBean bean, @Header("token") String token);


    /**
     * 初始化订单
     *
     * @return OrderInitModel
     */
    @Headers("Content-Type:application/json")
    @POST("/pay/order/init")
    Call<OrderInitModel> orderInitRN(@Body OrderInitBean bean, @Header("token") String token);

    /**
     * 谷歌订单初始化
     *
     * @return GoogleOrderModel
     */
    @POST("/pay/order/init/google")
    Call<GoogleOrderModel> googleOrderInitRN(@Body GoogleOrderInitBean bean, @Header("token") String token);

    /**
     * 设备激活
     *
     * @return ModoBaseJson
     */
    @Headers("Content-Type:application/json")
    @POST("/user/device/active")
    Call<ModoBaseJson> deviceActiveRN(@Body DeviceBean bean, @Header("token") String token);

    /**
     * 获取账号信息
     *
     * @return ModoBaseJson
     */
    @Headers("Content-Type:application/json")
    @POST("/user/info/get")
    Call<ModoBaseJson> getAccount(@Body AccountBean bean, @Header("token") String token);

    /**
     * 查询绑定信息
     *
     * @return ModoBaseJson
     */
    @Headers("Content-Type:application/json")
    @POST("/user/bind/query")
    Call<ModoBaseJson> querryFbBindRN(@Header("token") String token);

    /**
     * token校验
     *
     * @param token token
     * @return 用户信息
     */
    @POST("/user/token/verify")
    Call<TokenCheckModel> tokenCheck(@Query("token") String token);

    /**
     * token校验
     *
     * @param token    token值
     * @param platform 平台号
     * @param appId    游戏ID
     * @param type     类型
     * @return 验证结果
     */
    @POST("/account/token/verify")
    Call<TokenCheckModel> tokenCheckRN(@Header("token") String token,
                                       @Query("platform") String platform,
                                       @Query("appId") String appId,
                                       @Query("clid") long channelId,
                                       @Query("version") String version,
                                       @Query("type") Integer type);

    /**
     * 按appId登录
     *
     * @param bean  参数
     * @param token token
     * @return 验证结果
     */
    @Headers("Content-Type: application/json")
    @POST("/account/login/byAppId")
    Call<TokenCheckModel> loginByAppId(@Body LoginAppIdBean bean, @Header("token") String token);

    /**
     * 初始化订单
     */
    @POST("/order/init")
    Call<OrderInitModel> orderInit(@Query("appid") String appid,
                                   @Query("openid") String openid,
                                   @Query("cpOrderId") String cpOrderId,
                                   @Query("orderAmount") String orderAmount,
                                   @Query("currency") String currency,
                                   @Query("timestamp") Long timestamp,
                                   @Query("notifyUrl") String notifyUrl,
                                   @Query("orderName") String orderName,
                                   @Query("signature") String signature,
                                   @Query("token") String token,
                                   @Query("pkVersion") String pkVersion,
                                   @Query("area") int area,
                                   @Query("platform") String platform,
                                   @Query("clid") Long clid,
                                   @Query("imei") String imei,
                                   @Query("androidId") String androidId,
                                   @Query("gpsAdid") String gpsAdid,
                                   @Query("ip") String ip,
                                   @Query("osVersion") String osVersion,
                                   @Query("deviceType") String deviceType);

    /**
     * 谷歌订单初始化
     */
    @POST("/pay/google")
    Call<GoogleOrderModel> googleOrderInit(
            @Query("appId") String appId,
            @Query("token") String token,
            @Query("ucOrderId") String ucOrderId);


    /**
     * 订单成功回调(旧)
     *
     * @param orderUuid  订单号
     * @param mSignature mSignature
     * @return 订单结果
     */
    @POST("/order/success/google")
    Call<GooglePayModel> googlePaySuccess(@Query("orderUuid") String orderUuid,
                                          @Query("mSignature") String mSignature,
                                          @Body RequestBody requestBody);

    /**
     * 订单成功回调(新)
     *
     * @return 订单结果
     */
    @POST("/order/success/google/v2")
    Call<GooglePayModel> paySuccess(@Body RequestBody requestBody);

    /**
     * 获取谷歌支付RSA配置
     *
     * @param appId    游戏ID
     * @param platform 平台ID
     * @return 初始化结果
     */
    @POST("/game/config/rsa/obtain")
    Call<ModoBaseJson<GoogleInitModel>> googleInit(@Query("appId") String appId,
                                                   @Query("platform") String platform);


    /**
     * 登陆sdk游戏配信，需要传入会员token，配信sdk上传游戏信息
     *
     * @param appId      游戏id
     * @param pkVersion  包编号
     * @param token      会员token
     * @param platform   平台版本
     * @return 是否成功
     */
    @POST("/device/add")
    Call<ModoBaseJson> postDevice(@Query("appId")String appId,
                                  @Query("platform")String platform,
                                  @Query("pkVersion")String pkVersion,
                                  @Query("token")String token,
                                  @Query("clid")int clid,
                                  @Query("deviceId")String deviceId,
                                  @Query("deviceToken") String deviceToken);

    /**
     * 登陆sdk游戏配信，需要传入会员token，配信sdk上传游戏信息
     *
     * @return 是否成功
     */
    @Headers("Content-Type:application/json")
    @POST("/user/device/add")
    Call<ModoBaseJson> postDeviceRN(@Body DeviceBean bean, @Header("token") String token);

    /**
     * 获取服务器配置信息
     *
     * @param platform      平台
     * @param appId         游戏Id
     * @param version       版本
     * @param channelId     渠道号
     * @return 配置信息
     */
    @POST("/game/config/query")
    Call<ModoConfigBean> queryConfig(@Query("platform") String platform,
                                     @Query("appId") String appId,
                                     @Query("version") String version,
                                     @Query("area") Integer area,
                                     @Query("clid") int channelId);

    /**
     * 上传logcat的日志文件
     *
     * @param logcat logcat
     * @return 验证结果
     */
    @Headers("Content-Type: application/json")
    @POST("/user/client/log")
    Call<ModoBaseJson> uploadLogcat(@Body String logcat);

    /**
     * 上传客户端日志
     *
     * @param clientLog clientLog
     * @return 验证结果
     */
    @Headers("Content-Type: application/json")
    @POST("/user/client/log")
    Call<ModoBaseJson> uploadClientLog(@Body String clientLog);


    /**
     * 用户实名认证
     *
     * @param platform              平台
     * @param pkVersion             包编号
     * @param token                 登录会员token
     * @param cardNo                身份证号
     * @param cardName              姓名
     * @return 是否认证成功
     */
    @FormUrlEncoded
    @POST("/user/name/auth")
    Call<ModoBaseJson> auth(@Query("platform") String platform,
                            @Query("pkVersion") String pkVersion,
                            @Query("token") String token,
                            @Field("cardName") String cardName,
                            @Field("cardNo") String cardNo);

    /**
     * 上传谷歌服务器订单
     *
     * @return UploadPayOrderModel
     */
    @Headers("Content-Type:application/json")
    @POST("/pay/order/google/uploadPayOrder")
    Call<UploadPayOrderModel> uploadPayOrde(@Body GooglePayUploadOrderBean bean, @Header("token") String token);

    /**
     * 添加角色
     *
     * @param token                 token
     * @param appId                 appId
     * @param roleId            角色ID
     * @param pkVersion             包版本
     * @param clid                  渠道号
     * @param roleTime              创建时间
     * @param platform              平台
     * @return 是否成功
     */
    @POST("/role/add")
    Call<ModoBaseJson> addRole(@Query("appId") String appId,
                          @Query("roleId") String roleId,
                          @Query("pkVersion") String pkVersion,
                          @Query("clid") int clid,
                          @Query("roleTime") String roleTime,
                          @Query("token") String token,
                          @Query("platform") String platform);


    /**
     * 角色登录表
     *
     * @param bean                 封装好的参数
     * @param token                 token
     * @return 是否成功
     */
    @Headers("Content-Type: application/json")
    @POST("/user/device/login/record/add")
    Call<ModoBaseJson> addRoleLogin(@Body AddRoleLoginBean bean,@Header("token") String token);

    /**
     * 通用的上报
     *
     * @param beanAll 参数
     * @return 是否成功
     */
    @Headers("Content-Type:application/json")
    @POST("/user/bi/report/attr")
    Call<ModoBaseJson> commonReport(@Body CommonBean beanAll);

    /**
     * 埋点数据上报
     *
     * @param bean 参数
     * @param netRequest 请求类型
     * @return 是否成功
     */
    @Headers("Content-Type:application/json")
    @POST("/user/bi/report/event")
    Call<ModoBaseJson> reportEvent(@Body ReportEventBean bean, @Header("netRequest") String netRequest);

    /**
     * 埋点事件上报
     *
     * @param bean         参数
     * @return 是否成功
     */
    @Headers("Content-Type: application/json")
    @POST("/user/bi/report/eventToSdk")
    Call<ModoBaseJson> reportEventToSdk(@Body ReportEventBean bean);

    /**
     * 设备激活
     *
     * @param appId       appId
     * @param pkVersion   包编号
     * @param platform    平台版本
     * @param clid        渠道号
     * @param deviceId    deviceId
     * @return 是否成功
     */
    @POST("/device/active")
    Call<ModoBaseJson> deviceActive(@Query("appId") String appId,
                                    @Query("platform") String platform,
                                    @Query("pkVersion") String pkVersion,
                                    @Query("clid") int clid,
                                    @Query("deviceId") String deviceId);

}
