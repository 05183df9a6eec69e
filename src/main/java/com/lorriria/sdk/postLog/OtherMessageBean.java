/*
 * Holds load and diagnostic values in public mutable fields. One constructor sets only loadModeIs
 * and leaves the rest at their defaults (false, null and 0); the other sets all nine fields.
 */
package com.lorriria.sdk.postLog;

import java.util.List;

public class OtherMessageBean {
    public boolean haveSdCardPermisson;
    public String preloadPath;
    public String loadModeIs;
    public String loadZip;
    public String unzip;
    public String runModels;
    public int closeLoading;
    public List<String> localFiles;
    public List<String> zipFiles;

    /**
     * Every other field keeps its default, so localFiles and zipFiles are null here.
     */
    public OtherMessageBean(String str) {
        this.loadModeIs = str;
    }

    public OtherMessageBean(boolean haveSdCardPermisson, String preloadPath, String loadModeIs, String loadZip,
                            String unzip, String runModels, int closeLoading,
                            List<String> localFiles, List<String> zipFiles) {
        this.haveSdCardPermisson = haveSdCardPermisson;
        this.preloadPath = preloadPath;
        this.loadModeIs = loadModeIs;
        this.loadZip = loadZip;
        this.unzip = unzip;
        this.runModels = runModels;
        this.closeLoading = closeLoading;
        this.localFiles = localFiles;
        this.zipFiles = zipFiles;
    }
}
