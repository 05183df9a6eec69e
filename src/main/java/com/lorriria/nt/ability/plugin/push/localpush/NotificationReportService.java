/*
 * Sends a report for a shown local notification to a backend report endpoint as a JSON POST.
 * reportNotification builds the payload on the caller's thread. It may swap in a push ID saved in
 * shared preferences and merge extra fields from a caller-supplied JSON string, then checks
 * connectivity and hands off to sendReportWithRetry. That method does the HTTP work on a new
 * thread. On a non-2xx code or any exception it goes through handleRetry, which sleeps and starts
 * a fresh thread for the next attempt. The stored Context supplies the package name, preferences,
 * device info and connectivity.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorriria.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReportService {
    private static final String TAG = "ReportService";

    /**
     * Within this class TEST_MODE only changes the environment label in log text; the chosen host
     * depends on the package name alone.
     */
    public static boolean TEST_MODE = false; // 默认使用正式环境
    
    private static final String PROD_URL = "https://api-main.example";
    private static final String PROD_URL_LUOXIANG = "https://api-alt.example";

    // 根据包名获取接口基础地址
    private String getBaseUrl() {
        // Package names containing the given fragment use the main host, every other package uses
        // the alternate host, and a null context falls back to the main host.
        if(context != null){
            String packageName = context.getPackageName();
            if(packageName.contains("com.mjmerge.official")){
                return PROD_URL;
            }
            return PROD_URL_LUOXIANG;
        }
        return PROD_URL;
    }
    
    private static final int CONNECT_TIMEOUT = 10000; // 连接超时时间（毫秒）
    private static final int READ_TIMEOUT = 10000;    // 读取超时时间（毫秒）
    /**
     * Counts retries, not attempts: with 3, a report is tried at most four times (attempt 0 plus
     * retries 1 to 3).
     */
    private static final int MAX_RETRY_COUNT = 3;     // 最大重试次数
    /**
     * Slept on the failing worker thread before each next attempt, so a report that keeps failing
     * spends about 15 seconds waiting in total (three sleeps of 5 s).
     */
    private static final int RETRY_DELAY_MS = 5000;   // 重试延迟（毫秒）
    private Context context;

    /**
     * The context is stored as given and later used for the package name, preferences and system
     * services on background threads, so it has to stay usable while reports are in flight.
     */
    public NotificationReportService(Context context) {
        this.context = context;
        // 添加日志，方便调试
        Log.i(TAG, "当前运行环境: " + (TEST_MODE ? "测试环境" : "正式环境") + ", 接口地址: " + getBaseUrl());
    }

    /**
     * The package name goes into the query string without encoding; if reading it throws, for
     * example with a null context, the URL falls back to the bare report path with no query.
     */
    private String getFullUrl() {
        try {
            String packageName = context.getPackageName();
            return String.format("%s/pack/report?packageName=%s", getBaseUrl(), packageName);
        } catch (Exception e) {
            Log.e(TAG, "获取包名失败: " + e.getMessage());
            return getBaseUrl() + "/pack/report";
        }
    }

    /**
     * Delegates with no stored push ID, so the notification's own ID is reported.
     */
    public void reportNotification(NotificationData data, boolean isActive) {
        // 默认不使用存储的pushId
        reportNotification(data, isActive, null);
    }

    /**
     * Delegates with no extra BI fields.
     */
    public void reportNotification(NotificationData data, boolean isActive, String storedPushId) {
        // 默认没有basicBIInfo
        reportNotification(data, isActive, storedPushId, null);
    }

    /**
     * Returns as soon as the send thread is started, so the caller never learns whether delivery
     * worked; any exception while building the payload is caught and logged here rather than
     * thrown.
     */
    public void reportNotification(NotificationData data, boolean isActive, String storedPushId, String basicBIInfo) {
        try {
            
            // 构造推送ID
            String pushId = data.getNotificationId();
            String pushName = data.getPushTitle();
            
            // 🔥 优先使用存储的pushId，如果有的话
            if (storedPushId != null && !storedPushId.isEmpty()) {
                // 尝试从SharedPreferences直接获取存储的pushId
                android.content.SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
                // storedPushId is a lookup key, not the ID itself: for storedPushId "42" the value
                // under "task_push_id_42" replaces pushId, while a missing or empty entry keeps
                // the notification's ID.
                String storedPushIdFromPrefs = prefs.getString("task_push_id_" + storedPushId, "");
                if (!storedPushIdFromPrefs.isEmpty()) {
                    pushId = storedPushIdFromPrefs;
                    Log.d(TAG, "使用存储的pushId进行上报: " + pushId);
                }
            }
            
            // 构造上报数据
            JSONObject reportData = new JSONObject();
            reportData.put("event", "message_push");
            reportData.put("account_id", DeviceUtil.getDeviceId(context));  // 使用设备ID作为账号ID
            reportData.put("push_id", pushId);
            reportData.put("push_name", pushName);
            reportData.put("push_type", "2");  // 固定的push_type
            reportData.put("push_suc", 1);
            reportData.put("app_version", DeviceUtil.getAppVersionName(context));  // 获取应用版本号
            // Current epoch time in seconds, truncated: 1700000000999 ms becomes 1700000000.
            reportData.put("push_interval", System.currentTimeMillis() / 1000); // 时间戳（秒）
            
            // 🔥 处理 basicBIInfo JSON，将其加入上报参数
            if (basicBIInfo != null && !basicBIInfo.trim().isEmpty()) {
                try {
                    // A malformed string is only logged; the report still goes out with just the
                    // fixed fields.
                    JSONObject biInfo = new JSONObject(basicBIInfo);
                    // 将 biInfo 中的所有字段复制到 reportData 中
                    Iterator<String> keys = biInfo.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        if (key == null || key.trim().isEmpty()) {
                            continue;
                        }
                        
                        try {
                            Object value = biInfo.get(key);
                            // 避免字段名冲突，如果键名已存在，添加前缀
                            if (reportData.has(key)) {
                                final String prefixedKey = "bi_" + key;
                                reportData.put(prefixedKey, value);
                                Log.w(TAG, "字段名冲突，已重命名: " + key + " -> " + prefixedKey);
                            } else {
                                reportData.put(key, value);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "处理 basicBIInfo 字段 '" + key + "' 失败: " + e.getMessage());
                        }
                    }
                    Log.d(TAG, "已添加 basicBIInfo 数据到上报中，字段数量: " + biInfo.length());
                } catch (JSONException e) {
                    Log.e(TAG, "解析 basicBIInfo JSON 失败: " + e.getMessage() + ", 原始数据: " + basicBIInfo);
                } catch (Exception e) {
                    Log.e(TAG, "处理 basicBIInfo 失败: " + e.getMessage(), e);
                }
            }

            // 检查网络状态
            if (!isNetworkAvailable()) {
                Log.e(TAG, String.format("\n=== 网络错误 ===\n" +
                        "环境: %s\n" +
                        "错误: 网络不可用\n" +
                        "数据: %s",
                        TEST_MODE ? "测试环境" : "正式环境",
                        reportData.toString()
                ));
                return;
            }

            // 开始上报
            sendReportWithRetry(reportData, 0);

            // 记录开始上报的详细信息
            Log.d(TAG, String.format("\n=== 开始上报 ===\n" +
                    "环境: %s\n" +
                    "数据: %s",
                    TEST_MODE ? "测试环境" : "正式环境",
                    reportData.toString()
            ));

        } catch (Exception e) {
            Log.e(TAG, String.format("\n=== 上报异常 ===\n" +
                    "环境: %s\n" +
                    "错误: %s\n" +
                    "堆栈: %s",
                    TEST_MODE ? "测试环境" : "正式环境",
                    e.getMessage(),
                    Log.getStackTraceString(e)
            ));        }
    }

    /**
     * Has to run before the body is written, because once the connection is open
     * getRequestProperties throws, which would send the attempt into the retry path.
     */
    private void logRequestDetails(String urlStr, JSONObject data, HttpURLConnection conn) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("\n=== 请求详情 ===\n");
        logBuilder.append("环境: ").append(TEST_MODE ? "测试环境" : "正式环境").append("\n");
        logBuilder.append("请求URL: ").append(urlStr).append("\n");
        logBuilder.append("请求方法: ").append(conn.getRequestMethod()).append("\n");
        logBuilder.append("请求头:");
        for (Map.Entry<String, List<String>> entry : conn.getRequestProperties().entrySet()) {
            logBuilder.append("\n  ").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        logBuilder.append("\n请求体: ").append(data.toString());

        Log.d(TAG, logBuilder.toString());
    }

    private void logResponseDetails(HttpURLConnection conn, int responseCode, String response) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("\n=== 响应详情 ===\n");
        logBuilder.append("响应码: ").append(responseCode).append("\n");
        logBuilder.append("响应头:");
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // The header map from HttpURLConnection holds the status line under a null key, which
            // this check leaves out.
            if (entry.getKey() != null) {
                logBuilder.append("\n  ").append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        logBuilder.append("\n响应体: ").append(response);

        // 根据响应码使用不同的日志级别
        if (responseCode >= 200 && responseCode < 300) {
            Log.d(TAG, logBuilder.toString());
        } else {
            Log.e(TAG, logBuilder.toString());
        }
    }

    /**
     * Each attempt, first or retry, runs on its own new thread; retryCount rides along so
     * handleRetry can stop after MAX_RETRY_COUNT, and the same JSONObject is sent unchanged every
     * time.
     */
    private void sendReportWithRetry(JSONObject data, int retryCount) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                String urlStr = getFullUrl();
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);

                // 记录请求详情
                logRequestDetails(urlStr, data, conn);

                // Writing the body opens the connection, and try-with-resources closes the stream
                // before getResponseCode reads the reply.
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = data.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                String response = readResponse(conn);
                
                // 记录响应详情
                logResponseDetails(conn, responseCode, response);

                if (responseCode >= 200 && responseCode < 300) {
                    Log.d(TAG, "上报成功");
                } else {
                    Log.e(TAG, "上报失败");
                    // A non-2xx status is wrapped in an exception only to carry "HTTP <code>" into
                    // the retry log.
                    handleRetry(data, retryCount, new Exception("HTTP " + responseCode));
                }
            } catch (Exception e) {
                Log.e(TAG, "发送上报请求失败: " + e.getMessage());
                handleRetry(data, retryCount, e);
            } finally {
                // Runs only after handleRetry returns, including its sleep, so a failed attempt's
                // connection stays open through the retry delay.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Codes of 400 and above are read from the error stream, everything below from the normal
     * stream; lines are joined with no separator, and any failure returns a message string in
     * place of the body so logging can go on.
     */
    private String readResponse(HttpURLConnection conn) {
        try {
            BufferedReader reader;
            if (conn.getResponseCode() >= 400) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            Log.e(TAG, "读取响应失败: " + e.getMessage());
            return "读取响应失败: " + e.getMessage();
        }
    }

    /**
     * Runs on the failed attempt's thread, sleeps there, then starts the next attempt on a new
     * thread. Failures at retryCount 0, 1 and 2 log retries 1/3 to 3/3, and a failure at 3 logs
     * the final error and stops. An interrupt during the sleep ends the retries for that report.
     */
    private void handleRetry(JSONObject data, int retryCount, Exception e) {
        if (retryCount < MAX_RETRY_COUNT) {
            Log.w(TAG, String.format("\n=== 重试详情 ===\n" +
                    "重试次数: %d/%d\n" +
                    "失败原因: %s\n" +
                    "重试数据: %s",
                    retryCount + 1,
                    MAX_RETRY_COUNT,
                    e.getMessage(),
                    data.toString()
            ));
            try {
                Thread.sleep(RETRY_DELAY_MS);
                sendReportWithRetry(data, retryCount + 1);
            } catch (InterruptedException ie) {
                Log.e(TAG, "重试等待被中断");
            }
        } else {
            Log.e(TAG, String.format("\n=== 重试失败 ===\n" +
                    "最大重试次数: %d\n" +
                    "最终失败原因: %s\n" +
                    "失败数据: %s",
                    MAX_RETRY_COUNT,
                    e.getMessage(),
                    data.toString()
            ));
        }
    }

    /**
     * Only checks that the active network reports itself connected, not that the server is
     * reachable; a missing ConnectivityManager counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
}
