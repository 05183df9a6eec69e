/*
 * Supplies microphone audio to the recogniser as 16 kHz mono 16-bit PCM. start opens and starts an
 * AudioRecord, read copies samples into the caller's short array, and stop releases the recorder.
 * The recorder field is the state the three share: it is null before start, after a failed start
 * and after stop, and read then answers -1. The save flag is only stored and reported back.
 */
package com.lorriria.nt.ability.plugin.realtime_trans;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;

/**
 * The recogniser's audio: 16 kHz mono 16-bit PCM from the microphone. isSaveAudioRecordFiles only
 * tells whether the caller keeps a copy of the audio (it does so through the state listener).
 */
public class DemoAudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;

    private final boolean isSaveAudioRecordFiles;
    private AudioRecord audioRecord;
    private int bufferSize;

    public DemoAudioRecordDataSource(boolean isSaveAudioRecordFiles) {
        this.isSaveAudioRecordFiles = isSaveAudioRecordFiles;
    }

    public boolean isSaveAudioRecordFiles() {
        return isSaveAudioRecordFiles;
    }

    @Override
    public void start() throws ClientException {
        // getMinBufferSize counts bytes and may return a negative error value. Math.max below then
        // still gives 2560 shorts × 2 bytes = 5120 bytes, so one full read always fits the buffer.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, maxLengthOnceRead() * 2));
            audioRecord.startRecording();
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            // The constructor may have succeeded before startRecording threw, so the half-made
            // recorder is released before the failure is reported as ClientException -1.
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = null;
            throw new ClientException(-1, "audio record failed: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        if (audioRecord != null) {
            try {
                // stop throws IllegalStateException if the recorder never started recording; it is
                // ignored so that release still runs.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public int read(short[] audioBuffer, int length) {
        if (audioRecord == null) {
            return -1;
        }
        return audioRecord.read(audioBuffer, 0, length);
    }

    @Override
    public int maxLengthOnceRead() {
        return 2560;
    }
}
