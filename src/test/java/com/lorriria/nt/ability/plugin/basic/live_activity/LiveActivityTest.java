/*
 * Checks the live_activity plugin's ongoing notification: request posts it and returns its id,
 * query and update report that id, and end removes it. A second test drives the foreground service
 * and the countdown-finished receiver directly, as the alarm would. It then checks that the
 * notification is replaced with the completed one and that the service is stopped.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.basic.JsChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** live_activity query, request, update and end as JS calls them, and the alarm and service. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * A countdown of 600 for id "raid", with title segments for the counting and the completed
     * state; both tests use this same id.
     */
    private static final String COUNTDOWN = "{\"id\":\"raid\",\"time\":600,\"countdown\":{\"title\":[{\"text\":\"Raid\"}],"
            + "\"subTitle\":[{\"text\":\"starts in\"}]},\"completed\":{\"title\":[{\"text\":\"Raid open\"}]}}";
    private Activity activity;
    private JsChannel js;
    private NotificationManager nm;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = JsChannel.up(activity);
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ends "raid" first so no notification posted before this test is still around; the reply
        // is not checked.
        js.request("live_activity.default.end", "{\"id\":\"raid\"}");
    }

    @Test
    public void countdownIsPostedUpdatedAndRemoved() {
        // The notificationId in the reply is the id under which NotificationManager holds the
        // posted notification.
        JsonObject req = JsChannel.data(js.request("live_activity.default.request", COUNTDOWN));
        int nid = req.get("notificationId").getAsInt();
        Notification posted = shadowOf(nm).getNotification(nid);
        assertNotNull(posted);

        JsonObject query = JsChannel.data(js.request("live_activity.default.query", "{}"));
        assertEquals("raid", query.get("id").getAsString());
        assertEquals(nid, query.get("notificationId").getAsInt());

        // update without an id keeps the notification; without time it shows the completed state.
        JsonObject upd = JsChannel.data(js.request("live_activity.default.update", "{\"completed\":{\"title\":[{\"text\":\"Done\"}]}}"));
        assertEquals(nid, upd.get("notificationId").getAsInt());
        // Still one notification, so update replaced the existing one rather than posting another.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        js.request("live_activity.default.end", "{\"id\":\"raid\"}");
        assertNull(shadowOf(nm).getNotification(nid));
        // After end, query answers without a notificationId.
        assertFalse(JsChannel.data(js.request("live_activity.default.query", "{}")).has("notificationId"));
    }

    @Test
    public void alarmReceiverSwitchesToCompletedAndForegroundServiceRuns() {
        int nid = JsChannel.data(js.request("live_activity.default.request", COUNTDOWN)).get("notificationId").getAsInt();
        Notification counting = shadowOf(nm).getNotification(nid);

        Intent start = new Intent(activity, LiveActivityForegroundService.class).setAction(LiveActivityForegroundService.ACTION_START)
                .putExtra(LiveActivityForegroundService.EXTRA_NOTIFICATION_ID, nid).putExtra(LiveActivityForegroundService.EXTRA_BIZ_ID, "raid");
        // startCommand(0, 1) delivers the start intent with no flags and start id 1. The service
        // is expected to go foreground under the live notification's id.
        ServiceController<LiveActivityForegroundService> svc = Robolectric.buildService(LiveActivityForegroundService.class, start).create().startCommand(0, 1);
        assertEquals(nid, shadowOf(svc.get()).getLastForegroundNotificationId());

        // The extras use the receiver's raw key names, with the same id and biz id the service
        // got.
        Intent fired = new Intent(activity, CountdownFinishReceiver.class)
                .putExtra("extra_notification_id", nid).putExtra("extra_biz_id", "raid");
        new CountdownFinishReceiver().onReceive(activity, fired);
        Notification completed = shadowOf(nm).getNotification(nid);
        assertNotNull(completed);
        // A different Notification object under the same id shows the notification was posted
        // again in its completed form.
        assertTrue(completed != counting);
        // The receiver is also expected to stop the foreground service.
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(LiveActivityForegroundService.class.getName(), stopped.getComponent().getClassName());
    }
}
