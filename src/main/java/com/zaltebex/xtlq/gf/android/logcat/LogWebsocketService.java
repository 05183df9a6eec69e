package com.zaltebex.xtlq.gf.android.logcat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Remote debug log: connects to the websocket at extra "log_domain" (with "debug_key" as the key
 * query) and sends this process's logcat lines, one message each, while connected.
 */
public class LogWebsocketService extends Service {

    private static final String TAG = "LogWebsocketService";
    private WebSocketClient mClient;
    private Thread mReader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String domain = intent == null ? null : intent.getStringExtra("log_domain");
        String key = intent == null ? null : intent.getStringExtra("debug_key");
        if (domain == null || mClient != null) {
            return START_NOT_STICKY;
        }
        try {
            mClient = new WebSocketClient(new URI(domain + (domain.contains("?") ? "&" : "?") + "key=" + key)) {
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
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG, "error: " + ex.getMessage());
                }
            };
            mClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "bad log domain: " + domain);
            mClient = null;
        }
        return START_NOT_STICKY;
    }

    private void startReading() {
        mReader = new Thread(() -> {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                        if (mClient != null && mClient.isOpen()) {
                            mClient.send(line);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "logcat not readable: " + e.getMessage());
            }
        });
        mReader.start();
    }

    @Override
    public void onDestroy() {
        if (mReader != null) {
            mReader.interrupt();
        }
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
