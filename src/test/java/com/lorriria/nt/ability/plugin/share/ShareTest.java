/*
 * Sends share.* requests from JS through PushJs and checks the intents the host activity started,
 * the dialogs shown and what each share SDK class recorded. Outcomes come back as JS notifies such
 * as systemShareEvent, or as the response to the request's uk. Requests that finish only after an
 * activity result are sent with send and then awaited or checked by notify. PushJs.activityResult
 * feeds results in as the launch activity would announce them on Core.
 */
package com.lorriria.nt.ability.plugin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.activity.WBShareActivity;
import com.lorriria.nt.ability.plugin.push.PushJs;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.sun.net.httpserver.HttpServer;
import com.ujoy.games.sdk.UJoySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

/** Shares sent by JS through the share plugin: system chooser intents and the channel SDKs. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private PushJs js;
    /**
     * Shadow of the PushJs activity, from which the tests read the intents the adapters started.
     */
    private ShadowActivity host;

    @Before
    public void setUp() throws Exception {
        js = PushJs.up();
        host = shadowOf(js.activity);
    }

    /**
     * Adds a package to the shadow package manager so an adapter's check for an installed app
     * finds it; by default these apps are absent.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(js.activity.getPackageManager()).installPackage(info);
    }

    /**
     * Status of the newest notify for the event; it throws if none was sent.
     */
    private String lastEventStatus(String event) {
        return js.notifies(event).get(js.notifies(event).size() - 1).getAsJsonObject("data").get("status").getAsString();
    }

    @Test
    public void systemShareOpensTheChooserAndItsResultIsASuccessEvent() {
        // send, not request: the outcome arrives only through activityResult below.
        js.send("share.system.share", "{\"shareContent\":\"Come play https://share.example/invite\",\"shareTitle\":\"Invite\"}");

        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(7890, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come play https://share.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));

        // Even RESULT_CANCELED with no data reports success for the chooser.
        js.activityResult(7890, Activity.RESULT_CANCELED, null);
        assertEquals("success", lastEventStatus("systemShareEvent"));
    }

    @Test
    public void facebookLinkShareShowsTheDialogAndReportsSuccessOrCancel() {
        // contentType 2 makes a link share: shareContent becomes the URL and shareTitle the quote.
        js.send("share.fb.share", "{\"contentType\":\"2\",\"shareContent\":\"https://share.example/invite\",\"shareTitle\":\"Join me\"}");

        ShareLinkContent shown = (ShareLinkContent) ShareDialog.lastShown;
        assertEquals("https://share.example/invite", shown.getContentUrl().toString());
        assertEquals("Join me", shown.getQuote());
        // RESULT_OK under this request code gives success; below, RESULT_CANCELED gives cancel.
        js.activityResult(64207, Activity.RESULT_OK, new Intent());
        assertEquals("success", lastEventStatus("fbShareEvent"));

        js.send("share.fb.share", "{\"contentType\":\"2\",\"shareContent\":\"https://share.example/invite\"}");
        js.activityResult(64207, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastEventStatus("fbShareEvent"));

        // The unknown contentType 9 ends with a third fbShareEvent carrying code 1100.
        js.send("share.fb.share", "{\"contentType\":\"9\",\"shareContent\":\"x\"}");
        assertEquals("1100", js.notifies("fbShareEvent").get(2).getAsJsonObject("data").get("code").getAsString());
    }

    @Test
    public void weiboShareGoesThroughWbShareActivityAndAnswersTheSdkOutcome() {
        // The uk is kept because the answer comes only after WBShareActivity gets its result.
        String uk = js.send("share.weibo.share", "{\"content\":\"Garden party\",\"shareTitle\":\"Party\",\"shareDes\":\"Come\",\"shareUrl\":\"https://share.example/p\"}");

        Intent started = host.getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity so its setup hands the message to
        // WBAPIFactory.
        WBShareActivity weibo = Robolectric.buildActivity(WBShareActivity.class, started).setup().get();
        assertEquals("Garden party", WBAPIFactory.lastShared.textObject.text);
        assertEquals("https://share.example/p", WBAPIFactory.lastShared.mediaObject.actionUrl);

        // An errcode extra of 0 under request code 10001 is answered to the original uk as status
        // 1 with code 0.
        shadowOf(weibo).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));

        JsonObject answer = js.await(uk);
        assertEquals(1, answer.getAsJsonObject("data").get("status").getAsInt());
        assertEquals(0, answer.getAsJsonObject("data").get("code").getAsInt());
    }

    @Test
    public void vkSharesTextToTheVkAppOnlyWhenItIsInstalled() {
        // With the app missing, both the response and a vkShareEvent notify report it.
        JsonObject missing = js.request("share.vk.share", "{\"shareTitle\":\"Party\"}");
        assertEquals(10001, missing.getAsJsonObject("data").get("code").getAsInt());
        assertEquals("vk_not_install", js.notifies("vkShareEvent").get(0).getAsJsonObject("data").get("code").getAsString());

        install("com.vkontakte.android");
        js.send("share.vk.share", "{\"shareTitle\":\"Party\",\"shareDes\":\"Come\"}");
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android", started.intent.getPackage());
        // Title and description are joined with a newline into the text.
        assertEquals("Party\nCome", started.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void taptapSharesWithTheAppAndSaysWhenItIsMissing() {
        // Without the app installed the answer is status 0.
        JsonObject missing = js.request("share.taptap.share", "{\"shareTitle\":\"Party\",\"content\":\"Come\"}");
        assertEquals(0, missing.getAsJsonObject("data").get("status").getAsInt());

        install("com.taptap");
        JsonObject shared = js.request("share.taptap.share", "{\"shareTitle\":\"Party\",\"content\":\"Come\",\"groupId\":\"g1\"}");
        assertEquals(1, shared.getAsJsonObject("data").get("status").getAsInt());
        assertEquals("Party", TapTapShareBuilder.lastShared.title);
        assertEquals("g1", TapTapShareBuilder.lastShared.groupLabelId);
    }

    @Test
    public void instagramSharesTheDownloadedImageToTheFeedOrAsAStoryAndAnswersSuccess() throws Exception {
        // The decoded bytes are served over a local HTTP server, so the adapter's download runs
        // against a real URL.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        // Port 0 lets the system pick a free port; the URL below reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        http.start();
        try {
            install("com.instagram.android");
            String imageUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/pic.png";

            // Without shareType the image goes to the feed through an ACTION_SEND intent.
            JsonObject feed = js.request("share.instagram.share", "{\"imageUrl\":\"" + imageUrl + "\"}");
            assertEquals(1, feed.getAsJsonObject("data").get("status").getAsInt());
            assertEquals(Intent.ACTION_SEND, host.getNextStartedActivity().getAction());

            // shareType story starts ADD_TO_STORY with source_application set to the
            // facebook_app_id string resource.
            JsonObject story = js.request("share.instagram.share", "{\"imageUrl\":\"" + imageUrl + "\",\"shareType\":\"story\"}");
            assertEquals(1, story.getAsJsonObject("data").get("status").getAsInt());
            Intent started = host.getNextStartedActivity();
            assertEquals("com.instagram.share.ADD_TO_STORY", started.getAction());
            assertEquals(js.activity.getString(R.string.facebook_app_id), started.getStringExtra("source_application"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void ujoyShareDialogListsTheOptionsAndTheChosenOneShares() {
        // A body without a type list answers the code -1.
        assertEquals("-1", PushJs.code(js.request("share.ujoy.share", "{}")));

        String uk = js.send("share.ujoy.share", "{\"type\":[{\"name\":\"system\"}],\"desc\":\"Look\","
                + "\"base64\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==\"}");
        // The options are found in the latest dialog. The list is measured and laid out by hand so
        // it creates the child view that is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.rv_share_options);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, 1920);
        // One type given, so there is one option.
        assertEquals(1, options.getAdapter().getItemCount());
        options.getChildAt(0).performClick();

        assertEquals(1, js.await(uk).getAsJsonObject("data").get("status").getAsInt());
        // Each shares entry holds the chosen name, a path to a non-empty file and a null third
        // value.
        String[] shared = UJoySDK.shares.get(UJoySDK.shares.size() - 1);
        assertEquals("system", shared[0]);
        assertTrue(new java.io.File(shared[1]).length() > 0);
        assertNull(shared[2]);
    }
}
