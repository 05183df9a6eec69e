/*
 * Sends blocking HTTP POST and GET requests and returns the body as a string in an HttpResult. The
 * callback overloads run the blocking versions on the ExecutorMgr pool and call success or fail on
 * that worker thread, not the caller's. postByCdnList repeats a POST across several base URLs in
 * turn until one succeeds.
 */
package com.lorriria.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlPost {

    /**
     * 30000 ms, used for both the connect and the read timeout.
     */
    public static final int MAX_TIME = 1000 * 30;

    public interface HttpCallback {
        void success(String res);
        void fail(String errMsg);
    }

    /*
    post 请求
     */
    public static void post(String strUrl, final String data, HttpCallback callback) {
        // The callback runs on the pool thread, so any UI work inside it has to be posted to the
        // main thread.
        ExecutorMgr.getInstance().runWithPool(() -> {
            HttpResult res = post(strUrl, data);
            if (res.success) {
                callback.success(res.data);
            } else {
                callback.fail(res.errMsg);
            }
        });
    }

    /**
     * success is true only for HTTP 200, in which case data holds the body. Otherwise errMsg holds
     * either the URL with its status code or the exception message.
     */
    public static class HttpResult {
        public boolean success;
        public String data;
        public String errMsg;
    }

    public static HttpResult post(String strUrl, final String data) {

        HttpResult res = new HttpResult();

        HttpURLConnection conn = null;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 设置通用的请求属性
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(MAX_TIME);
            conn.setReadTimeout(MAX_TIME);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            // 建立实际的连接
            conn.connect();

            // 以UTF-8编码写入请求体
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            // The body is written as UTF-8 to match the declared charset. A null data throws here
            // and ends up in errMsg.
            writer.write(data);
            writer.close();

            // 取相应的状态代码 正常=200
            int State = conn.getResponseCode();
            if (State == HttpURLConnection.HTTP_OK) {
                String lines;
                String ret = "";
                // The response is read in the platform default charset. readLine strips line
                // breaks and the lines are concatenated, so "a\nb" comes back as "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // 返回的是一行一行的，一直读到返回数据末尾 返回null，所以用 != null
                while ((lines = reader.readLine()) != null) {
                    ret += lines;
                }
                reader.close();
                res.data = ret;
                res.success = true;
            } else {
                res.errMsg = "[url:" + strUrl + ",httpErrCode:" + State + "]";
            }
        } catch (Exception e) {
            res.errMsg = e.getMessage();
        } finally {
            // Runs on every path, whether the request succeeded, failed or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    /*
    get 请求
     */
    public static void get(String strUrl, HttpCallback callback) {
        ExecutorMgr.getInstance().runWithPool(() -> {
            HttpResult res = get(strUrl);
            if (res.success) {
                callback.success(res.data);
            } else {
                callback.fail(res.errMsg);
            }
        });
    }

    /**
     * Same flow as the POST version, but it sends no body and no Content-Type header.
     */
    public static HttpResult get(String strUrl) {

        HttpResult res = new HttpResult();

        HttpURLConnection conn = null;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 设置通用的请求属性
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(MAX_TIME);
            conn.setReadTimeout(MAX_TIME);

            // 建立实际的连接
            conn.connect();

            // 取相应的状态代码 正常=200
            int State = conn.getResponseCode();
            if (State == HttpURLConnection.HTTP_OK) {
                String lines;
                String ret = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // 返回的是一行一行的，一直读到返回数据末尾 返回null，所以用 != null
                while ((lines = reader.readLine()) != null) {
                    ret += lines;
                }
                reader.close();
                res.data = ret;
                res.success = true;
            } else {
                res.errMsg = "[url:" + strUrl + ",httpErrCode:" + State + "]";
            }
        } catch (Exception e) {
            res.errMsg = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    /**
     * Tries the POST up to tCount times, cycling through cdnList by index modulo its length. With
     * 2 hosts and tCount "3" the order is host0, host1, host0. It stops at the first success.
     */
    public static void postByCdnList(String[] cdnList, String path, String tCount, final String data, HttpCallback callback) {
        // A null or empty list fails at once on the caller's thread, before anything is queued.
        if (cdnList == null || cdnList.length == 0) {
            callback.fail("cdnList size === 0");
            return;
        }

        ExecutorMgr.getInstance().runWithPool(() -> {
            int tryCount = 3;

            try {
                // A non-numeric tCount keeps the default of 3. Zero or a negative count skips the
                // loop and fails with just "err:".
                tryCount = Integer.parseInt(tCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String errMsg = "err:";

            try {
                for (int i = 0; i < tryCount; i++) {
                    HttpResult res = HttpUrlPost.post(cdnList[i % cdnList.length] + path, data);
                    if (res.success) {
                        if (callback != null) {
                            callback.success(res.data);
                        }
                        return;
                    } else {
                        // Each failed attempt's message is appended, so the final fail message
                        // lists every error separated by ".".
                        errMsg += res.errMsg + ".";
                    }
                }
            } catch (Exception ex) {
                // An exception escaping the loop replaces the collected messages with its own.
                errMsg = ex.getMessage();
                callback.fail(errMsg);
                return;
            }

            callback.fail(errMsg);
        });

    }
}
