// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// how a recognition runs, kept as built.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    public Integer sliceTime;
    public boolean silentDetectTimeOut;
    public boolean silentDetectTimeOutAutoStop;
    public int audioFlowSilenceTimeOut;
    public int minVolumeCallbackTime;
    public boolean compress;

    public static class Builder {
        private final AudioRecognizeConfiguration c = new AudioRecognizeConfiguration();

        public Builder sliceTime(Integer value) {
            c.sliceTime = value;
            return this;
        }

        public Builder setSilentDetectTimeOut(boolean value) {
            c.silentDetectTimeOut = value;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean value) {
            c.silentDetectTimeOutAutoStop = value;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int value) {
            c.audioFlowSilenceTimeOut = value;
            return this;
        }

        public Builder minVolumeCallbackTime(int value) {
            c.minVolumeCallbackTime = value;
            return this;
        }

        public Builder isCompress(boolean value) {
            c.compress = value;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return c;
        }
    }
}
