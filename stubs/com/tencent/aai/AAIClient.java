// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry.
// Nothing is recorded or sent: a recognition starts "recording" and hands the result listener, slice
// by slice, the texts a test has set (setTestResult), then the error a test has set, if any; with
// neither set it fails with a ClientException "recognition service not available". It runs until
// stopped or cancelled (onStopRecord).
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.List;

public class AAIClient {
    private static List<String> testTexts;
    private static ServerException testError;

    private AudioRecognizeRequest request;
    private AudioRecognizeStateListener stateListener;
    private boolean running;

    /** Test hook: the texts the next recognition hands back, and an error it ends with (or null). */
    public static void setTestResult(List<String> texts, ServerException error) {
        testTexts = texts;
        testError = error;
    }

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey, String token) {
    }

    public synchronized void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                                 AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        this.request = request;
        this.stateListener = stateListener;
        running = true;
        if (stateListener != null) stateListener.onStartRecord(request);
        if (testTexts == null && testError == null) {
            resultListener.onFailure(request, new ClientException(-1, "recognition service not available"), null, null);
            return;
        }
        if (testTexts != null) {
            for (int i = 0; i < testTexts.size(); i++) {
                resultListener.onSliceSuccess(request, new AudioRecognizeResult(testTexts.get(i)), i);
            }
        }
        if (testError != null) {
            resultListener.onFailure(request, null, testError, null);
        }
    }

    public synchronized void stopAudioRecognize() {
        if (!running) return;
        running = false;
        if (stateListener != null) stateListener.onStopRecord(request);
    }

    /** Cancels the running recognition; answers whether one was running. */
    public synchronized boolean cancelAudioRecognize() {
        boolean wasRunning = running;
        running = false;
        if (wasRunning && stateListener != null) stateListener.onStopRecord(request);
        return wasRunning;
    }
}
