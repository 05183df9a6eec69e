/*
 * JSON shape of one RN report: save parses caller text into it and get serializes it back, with
 * Gson using these field names as keys.
 */
package com.lorriria.nt.ability.plugin.bi_report;

public class RNDownloadBean {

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
