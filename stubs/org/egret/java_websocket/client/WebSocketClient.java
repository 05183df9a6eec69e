// Stand-in for the Egret runtime's bundled copy of Java-WebSocket (org.egret.java_websocket), not
// served by the registry under this package: it joins the served library
// (org.java_websocket.client.WebSocketClient), taking the runtime's own UriParser for the address
// and handing the open handshake on as this package's ServerHandshake.
package org.egret.java_websocket.client;

import org.egret.java_websocket.handshake.ServerHandshake;
import org.egret.runtime.component.websocket.UriParser;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(UriParser uri) {
        super(toUri(uri));
    }

    private static URI toUri(UriParser uri) {
        try {
            String query = uri.getRawQuery();
            String path = uri.getRawPath();
            return new URI(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                    + (path == null || path.isEmpty() ? "/" : path) + (query == null || query.isEmpty() ? "" : "?" + query));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public abstract void onOpen(ServerHandshake handshakedata);

    @Override
    public final void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
        onOpen(new ServerHandshake() {
            @Override
            public short getHttpStatus() {
                return handshakedata.getHttpStatus();
            }

            @Override
            public String getHttpStatusMessage() {
                return handshakedata.getHttpStatusMessage();
            }

            @Override
            public String getFieldValue(String name) {
                return handshakedata.getFieldValue(name);
            }
        });
    }
}
