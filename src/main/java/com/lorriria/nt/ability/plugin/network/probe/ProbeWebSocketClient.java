/*
 * A WebSocket client used to test whether a handshake succeeds. It uses the RFC 6455 draft, sends
 * no extra headers and stops trying to connect after ProbeUtil.TIME_OUT milliseconds. Every event
 * hook is empty, and run swallows anything thrown so the connection thread ends quietly.
 */
package com.lorriria.nt.ability.plugin.network.probe;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class ProbeWebSocketClient extends WebSocketClient {

    public ProbeWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455(), null, ProbeUtil.TIME_OUT);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception ex) {

    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {

    }

    @Override
    public void run() {
        try {
            super.run();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

}
