/*
 * Implements the bi_report get and save calls as a persistent queue of report payloads, one queue
 * per type: type 1 keeps game reports as ConfigRequestBean rows through DataBaseRequest, and type
 * 2 keeps RN reports as RNRequestBean rows through RNRequest. save parses the caller's JSON into a
 * download bean, copies it into a row bean and inserts it. get takes one stored row, copies it
 * back into a download bean, returns its JSON with the remaining count, then deletes the row. The
 * private converters copy only report fields, so id, memo and sendState never leave the database.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.log.Plugin_log;

import java.util.List;

public class PluginAdapter_bi_report extends PluginAdapter<Plugin_log> {
    private static final String TAG = "PluginAdapter_bi_report";

    public PluginAdapter_bi_report() {
        // Set to the class name of the ORM that both stores rely on.
        this.classPath2CheckEnabled = "com.litesuits.orm.LiteOrm";
        this.name = "default";
        this.version = "1.0.0";

        // These names match the public methods below.
        this.apiList.add("get");
        this.apiList.add("save");
    }

    /**
     * opt.type is unboxed in the comparisons, so a null type throws NullPointerException; a type
     * other than 1 or 2 reaches no callback at all.
     */
    public void get(Activity activity, Plugin_bi_report.Opt_get opt, Callback<Plugin_bi_report.Result_get> callback) {
        if (opt.type == 1) {//游戏上报
            List<ConfigRequestBean> requestBeanList = DataBaseRequest.getInstance(activity).getQueryAll(ConfigRequestBean.class);
            if (requestBeanList != null && !requestBeanList.isEmpty()) {
                // Takes the first row of an unordered full query, so the hand-out order is
                // whatever the ORM returns; for example, three stored rows give one payload with
                // count 2.
                ConfigRequestBean requestBean = requestBeanList.get(0);
                Log.e(TAG, "game上报前 requestBeanList = " + requestBeanList);
                // success runs before the delete, so if the callback throws, the row stays queued
                // and is handed out again on the next get.
                callback.success(new Plugin_bi_report.Result_get(1, new Gson().toJson(setConfigRequestData(requestBean)), requestBeanList.size() - 1, opt.type));
                DataBaseRequest.getInstance(activity).delete(requestBean);//删除已上报的数据
                Log.e(TAG, "game上报后 requestBeanList = " + DataBaseRequest.getInstance(activity).getQueryAll(ConfigRequestBean.class));
            } else {
                // An empty store and an unopened one both end here, since getQueryAll returns null
                // when the database failed to open.
                callback.fail(new Msg("default", "error : opt.biInfo is null", null));
            }
        } else if (opt.type == 2) {//rn上报
            List<RNRequestBean> rnBeanList = RNRequest.getInstance(activity).getQueryAll(RNRequestBean.class);
            if (rnBeanList != null && !rnBeanList.isEmpty()) {
                RNRequestBean requestBean = rnBeanList.get(0);
                Log.e(TAG, "rn上报前 rnBeanList = " + rnBeanList);
                callback.success(new Plugin_bi_report.Result_get(1, new Gson().toJson(setRnBundleRequestData(requestBean)), rnBeanList.size() - 1, opt.type));
                RNRequest.getInstance(activity).delete(requestBean);//删除已上报的数据
                Log.e(TAG, "rn上报后 rnBeanList = " + RNRequest.getInstance(activity).getQueryAll(RNRequestBean.class));
            } else {
                callback.fail(new Msg("default", "error : opt.biInfo is null", null));
            }
        }
    }

    public void save(Activity activity, Plugin_bi_report.Opt_save opt, Callback<Plugin_bi_report.Result_save> callback) {
        //存数据
        if (opt.type == 1) {//游戏上报
            // Null and empty text are rejected before parsing.
            if (!TextUtils.isEmpty(opt.biInfo)) {
                try {
                    // Gson throws on malformed JSON, which is caught below, and returns null for
                    // the literal null, which the else branch handles.
                    ConfigDownloadBean requestBean = new Gson().fromJson(opt.biInfo, ConfigDownloadBean.class);
                    if (requestBean != null) {
                        // insert swallows its own errors, so success here only means the insert
                        // was attempted.
                        DataBaseRequest.getInstance(activity).insert(setConfigDbData(requestBean));
                        callback.success(new Plugin_bi_report.Result_save(1));
                    } else {
                        callback.fail(new Msg("default", "error : opt.biInfo is null", null));
                    }
                } catch (Exception e) {
                    callback.fail(new Msg("default", "error : " + e, null));
                }
            } else {
                callback.fail(new Msg("default", "error : opt.biInfo is null", null));
            }
        } else if (opt.type == 2) {//rn上报
            if (!TextUtils.isEmpty(opt.biInfo)) {
                try {
                    RNDownloadBean requestBean = new Gson().fromJson(opt.biInfo, RNDownloadBean.class);
                    if (requestBean != null) {
                        RNRequest.getInstance(activity).insert(setRnBundleDbData(requestBean));
                        callback.success(new Plugin_bi_report.Result_save(1));
                    } else {
                        callback.fail(new Msg("default", "error : opt.biInfo is null", null));
                    }
                } catch (Exception e) {
                    callback.fail(new Msg("default", "error : " + e, null));
                }
            } else {
                callback.fail(new Msg("default", "error : opt.biInfo is null", null));
            }
        }
    }

    private void getReportData() {
    }

    /**
     * Copies only the four report fields, so the JSON handed to the caller carries no database key
     * or send state.
     */
    private ConfigDownloadBean setConfigRequestData(ConfigRequestBean requestBean) {
        ConfigDownloadBean downloadBean = new ConfigDownloadBean();
        downloadBean.attr_str = requestBean.attr_str;
        downloadBean.event_key = requestBean.event_key;
        downloadBean.time = requestBean.time;
        downloadBean.package_name = requestBean.package_name;
        return downloadBean;
    }

    private RNDownloadBean setRnBundleRequestData(RNRequestBean requestBean) {
        RNDownloadBean downloadBean = new RNDownloadBean();
        downloadBean._step = requestBean._step;
        downloadBean.bundle_url = requestBean.bundle_url;
        downloadBean.game_zip_url = requestBean.game_zip_url;
        return downloadBean;
    }


    /**
     * Copies the four report fields into a new row bean; the database assigns its key on insert.
     */
    private ConfigRequestBean setConfigDbData(ConfigDownloadBean configDownloadBean) {
        ConfigRequestBean requestBean = new ConfigRequestBean();
        requestBean.attr_str = configDownloadBean.attr_str;
        requestBean.event_key = configDownloadBean.event_key;
        requestBean.time = configDownloadBean.time;
        requestBean.package_name = configDownloadBean.package_name;
        return requestBean;
    }

    private RNRequestBean setRnBundleDbData(RNDownloadBean rnDownloadBean) {
        RNRequestBean requestBean = new RNRequestBean();
        requestBean._step = rnDownloadBean._step;
        requestBean.bundle_url = rnDownloadBean.bundle_url;
        requestBean.game_zip_url = rnDownloadBean.game_zip_url;
        return requestBean;
    }
}
