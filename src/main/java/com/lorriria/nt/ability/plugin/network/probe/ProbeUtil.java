/*
 * Probes a batch of addresses at the same time and reports them all in one callback. probeUrls
 * creates a shared 20-thread pool on first use and submits one task per address. Each task picks a
 * prober from the address's scheme prefix, and that prober fills a fresh ProbeCallbackBean. Tasks
 * append their beans to one list under its lock, so the list holds results in the order they
 * finish, not the order they were given. The callback gets status 1 with that list once it is
 * full, or status 0 with null if submitting fails.
 */
package com.lorriria.nt.ability.plugin.network.probe;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProbeUtil {

    /**
     * 线程池
     */
    private static ExecutorService mProbeThreadPool;

    /**
     * 连接超时时间
     */
    public static final int TIME_OUT = 1000 * 5;

    /**
     * Prefixes are matched with startsWith, which is case-sensitive, so an address written in
     * upper case falls through to probeOther.
     */
    private static final String WEBSOCKET_HEAD = "ws://";
    private static final String WEBSOCKETS_HEAD = "wss://";
    private static final String HTTP_HEAD = "http://";
    private static final String HTTPS_HEAD = "https://";

    /**
     * Response codes from 100 up to but not including 400 count as reachable: informational,
     * success and redirect codes.
     */
    private static final int HTTP_100 = 100;
    private static final int HTTP_400 = 400;


    /**
     * 探测地址，默认20个线程池执行
     *
     * @param urls     需要探测的地址列表
     * @param callback 探测的结果回调
     */
    public static void probeUrls(String[] urls, ProbeCallback callback) {
        try {

            // The lock stops two callers that start batches at the same moment from each building
            // a pool.
            synchronized (ProbeUtil.class) {
                if (mProbeThreadPool == null) {
                    mProbeThreadPool = Executors.newFixedThreadPool(20);
                }
            }
            final ArrayList<ProbeCallbackBean> probeCallbackBeans = new ArrayList<>();
            for (String url : urls) {
                // Each lambda captures its own url and runs later on a worker thread, so probeUrls
                // returns before any probe finishes.
                mProbeThreadPool.execute(() -> {
                    ProbeCallbackBean probeCallbackBean = new ProbeCallbackBean();
                    probeCallbackBean.url = url;
                    if (url.startsWith(WEBSOCKET_HEAD) || url.startsWith(WEBSOCKETS_HEAD)) {
                        probeWebsocket(probeCallbackBean);
                    } else if (url.startsWith(HTTP_HEAD) || url.startsWith(HTTPS_HEAD)) {
                        probeHttp(probeCallbackBean);
                    } else {
                        probeOther(probeCallbackBean);
                    }
                    // 多个线程同时写入结果列表，需要同步
                    synchronized (probeCallbackBeans) {
                        probeCallbackBeans.add(probeCallbackBean);
                        // The last task to finish fires the callback on a pool thread. With an
                        // empty urls array no task runs and the callback fires after the loop.
                        if (probeCallbackBeans.size() == urls.length && callback != null) {
                            callback.probeResult(1, probeCallbackBeans);
                        }
                    }
                });
            }
            if (urls.length == 0 && callback != null) {
                callback.probeResult(1, probeCallbackBeans);
            }
        } catch (Exception e) {
            // Reached when submitting fails, for example when a null urls array makes the loop
            // throw before any task is queued. Probe failures are caught inside the probe methods
            // and do not reach here.
            if (callback != null) {
                callback.probeResult(0, null);
            }
            e.printStackTrace();
        }
    }

    /**
     * 探测长链接
     *
     * @param probeCallbackBean 当前的探测任务
     */
    private static void probeWebsocket(ProbeCallbackBean probeCallbackBean) {
        try {
            // Delay is wall-clock time from here until the handshake completes, so it includes URI
            // parsing. For example, a start at 1000 ms and an open at 1180 ms gives "180".
            long time = System.currentTimeMillis();
            URI uri = URI.create(probeCallbackBean.url);
            // The anonymous subclass copies the error text into the bean, because connectBlocking
            // reports only success or failure as a boolean.
            ProbeWebSocketClient probeWebSocketClient = new ProbeWebSocketClient(uri) {
                @Override
                public void onError(Exception ex) {
                    super.onError(ex);
                    if (ex != null) {
                        probeCallbackBean.errMsg = ex.getMessage();
                    }
                }
            };
            // 长链接连接
            boolean status = probeWebSocketClient.connectBlocking();
            // On a refusal or timeout, connectBlocking returns false. Status is then 0, delay
            // stays null, and errMsg holds whatever onError captured.
            probeCallbackBean.status = status ? 1 : 0;
            String delay = null;
            if (status) {
                delay = String.valueOf((System.currentTimeMillis() - time));
            }
            probeCallbackBean.delay = delay;
            // Closing is best effort: a failure here is printed, but the outcome already recorded
            // in the bean stands.
            try {
                probeWebSocketClient.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } catch (Exception | Error e) {
            probeCallbackBean.status = 0;
            probeCallbackBean.errMsg = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * 探测 http
     *
     * @param probeCallbackBean 当前的探测任务
     */
    private static void probeHttp(ProbeCallbackBean probeCallbackBean) {
        try {
            long time = System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) new URL(probeCallbackBean.url).openConnection();
            conn.setUseCaches(false);
            // Redirects are followed, so the code checked below belongs to the final response.
            // HttpURLConnection does not follow a redirect that switches between http and https.
            conn.setInstanceFollowRedirects(true);
            // 超时
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // 连接
            conn.connect();
            // getResponseCode waits for the status line, bounded by the read timeout, so the delay
            // covers connecting plus the first response.
            int code = conn.getResponseCode();
            // A code outside 100–399, such as 404, leaves status at its default of 0, with delay
            // and errMsg both null.
            if (code >= HTTP_100 && code < HTTP_400) {
                probeCallbackBean.status = 1;
                probeCallbackBean.delay = String.valueOf((System.currentTimeMillis() - time));
            }
            try {
                conn.disconnect();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } catch (Exception | Error e) {
            probeCallbackBean.status = 0;
            probeCallbackBean.errMsg = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * 不支持的其他地址类型地址
     *
     * @param probeCallbackBean 当前的探测任务
     */
    private static void probeOther(ProbeCallbackBean probeCallbackBean) {
        // An address without a supported prefix is reported as a failure without touching the
        // network.
        probeCallbackBean.status = 0;
        probeCallbackBean.errMsg = "Not support probe:" + probeCallbackBean.url;
    }

}
