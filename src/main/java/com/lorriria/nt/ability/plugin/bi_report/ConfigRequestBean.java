/*
 * Stored row for one pending game report in the ConfigData table of the ConfigBIData.db store; the
 * adapter copies the four report fields to and from ConfigDownloadBean.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

@Table("ConfigData")
public class ConfigRequestBean {

    /**
     * The database assigns this key on insert; the adapter never sets it.
     */
    @PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
    public long id;

    public String memo;

    public int sendState = 0;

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
