// Stand-in for the Egret runtime's bundled copy of Java-WebSocket (org.egret.java_websocket), not
// served by the registry under this package: the server's handshake, as the served library's
// org.java_websocket.handshake.ServerHandshake describes it.
package org.egret.java_websocket.handshake;

public interface ServerHandshake {
    short getHttpStatus();

    String getHttpStatusMessage();

    String getFieldValue(String name);
}
