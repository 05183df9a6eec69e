/*
 * Builds one TLS socket factory from an SSLContext that uses the platform's default key and trust
 * managers. It installs that factory as the HttpsURLConnection default and hands it out lazily
 * through getSocketFactory. The static trusted flag makes the setup run at most once per process.
 */
package org.egret.runtime.component.websocket;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpsTrustTools {
    private static SSLSocketFactory socketFactory;
    private static boolean trusted = false;

    public HttpsTrustTools() {
    }

    public static void trustAllHosts() {
        // The flag is set before the attempt, so if the SSLContext setup throws, later calls do
        // not retry and socketFactory stays null.
        if (!trusted) {
            trusted = true;
            // Install a TLS context backed by the platform's default trust managers
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make init fall back to the installed defaults.
                sc.init(null, null, new SecureRandom());
                socketFactory = sc.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // verifies host names with the platform's default verifier
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Asks whatever default verifier HttpsURLConnection holds at the moment of each check, so
        // a later change to that default is picked up.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public static SSLSocketFactory getSocketFactory() {
        // Returns null when the one-time setup already ran and failed.
        if (socketFactory == null) trustAllHosts();
        return socketFactory;
    }
}
