/*
 * Models an init response as a top-level url, status and int code around a DataBean of game
 * settings. DataBean in turn nests a ZipConfigBean, a ConfigUrlBean and the shared
 * NativeConfigBean. Outer and DataBean fields are public and most also have accessors, so a value
 * read either way is the same. DataBean.getApp_load_page_url is the one accessor that alters what
 * it returns, mapping null to an empty string.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

public class InitBean {

    public String url;
    public String status;
    /**
     * Numeric status code that reads 0 until assigned, unlike the String code held by
     * QueryPackageBean.
     */
    public int code;
    /**
     * Null until assigned, and every nested setting is reached through it, so code reading
     * data.nativeConfig or data.zipConfig checks data for null first.
     */
    public DataBean data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class ZipConfigBean {

        /**
         * The field is named zipPackUrl while its accessors use packZipUrl, so a mapper that binds
         * fields and one that binds getters and setters look for different keys; renaming either
         * side changes which key fills it.
         */
        private String zipPackUrl;
        private List<String> cdnList;

        public String getPackZipUrl() {
            return zipPackUrl;
        }

        public void setPackZipUrl(String packZipUrl) {
            this.zipPackUrl = packZipUrl;
        }


        /**
         * Returns the stored list itself, not a copy, so a caller that adds or removes entries
         * changes this bean.
         */
        public List<String> getCdnList() {
            return cdnList;
        }

        public void setCdnList(List<String> cdnList) {
            this.cdnList = cdnList;
        }
    }

    /**
     * Flat game settings plus three nested objects; androidBtnBack exists both here and inside
     * NativeConfigBean as separate fields, and nothing here keeps the two in step.
     */
    public static class DataBean {
        /**
         * gameId : 1
         * appId : FireDemo
         * subPack : 1
         * gameVersion : 1.0.0
         * rnLang : 1.0.0
         * check : enable
         * loadMode : native
         * params :
         * nativeConfig : {"showFPS":true,"fpsLogTime":1,"immersiveMode":true,"useCutout":false,"disableNativeRender":false,"isShowGameLog":true,"isShowLoginLog":true,"clearCache":true,"loadingTimeout":5,"androidBtnBack":true}
         */

        public String loadMode;
        /**
         * Read through getApp_load_page_url, which turns null into an empty string; the raw field
         * and toString still show null.
         */
        public String app_load_page_url;
        /**
         * Has no accessor and is left out of toString, so code reads and writes the public field
         * directly.
         */
        public String loadModeIs;
        public String appId;
        public String subPack;
        public String gameVersion;
        public String rnLang;
        public ZipConfigBean zipConfig;
        public String customerLang;
        public String agreementUrl;
        public String check;
        public ConfigUrlBean configUrl;
        public String params;
        public NativeConfigBean nativeConfig;
        /**
         * Primitive, so it reads 0 until assigned and cannot signal absence with null.
         */
        public int gameId;
        public boolean androidBtnBack;

        /**
         * loadMode has a getter but no setter, so it changes only through the public field.
         */
        public String getLoadMode() {
            return loadMode;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSubPack() {
            return subPack;
        }

        public void setSubPack(String subPack) {
            this.subPack = subPack;
        }

        public String getGameVersion() {
            return gameVersion;
        }

        public void setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
        }

        public String getRnLang() {
            return rnLang;
        }

        public void setRnLang(String rnLang) {
            this.rnLang = rnLang;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public void setAgreementUrl(String agreementUrl) {
            this.agreementUrl = agreementUrl;
        }

        public ZipConfigBean getZipConfig() {
            return zipConfig;
        }

        public void setZipConfig(ZipConfigBean zipConfig) {
            this.zipConfig = zipConfig;
        }

        public String getCustomerLang() {
            return customerLang;
        }

        public void setCustomerLang(String customerLang) {
            this.customerLang = customerLang;
        }

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public NativeConfigBean getNativeConfig() {
            return nativeConfig;
        }

        public void setNativeConfig(NativeConfigBean nativeConfig) {
            this.nativeConfig = nativeConfig;
        }

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }

        public ConfigUrlBean getConfigUrl() {
            return configUrl;
        }

        public void setConfigUrl(ConfigUrlBean configUrl) {
            this.configUrl = configUrl;
        }

        public boolean isAndroidBtnBack() {
            return androidBtnBack;
        }

        public void setAndroidBtnBack(boolean androidBtnBack) {
            this.androidBtnBack = androidBtnBack;
        }

        /**
         * If the field was never set this returns "" instead of null, so callers can test isEmpty
         * without a null check.
         */
        public String getApp_load_page_url() {
            return app_load_page_url==null ? "" : app_load_page_url;
        }

        /**
         * Lists every field except loadModeIs; null fields print as null, and the nested beans
         * print as Object's default class-and-hash text because ConfigUrlBean, ZipConfigBean and
         * NativeConfigBean declare no toString.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "nativeConfig=" + nativeConfig +
                    ", check='" + check + '\'' +
                    ", configUrl=" + configUrl +
                    ", params='" + params + '\'' +
                    ", androidBtnBack=" + androidBtnBack +
                    ", gameId=" + gameId +
                    ", zipConfig=" + zipConfig +
                    ", agreementUrl='" + agreementUrl + '\'' +
                    ", rnLang='" + rnLang + '\'' +
                    ", gameVersion='" + gameVersion + '\'' +
                    ", subPack='" + subPack + '\'' +
                    ", appId='" + appId + '\'' +
                    ", loadMode='" + loadMode + '\'' +
                    ", customerLang='" + customerLang + '\'' +
                    ", app_load_page_url='" + app_load_page_url + '\'' +
                    '}';
        }

        public static class ConfigUrlBean {


            /**
             * mode : enable
             */

            public String mode;
            public String jsonUrl;

            public String getJsonUrl() {
                return jsonUrl;
            }

            public void setJsonUrl(String jsonUrl) {
                this.jsonUrl = jsonUrl;
            }

            public String getMode() {
                return mode;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }
        }
    }
}
