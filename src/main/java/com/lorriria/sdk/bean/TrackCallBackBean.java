package com.lorriria.sdk.bean;

/** Answer of the native-event tracking report: the app's BaseJson envelope. */
public class TrackCallBackBean extends com.zaltebex.xtlq.gf.android.bean.BaseJson<Object> {
}
