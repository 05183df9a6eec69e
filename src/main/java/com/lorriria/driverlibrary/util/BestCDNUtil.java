/*
 * Picks and caches a CDN host for the app. getBestCDN times a GET to every candidate in parallel
 * and returns the quickest one. The chosen full URL and its main domain are stored in SPUtil
 * preferences, together with a shared expiry timestamp written by setExpiredTime.
 * getBestCDNByFullDomain and getBestCDNByMainDomain return a cached choice only while that expiry
 * lies in the future, so setExpiredTime must have stored a future time for either lookup to hit.
 * The server-supplied candidate list is kept separately as a string set.
 */
package com.lorriria.driverlibrary.util;

import com.lorriria.util.SPUtil;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BestCDNUtil {

    public static final String TAG = "BestCDNUtil";

    /** 最佳CDN缓存域名key */
    public static final String KEY_BEST_FULL_DOMAIN = "best_full_domain";

    /** 缓存可用CDN的key */
    public static final String KEY_CDN_LIST = "cdn_list";


    /** CDN路径和耗时分隔号 */
    private static final String REGEX = ":::";

    /**
     * 获取最佳CDN
     *
     */
    public static String getBestCDN(String[] websites) throws IOException, ExecutionException, InterruptedException {
        // 获取最快的网站
        // 创建一个线程池
        ExecutorService executor = Executors.newFixedThreadPool(websites.length);
        // One pool thread per URL so all probes run at once; an empty array makes
        // newFixedThreadPool throw IllegalArgumentException.
        List<Callable<String>> tasks = new ArrayList<>();
        for (String url : websites) {
            tasks.add(() -> {
                // Each task reports "url:::millis", and the measured span covers opening the
                // connection, connecting and reading the response code.
                int start = (int)System.currentTimeMillis();
                HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
                try {
                    huc.setRequestMethod("GET");
                    huc.connect();
                    if(huc.getResponseCode() != -1) {
                        int end = (int)System.currentTimeMillis();
                        int spend = end - start;
                        Log.d(TAG,"正在测试的CDN == " + url + "，耗时：" + spend + "ms");
                        return url + REGEX + spend;
                    } else {
                        Log.d(TAG,"正在测试的CDN == " + url + "，耗时：" + huc.getResponseCode());
                        // A response code of -1 scores Integer.MAX_VALUE, which can never beat the
                        // starting fastestTime, so such a URL is never chosen.
                        return url + REGEX + Integer.MAX_VALUE;
                    }
                } finally {
                    huc.disconnect();
                }
            });
        }
        try {
            // invokeAll blocks until every probe finishes; a probe that threw, for example an
            // IOException from an unreachable host, makes result.get throw ExecutionException,
            // which aborts the whole selection.
            List<Future<String>> results = executor.invokeAll(tasks);
            String fastestWebsite = null;
            int fastestTime = Integer.MAX_VALUE;
            // 记录耗时最短的网站
            for (Future<String> result : results) {
                String res = result.get();
                String url = res.split(REGEX)[0];
                int time = Integer.parseInt(res.split(REGEX)[1]);
                // Strict comparison keeps the earliest entry on ties; if every probe scored
                // MAX_VALUE, fastestWebsite stays null and null is returned.
                if (time < fastestTime) {
                    fastestTime = time;
                    fastestWebsite = url;
                }
            }
            Log.d(TAG,"最快的CDN == " + fastestWebsite + "，耗时：" + fastestTime + "ms");
            return fastestWebsite;
        } finally {
            // 关闭线程池
            executor.shutdown();
        }
    }

    public static String getMainDomain(String website) {
        String mainDomain="";
        String[] domainParts = website.split("\\.");
        String[] tldAndPath = domainParts[2].split("/");
        mainDomain = domainParts[1] + "." + tldAndPath[0];
        Log.d(TAG,"主域名为：" + mainDomain);
        return mainDomain;
    }

    /**
     * Stored under KEY_BEST_CDN and read back by getBestCDNByMainDomain.
     */
    public static void setBestMainDomainBySP(Context context, String mainDomain) {
        SPUtil.getInstance(context).putString(KEY_BEST_CDN, mainDomain);
    }

    private static String getBestMainDomainBySP(Context context) {
        return SPUtil.getInstance(context).getString(KEY_BEST_CDN);
    }

    public static void setBestFullDomainBySP(Context context, String fullDomain) {
        SPUtil.getInstance(context).putString(KEY_BEST_FULL_DOMAIN, fullDomain);
    }

    public static String getBestFullDomainBySP(Context context) {
        return SPUtil.getInstance(context).getString(KEY_BEST_FULL_DOMAIN);
    }

    public static String CURRENT_USING_CDN = "";

    public static final String KEY_BEST_CDN = "best_cdn";
    /** 过期时间 */
    public static final String KEY_BEST_CDN_EXPIRED_TIME = "best_cdn_expired_time";
    /** 过期时间默认持续时长 */
    public static final long EXPIRED_TIME = 86400 * 1000;

    /**
     * time is in seconds. A value of -1 forces the stored expiry to 0, so both cache lookups miss.
     * Otherwise an expiry still in the future is kept untouched, and only a passed or absent one
     * is replaced: 0 adds the default 86,400,000 ms to now, while 3600 gives now + 3,600,000 ms.
     */
    public static void setExpiredTime(Context context, long time) {
        // 判断缓存过期时间，如果还没过期就不修改；如果过期了或者无过期时间就使用服务端下发过期时间
        if (time == -1) {
            Log.d(TAG, "强制重置过期时间");
            SPUtil.getInstance(context).putLong(KEY_BEST_CDN_EXPIRED_TIME, 0);
            return;
        }

        long expiredTime = SPUtil.getInstance(context).getLong(KEY_BEST_CDN_EXPIRED_TIME, 0);
        if (expiredTime > System.currentTimeMillis()) {
            Log.d(TAG, "没过期，不设置");
            return;
        }
        if (time == 0) {
            Log.d(TAG, "服务端没传过期时间或过期时间为0，使用默认过期时间");
            expiredTime = System.currentTimeMillis() + EXPIRED_TIME;
            SPUtil.getInstance(context).putLong(KEY_BEST_CDN_EXPIRED_TIME, expiredTime);
        } else {
            Log.d(TAG, "设置过期时间: " + time + "s");
            expiredTime = System.currentTimeMillis() + time * 1000;
            SPUtil.getInstance(context).putLong(KEY_BEST_CDN_EXPIRED_TIME, expiredTime);
        }
    }

    /**
     * 从服务器设置CDN
     */
    public static void setCDNListFromServer(Context context, List<String> cdnList) {
        if (cdnList != null && !cdnList.isEmpty()) {
            // Duplicates collapse in the set, and a null or empty list leaves the previously
            // cached set in place.
            Set<String> cdnSet = new HashSet<>(cdnList);
            SPUtil.getInstance(context).putStringSet(KEY_CDN_LIST, cdnSet);
        }
    }

    /**
     * 从缓存获取CDN
     */
    public static ArrayList<String> getCDNListFromCache(Context context) {
        Set<String> cdnSet = SPUtil.getInstance(context).getStringSet(KEY_CDN_LIST);
        // Order follows the set's iteration, not the server's order; when nothing is cached, an
        // empty list is returned.
        return cdnSet == null ? new ArrayList<>() : new ArrayList<>(cdnSet);
    }

    /**
     * 获取最佳域名，通过主域名
     */
    public static String getBestCDNByMainDomain(Context context, String[] websites) {
        String mainDomain = BestCDNUtil.getBestMainDomainBySP(context);
        long expiredTime = SPUtil.getInstance(context).getLong(KEY_BEST_CDN_EXPIRED_TIME, 0);
        // Both cached lookups share KEY_BEST_CDN_EXPIRED_TIME, which defaults to 0, so without a
        // stored expiry they always miss.
        if (mainDomain != null && !mainDomain.isEmpty() &&
                System.currentTimeMillis() < expiredTime) {
            for (String cdn : websites) {
                // Substring match: the first candidate in array order whose URL contains, for
                // example, "example.com" anywhere is returned.
                if (cdn.contains(mainDomain)) {
                    // 如果当前在使用CDN中存在匹配主域名的新CDN，那么赋值
                    return cdn;
                }
            }
        }
        return null;
    }

    /**
     * 获取最佳域名，通过全路径
     */
    public static String getBestCDNByFullDomain(Context context) {
        String fullDomain = BestCDNUtil.getBestFullDomainBySP(context);
        long expiredTime = SPUtil.getInstance(context).getLong(KEY_BEST_CDN_EXPIRED_TIME, 0);
        if (fullDomain != null && !fullDomain.isEmpty() &&
                System.currentTimeMillis() < expiredTime) {
            Log.d(BestCDNUtil.TAG, "获取到缓存域名：" + fullDomain);
            return fullDomain;
        } else {
            Log.d(BestCDNUtil.TAG, "未获取到BEST缓存域名");
            return null;
        }
    }
}
