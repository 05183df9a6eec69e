// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// the connection timeouts (ms), kept as set.
package com.tencent.aai.config;

public class ClientConfiguration {
    public static Integer audioRecognizeConnectTimeout;
    public static Integer audioRecognizeWriteTimeout;

    public static void setAudioRecognizeConnectTimeout(Integer timeout) {
        audioRecognizeConnectTimeout = timeout;
    }

    public static void setAudioRecognizeWriteTimeout(Integer timeout) {
        audioRecognizeWriteTimeout = timeout;
    }
}
