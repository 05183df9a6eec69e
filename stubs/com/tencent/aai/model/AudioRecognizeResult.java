// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// the text of one recognised slice.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
