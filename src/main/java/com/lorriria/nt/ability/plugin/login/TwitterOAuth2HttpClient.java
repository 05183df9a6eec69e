/*
 * Performs three OAuth 2.0 HTTP calls against the X API on a shared cached thread pool: trading an
 * authorization code and PKCE verifier for tokens, refreshing tokens, and reading the signed-in
 * user's profile. Each public method returns at once, and the request, response reading and
 * callback all run on a pool thread. The token calls send a 200 body to parseTokenResponse and any
 * other status's body to parseErrorResponse. getUserInfo passes the raw JSON straight through. A
 * null callback is accepted everywhere, and results are then only logged.
 */
package com.lorriria.nt.ability.plugin.login;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TwitterOAuth2HttpClient {
    private static final String TAG = "TwitterOAuth2Http";
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests each
     * get a thread. The pool is static and shared by all three methods, and this class never shuts
     * it down.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Both values are in milliseconds. The read timeout limits each blocking wait for data, not
     * the whole response, so a body that arrives slowly in pieces can take longer than 30 seconds
     * in total.
     */
    private static final int CONNECT_TIMEOUT = 30000; // 30秒
    private static final int READ_TIMEOUT = 30000;    // 30秒

    /**
     * 交换授权码获取Token
     */
    public static void exchangeToken(String code, String codeVerifier, String clientId,
                                     String redirectUri, TokenCallback callback) {
        // The lambda is only queued, so the method returns before any network activity. Callbacks
        // are invoked on the pool thread, not on the caller's thread.
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // code, clientId, redirectUri and codeVerifier are each URL-encoded, while
                // grant_type is a literal. Under PKCE the verifier must be the one whose challenge
                // went with the authorization request that produced this code, or the endpoint
                // rejects the exchange.
                String postData = "code=" + TwitterOAuth2Utils.urlEncode(code) +
                        "&grant_type=authorization_code" +
                        "&client_id=" + TwitterOAuth2Utils.urlEncode(clientId) +
                        "&redirect_uri=" + TwitterOAuth2Utils.urlEncode(redirectUri) +
                        "&code_verifier=" + TwitterOAuth2Utils.urlEncode(codeVerifier);

                Log.i(TAG, "交换token请求: https://api.x.com/2/oauth2/token");
                Log.i(TAG, "请求参数: " + postData.replace(codeVerifier, "***")); // 隐藏敏感信息

                URL url = new URL("https://api.x.com/2/oauth2/token");
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                // setDoOutput(true) must be set before getOutputStream. Without it,
                // HttpURLConnection refuses to give a request-body stream.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Closing the writer finishes the request body. getResponseCode then sends the
                // request if needed and blocks until the status line arrives.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(postData);
                writer.flush();
                writer.close();

                int responseCode = connection.getResponseCode();
                Log.i(TAG, "响应码: " + responseCode);

                // Only exactly 200 counts as success. Any other code, including other 2xx values,
                // goes through the error-stream branch.
                if (responseCode == 200) {
                    // readLine drops line breaks, so a multi-line JSON body is joined into one
                    // line before parsing, which the JSON parser accepts.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    String responseStr = response.toString();
                    Log.i(TAG, "响应成功");

                    // 解析JSON响应
                    parseTokenResponse(responseStr, callback);
                } else {
                    // 读取错误流
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStreamOf(connection)));
                    // getErrorStream() returns null when the server sent no body. An empty stream
                    // is read in that case, so the body is parsed as empty.
                    StringBuilder errorResponse = new StringBuilder();
                    String line;
                    while ((line = errorReader.readLine()) != null) {
                        errorResponse.append(line);
                    }
                    errorReader.close();

                    String errorStr = errorResponse.toString();
                    Log.e(TAG, "响应失败: " + errorStr);

                    // A non-200 body goes to parseErrorResponse, which reports the server's error
                    // code, or unknown_error when none can be read.
                    parseErrorResponse(errorStr, callback);
                }

                connection.disconnect();

            } catch (Exception e) {
                // An exception from connecting, writing or reading is reported as network_error
                // with the exception message, which may itself be null.
                Log.e(TAG, "交换token异常: " + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    callback.onError("network_error", e.getMessage());
                }
            } finally {
                // The finally block releases the connection on every path, including exceptions
                // thrown before the explicit disconnect in the try block.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * 刷新Access Token
     */
    public static void refreshToken(String refreshToken, String clientId, TokenCallback callback) {
        // Same request flow as exchangeToken, but with a refresh_token grant and no verifier. Only
        // the endpoint is logged, not the form body that holds the refresh token.
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                String postData = "refresh_token=" + TwitterOAuth2Utils.urlEncode(refreshToken) +
                        "&grant_type=refresh_token" +
                        "&client_id=" + TwitterOAuth2Utils.urlEncode(clientId);

                Log.i(TAG, "刷新token请求: https://api.x.com/2/oauth2/token");

                URL url = new URL("https://api.x.com/2/oauth2/token");
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(postData);
                writer.flush();
                writer.close();

                int responseCode = connection.getResponseCode();
                Log.i(TAG, "响应码: " + responseCode);

                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    String responseStr = response.toString();
                    Log.i(TAG, "响应成功");

                    // Both branches use the same two parsers as exchangeToken, so callers see the
                    // same onSuccess and onError shapes for both token calls.
                    parseTokenResponse(responseStr, callback);
                } else {
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStreamOf(connection)));
                    StringBuilder errorResponse = new StringBuilder();
                    String line;
                    while ((line = errorReader.readLine()) != null) {
                        errorResponse.append(line);
                    }
                    errorReader.close();

                    String errorStr = errorResponse.toString();
                    Log.e(TAG, "响应失败: " + errorStr);

                    parseErrorResponse(errorStr, callback);
                }

                connection.disconnect();

            } catch (Exception e) {
                Log.e(TAG, "刷新token异常: " + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    callback.onError("network_error", e.getMessage());
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(String accessToken, UserInfoCallback callback) {
        // No body is written, so doOutput stays off and the request remains a GET. The access
        // token travels only in the Bearer Authorization header.
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // 获取用户基本信息的URL
                String userInfoUrl = "https://api.x.com/2/users/me?user.fields=profile_image_url,username,name";
                Log.i(TAG, "获取用户信息请求: " + userInfoUrl);

                URL url = new URL(userInfoUrl);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);

                // 添加Authorization头
                connection.setRequestProperty("Authorization",
                        "Bearer " + accessToken);

                int responseCode = connection.getResponseCode();
                Log.i(TAG, "响应码: " + responseCode);

                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    String responseStr = response.toString();
                    // The full body is logged, then passed unparsed to onSuccess, so the caller
                    // must parse the JSON itself.
                    Log.i(TAG, "响应成功: " + responseStr);

                    if (callback != null) {
                        callback.onSuccess(responseStr);
                    }
                } else {
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStreamOf(connection)));
                    StringBuilder errorResponse = new StringBuilder();
                    String line;
                    while ((line = errorReader.readLine()) != null) {
                        errorResponse.append(line);
                    }
                    errorReader.close();

                    // The error body is logged but not parsed. onError gets api_error with only
                    // the status; for example, a 401 arrives as "HTTP 401".
                    Log.e(TAG, "响应失败: " + errorResponse.toString());
                    if (callback != null) {
                        callback.onError("api_error", "HTTP " + responseCode);
                    }
                }

                connection.disconnect();

            } catch (Exception e) {
                Log.e(TAG, "获取用户信息异常: " + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    callback.onError("network_error", e.getMessage());
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Shared by all three error branches. An empty body then reaches parseErrorResponse, fails
     * JSON parsing, finds no key=value pairs and ends as onError("unknown_error", null).
     */
    private static InputStream errorStreamOf(HttpURLConnection connection) {
        InputStream stream = connection.getErrorStream();
        return stream != null ? stream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * 解析Token响应
     */
    private static void parseTokenResponse(String response, TokenCallback callback) {
        try {
            Log.i(TAG, "开始解析token响应");
            // getAsJsonObject throws when the body is not a JSON object, which ends in the outer
            // catch as parse_error.
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();

            // A missing key gives a null token, while token_type falls back to Bearer. A key
            // present with a JSON null value makes getAsString throw, which ends as parse_error.
            String accessToken = json.has("access_token")
                    ? json.get("access_token").getAsString() : null;
            String refreshToken = json.has("refresh_token")
                    ? json.get("refresh_token").getAsString() : null;
            String tokenType = json.has("token_type")
                    ? json.get("token_type").getAsString() : "Bearer";

            // A non-numeric expires_in is only logged and the default is kept. For example, "abc"
            // leaves 7200, while 3600 replaces it.
            long expiresIn = 7200L; // 默认2小时
            if (json.has("expires_in")) {
                try {
                    expiresIn = json.get("expires_in").getAsLong();
                } catch (Exception e) {
                    Log.w(TAG, "解析expires_in失败: " + json.get("expires_in"));
                }
            }

            // Success requires a non-empty access token; refreshToken may still be null. With a
            // null callback, even a valid token takes the else branch, which then only logs.
            if (accessToken != null && !accessToken.isEmpty() && callback != null) {
                Log.i(TAG, "Token解析成功");
                callback.onSuccess(accessToken, refreshToken, tokenType, expiresIn);
            } else {
                Log.e(TAG, "无法解析access_token");
                if (callback != null) {
                    callback.onError("parse_error", "无法解析access_token");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "解析token响应失败: " + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onError("parse_error", e.getMessage());
            }
        }
    }

    /**
     * 解析错误响应
     */
    private static void parseErrorResponse(String response, TokenCallback callback) {
        try {
            Log.i(TAG, "开始解析错误响应: " + response);
            // 尝试解析为JSON
            String error = null;
            String errorDescription = null;

            try {
                // JSON is tried first. If that throws, the body is read as form pairs instead. For
                // example, error=invalid_grant&error_description=bad%20code gives
                // onError("invalid_grant", "bad code").
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                error = json.has("error")
                        ? json.get("error").getAsString() : null;
                errorDescription = json.has("error_description")
                        ? json.get("error_description").getAsString() : null;
            } catch (Exception e) {
                // 如果不是JSON，尝试按URL编码格式解析
                Log.w(TAG, "JSON解析失败，尝试URL编码格式: " + e.getMessage());
                String[] pairs = response.split("&");
                for (String pair : pairs) {
                    // A limit of 2 keeps any '=' that appears inside a value. A pair without '='
                    // is skipped, and a later duplicate key overwrites an earlier one.
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        String key = kv[0];
                        // Only the value is decoded, not the key. URLDecoder.decode throws on a
                        // malformed percent escape; that exception leaves this inner catch and
                        // reaches the outer one as parse_error.
                        String value = URLDecoder.decode(kv[1], "UTF-8");

                        if ("error".equals(key)) {
                            error = value;
                        } else if ("error_description".equals(key)) {
                            errorDescription = value;
                        }
                    }
                }
            }

            // Only error falls back to unknown_error. errorDescription can still be null.
            if (callback != null) {
                callback.onError(error != null ? error : "unknown_error",
                        errorDescription);
            }
        } catch (Exception e) {
            Log.e(TAG, "解析错误响应失败: " + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onError("parse_error", e.getMessage());
            }
        }
    }

    // 回调接口
    public interface TokenCallback {
        /**
         * expiresIn is in seconds as sent by the server, or 7200 when the server sends none.
         * tokenType is Bearer when the response omits it.
         */
        void onSuccess(String accessToken, String refreshToken, String tokenType, long expiresIn);

        /**
         * From this class, error is network_error, parse_error, the server's own error code, or
         * unknown_error.
         */
        void onError(String error, String errorDescription);
    }

    /**
     * onSuccess receives the unparsed response body. onError receives api_error with "HTTP" plus
     * the status code, or network_error with an exception message.
     */
    public interface UserInfoCallback {
        void onSuccess(String userInfoJson);

        void onError(String error, String errorDescription);
    }
}
