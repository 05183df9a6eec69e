/*
 * Loads the domainList.json asset once, parses it with Gson into a DomainList and caches it in a
 * lazily created singleton. init must run first with an Application to supply the context, and it
 * starts a daemon thread that warms the cache by calling getDomainList. getDomainList uses
 * double-checked locking on volatile fields, so after init concurrent callers parse the file at
 * most once, and each failure is cached as an empty DomainList. DomainList maps time zone IDs from
 * DeviceUtil.getTimeZoneName to URL lists for the sdk and customerService sections, falling back
 * to the "default" key and then to an empty list.
 */
package com.lorriria.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class DomainOverrideUtil {
    /**
     * Private, so the only instance is the one InstanceHolder builds.
     */
    private DomainOverrideUtil() {
        Log.d(TAG, "域名覆盖工具初始化");
    }
    private final static String FILE_NAME = "domainList.json";
    private final static String DEFAULT_NAME = "default";
    private static final String TAG = "DomainOverrideUtil";
    public static boolean ENABLE = false;//是否开启域名覆盖 true开启 默认false
    
    /**
     * Volatile so the unlocked reads in init and getDomainList see values written inside the
     * synchronized blocks.
     */
    private volatile Application mContext;
    private volatile DomainList mDomainList;
    private volatile boolean mInitialized = false;
    
    // 静态内部类单例
    private static final class InstanceHolder {
        /**
         * Created when getInstance first touches InstanceHolder; class initialization makes that
         * creation thread-safe without a lock.
         */
        static final DomainOverrideUtil instance = new DomainOverrideUtil();
    }

    public static DomainOverrideUtil getInstance() {
        return InstanceHolder.instance;
    }

    private String getConfigFromJson() {
        // Before init, mContext is null. A getDomainList call at that point therefore gets an
        // empty list that is not cached.
        if (mContext == null) {
            Log.e(TAG, "Context is null");
            return null;
        }
        
        final StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = mContext.getAssets();
        
        // try-with-resources closes the reader and asset stream on every path; an IOException,
        // such as a missing asset, leads to the null return below.
        try (BufferedReader bf = new BufferedReader(
                new InputStreamReader(assetManager.open(FILE_NAME), StandardCharsets.UTF_8))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators, which the JSON parser tolerates because
                // newlines between tokens are only whitespace.
                stringBuilder.append(line);
            }
            Log.d(TAG, "读取json文件成功");
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e(TAG, "读取json文件失败");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 初始化管理器 - 在 Application 中调用
     * 异步预加载配置数据以优化首次访问性能
     */
    public void init(Application context) {
        if (context == null) {
            Log.e(TAG, "init: Application context is null");
            return;
        }
        
        // The unlocked check is a fast exit; the repeat inside the lock stops two racing callers
        // from both starting a preload thread.
        if (mInitialized) {
            Log.w(TAG, "init: Already initialized, skipping");
            return;
        }
        
        synchronized (this) {
            if (mInitialized) {
                return;
            }
            
            // Only the first non-null Application is kept; later init calls are ignored.
            mContext = context;
            mInitialized = true;
        }
        
        // 异步预加载配置数据
        Thread preloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("DomainOverrideUtil-Preload");
                getDomainList();
            }
        });
        // A daemon thread does not keep the process alive; if it has not finished, the first
        // caller of getDomainList parses under the same lock instead.
        preloadThread.setDaemon(true);
        preloadThread.start();
    }

    /**
     * 获取域名列表
     * 首次访问时加载和解析配置，后续直接返回缓存的实例
     */
    public DomainList getDomainList() {
        // 快速路径：如果已经加载过，直接返回
        if (mDomainList != null) {
            return mDomainList;
        }
        
        // 慢速路径：需要加载和解析
        synchronized (this) {
            // 双重检查，防止多线程重复解析
            if (mDomainList != null) {
                return mDomainList;
            }
            
            String config = getConfigFromJson();
            if (config == null) {
                Log.e(TAG, "获取配置文件失败，返回空列表");
                // Without a context nothing is cached, so a later call after init can still load
                // the real file.
                if (mContext == null) {
                    return new DomainList();
                }
                // With a context, an unreadable asset is cached as empty and never retried.
                mDomainList = new DomainList();
                return mDomainList;
            }
            
            try {
                Gson gson = new Gson();
                // Gson returns null for empty input, handled below; fields are filled by name, so
                // the JSON keys must be sdk and customerService.
                DomainList domainList = gson.fromJson(config, DomainList.class);
                if (domainList != null) {
                    Log.d(TAG, "解析domainList.json成功");
                    
                    // 记录当前时区使用的配置（调试用）
                    String timeZone = DeviceUtil.getTimeZoneName();
                    if (timeZone != null) {
                        // This lookup only feeds the log line; its result is not kept.
                        ArrayList<String> sdkList = domainList.getSdkListByTimeZoneName(timeZone);
                        Log.d(TAG, "当前时区: " + timeZone + ", SDK URL数量: " + (sdkList != null ? sdkList.size() : 0));
                    } else {
                        Log.w(TAG, "获取时区信息失败");
                    }
                }
                mDomainList = domainList != null ? domainList : new DomainList();
                return mDomainList;
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "解析json失败，json文件格式不正确！", e);
                // Malformed JSON and any other parse error are cached as an empty list, just like
                // the missing-file case.
                mDomainList = new DomainList();
                return mDomainList;
            } catch (Exception e) {
                Log.e(TAG, "解析json时发生未知异常", e);
                mDomainList = new DomainList();
                return mDomainList;
            }
        }
    }

    /**
     * Each map goes from a time zone ID, or the key "default", to an ordered list of URLs.
     */
    public static class DomainList {
        private HashMap<String, ArrayList<String>> sdk; // SDK 服务地址
        private HashMap<String, ArrayList<String>> customerService; // 在线客服地址

        /**
         * Creates the map on first access when the JSON lacked the sdk key, so callers never
         * receive null.
         */
        public HashMap<String, ArrayList<String>> getSdk() {
            if (sdk == null) {
                sdk = new HashMap<>();
            }
            return sdk;
        }

        public ArrayList<String> getSdkListByTimeZoneName(String timeZoneName) {
            if (timeZoneName == null) {
                Log.w(TAG, "getSdkListByTimeZoneName: timeZoneName is null, using default");
                timeZoneName = DEFAULT_NAME;
            }
            
            // Tries an exact key match such as "Asia/Shanghai", then the "default" list, then a
            // new empty list, so the result is never null.
            ArrayList<String> sdkList = getSdk().get(timeZoneName);
            if (sdkList == null) {
                // 降级到默认配置
                sdkList = getSdk().get(DEFAULT_NAME);
                if (sdkList == null) {
                    sdkList = new ArrayList<>();
                }
            }
            Log.d(TAG, "getSdkListByTimeZoneName, timeZoneName: " + timeZoneName + ", SDKList size: " + sdkList.size());
            return sdkList;
        }

        /**
         * Applies the same lookup to the device's current zone ID.
         */
        public ArrayList<String> getSdkListByCurrentTimeZone() {
            String timeZoneName = DeviceUtil.getTimeZoneName();
            if (timeZoneName == null) {
                Log.w(TAG, "getSdkListByCurrentTimeZone: 获取时区失败，使用默认配置");
                timeZoneName = DEFAULT_NAME;
            }
            return getSdkListByTimeZoneName(timeZoneName);
        }

        public HashMap<String, ArrayList<String>> getCustomerService() {
            if (customerService == null) {
                customerService = new HashMap<>();
            }
            return customerService;
        }

        /**
         * Uses the same fallback chain as the sdk lookup, applied to the customerService map.
         */
        public ArrayList<String> getCustomerServiceListByTimeZoneName(String timeZoneName) {
            if (timeZoneName == null) {
                Log.w(TAG, "getCustomerServiceListByTimeZoneName: timeZoneName is null, using default");
                timeZoneName = DEFAULT_NAME;
            }
            
            ArrayList<String> list = getCustomerService().get(timeZoneName);
            if (list == null) {
                // 降级到默认配置
                list = getCustomerService().get(DEFAULT_NAME);
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            Log.d(TAG, "getCustomerServiceListByTimeZoneName, timeZoneName: " + timeZoneName + ", CustomerServiceList size: " + list.size());
            return list;
        }

        public ArrayList<String> getCustomerServiceListByCurrentTimeZone() {
            String timeZoneName = DeviceUtil.getTimeZoneName();
            if (timeZoneName == null) {
                Log.w(TAG, "getCustomerServiceListByCurrentTimeZone: 获取时区失败，使用默认配置");
                timeZoneName = DEFAULT_NAME;
            }
            return getCustomerServiceListByTimeZoneName(timeZoneName);
        }
    }

}
