// Stand-in for Tencent Cloud ASR one-sentence recognition
// (com.tencent.cloud.qcloudasrsdk.onesentence), not served by the registry. Nothing is recorded or
// sent: recognizeWithRecorder starts a "recording", and stopping it answers the recognition result a
// test has set (setTestResult: the service's JSON, or an error); with none set it answers an error
// "recognition service not available".
package com.tencent.cloud.qcloudasrsdk.onesentence;

import android.app.Activity;

public class QCloudOneSentenceRecognizer {
    private static String testResult;
    private static Exception testError;

    private final String appId;
    private QCloudOneSentenceRecognizerListener callback;
    private QCloudOneSentenceRecognizerParams params = new QCloudOneSentenceRecognizerParams();
    private boolean recording;

    /** Test hook: what the next recognition answers (the service's JSON, or an error). */
    public static void setTestResult(String resultJson, Exception error) {
        testResult = resultJson;
        testError = error;
    }

    public QCloudOneSentenceRecognizer(Activity activity, String appId, String secretId, String secretKey) {
        this.appId = appId;
    }

    public void setCallback(QCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode, String hotwordId, String engSerViceType) {
        params = new QCloudOneSentenceRecognizerParams();
        params.filterDirty = filterDirty;
        params.filterModal = filterModal;
        params.filterPunc = filterPunc;
        params.convertNumMode = convertNumMode;
        params.hotwordId = hotwordId;
        params.engSerViceType = engSerViceType;
    }

    public QCloudOneSentenceRecognizerParams getDefaultParams() {
        return params;
    }

    public void recognizeWithRecorder() throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("appid is empty");
        }
        recording = true;
        if (callback != null) callback.didStartRecord();
    }

    public void stopRecognizeWithRecorder() {
        if (!recording) return;
        recording = false;
        if (callback == null) return;
        callback.didStopRecord();
        if (testError != null) {
            callback.recognizeResult(this, null, testError);
        } else if (testResult != null) {
            callback.recognizeResult(this, testResult, null);
        } else {
            callback.recognizeResult(this, null, new Exception("recognition service not available"));
        }
    }
}
