// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// where the recogniser reads its 16 kHz mono PCM from.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

public interface PcmAudioDataSource {
    void start() throws ClientException;

    void stop();

    /** Reads up to length samples into audioBuffer; answers how many were read (-1 at the end). */
    int read(short[] audioBuffer, int length);

    int maxLengthOnceRead();
}
