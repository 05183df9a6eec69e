/*
 * Sends loading-progress analytics events over HTTP through InitHttp.reportEventObject, each
 * tagged with the session string of a lazily created shared instance. Each report method builds a
 * new map with a single "_step" entry and sends it under its own event key. It then logs the
 * outcome and catches any exception thrown while sending.
 */
package com.zaltebex.xtlq.gf.android.utils;

import android.content.Context;
import android.util.Log;

import com.zaltebex.xtlq.gf.android.http.BaseHttp;
import com.zaltebex.xtlq.gf.android.http.InitHttp;

import java.util.HashMap;
import java.util.Map;

public class BiReport {


    /**
     * Set once by the constructor and sent with every event from this instance.
     */
    private String mSession0 = "";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile BiReport instance;

    public BiReport(String session0) {
        mSession0 = session0;
    }

    /**
     * Only the first call's session0 is used; later calls return the existing instance and ignore
     * their argument. The constructor is public, so instances created with it directly bypass
     * this.
     */
    public static BiReport getInstance(String session0) {
        if (instance == null) {
            synchronized (BiReport.class) {
                if (instance == null) {
                    instance = new BiReport(session0);
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns a new empty map on each call, so an event carries only the fields its caller adds.
     */
    public Map<String,Object> initReport(Context context){
        return new HashMap<String, Object>();
    }
    
    /**
     * Sends str as "_step" under the first_loading_bar key. Success and failure are both only
     * logged, at error level, and a thrown exception is printed instead of being passed to the
     * caller.
     */
    public void AppFirstLoadingReport(Context context,String str){
        try{
            String EVENT_KEY = "first_loading_bar";
            Map<String,Object> obj = initReport(context);
            obj.put("_step",str);
            InitHttp.reportEventObject(context, EVENT_KEY, mSession0,obj, new BaseHttp.RequestCallback() {

                @Override
                public void success(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "success,msg ->" + msg+",mSession0 = "+mSession0);


                }

                @Override
                public void fail(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "fail,msg ->" + msg+",mSession0 = "+mSession0);

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as AppFirstLoadingReport, under the sec_loading_bar key.
     */
    public void AppSecLoadingReport(Context context,String str){
        try{
            String EVENT_KEY = "sec_loading_bar";
            Map<String,Object> obj = initReport(context);
            obj.put("_step",str);
            InitHttp.reportEventObject(context, EVENT_KEY, mSession0,obj, new BaseHttp.RequestCallback() {

                @Override
                public void success(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "success,msg ->" + msg+",mSession0 = "+mSession0);
                }

                @Override
                public void fail(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "fail,msg ->" + msg+",mSession0 = "+mSession0);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as AppFirstLoadingReport, under the third_loading_bar key.
     */
    public void AppThirdLoadingReport(Context context,String str){
        try{
            String EVENT_KEY = "third_loading_bar";
            Map<String,Object> obj = initReport(context);
            obj.put("_step",str);
            InitHttp.reportEventObject(context, EVENT_KEY, mSession0,obj, new BaseHttp.RequestCallback() {
                @Override
                public void success(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "success,msg ->" + msg+",mSession0 = "+mSession0);
                }
                @Override
                public void fail(String msg) {
                    Log.e("report", "key ->" + EVENT_KEY + "fail,msg ->" + msg+",mSession0 = "+mSession0);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
