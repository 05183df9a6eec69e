// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// one recognition request, kept as built.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

public class AudioRecognizeRequest {
    public PcmAudioDataSource pcmAudioDataSource;
    public String engineModelType;
    public Integer filterDirty;
    public Integer filterModal;
    public Integer filterPunc;
    public Integer convertNumMode;
    public String hotWordId;
    public Integer wordInfo;
    public Integer needvad;
    public Integer vadSilenceTime;
    public String customizationId;
    public Integer reinforceHotword;
    public Float noiseThreshold;

    public static class Builder {
        private final AudioRecognizeRequest r = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(PcmAudioDataSource value) {
            r.pcmAudioDataSource = value;
            return this;
        }

        public Builder setEngineModelType(String value) {
            r.engineModelType = value;
            return this;
        }

        public Builder setFilterDirty(Integer value) {
            r.filterDirty = value;
            return this;
        }

        public Builder setFilterModal(Integer value) {
            r.filterModal = value;
            return this;
        }

        public Builder setFilterPunc(Integer value) {
            r.filterPunc = value;
            return this;
        }

        public Builder setConvert_num_mode(Integer value) {
            r.convertNumMode = value;
            return this;
        }

        public Builder setHotWordId(String value) {
            r.hotWordId = value;
            return this;
        }

        public Builder setWordInfo(Integer value) {
            r.wordInfo = value;
            return this;
        }

        public Builder setNeedvad(Integer value) {
            r.needvad = value;
            return this;
        }

        public Builder setVadSilenceTime(Integer value) {
            r.vadSilenceTime = value;
            return this;
        }

        public Builder setCustomizationId(String value) {
            r.customizationId = value;
            return this;
        }

        public Builder setReinforceHotword(Integer value) {
            r.reinforceHotword = value;
            return this;
        }

        public Builder setNoiseThreshold(Float value) {
            r.noiseThreshold = value;
            return this;
        }

        public AudioRecognizeRequest build() {
            return r;
        }
    }
}
