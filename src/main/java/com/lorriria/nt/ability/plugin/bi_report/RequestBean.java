package com.lorriria.nt.ability.plugin.bi_report;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

/**
 * Stored row for one recorded network request (RequestReportMgr.addRequest), kept in
 * StorageBIData.db until the trimming thread removes it.
 */
@Table("RequestData")
public class RequestBean {

    @PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
    public long id;

    public String network_type;

    public String agreement;

    public String domain;

    public String api;

    public long start_time;

    public long end_time;

    public long elapsed_time;

    public int status;
}
