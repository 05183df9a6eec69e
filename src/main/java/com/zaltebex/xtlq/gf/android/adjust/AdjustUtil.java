/*
 * Sends analytics events through Adjust. Each method builds an AdjustEvent from a fixed event
 * token, or from the caller's token in sdk2Adjust, and passes it to Adjust.trackEvent. Only pay
 * attaches revenue and an order id. The class holds no state, so any instance behaves the same.
 * CheckInitHttp calls the paired enable and disable methods to report whether an endpoint could be
 * reached.
 */
package com.zaltebex.xtlq.gf.android.adjust;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustUtil {

    public final static String ADJUST_TOEKN = "YOUR_ADJUST_APP_TOKEN";

    // 支付
    public void pay(double v, String orderId, String currency) {
        Log.d("TAG","支付,cwie60");
        AdjustEvent myEvent = new AdjustEvent("cwie60");
        myEvent.setRevenue(v, currency);
        myEvent.setOrderId(orderId);
        Adjust.trackEvent(myEvent);
    }

    // 激活
    public void activate(){
        Log.d("TAG","激活,rki2xd");
        AdjustEvent myEvent = new AdjustEvent("rki2xd");
        Adjust.trackEvent(myEvent);
    }
    // 创角
    public void createRole() {
        Log.d("TAG","创角,bkg4qh");
        AdjustEvent myEvent = new AdjustEvent("bkg4qh");
        Adjust.trackEvent(myEvent);
    }

    // 登录
    public void roleLogin() {
        Log.d("TAG","登录,ezpu36");
        AdjustEvent myEvent = new AdjustEvent("ezpu36");
        Adjust.trackEvent(myEvent);

    }

    // 注册
    public void register() {
        Log.d("TAG","注册,23rztr");
        AdjustEvent myEvent = new AdjustEvent("23rztr");
        Adjust.trackEvent(myEvent);
    }

    /**
     * Each enable and disable pair uses two different tokens, so the two states of one check show
     * up as separate events.
     */
    public void netDisable() {
        AdjustEvent myEvent = new AdjustEvent("qq2axs");
        Adjust.trackEvent(myEvent);
    }

    public void netEnable() {
        AdjustEvent myEvent = new AdjustEvent("fogqnv");
        Adjust.trackEvent(myEvent);
    }

    public void egretGoogleDisable() {
        AdjustEvent myEvent = new AdjustEvent("i03xdb");
        Adjust.trackEvent(myEvent);
    }

    public void egretGoogleEnable() {
        AdjustEvent myEvent = new AdjustEvent("ng9pfl");
        Adjust.trackEvent(myEvent);
    }

    public void modoCnDisable() {
        AdjustEvent myEvent = new AdjustEvent("8m8nl9");
        Adjust.trackEvent(myEvent);
    }

    public void modoCnEnable() {
        AdjustEvent myEvent = new AdjustEvent("w7yf3q");
        Adjust.trackEvent(myEvent);
    }

    public void modoCnIndexDisable() {
        AdjustEvent myEvent = new AdjustEvent("u02i1o");
        Adjust.trackEvent(myEvent);
    }

    public void modoCnIndexEnable() {
        AdjustEvent myEvent = new AdjustEvent("3nulj2");
        Adjust.trackEvent(myEvent);
    }

    /**
     * Unlike the other methods, the event token comes from the caller and is sent unchanged. The
     * caller must pass a token that exists in the Adjust dashboard.
     */
    public void sdk2Adjust(String tracker) {
        Log.d("TAG", "sdk2Adjust="+tracker);
        AdjustEvent myEvent = new AdjustEvent(tracker);
        Adjust.trackEvent(myEvent);
    }
}
