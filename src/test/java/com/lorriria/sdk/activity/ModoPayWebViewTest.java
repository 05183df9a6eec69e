/*
 * Tests ModoPayWebView's "androidJs" JavaScript interface. A page is opened through
 * ModoPayWebView.open from a plain host activity, the activity is rebuilt from the intent that was
 * started, and interface methods are invoked by reflection as the page's script would. The pay
 * callback appends each orderStatus it receives to status, so an empty builder means no callback
 * fired.
 */
package com.lorriria.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lorriria.sdk.R;
import com.lorriria.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** The H5 pay page: what its "androidJs" calls report. */
@RunWith(RobolectricTestRunner.class)
public class ModoPayWebViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder status = new StringBuilder();

    private ActivityController<ModoPayWebView> open() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The URL points at loopback port 1, so no page content is expected to load; the tests
        // only call the bridge directly.
        ModoPayWebView.open(host, "http://127.0.0.1:1/pay", payFinishBean -> status.append(payFinishBean.orderStatus));
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ModoPayWebView.class, intent).setup();
    }

    /**
     * getMethod looks methods up by exact signature, so types must match the declared parameter
     * classes. setAccessible lets the call through even if the interface class itself is not
     * public.
     */
    private static void js(ActivityController<ModoPayWebView> page, String method, Class<?>[] types, Object... args) throws Exception {
        WebView web = page.get().findViewById(R.id.pay_wb);
        Object androidJs = shadowOf(web).getJavascriptInterface("androidJs");
        Method m = androidJs.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(androidJs, args);
    }

    @Test
    public void payFinishReportsThePageStatusAndCloses() throws Exception {
        ActivityController<ModoPayWebView> page = open();
        js(page, "payFinish", new Class<?>[]{String.class}, "{\"orderStatus\":\"1\"}");

        // orderStatus is passed through unchanged from the JSON, "1" here, and the page must be
        // finishing afterwards.
        assertEquals("1", status.toString());
        assertTrue(page.get().isFinishing());
        page.destroy();
    }

    @Test
    public void unreadableCloseDataReportsMinusTwo() throws Exception {
        ActivityController<ModoPayWebView> page = open();
        js(page, "closePay", new Class<?>[]{String.class}, "not json");

        // An argument that is not JSON is reported with status "-2".
        assertEquals("-2", status.toString());
        page.destroy();
    }

    @Test
    public void googlePayKeepsTheOrderForTheBillingAnswer() throws Exception {
        ActivityController<ModoPayWebView> page = open();
        js(page, "googlePay", new Class<?>[]{String.class, String.class}, "sku.gems", "ord-1");

        // googlePay keeps the order id under "orderUuid" in SPUtil and reports no status yet,
        // leaving status empty.
        assertEquals("ord-1", SPUtil.getInstance(app).getString("orderUuid"));
        assertEquals("", status.toString());
        page.destroy();
    }
}
