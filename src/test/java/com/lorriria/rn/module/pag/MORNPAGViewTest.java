/*
 * Exercises the PAG view managers under Robolectric. Each test builds an RnTestHost, creates a
 * view through PAGViewMgr or PAGImageViewMgr, and sets props the way React Native would. It then
 * checks the view's playback state and the topChange events recorded as receiveEvent calls on the
 * host. Local sources are files written into the activity cache directory. The HTTP test serves
 * bytes from a loopback HttpServer and pumps the main looper until an event arrives. The host
 * field is assigned inside each test, so pagFile and actions can only run after that assignment.
 */
package com.lorriria.rn.module.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableMap;
import com.lorriria.rn.RnTestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MORNPAGViewTest {

    /**
     * Assigned at the start of each test; pagFile and actions dereference it, so calling either
     * first would throw NullPointerException.
     */
    private RnTestHost host;

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, and is static, so it needs no reference to
        // the host the test built.
        RnTestHost.close();
    }

    private File pagFile(String name, String content) throws Exception {
        // A repeated name overwrites the earlier file, since FileOutputStream truncates. The
        // content is written as UTF-8, so "PAG-anim" becomes 8 bytes.
        File f = new File(host.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    /** The "action" of each topChange event sent to JS, oldest first. */
    private List<String> actions() {
        List<String> out = new ArrayList<>();
        for (RnTestHost.JsCall c : host.calls("receiveEvent")) {
            // args[1] holds the event name and args[2] the payload map; a receiveEvent that is not
            // topChange fails the test here rather than being skipped.
            assertEquals("topChange", c.args[1]);
            out.add(((WritableMap) c.args[2]).getString("action"));
        }
        return out;
    }

    @Test
    public void fileSourcePlaysWithTheActionsAndProgressForms() throws Exception {
        host = new RnTestHost();
        PAGViewMgr mgr = new PAGViewMgr();
        MORNPAGView view = mgr.createView(host.themedContext);
        // The stored action runs once the source has loaded.
        mgr.setAction(view, "play");
        mgr.setSource(view, pagFile("a.pag", "PAG-anim").getAbsolutePath());
        assertNotNull(view.getComposition());
        assertTrue(view.isPlaying());

        // The "name:progress" form: stop with 0.25 is expected to leave progress at 0.25 and to
        // fire onCancel.
        mgr.setAction(view, "stop:0.25");
        assertEquals(0.25, view.getProgress(), 1e-9);
        mgr.setAction(view, "start");
        // With no suffix, start puts progress back to 0.0 and fires onStart again, giving three
        // events: onStart from the deferred play, onCancel from stop, then onStart.
        assertEquals(0.0, view.getProgress(), 1e-9);
        assertEquals(List.of("onStart", "onCancel", "onStart"), actions());

        // Update events go to JS only once enabled.
        mgr.setAnimationUpdateEventEnabled(view, true);
        mgr.setAction(view, "pause:0.5");
        // Index 3 is the event after the three above; pause with 0.5 only yields onUpdate because
        // the flag was enabled just before.
        assertEquals("onUpdate", actions().get(3));
    }

    @Test
    public void badSourceGivesOnParseError() throws Exception {
        host = new RnTestHost();
        PAGImageViewMgr mgr = new PAGImageViewMgr();
        MORNPAGImageView view = mgr.createView(host.themedContext);
        String path = pagFile("bad.pag", "not an animation").getAbsolutePath();
        mgr.setSource(view, path);
        // The file text is not an animation, so no composition is set. The event is addressed to
        // the view id in args[0] and carries the failing path as its value.
        assertNull(view.getComposition());
        RnTestHost.JsCall call = host.calls("receiveEvent").get(0);
        WritableMap event = (WritableMap) call.args[2];
        assertEquals("onParseError", event.getString("action"));
        assertEquals(path, event.getString("value"));
        assertEquals(view.getId(), call.args[0]);
    }

    @Test
    public void httpSourceIsDownloaded() throws Exception {
        host = new RnTestHost();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default;
        // binding to the loopback address keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/anim.pag", exchange -> {
            byte[] body = "PAG-remote".getBytes("UTF-8");
            // The content length equals body.length, which is 10 bytes for "PAG-remote".
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            PAGViewMgr mgr = new PAGViewMgr();
            MORNPAGView view = mgr.createView(host.themedContext);
            mgr.setAction(view, "play");
            mgr.setSource(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/anim.pag");
            // The remote source loads asynchronously, so the loop polls for up to 5 seconds.
            // idleMainLooper runs tasks posted to the main thread, and the sleep gives the
            // download time. If the deadline passes, the assertions below fail.
            long end = System.currentTimeMillis() + 5000;
            while (actions().isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(view.isPlaying());
            assertEquals(List.of("onStart"), actions());
        } finally {
            // A delay of 0 closes the server at once, and doing it in finally frees the port even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
