/*
 * Exercises the basic plugin's web-page APIs through a JsChannel: opening a page as an activity or
 * as a dialog, passing data from the page back to JS, closing it, and the customer and rating
 * pages. Started activities are taken from the shadow activity and built with Robolectric so their
 * WebViews can be inspected. Page-side calls are made by invoking the WebView's registered
 * JavaScript interface objects by reflection. openWebview answers only when the page closes, so it
 * is sent without waiting and awaited afterwards.
 */
package com.lorriria.nt.ability.plugin.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.activity.NewPluginWebView;
import com.lorriria.nt.ability.plugin.activity.WebviewActivity;
import com.lorriria.nt.ability.plugin.dialog.ScoreDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/** openWebview, closeWebview, showConversation and rateNow as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class BasicWebTest {
    private Activity activity;
    private JsChannel js;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = JsChannel.up(activity);
    }

    /**
     * Looks up the object registered under the name, picks the no-argument method or the one
     * taking a single String, and invokes it as the page's script would. The test fails at once if
     * nothing was registered under that name.
     */
    private static void callJs(WebView webView, String name, String method, Object... args) throws Exception {
        Object js = shadowOf(webView).getJavascriptInterface(name);
        assertNotNull(name, js);
        Method m = args.length == 0 ? js.getClass().getMethod(method) : js.getClass().getMethod(method, String.class);
        // Lets the call go through even when the interface's class is not public.
        m.setAccessible(true);
        m.invoke(js, args);
    }

    @Test
    public void openWebviewShowsThePageAndAnswersWhenItCloses() throws Exception {
        String uk = js.send("basic.default.openWebview", "{\"id\":\"w1\",\"url\":\"http://127.0.0.1:9/page\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPluginWebView.class.getName(), intent.getComponent().getClassName());

        // Building the activity from the started intent runs the page, so its WebView and close
        // button can be checked.
        NewPluginWebView page = Robolectric.buildActivity(NewPluginWebView.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.conversation_web);
        assertEquals("http://127.0.0.1:9/page", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llClose).getVisibility());

        // handleData is forwarded to JS as a webviewHandleData notify, and the openWebview
        // response is still pending afterwards.
        callJs(webView, "androidJs", "handleData", "{\"score\":5}");
        assertEquals("{\"score\":5}", js.notifies("webviewHandleData").get(0).getAsJsonObject("data").get("data").getAsString());
        assertNull(js.find(uk));

        // close finishes the page and notifies webviewClosed with the page id. Only then is the
        // openWebview response sent, with status 1.
        callJs(webView, "customerJs", "close");
        assertTrue(page.isFinishing());
        assertEquals("w1", js.notifies("webviewClosed").get(0).getAsJsonObject("data").get("id").getAsString());
        assertEquals(1, JsChannel.data(js.await(uk)).get("status").getAsInt());
    }

    @Test
    public void dialogModeHandsDataToJsAndClosesById() throws Exception {
        // A dlg object switches to dialog mode. The dialog is shown on the main looper, hence the
        // idle before reading it.
        js.send("basic.default.openWebview", "{\"id\":\"d1\",\"url\":\"http://127.0.0.1:9/dlg\","
                + "\"dlg\":{\"width\":0.8,\"height\":0.5,\"cancelable\":true,\"align\":\"bottom\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewPluginWebView.WebViewDialog);
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/dlg", shadowOf(webView).getLastLoadedUrl());

        // The dialog's AndroidJs reaches JS through the adapter handed to PluginWebView.
        callJs(webView, "androidJs", "handleData", "picked");
        assertEquals("picked", js.notifies("webviewHandleData").get(0).getAsJsonObject("data").get("data").getAsString());

        // closeWebview finds the dialog by its id, dismisses it and sends webviewClosed.
        assertEquals(1, JsChannel.data(js.request("basic.default.closeWebview", "{\"id\":\"d1\"}")).get("status").getAsInt());
        assertFalse(dialog.isShowing());
        assertEquals("d1", js.notifies("webviewClosed").get(0).getAsJsonObject("data").get("id").getAsString());
    }

    @Test
    public void openWebviewWithoutUrlFails() {
        // A request with no url is expected to fail with code openWebview_error.
        JsonObject r = js.request("basic.default.openWebview", "{\"id\":\"w2\"}");
        assertEquals("openWebview_error", JsChannel.errCode(r));
    }

    @Test
    public void showConversationOpensTheCustomerPageWithTheParams() throws Exception {
        JsonObject r = js.request("basic.default.showConversation", "{\"customerUrl\":\"http://127.0.0.1:9/cs\",\"param\":\"uid7\"}");
        assertEquals(1, JsChannel.data(r).get("status").getAsInt());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.conversation_web);
        // The param is expected to be JSON-encoded, quotes included, and then URL-encoded as the
        // data query value.
        assertEquals("http://127.0.0.1:9/cs?data=" + URLEncoder.encode("\"uid7\"", "UTF-8"), shadowOf(webView).getLastLoadedUrl());

        // Without customerUrl the call answers status 0.
        assertEquals(0, JsChannel.data(js.request("basic.default.showConversation", "{}")).get("status").getAsInt());
    }

    @Test
    public void rateNowOpensTheStoreOrTheWebPageOrTheFeedbackPage() {
        String opt = "{\"packageName\":\"com.example.game\",\"marketPackageName\":\"com.android.vending\","
                + "\"webUrl\":\"http://127.0.0.1:9/rate\",\"customerUrl\":\"http://127.0.0.1:9/feedback\"}";
        // No store app: the web page opens.
        assertEquals(1, JsChannel.data(js.request("basic.default.rateNow", opt)).get("status").getAsInt());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreDialog);
        dialog.findViewById(R.id.ab_score_praise).performClick();
        // With nothing registered to resolve the store intent, praise opens webUrl and dismisses
        // the dialog.
        assertEquals(Uri.parse("http://127.0.0.1:9/rate"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());

        // With the store app installed, the market page opens in it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        // Registers a resolver for exactly this view intent with its package set, so the store app
        // counts as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, info);
        js.request("basic.default.rateNow", opt);
        ShadowDialog.getLatestDialog().findViewById(R.id.ab_score_praise).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());

        // Feedback opens the customer page.
        js.request("basic.default.rateNow", opt);
        // Feedback opens the customer page in a NewPluginWebView.
        ShadowDialog.getLatestDialog().findViewById(R.id.ab_score_feedback).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPluginWebView.class.getName(), feedback.getComponent().getClassName());

        // Without the other fields the call answers status 0.
        assertEquals(0, JsChannel.data(js.request("basic.default.rateNow", "{\"packageName\":\"x\"}")).get("status").getAsInt());
    }
}
