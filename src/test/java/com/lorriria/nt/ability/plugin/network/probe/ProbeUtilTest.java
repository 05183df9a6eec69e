/*
 * Drives ProbeUtil.probeUrls directly against servers started for each test: an HTTP server whose
 * /ok path answers 200 and whose /missing path answers 404, and a WebSocket server on a port
 * chosen beforehand. The callback receives an overall status and one ProbeCallbackBean per URL,
 * and the test keys the beans by url to check how each scheme and outcome is reported. A null URL
 * array is answered with status 0 and a null list.
 */
package com.lorriria.nt.ability.plugin.network.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Probes against an HTTP and a WebSocket server on loopback, started here. */
public class ProbeUtilTest {
    private HttpServer http;
    private WebSocketServer ws;
    private int httpPort;
    private int wsPort;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system choose the HTTP port, which is read back right after start.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        http.start();
        httpPort = http.getAddress().getPort();

        // freePort closes its socket before returning, so the number is only likely to still be
        // free when the WebSocket server binds it; the same number is then used in the ws URLs.
        wsPort = freePort();
        // onStart releases this latch, and the await at the end of setUp holds the test for up to
        // 5 seconds until the server listens, so a ws probe cannot race the bind.
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            // The handlers are left empty because the probe only needs the handshake to succeed.
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        http.stop(0);
        // stop(1000) gives the WebSocket server up to a second to close its connections.
        ws.stop(1000);
    }

    @Test
    public void probesEachUrlAndReportsTimingsAndFailures() throws Exception {
        // This port is bound and released at once with nothing left listening, so the ws probe to
        // it fails to connect.
        int closedPort = freePort();
        String[] urls = {
                "http://127.0.0.1:" + httpPort + "/ok",
                "http://127.0.0.1:" + httpPort + "/missing",
                "ws://127.0.0.1:" + wsPort,
                "ws://127.0.0.1:" + closedPort,
                "ftp://127.0.0.1/file",
        };
        // The callback may run on another thread, so its results are passed through atomics and a
        // latch, and the test waits up to 20 seconds for them.
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger status = new AtomicInteger(-1);
        AtomicReference<List<ProbeCallbackBean>> beans = new AtomicReference<>();
        ProbeUtil.probeUrls(urls, (st, list) -> {
            status.set(st);
            beans.set(list);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(1, status.get());
        Map<String, ProbeCallbackBean> byUrl = new HashMap<>();
        for (ProbeCallbackBean bean : beans.get()) {
            byUrl.put(bean.url, bean);
        }
        // Five distinct URLs must give five beans; a missing entry would make the map smaller.
        assertEquals(urls.length, byUrl.size());

        ProbeCallbackBean ok = byUrl.get(urls[0]);
        assertEquals(1, ok.status);
        assertTrue(Long.parseLong(ok.delay) >= 0);

        // A 404 is a failure with neither a delay nor an error text.
        ProbeCallbackBean missing = byUrl.get(urls[1]);
        assertEquals(0, missing.status);
        assertNull(missing.delay);
        assertNull(missing.errMsg);

        // A WebSocket that completes its handshake counts as a success and carries a delay.
        ProbeCallbackBean wsOk = byUrl.get(urls[2]);
        assertEquals(1, wsOk.status);
        assertNotNull(wsOk.delay);

        // A refused ws connection fails without a delay.
        ProbeCallbackBean wsClosed = byUrl.get(urls[3]);
        assertEquals(0, wsClosed.status);
        assertNull(wsClosed.delay);

        ProbeCallbackBean other = byUrl.get(urls[4]);
        assertEquals(0, other.status);
        assertEquals("Not support probe:" + urls[4], other.errMsg);
    }

    @Test
    public void nullUrlsAnswerStatusZero() {
        // Starting at -1 means a callback that never ran would fail the assertion rather than pass
        // as status 0.
        AtomicInteger status = new AtomicInteger(-1);
        // No latch is used, so the assertion after the call only holds if probeUrls calls back
        // before returning when given null.
        ProbeUtil.probeUrls(null, (st, list) -> {
            status.set(st);
            assertNull(list);
        });
        assertEquals(0, status.get());
    }

    /**
     * Binds port 0, reads the port the system chose and closes the socket as the try block ends.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
