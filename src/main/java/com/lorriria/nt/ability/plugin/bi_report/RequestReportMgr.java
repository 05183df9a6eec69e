/*
 * Records finished OkHttp calls as database rows and runs a background loop that keeps draining
 * those rows. addRequest stores a RequestBean through DataBaseMgr unless the request is marked
 * with the netRequest header. addNewRequest builds a JSON attribute map and stores a
 * ConfigRequestBean through DataBaseRequest. Both do their work as tasks on ExecutorMgr's pool
 * rather than on the caller's thread. The thread started by the constructor reads every
 * RequestBean row every ten seconds and removes each row, either through sendRequest or directly.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import android.content.Context;

import com.google.gson.Gson;
import com.lorriria.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class RequestReportMgr {

    /**
     * Cap on rows handed to sendRequest in one pass: with 25 rows, indexes 24 down to 5 go to
     * sendRequest and indexes 4 down to 0 are deleted directly.
     */
    private final static int MAX_RECORD = 20;

    private static volatile RequestReportMgr mRequestReportMgr;

    /**
     * Double-checked locking on the volatile field creates one shared instance; only the first
     * caller's application context is kept, and later calls ignore their argument.
     */
    public static RequestReportMgr getInstance(Context context) {
        if (mRequestReportMgr == null) {
            synchronized (RequestReportMgr.class) {
                if (mRequestReportMgr == null) {
                    mRequestReportMgr = new RequestReportMgr(context.getApplicationContext());
                }
            }
        }
        return mRequestReportMgr;
    }

    /**
     * The constructor is public, so each direct construction starts another polling thread; the
     * loop has no exit, so the thread runs as long as the process does.
     */
    public RequestReportMgr(Context context) {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    List<RequestBean> list = DataBaseMgr.getInstance(context).getQueryAll(RequestBean.class);
                    if (list != null && list.size() > 0) {
                        // Newest MAX_RECORD entries are sent, older ones are dropped
                        int count = 1;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            RequestBean bean = list.get(i);
                            if (count <= MAX_RECORD) {
                                sendRequest(context, bean);
                            } else {
                                DataBaseMgr.getInstance(context).delete(bean);
                            }
                            count += 1;
                        }
                    }
                    // Ten-second pause between passes; while it waits, new rows from addRequest
                    // build up for the next pass.
                    Thread.sleep(1000 * 10);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Returns true only when the netRequest header is exactly "1"; a missing header or any thrown
     * failure yields false, so the call is recorded.
     */
    private boolean isSelfNetRequest(Request request) {
        boolean isSelfNetRequest = false;
        try {
            isSelfNetRequest = "1".equals(request.headers().get("netRequest"));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return isSelfNetRequest;
    }

    /**
     * beginTime must be in epoch milliseconds; end_time is read when the pool task runs, so any
     * time the task waits in the queue counts toward elapsed_time.
     */
    public void addRequest(Context context, long beginTime, Request request, Response response) {
        if (isSelfNetRequest(request))
            return;
        ExecutorMgr.getInstance().runWithPool(() -> {
            try {
                RequestBean bean = new RequestBean();
                bean.network_type = DeviceUtil.getDeviceNetworkType(context);
                bean.agreement = request.url().scheme();
                bean.domain = request.url().host();
                bean.api = request.url().encodedPath();
                bean.start_time = beginTime;
                bean.end_time = System.currentTimeMillis();

                long time = bean.end_time - bean.start_time;
                // Negative or zero spans are stored as 0, e.g. start 1000 and end 990 give
                // elapsed_time 0.
                if (time > 0) {
                    bean.elapsed_time = time;
                } else {
                    bean.elapsed_time = 0;
                }
                // A null response throws here; the catch below logs it and no row is inserted.
                bean.status = response.code();
                DataBaseMgr.getInstance(context).insert(bean);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Unlike addRequest, this skips the netRequest header check and accepts a null response, which
     * is recorded with status "error".
     */
    public void addNewRequest(Context context, long beginTime, Request request, Response response) {
        ExecutorMgr.getInstance().runWithPool(() -> {
            try {
                long elapsedTime = System.currentTimeMillis() - beginTime;

                Map<String, Object> map = new HashMap();
                map.put("request_type", "request");
                map.put("network_type", DeviceUtil.getDeviceNetworkType(context));
                // interface_type is the fixed string "post" whatever method the request used.
                map.put("interface_type", "post");
                map.put("agreement", request.url().scheme());
                map.put("domain", request.url().host());
                map.put("api", request.url().encodedPath());
                map.put("status", response != null ? response.code() : "error");
                map.put("start_time", beginTime);
                map.put("end_time", System.currentTimeMillis());
                if (elapsedTime > 0) {
                    map.put("elapsed_time", elapsedTime);
                } else {
                    map.put("elapsed_time", 0L);
                }
                map.put("source", "Android");

                ConfigRequestBean bean = new ConfigRequestBean();
                Gson gson = new Gson();
                String packageName = context.getPackageName();
                // eventTime is read again after end_time, so the two can differ by a few
                // milliseconds; reportTime is whole seconds, e.g. 123456 ms gives 123.
                long eventTime = System.currentTimeMillis();
                long reportTime = eventTime / 1000;


                map.put("_event_time", eventTime);
                map.put("_event_time_seconds", reportTime);
                map.put("_report_time", reportTime);
                map.put("_report_type", "success");

                // The whole map, including the underscore-prefixed fields, is serialized by Gson
                // into one JSON string; time keeps the seconds value.
                bean.attr_str = gson.toJson(map);
                bean.time = reportTime;
                bean.event_key = "network_request";
                bean.package_name = packageName;

                DataBaseRequest.getInstance(context).insert(bean);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Only deletes the row from DataBaseMgr; nothing is transmitted here.
     */
    private void sendRequest(Context context, RequestBean bean) {
        DataBaseMgr.getInstance(context).delete(bean);
    }
}
