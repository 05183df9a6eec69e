/*
 * Sends signed analytics reports through one shared instance. commonReport sends device
 * attributes, and each named event method fills a small map of extra values for event, which
 * merges it over the session and device id, serializes, signs and posts it. The only state is the
 * session id from the latest getInstance call and the on/off flag, both shared by every caller.
 */
package com.lorriria.sdk.birepost;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.sdk.bean.CommonBean;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoReportMD5Bean;
import com.lorriria.sdk.bean.ModoReportMD5EventBean;
import com.lorriria.sdk.bean.ReportEventBean;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The old SDK's BI reports (user/bi/report/attr and user/bi/report/event). Each report carries
 * its attributes as a JSON string (session0, device id and the event's own values), the time in
 * seconds, the package name, and the MD5 of those fields as signature. Nothing is sent while
 * reporting is switched off by the package config.
 */
public class BiReport {

    /**
     * Created by the first getInstance call and never replaced, so every caller shares one flag
     * and one session id.
     */
    private static BiReport sInstance;
    private String mSession0;
    /**
     * Starts true, so reports go out until setCanReport(false) is called; the flag is read afresh
     * on each report.
     */
    private boolean mCanReport = true;
    private final Gson mGson = new Gson();

    private BiReport(Context context, String session0) {
        mSession0 = session0;
    }

    /**
     * Later calls keep the instance but overwrite its session id with the one given, empty or null
     * included, so reports carry the most recent session.
     */
    public static synchronized BiReport getInstance(Context context, String session0) {
        if (sInstance == null) {
            sInstance = new BiReport(context, session0);
        } else {
            sInstance.mSession0 = session0;
        }
        return sInstance;
    }

    public void setCanReport(boolean canReport) {
        mCanReport = canReport;
    }

    /** The device attributes, once per start. */
    public void commonReport(Context context) {
        if (!mCanReport) {
            return;
        }
        // Unlike event, this path does not check for a session id, so session0 may go out empty or
        // null.
        Map<String, Object> attrs = baseAttrs(context);
        attrs.put("phoneModel", CommonUtil.getPhoneModel());
        attrs.put("systemVersion", CommonUtil.getSystemVersion());
        attrs.put("language", CommonUtil.getSysLanguage(context));
        String attrStr = mGson.toJson(attrs);
        // Milliseconds are truncated to whole seconds, e.g. 12345678 ms becomes 12345; the same
        // value is both sent and signed, so both must come from this one variable.
        long time = System.currentTimeMillis() / 1000;
        ModoReportMD5Bean md5Bean = new ModoReportMD5Bean();
        md5Bean.setAttr_str(attrStr);
        md5Bean.setTime(time);
        md5Bean.setPackage_name(context.getPackageName());
        // The signature is the MD5 of the JSON of the attribute string, time and package name,
        // exactly the values the body carries; changing one without the other breaks the match.
        CommonBean bean = new CommonBean(attrStr, CommonUtil.md5(mGson.toJson(md5Bean)), time, context.getPackageName());
        // A null listener: the outcome of this report is dropped.
        ModoLoginHttp.getInstance().commonReport(context, bean, callback(null));
    }

    public void rnStartRequest(Context context, ReportHelper.BiInterface biInterface) {
        event(context, "rn_start", new HashMap<>(), biInterface);
    }

    /** status 0: the download starts; 1: it finished. */
    public void bundleDownloadRequest(Context context, int status, String url, ReportHelper.BiInterface biInterface) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("status", status);
        attrs.put("url", url);
        event(context, "bundle_download", attrs, biInterface);
    }

    /** status 0: the download starts; 1: it finished. */
    public void gameDownloadRequest(Context context, int status, String url, ReportHelper.BiInterface biInterface) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("status", status);
        attrs.put("url", url);
        event(context, "game_download", attrs, biInterface);
    }

    public void shareClick(Context context, String title) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("title", title);
        event(context, ModoContents.SHARE_CLICK, attrs, null);
    }

    public void clickSavePicture(Context context) {
        event(context, ModoContents.CLICK_SAVEPICTURE, new HashMap<>(), null);
    }

    public void accountCenterClick(Context context) {
        event(context, ModoContents.ACCOUNTCENTER_CLICK, new HashMap<>(), null);
    }

    private void event(Context context, String eventKey, Map<String, Object> extra, ReportHelper.BiInterface biInterface) {
        if (!mCanReport) {
            return;
        }
        // With no session id nothing is sent and the listener, if any, gets UUidTimeOut instead of
        // success or fail; nothing retries.
        if (TextUtils.isEmpty(mSession0)) {
            if (biInterface != null) {
                biInterface.UUidTimeOut();
            }
            return;
        }
        Map<String, Object> attrs = baseAttrs(context);
        // Extra values go in after the base ones, so an extra key named session0 or deviceId
        // replaces the base value.
        attrs.putAll(extra);
        String attrStr = mGson.toJson(attrs);
        long time = System.currentTimeMillis() / 1000;
        ModoReportMD5EventBean md5Bean = new ModoReportMD5EventBean();
        md5Bean.setAttr_str(attrStr);
        md5Bean.setTime(time);
        md5Bean.setPackage_name(context.getPackageName());
        md5Bean.setEvent_key(eventKey);
        ReportEventBean bean = new ReportEventBean(attrStr, CommonUtil.md5(mGson.toJson(md5Bean)), eventKey, time, context.getPackageName());
        ModoLoginHttp.getInstance().reportEvent(context, bean, callback(biInterface));
    }

    private Map<String, Object> baseAttrs(Context context) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("session0", mSession0);
        attrs.put("deviceId", ModoUtil.getDeviceId(context));
        return attrs;
    }

    /**
     * A new callback per request; with a null listener both outcomes are ignored.
     */
    private static Callback<ModoBaseJson> callback(final ReportHelper.BiInterface biInterface) {
        return new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                if (biInterface == null) {
                    return;
                }
                ModoBaseJson body = response.body();
                // Success needs a parsed body whose code is non-null and counts as success; an
                // HTTP error leaves body null and reports fail.
                if (body != null && body.getCode() != null && body.isSuccess()) {
                    biInterface.success();
                } else {
                    biInterface.fail();
                }
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (biInterface != null) {
                    biInterface.fail();
                }
            }
        };
    }
}
