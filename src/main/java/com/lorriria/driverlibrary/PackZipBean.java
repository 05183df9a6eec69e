/*
 * Holds a list of CDN addresses, a pack zip address string and an obb path, plus a list of error
 * strings that is created on demand.
 */
package com.lorriria.driverlibrary;

import java.util.ArrayList;
import java.util.List;

public class PackZipBean {

    private List<String> error;
    private List<String> cdnList;
    private String packZipUr;
    private String obbPath;

    public PackZipBean(List<String> cdnList, String packZipUr, String obbPath) {
        this.cdnList = cdnList;
        this.packZipUr = packZipUr;
        this.obbPath = obbPath;
    }

    public List<String> getCdnList() {
        return cdnList;
    }

    public void setCdnList(List<String> cdnList) {
        this.cdnList = cdnList;
    }

    public String getPackZipUr() {
        return packZipUr;
    }

    public void setPackZipUr(String packZipUr) {
        this.packZipUr = packZipUr;
    }

    public String getObbPath() {
        return obbPath;
    }

    public void setObbPath(String obbPath) {
        this.obbPath = obbPath;
    }

    public List<String> getError() {
        // Created lazily, so getError never returns null, even after setError(null), and callers
        // can add to the returned list directly.
        if (error == null) {
            error = new ArrayList<>();
        }
        return error;
    }

    public void setError(List<String> error) {
        this.error = error;
    }
}
