/*
 * Row type for the RNRequestData table: an auto-increment id, a send state that starts at 0, a
 * key, a map of values and a memo.
 */
package com.lorriria.sdk.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.util.Map;

@Table("RNRequestData")
public class RNSaveBean {
    /**
     * The database assigns id on insert; a bean built here starts with id 0.
     */
    @PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
    public long id;
    public int sendState=0;
    public String key;
    public Map<String,Object> map;
    public String memo;

    public RNSaveBean(String key,Map<String,Object> map){
        this.key = key;
        this.map = map;
    }
    public RNSaveBean(){}
}
