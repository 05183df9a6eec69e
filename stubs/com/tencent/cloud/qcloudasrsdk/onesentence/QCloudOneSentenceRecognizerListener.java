// Stand-in for Tencent Cloud ASR one-sentence recognition
// (com.tencent.cloud.qcloudasrsdk.onesentence), not served by the registry.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public interface QCloudOneSentenceRecognizerListener {
    void didStartRecord();

    void didStopRecord();

    void recognizeResult(QCloudOneSentenceRecognizer recognizer, String result, Exception exception);

    void didUpdateVolume(int volume);
}
