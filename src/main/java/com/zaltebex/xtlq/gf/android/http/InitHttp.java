/*
 * Builds JSON bodies describing the package, language settings and device, and posts them through
 * BaseHttp to init, package-config, task-queue and report endpoints. queryPackageConfig chooses
 * hosts: the built-in base pack URLs, replaced by a cached CDN list when that list is non-empty,
 * each given the config path. It tries a cached best domain alone first and, if that request
 * fails, expires the cache and posts to the whole host list through okhttpRequestPostAsync. The
 * report methods send a fixed package name, the session and an event name, plus caller-supplied
 * fields.
 */
package com.zaltebex.xtlq.gf.android.http;

import android.content.Context;
import android.util.Log;

import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.sdk.bean.TrackBean;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.util.PhoneUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InitHttp {
    private static final String TAG = "InitHttp";
    public static final String API_HOST = "https://api.gamehost.example/";
    /**
     * Constant true, so queryInitUrl always posts; there is no other request branch.
     */
    private static final boolean isRequestTypePost = true;


    public static void queryInitUrl(Context context, String sysLanguage, String deviceId, String lastTimeGameId, String userLanguage, BaseHttp.RequestCallback requestCallback){
        JSONObject params = new JSONObject();
        try {
            params.put("packageName","com.zaltebex.xtlq.gf.android");
            params.put("version", getVersionNum());
            params.put("language","zh");
            params.put("platform","android");
            params.put("sysLanguage", sysLanguage);
            params.put("userLanguage", userLanguage);
            params.put("channelLanguage","zh");
            params.put("deviceId",deviceId);
            params.put("lastTimeGameId",lastTimeGameId);
            params.put("simCountryCode", PhoneUtils.getSimCountryIso(context));
            params.put("networkCountryCode", PhoneUtils.getNetworkCountryIso(context));
            JSONObject equipmentInfo = new JSONObject();
            equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
            equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
            equipmentInfo.put("equipmentArea", Locale.getDefault().getCountry());
            equipmentInfo.put("equipmentType","android");
            equipmentInfo.put("os","android");
            equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());
            equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());
            equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));
            equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
            equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
            equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            params.put("equipmentInfo",equipmentInfo);
        } catch (JSONException e) {
            // A JSONException here is only printed, so the request below is still sent, carrying
            // whichever fields were added before the failure.
            e.printStackTrace();
        }
        //post
        if (isRequestTypePost){
            String urlInit = API_HOST + "pack/init";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8") , params.toString());
            BaseHttp.okhttpRequestPost(context,urlInit, body,requestCallback,null);
        }

    }

    /**
     * 获取versionNum
     */
    public static String getVersionNum(){
        // Encodes the version as major digits followed by minor and patch each padded to three
        // digits: "2.9.2" splits into "2", "9", "2" and becomes "2" + "009" + "002" = "2009002".
        String[] split = "2.9.2".split("\\.");
        return split[0] + getVersionCode(split[1]) + getVersionCode(split[2]);
    }
    /**
     * Left-pads to three characters: "9" gives "009", "12" gives "012"; three or more characters,
     * or an empty string, are returned unchanged.
     */
    private static String getVersionCode(String versionSplit){
        int length = versionSplit.length();
        if (length == 1)
            versionSplit = "00" + versionSplit;
        else if (length == 2)
            versionSplit = "0" + versionSplit;
        return versionSplit;
    }

    /**
     * 域名选择逻辑：先请求cdn缓存的最佳域名，失败后对cdn缓存（没有缓存时为包自带）的全部域名并发请求。
     */
    public static void queryPackageConfig(Context context, String sysLanguage, String deviceId, String lastTimeGameId, String userLanguage,String session0, BaseHttp.RequestCallback requestCallback){
        ModoUtil.getBasePackUrl();
        // Both names refer to the same list object, so the path suffixing below also changes
        // hostUrlList, and without a CDN cache it writes into ModoContents.BASE_PACK_URL_ARRAY
        // itself.
        List<String> urlSelfStartHostList  = ModoContents.BASE_PACK_URL_ARRAY;
        List<String> hostUrlList = urlSelfStartHostList;
        if (!BestCDNUtil.getCDNListFromCache(context).isEmpty()){
            Log.d(TAG,"CDN缓存覆盖自带域名");
            urlSelfStartHostList = BestCDNUtil.getCDNListFromCache(context);
            hostUrlList = urlSelfStartHostList;
        }
        for (int i = 0; i < urlSelfStartHostList.size(); i++) {
            // Stops at the first entry that already ends with the config path, taking the rest as
            // already suffixed; entries after it are left untouched.
            if (urlSelfStartHostList.get(i).endsWith("/pack/queryPackageConfig")) break;    // 防止重复加上api.  如果用的是已经加过的cdn缓存
            if (urlSelfStartHostList.get(i).endsWith("/"))
                urlSelfStartHostList.set(i,urlSelfStartHostList.get(i) +"pack/queryPackageConfig");
            else
                urlSelfStartHostList.set(i,urlSelfStartHostList.get(i) +"/pack/queryPackageConfig");
        }

        JSONObject params = new JSONObject();
        try {
            params.put("packageName", context.getPackageName());
            params.put("language","zh");
            params.put("platform","android");
            params.put("sysLanguage", sysLanguage);
            params.put("userLanguage", userLanguage);
            params.put("simCountryCode", PhoneUtils.getSimCountryIso(context));
            params.put("networkCountryCode", PhoneUtils.getNetworkCountryIso(context));
            params.put("version", getVersionNum());
            params.put("deviceId", deviceId);
            params.put("lastTimeGameId", lastTimeGameId);
            params.put("session0",session0);
            params.put("timeZone", DeviceUtil.getTimeZone());
            params.put("egretNativeSupportVersion", "1.1.2");
            JSONObject equipmentInfo = new JSONObject();
            equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
            equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
            equipmentInfo.put("os","android");
            equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());
            equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());
            equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));
            equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
            equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
            equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            params.put("equipmentInfo",equipmentInfo);
            ModoUtil.setTrackBean(new TrackBean(session0,"prod", deviceId,"com.zaltebex.xtlq.gf.android"));
        }catch (Exception e){
            // Catches any Exception, including one from setTrackBean, so the body is still built
            // and sent with the fields set so far.
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8") , params.toString());

        List<String> urlList = urlSelfStartHostList;
        // hostUrlList is assigned twice and so cannot be captured by the anonymous callback; this
        // final copy of the same list can.
        final List<String> fallbackUrlList = hostUrlList;

        // A cached best domain, when present, is tried on its own before any concurrent request to
        // the full list.
        String cdnHistoryDomain = BestCDNUtil.getBestCDNByFullDomain(context);
        if (cdnHistoryDomain != null){
            // Unlike the list loop, this appends the config path without checking whether the
            // domain already ends with it.
            if (cdnHistoryDomain.endsWith("/"))
                cdnHistoryDomain = cdnHistoryDomain + "pack/queryPackageConfig";
            else
                cdnHistoryDomain = cdnHistoryDomain + "/pack/queryPackageConfig";
            BaseHttp.okhttpRequestPost(context, cdnHistoryDomain, body, requestCallback, new BaseHttp.RequestCallback() {
                @Override
                public void success(String msg) {
                }
                @Override
                public void fail(String msg) { // 出错了缓存无用 重新并发请求
                    Log.e(TAG, "历史域名连接失败！重新并发请求");
                    // Writes -1 as the expiry time before retrying, matching the note that the
                    // cached domain is of no use after a failure.
                    BestCDNUtil.setExpiredTime(context, -1L);
                    // The fallback list is the already suffixed host list, so the same body is
                    // posted to every config URL.
                    BaseHttp.okhttpRequestPostAsync(context, fallbackUrlList, body, requestCallback);
                }
            });
        } else {
            BaseHttp.okhttpRequestPostAsync(context, urlList, body, requestCallback);
        }
    }

    /**
     * 在自带域名中请求
     */
    public static void taskQueueAdd(Context context, int taskId) {
        // The path is appended directly, so this URL is well formed only when the base pack URL
        // ends with a slash.
        String url = ModoUtil.getBasePackUrl() + "modo/TaskQueue/add";
        JSONObject params = new JSONObject();
        try {
            params.put("taskId",taskId);
            // Platform is sent as the number 2 here, while the other requests send the string
            // "android".
            params.put("platform",2);
            params.put("deviceId", ModoUtil.getDeviceId(context));
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8") , params.toString());
        // Both callbacks are empty, so the outcome of the task-queue request is ignored.
        BaseHttp.okhttpRequestPost(context, url, body, new BaseHttp.RequestCallback() {
            @Override
            public void success(String msg) {

            }

            @Override
            public void fail(String msg) {

            }
        },null);
    }

    /**
     * The packageName parameter is sent as the event name; the packageName field is always the
     * fixed package string.
     */
    public static void reportEventObject(Context context,final String packageName, String session, Map<String,Object> subParamsMap, BaseHttp.RequestCallback requestCallback){
        String url = ModoUtil.getBasePackUrl() + "pack/report";
        JSONObject params = new JSONObject();
        try {
            params.put("packageName", "com.zaltebex.xtlq.gf.android");
            params.put("session0",session);
            params.put("event",packageName);
            // The extra fields are merged after the base keys, so a map entry named packageName,
            // session0 or event replaces the base value.
            setMapValue(params,subParamsMap);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8") , params.toString());
        BaseHttp.okhttpRequestPost(context, url, body, requestCallback,null);
    }

    /**
     * Writes every map entry into the given object and returns that same object. The catch sits
     * outside the loop, so a failing put leaves the remaining entries unwritten, while a null map
     * throws NullPointerException, which is not caught.
     */
    public static JSONObject setMapValue(JSONObject jsonObject, Map<String, Object> subParamsMap){

        try{
            Set<String> keySet = subParamsMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = subParamsMap.get(key);
                jsonObject.put(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static void reportEventBoolean(Context context, final String packageName,String session, Boolean isOn, String key, BaseHttp.RequestCallback requestCallback){
        String url = ModoUtil.getBasePackUrl() + "pack/report";
        JSONObject params = new JSONObject();
        try {
            params.put("packageName", "com.zaltebex.xtlq.gf.android");
            params.put("session0",session);
            params.put("event",packageName);
            // The caller chooses the key; if it equals a base name such as event, isOn replaces
            // that value.
            params.put(key,isOn);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8") , params.toString());
        BaseHttp.okhttpRequestPost(context, url, body, requestCallback,null);
    }

}
