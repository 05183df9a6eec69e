/*
 * Fetches the app's Google Play store page on a background thread and reads the version text from
 * one fixed position in its HTML. The result is then handed to the callback on the main thread. An
 * empty result, from any failure, is reported through getVersionFailure.
 */
package com.zaltebex.xtlq.gf.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CheckVersionUtil extends AsyncTask<String, String, String> {

    /**
     * Held weakly so a pending task does not keep the context alive; onPostExecute skips the
     * callback once it has been cleared.
     */
    WeakReference<Context> mContext;
    OnVersionCallBack mOnVersionCallBack;

    public CheckVersionUtil(Context context, OnVersionCallBack versionCallBack){
        mContext = new WeakReference<>(context);
        this.mOnVersionCallBack = versionCallBack;
    }

    /**
     * Any exception leaves the result as an empty string. Examples are a timeout after 30000 ms, a
     * context already cleared, or no element matching the selector.
     */
    @Override
    protected String doInBackground(String... params) {
        String newVersion = "";
        try {
            Document document = Jsoup
                    .connect("https://play.google.com/store/apps/details?id=" +mContext.get().getPackageName())
                    .timeout(30000)
                    .referrer("http://www.google.com")
                    .get();



            Element versionEl = document
                    .select(
                            "div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                    .first();
            newVersion = versionEl.ownText();

        } catch (Exception e) {
            e.printStackTrace();
            newVersion = "";
        }
        return newVersion;
    }

    @Override
    protected void onPostExecute(String newVersion) {
        if( mContext.get() != null && mOnVersionCallBack != null) {
            if (!TextUtils.isEmpty(newVersion)) {
                mOnVersionCallBack.getVersionSuccess(newVersion);
            }else{
                mOnVersionCallBack.getVersionFailure();
            }
        }
        super.onPostExecute(newVersion);
    }

    public interface OnVersionCallBack{
        void getVersionSuccess(String newVersion);

        void getVersionFailure();
    }
}
