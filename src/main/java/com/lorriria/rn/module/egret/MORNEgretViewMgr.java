package com.lorriria.rn.module.egret;

/**
 * The same Egret view manager under the "MORN" component name that the other views of this
 * package use; registered together with RCTEgretViewMgr.
 */
public class MORNEgretViewMgr extends RCTEgretViewMgr {

    public static final String REACT_CLASS = "MORNEgretView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
