/*
 * Streams this process's logcat output to a remote log server over a WebSocket. onStartCommand
 * builds the server address from the log_domain and debug_key extras and connects. The socket's
 * onOpen starts a reader thread that runs logcat for this pid and sends each line while the socket
 * is open. onClose and onDestroy both stop that reader. The client field is shared by the main,
 * socket and reader threads and also marks that a connection already exists.
 */
package com.lorriria.nt.ability.plugin.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Remote debug log: started with extras log_domain (a ws:// or wss:// address) and debug_key, it
 * connects to the log server with the key and sends this process's log lines until it is
 * stopped.
 */
public class LogWebsocketService extends Service {
    private static final String TAG = "LogWebsocketService";
    /**
     * Volatile because the socket thread clears it in onClose and the reader thread reads it for
     * every line.
     */
    private volatile WebSocketClient client;
    private Thread reader;
    /**
     * Set on the reader thread and destroyed from onClose or onDestroy, hence volatile.
     */
    private volatile Process logcat;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String logDomain = intent == null ? null : intent.getStringExtra("log_domain");
        String debugKey = intent == null ? null : intent.getStringExtra("debug_key");
        // A missing domain or an existing client ends the call, so repeated starts never open a
        // second socket; once onClose clears client, a later start can connect again.
        if (TextUtils.isEmpty(logDomain) || client != null) {
            return START_NOT_STICKY;
        }
        try {
            // The key goes in as a query parameter: a domain ending in /log becomes
            // /log?debugKey=k, while one already holding ?a=1 becomes ?a=1&debugKey=k.
            String sep = logDomain.contains("?") ? "&" : "?";
            URI uri = new URI(logDomain + (TextUtils.isEmpty(debugKey) ? "" : sep + "debugKey=" + debugKey));
            client = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    startReading();
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "closed: " + reason);
                    // Cleans up only if this socket is still the current client, so a close that
                    // arrives after onDestroy has set client to null does nothing.
                    if (client == this) {
                        client = null;
                        stopReading();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.w(TAG, "log socket error: " + ex.getMessage());
                }
            };
            client.connect();
        } catch (Exception e) {
            Log.w(TAG, "bad log domain: " + logDomain, e);
        }
        // START_NOT_STICKY: the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    private void startReading() {
        reader = new Thread(() -> {
            try {
                // --pid keeps only this process's lines, and -v time prefixes each line with its
                // timestamp.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid", String.valueOf(android.os.Process.myPid())});
                logcat = process;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while (!Thread.currentThread().isInterrupted() && (line = br.readLine()) != null) {
                        // Lines read while the socket is not open are dropped, not queued.
                        if (client != null && client.isOpen()) client.send(line);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "log reading stopped: " + e.getMessage());
            }
        }, TAG);
        reader.start();
    }

    private void stopReading() {
        if (reader != null) reader.interrupt();
        // Interrupting alone does not unblock a pending readLine; destroying logcat ends its
        // output, so the read loop exits.
        if (logcat != null) logcat.destroy();
    }

    @Override
    public void onDestroy() {
        stopReading();
        if (client != null) client.close();
        client = null;
        super.onDestroy();
    }
}
