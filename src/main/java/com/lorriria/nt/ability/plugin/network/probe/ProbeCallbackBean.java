/*
 * Holds one address's probe outcome; ProbeUtil fills it in, and delay stays null unless the probe
 * succeeded.
 */
package com.lorriria.nt.ability.plugin.network.probe;

public class ProbeCallbackBean {
    /**
     * 当前探测的地址
     */
    public String url;
    /**
     * 当前探测延迟
     */
    public String delay;
    /**
     * 当前探测的状态
     * 0：失败
     * 1：成功
     */
    public int status;
    /**
     * 当前探测的错误信息
     */
    public String errMsg;
}
