// Stand-in for Tencent Cloud ASR one-sentence recognition
// (com.tencent.cloud.qcloudasrsdk.onesentence), not served by the registry: the request parameters.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public class QCloudOneSentenceRecognizerParams {
    public int filterDirty;
    public int filterModal;
    public int filterPunc;
    public int convertNumMode;
    public String hotwordId;
    public String engSerViceType;
    public int reinforceHotword;

    public void setReinforceHotword(int reinforceHotword) {
        this.reinforceHotword = reinforceHotword;
    }
}
