/*
 * JSON shape of one game report: the adapter's save parses caller text into it and get serializes
 * it back, with Gson using these field names as keys.
 */
package com.lorriria.nt.ability.plugin.bi_report;

public class ConfigDownloadBean {

    public String attr_str;//上报的参数

    public long time;

    public String package_name;//上报游戏的包名

    public String event_key;


    @Override
    public String toString() {
        return "ConfigRequestBean{" +
                "attr_str='" + attr_str + '\'' +
                ", time=" + time +
                ", package_name='" + package_name + '\'' +
                ", event_key='" + event_key + '\'' +
                '}';
    }
}
