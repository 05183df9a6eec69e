package com.lorriria.sdk.bean;

/** The old SDK's answer envelope {status, msg, data} is the app's BaseJson (status 1 = success). */
public class ModoBaseJson<T> extends com.zaltebex.xtlq.gf.android.bean.BaseJson<T> {
}
