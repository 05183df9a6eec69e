/*
 * Stored row for one pending RN report in the RNData table of RNBIData.db; the adapter copies its
 * three report fields to and from RNDownloadBean and leaves memo and sendState unset.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

@Table("RNData")
public class RNRequestBean {

    @PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
    public long id;

    public String memo;

    public int sendState = 0;

    public String bundle_url;

    public String _step;

    public String game_zip_url;

    @Override
    public String toString() {
        return "RNRequestBean{" +
                "_step='" + _step + '\'' +
                ", bundle_url='" + bundle_url + '\'' +
                ", game_zip_url='" + game_zip_url + '\'' +
                '}';
    }
}
