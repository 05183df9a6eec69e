/*
 * Probes every CDN base address in parallel by requesting the same relative file, then reports all
 * addresses to a PreCheckCallBack in ascending order of measured response time. checkCDNList
 * builds one CdnBean per address and starts one background probe per bean. The result is delivered
 * once, either as soon as the first (main) CDN's probe finishes or when a main-thread timer fires.
 * onResultCallback is the single exit point; it is synchronized and guarded by mIsCallback, so the
 * worker thread and the timer cannot both report.
 */
package com.lorriria.driverlibrary.preload;

import android.app.Activity;
import android.os.Handler;

import com.lorriria.driverlibrary.bean.CdnBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * CDN自动选择类
 */
public class PreCheckCDN {

    /**
     * Beans in the order given by the caller; onResultCallback sorts this list in place by time,
     * and probe threads keep writing to the same bean objects.
     */
    private List<CdnBean> mCdnBeanList;
    private PreCheckCallBack mPreCheckCallBack;
    private List<String> mCdnResultList;
    /**
     * Set by the first call to onResultCallback so later calls from the timer or the main probe do
     * nothing; reset to false on each checkCDNList call.
     */
    private volatile boolean mIsCallback;
    private Activity mActivity;
    /**
     * Returned by connectCdn for any failure and used as the starting time of unprobed beans, so
     * those sort after every responding CDN.
     */
    private static final int EXCUTE_MAX_TIME = 50000;
    private static final int TIME_OUT = 5000;
    private static final int HTTP_100 = 100;
    private static final int HTTP_400 = 400;

    /**
     * 测试CDN可用性
     *
     * @param activity     上下文
     * @param cdnList      CDN列表，地址只以域名或IP开头，例如：https://www.baidu.com，不允许有路径存在
     * @param fileRelative 文件名，需要和CDN里的文件名一致，例如：gameLoader.json（支持子目录：lib/visual-1.0.0.zip）
     * @param callBack     回调方法
     */
    public void checkCDNList(Activity activity, String[] cdnList, String fileRelative, PreCheckCallBack callBack) {
        mActivity = activity;
        mCdnResultList = new ArrayList<>();
        mIsCallback = false;
        mPreCheckCallBack = callBack;
        // With an empty array the callback runs at once on the calling thread with an empty list,
        // and no timer is posted.
        if (cdnList.length > 0) {
            Handler handler = new Handler(activity.getMainLooper());
            mCdnBeanList = new ArrayList<>();
            for (int i = 0; i < cdnList.length; i++) {
                // Each bean starts at EXCUTE_MAX_TIME + index, so beans whose probe has not
                // finished keep their input order at the end, e.g. 50001 for the second entry and
                // 50002 for the third.
                mCdnBeanList.add(new CdnBean(i == 0, cdnList[i], EXCUTE_MAX_TIME + i, false));
            }
            for (int i = 0; i < mCdnBeanList.size(); i++) {
                CdnBean cnBean = mCdnBeanList.get(i);
                Executors.newCachedThreadPool().execute(() -> {
                    String url = cnBean.address + fileRelative;
                    long time = connectCdn(url);
                    // A reachable main CDN is forced to time 0 so it always sorts first; if it
                    // failed, its time stays 50000 and it drops behind every CDN that answered.
                    if (cnBean.mainCdn && time != EXCUTE_MAX_TIME) {
                        cnBean.time = 0;
                    } else {
                        cnBean.time = time;
                    }
                    cnBean.ping = true;
                    // The main CDN's probe ends the wait whether it succeeded or not, and cancels
                    // the timer; the callback then runs on this worker thread, not on the main
                    // thread.
                    if (cnBean.mainCdn) {
                        handler.removeCallbacks(mRunnable);
                        onResultCallback();
                    }
                });
            }
            // The 5100 ms limit is slightly longer than one connect timeout; when it fires, beans
            // still probing keep their placeholder times.
            handler.postDelayed(mRunnable, TIME_OUT + 100);
        } else {
            callBack.OnResult(mCdnResultList);
        }
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A finishing or absent activity suppresses the timed report; in that case only the
            // main CDN's probe can still deliver a result.
            if (mActivity != null && !mActivity.isFinishing()) {
                onResultCallback();
            }
        }
    };

    private long connectCdn(String url) {
        HttpURLConnection conn = null;
        long time;
        try {
            time = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setUseCaches(false);//设置缓存
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any 1xx to 3xx status counts as reachable, with redirects already followed; the
            // elapsed time covers connecting and receiving the status line, bounded by the 5000 ms
            // connect and read timeouts.
            if (responseCode >= HTTP_100 && responseCode < HTTP_400) {
                return System.currentTimeMillis() - time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return EXCUTE_MAX_TIME;
    }

    /**
     * True when every bean has its ping flag set, or when no bean list has been built yet.
     */
    private boolean isAllCheck() {
        boolean isCheck = true;
        if (mCdnBeanList != null) {
            for (CdnBean cdnBean : mCdnBeanList) {
                if (!cdnBean.ping) {
                    isCheck = false;
                    break;
                }
            }
        }
        return isCheck;
    }

    public List<String> getCdnResultList() {
        return mCdnResultList;
    }

    private synchronized void onResultCallback() {
        if (!mIsCallback && mPreCheckCallBack != null) {
            mIsCallback = true;
            try {
                // Ascending by time, e.g. main reachable (0), second answered in 120 ms, third
                // still probing (50002) gives main, second, third; the list passed on holds every
                // address, failed ones included.
                Collections.sort(mCdnBeanList, (o1, o2) -> (int) (o1.time - o2.time));
            } catch (Exception e) {
            }
            for (int i = 0; i < mCdnBeanList.size(); i++) {
                mCdnResultList.add(mCdnBeanList.get(i).address);
            }
            mPreCheckCallBack.OnResult(mCdnResultList);
        }
    }

}
