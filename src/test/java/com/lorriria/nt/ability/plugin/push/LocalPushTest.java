/*
 * Schedules local push tasks through push.localPush.init and follows them through Android. The
 * plugin sets alarms whose intents carry either a notification or a time-point check; firing an
 * alarm runs the receiver on the main looper, and each shown push is rescheduled and reported to
 * the loopback server. Before each test a fresh LocalPushTaskManager singleton, the notification
 * permission, exact-alarm support and a background process state are set up, and the foreground
 * state decides whether a fired alarm shows a notification. Helpers build the init JSON, pick
 * alarms by intent action, fire them and read posted notifications, while task settings saved in
 * shared preferences are read back with reconstructTaskOption.
 */
package com.lorriria.nt.ability.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.nt.ability.plugin.push.localpush.AlarmReceiver;
import com.lorriria.nt.ability.plugin.push.localpush.LocalPushTaskManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local push through the push plugin: JS calls push.init on the localPush adapter, Android delivers
 * the alarms (Robolectric's alarm manager) and the notifications land in its notification manager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * Shared by all tests, so requests pile up across them; awaitReport therefore filters by path
     * and push id.
     */
    private static SdkStubServer server;

    private Application app;
    private PushJs js;
    private ShadowAlarmManager alarms;

    @BeforeClass
    public static void startStubServer() throws Exception {
        // The setting that sends https://*.example to the loopback stand-in server.
        System.setProperty("java.protocol.handler.pkgs", "com.jaldetix.stub.net");
        // Finds a free port and publishes it as sdkstub.port; the socket is closed before the
        // server starts, leaving the port free to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdkstub.port", String.valueOf(s.getLocalPort()));
        }
        server = SdkStubServer.start();
    }

    @AfterClass
    public static void stopStubServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // one process holds one manager; each test here has its own Application
        java.lang.reflect.Field instance = LocalPushTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance field forces a new manager that is bound to this test's
        // Application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted so the app may post notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Lets the alarm manager report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Tests start in the background, where fired pushes are shown.
        setForeground(false);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        js = PushJs.up();
    }

    private void setForeground(boolean foreground) {
        // Replaces the process list with one entry for this app's pid, with importance FOREGROUND
        // or CACHED, so any importance lookup finds that entry.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.pid = android.os.Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** JS calls push.init on the localPush adapter; the response body. */
    private JsonObject init(String json) {
        return js.request("push.localPush.init", json);
    }

    private static String category(String pushId, boolean repeat, float startTime, String timePoints) {
        // Builds one category with cdTime 1 and two contents, c1 then c2; timePoints is spliced in
        // raw, so callers pass either a JSON array or a quoted string such as "[]".
        return "{\"pushId\":\"" + pushId + "\",\"needRepeat\":" + repeat + ",\"startTime\":" + startTime
                + ",\"cdTime\":1,\"timePoints\":" + timePoints + ",\"pushContents\":["
                + "{\"id\":\"c1\",\"title\":\"Energy full\",\"content\":\"Come back and play\"},"
                + "{\"id\":\"c2\",\"title\":\"Daily gift\",\"content\":\"Claim your gift\"}]}";
    }

    private static String initBody(String... categories) {
        // The basicBIInfo role r42 and event login are the values the report check looks for
        // later.
        return "{\"basicBIInfo\":{\"role_id\":\"r42\",\"event\":\"login\"},\"localPushConfig\":{\"pushCategories\":["
                + String.join(",", categories) + "]}}";
    }

    private List<ScheduledAlarm> alarmsWithAction(String action) {
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped before the saved intent's action is read.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                list.add(alarm);
            }
        }
        return list;
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // A fired alarm delivers its broadcast on the main looper; idling runs the receiver before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void initSchedulesTaskThatFiresNotifiesReschedulesAndReports() throws Exception {
        JsonObject answer = init(initBody(category("energy_tip", true, 0, "\"[]\"")));

        assertFalse(answer.has("err"));
        // The answer nests data twice and holds one task id per category.
        assertEquals("[\"energy_tip\"]", answer.getAsJsonObject("data").getAsJsonObject("data").get("taskIds").toString());
        List<ScheduledAlarm> scheduled = alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION);
        assertEquals(1, scheduled.size());
        // The first alarm carries the first content, c1.
        assertEquals("Energy full", intentOf(scheduled.get(0)).getStringExtra("notification_title"));

        fire(scheduled.get(0));

        Notification shown = notifications().get(0);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        // a click opens the launch activity
        assertEquals("com.jaldetix.newflow.NewFlowActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // the next push is the task's next content, one CD (1 h) later
        List<ScheduledAlarm> next = alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION);
        assertEquals(1, next.size());
        assertEquals("Daily gift", intentOf(next.get(0)).getStringExtra("notification_title"));
        // cdTime 1 is one hour, or 3,600,000 ms; the 3,500,000 bound leaves 100 s of slack for
        // time passing during the test.
        assertTrue(next.get(0).triggerAtTime >= System.currentTimeMillis() + 3_500_000L);
        // the report reaches the loopback stand-in server
        SdkStubServer.Request report = awaitReport("energy_tip");
        JsonObject body = report.json();
        assertEquals("message_push", body.get("event").getAsString());
        assertEquals("energy_tip", body.get("push_id").getAsString());
        assertEquals("Energy full", body.get("push_name").getAsString());
        assertEquals("r42", body.get("role_id").getAsString());
        assertEquals("login", body.get("bi_event").getAsString());
        // The package name travels in the query string, not in the body.
        assertTrue(report.query.contains("packageName=" + app.getPackageName()));
    }

    private SdkStubServer.Request awaitReport(String pushId) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all, because the report arrives
        // asynchronously.
        for (int i = 0; i < 100; i++) {
            for (SdkStubServer.Request r : server.requests()) {
                if ("/pack/report".equals(r.path) && r.body.contains("\"push_id\":\"" + pushId + "\"")) return r;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report reached the stand-in server");
    }

    @Test
    public void appInForegroundSkipsTheNotificationButKeepsTheTaskGoing() {
        init(initBody(category("energy_tip", true, 0, "\"[]\"")));
        setForeground(true);

        // In the foreground no notification is shown, but the next alarm is still set, so the
        // count stays at 1.
        fire(alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).get(0));

        assertTrue(notifications().isEmpty());
        assertEquals(1, alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).size());
    }

    @Test
    public void nonRepeatingTaskIsShownOnceAndNotRescheduled() {
        init(initBody(category("welcome", false, 0, "\"[]\"")));
        ScheduledAlarm alarm = alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).get(0);
        Intent again = intentOf(alarm);

        fire(alarm);
        // Re-sending the same intent with a notification_id extra neither shows a second
        // notification nor sets a repeat.
        app.sendBroadcast(new Intent(again).putExtra("notification_id", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications().size());
        assertTrue(alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).isEmpty());
    }

    @Test
    public void laterStartWaitsForTheStartTimeThenPushesAtTheNextTimePoint() {
        // startTime 2 delays the start, so init sets a time-point check alarm and no push alarm
        // yet.
        init(initBody(category("evening", true, 2, "[\"10:00\",\"18:00\"]")));

        List<ScheduledAlarm> checks = alarmsWithAction(AlarmReceiver.ACTION_CHECK_TIME_POINTS);
        assertEquals(1, checks.size());
        assertTrue(alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).isEmpty());
        // The check intent carries the planned push time, and the fired check uses that time
        // unchanged.
        long planned = intentOf(checks.get(0)).getLongExtra("pre_calculated_next_time", 0);

        fire(checks.get(0));

        List<ScheduledAlarm> pushes = alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION);
        assertEquals(1, pushes.size());
        assertEquals(planned, pushes.get(0).triggerAtTime);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(planned);
        assertTrue(at.get(java.util.Calendar.HOUR_OF_DAY) == 10 || at.get(java.util.Calendar.HOUR_OF_DAY) == 18);
    }

    @Test
    public void wholeHourAndClockTimePointsAreBothSlots() {
        // 9 is a whole hour and 21:30 is a clock time; both read back as the slots 9:00 and 21:30.
        init(initBody(category("evening", true, 2, "[9,\"21:30\"]")));

        ScheduledAlarm check = alarmsWithAction(AlarmReceiver.ACTION_CHECK_TIME_POINTS).get(0);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(check.triggerAtTime);
        int minute = at.get(java.util.Calendar.HOUR_OF_DAY) * 60 + at.get(java.util.Calendar.MINUTE);
        at.setTimeInMillis(intentOf(check).getLongExtra("pre_calculated_next_time", 0));
        String slot = at.get(java.util.Calendar.HOUR_OF_DAY) + ":" + at.get(java.util.Calendar.MINUTE);
        // Worked example: a check at 12:00 (minute 720) lies in [540, 1290), so the next slot is
        // 21:30; at 22:00 (minute 1320) it wraps to 9:0, because Calendar's MINUTE prints 0, not
        // 00.
        assertEquals(minute >= 9 * 60 && minute < 21 * 60 + 30 ? "21:30" : "9:0", slot);
        assertEquals("[9:00, 21:30]", java.util.Arrays.toString(AlarmReceiver.reconstructTaskOption(app, "evening").getStandardTimePoints()));
    }

    @Test
    public void initWithoutCategoriesCancelsTheTasksAndClearsTheirContents() throws Exception {
        // energy_tip starts at once and evening waits for a time point, which gives one push alarm
        // and one check alarm.
        init(initBody(category("energy_tip", true, 0, "\"[]\""), category("evening", true, 2, "[\"18:00\"]")));
        assertEquals(1, alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).size());
        assertEquals(1, alarmsWithAction(AlarmReceiver.ACTION_CHECK_TIME_POINTS).size());
        // The contents file is written asynchronously, so the test waits until it exists before
        // checking that it gets cleared.
        awaitPrefsFile("LocalPushContent_energy_tip");

        JsonObject answer = init("{\"localPushConfig\":{\"pushCategories\":[]}}");

        // An empty category list answers status 0, cancels both alarms and clears the stored
        // contents.
        assertEquals(0, answer.getAsJsonObject("data").get("status").getAsInt());
        assertTrue(alarmsWithAction(AlarmReceiver.ACTION_LOCAL_PUSH_NOTIFICATION).isEmpty());
        assertTrue(alarmsWithAction(AlarmReceiver.ACTION_CHECK_TIME_POINTS).isEmpty());
        assertTrue(app.getSharedPreferences("LocalPushContent_energy_tip", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    private void awaitPrefsFile(String name) throws InterruptedException {
        java.io.File file = new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
        // Up to 100 polls of 20 ms, about 2 s in all.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(20);
        assertTrue(file.exists());
    }

    @Test
    public void weeklyChainIsSetOnceAndFiresDaily() {
        init(initBody(category("energy_tip", true, 0, "\"[]\"")));
        // A second init with the same category still leaves exactly one weekly alarm.
        init(initBody(category("energy_tip", true, 0, "\"[]\"")));

        List<ScheduledAlarm> weekly = alarmsWithAction(AlarmReceiver.ACTION_WEEKLY_NOTIFICATION);
        assertEquals(1, weekly.size());
        // The first weekly alarm is more than six days away.
        assertTrue(weekly.get(0).triggerAtTime > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);

        fire(weekly.get(0));

        // Firing it shows the fixed weekly title and sets the next alarm about a day later, within
        // one minute.
        assertEquals("已经第二天啦！", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        List<ScheduledAlarm> next = alarmsWithAction(AlarmReceiver.ACTION_WEEKLY_NOTIFICATION);
        assertEquals(1, next.size());
        long inADay = System.currentTimeMillis() + 24L * 3600 * 1000;
        assertTrue(Math.abs(next.get(0).triggerAtTime - inADay) < 60_000);
    }

    @Test
    public void storedTaskReadsBackWithItsRandomFlagAndTimePoints() {
        init(initBody(category("evening", true, 2, "[\"10:00\",\"18:00\"]")
                .replace("\"needRepeat\":true", "\"needRepeat\":true,\"isRandom\":true")));

        Plugin_push.Opt_localPush opt = AlarmReceiver.reconstructTaskOption(app, "evening");
        // Reads the task back both through a new manager and through the receiver's static method,
        // and both give the same time points.
        Plugin_push.Opt_localPush opt2 = new LocalPushTaskManager(app)
                .reconstructTaskOption(app, "evening");

        assertTrue(opt.isRandom);
        assertEquals("[10:00, 18:00]", java.util.Arrays.toString(opt.getStandardTimePoints()));
        assertEquals("[10:00, 18:00]", java.util.Arrays.toString(opt2.getStandardTimePoints()));
        // The two contents are counted under task_content_count_evening, and the random flag reads
        // back true without a task_random_evening key in LocalPushTaskPrefs.
        assertEquals(2, app.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE)
                .getInt("task_content_count_evening", 0));
        assertFalse(app.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE).contains("task_random_evening"));
        assertNotNull(opt.extraParams);
    }
}
