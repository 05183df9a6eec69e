// Stand-in for the name resolution and TLS of the app's placeholder hosts (https://*.example, e.g.
// the local push report URL), which cannot be reached here. The JVM picks this handler for https
// URLs when started with the setting -Djava.protocol.handler.pkgs=com.jaldetix.stub.net; a URL on a
// placeholder host is then opened as plain http on the loopback stand-in server
// (com.jaldetix.stub.SdkStubServer, port sdkstub.port, default 18777), path and query kept. So is
// Twitter's OAuth 2.0 API host, which has no SDK and whose endpoints the stand-in server answers.
// Any other host is refused, as no outside host may be called.
package com.jaldetix.stub.net.https;

import com.jaldetix.stub.SdkStubServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class Handler extends URLStreamHandler {
    @Override
    protected int getDefaultPort() {
        return 443;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost() == null ? "" : url.getHost().toLowerCase();
        if (!host.endsWith(".example") && !host.equals("api.x.com")) {
            throw new UnknownHostException(host + " (outside hosts are not reachable here)");
        }
        int port = Integer.getInteger("sdkstub.port", SdkStubServer.DEFAULT_PORT);
        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
    }
}
