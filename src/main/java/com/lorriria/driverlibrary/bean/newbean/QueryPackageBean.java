/*
 * Models a package query response in which status, msg, code and url wrap a DataDTO holding one
 * bean per config section. Most sections share one shape, a tryCount, a path and a cdnList of base
 * addresses, with extras such as zip paths, language codes or agreement styling. Nearly all nested
 * classes have private fields and getters only, so their values come from reflective binding such
 * as a JSON mapper. BundleConfigBean and InitConfigBean are the two sections with setters.
 * NativeConfigBean is shared with InitBean, while this file's ZipConfigBean is a separate class
 * from InitBean.ZipConfigBean.
 */
package com.lorriria.driverlibrary.bean.newbean;

import com.lorriria.driverlibrary.bean.ModoConfigBean;
import com.lorriria.driverlibrary.bean.NativeConfigBean;

import java.util.List;

public class QueryPackageBean {

    /**
     * status : 1
     * msg : success
     * code : SUCCESS
     */

    private String status;
    private String msg;
    private DataDTO data;
    /**
     * Text code, unlike InitBean's int code, so comparisons against it need string equality rather
     * than ==.
     */
    private String code;
    private String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Has no setters; each getter returns the stored section, which is null when it was never
     * filled, so callers null-check a section before reading its fields.
     */
    public static class DataDTO {
        /**
         * gameConfig : {"gameId":"1","gameVersion":"1.0.0","gameLang":"en","clid":"123","env":""}
         * switches : {"reportSwitch":1,"nativeReportForbidden":1}
         * bundleConfig : {"path":"/gfsdk_update/dummy","tryCount":3,"cdnList":["https://www.baidu.com"]}
         * nativeConfig : {"showFPS":true,"fpsLogTime":1,"immersiveMode":true,"disableNativeRender":false,"isShowGameLog":true,"isShowLoginLog":true,"clearCache":true,"loadingTimeout":5,"androidBtnBack":true}
         */

        private GameConfigBean gameConfig;
        /**
         * Bound from the key switches yet read through getReportSwitchesConfig; renaming the field
         * changes the key a field-based mapper looks for.
         */
        private ReportSwitchesConfigBean switches;
        /**
         * Its tryCount is an Integer, as in InitConfigBean, so it can be null where the int counts
         * of the other sections read 0.
         */
        private GfsdkConfigBean gfsdkConfig;
        private CustomerConfigBean customerConfig;
        private AgreementConfigBean agreementConfig;
        private AppConfigBean appConfig;
        private ZipConfigBean zipConfig;
        /**
         * ZipConfigBean and RnZipConfigBean have identical fields but are distinct types, so a
         * helper written for one cannot accept the other.
         */
        private RnZipConfigBean rnZipConfig;
        private BundleConfigBean bundleConfig;
        private ReportErrorConfigBean reportErrorConfig;
        private ReportEventConfigBean reportEventConfig;
        /**
         * The same NativeConfigBean type that InitBean.DataBean embeds, so both responses produce
         * one settings shape.
         */
        private NativeConfigBean nativeConfig;
        private InitConfigBean initConfig;
        private RnConfigBean rnConfig;

        public InitConfigBean getInitConfig() {
            return initConfig;
        }

        public NativeConfigBean getNativeConfig() {
            return nativeConfig;
        }


        public ReportErrorConfigBean getReportErrorConfig() {
            return reportErrorConfig;
        }


        public GfsdkConfigBean getGfsdkConfig() {
            return gfsdkConfig;
        }

        public CustomerConfigBean getCustomerConfig() {
            return customerConfig;
        }

        public RnConfigBean getRnConfig() {
            return rnConfig;
        }

        public RnZipConfigBean getRnZipConfig() {
            return rnZipConfig;
        }

        public BundleConfigBean getBundleConfig() {
            return bundleConfig;
        }

        public AppConfigBean getAppConfig() {
            return appConfig;
        }

        public ReportEventConfigBean getReportEventConfig() {
            return reportEventConfig;
        }

        public AgreementConfigBean getAgreementConfig() {
            return agreementConfig;
        }

        public ZipConfigBean getZipConfig() {
            return zipConfig;
        }

        public GameConfigBean getGameConfig() {
            return gameConfig;
        }

        public ReportSwitchesConfigBean getReportSwitchesConfig() {
            return switches;
        }
    }

    /**
     * Keeps gameId and clid as strings and parses them on every get, so a bad value fails when it
     * is read, not when it is bound.
     */
    public static class GameConfigBean {
        /**
         * gameId : 1
         * gameVersion : 1.0.0
         * gameLang : en
         * clid : 123
         * env :
         */

        private String gameId;
        private String gameVersion;
        private String gameLang;
        private String clid;
        /**
         * Starts as an empty string, so getEnv returns "" rather than null when nothing assigns
         * env.
         */
        private String env = "";

        public String getGameVersion() {
            return gameVersion;
        }

        /**
         * Parses on each call: "1" gives 1, while null, an empty string, text such as "abc" or a
         * number outside int range throws NumberFormatException; the int is then autoboxed to
         * Integer.
         */
        public Integer getGameId() {
            return Integer.parseInt(gameId);
        }

        public String getGameLang() {
            return gameLang;
        }

        public String getEnv() {
            return env;
        }

        /**
         * Same parsing as getGameId, so "123" yields 123 and a null clid throws
         * NumberFormatException instead of returning null.
         */
        public Integer getClid() {
            return Integer.parseInt(clid);
        }
    }

    /**
     * Two Integer switches that stay null when unset; comparing a getter result with an int
     * unboxes it, so a null there throws NullPointerException.
     */
    public static class ReportSwitchesConfigBean {
        /**
         * reportSwitch : 1
         * nativeReportForbidden : 1
         */

        public Integer reportSwitch;
        public Integer nativeReportForbidden;

        public Integer getReportSwitch() {
            return reportSwitch;
        }

        public Integer getNativeReportForbidden() {
            return nativeReportForbidden;
        }
    }

    /**
     * Besides tryCount, path and cdnList it carries an appId and an officialConfig of type
     * ModoConfigBean.
     */
    public static class GfsdkConfigBean {
        /**
         * tryCount : 3
         * appId : driver_test_android
         * path : /gfsdk_update/driver_pack_android
         */

        private Integer tryCount;
        private String appId;
        private ModoConfigBean officialConfig;
        private String[] cdnList;
        private String path;


        /**
         * Returns the stored array itself, not a copy, so writing into it changes this section for
         * every later reader; null when no list was bound.
         */
        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        /**
         * Returns the boxed count, null when never filled; assigning it to an int without a check
         * throws NullPointerException.
         */
        public Integer getTryCount() {
            return tryCount;
        }

        public String getAppId() {
            return appId;
        }

        public ModoConfigBean getOfficialConfig() {
            return officialConfig;
        }
    }

    /**
     * Shared tryCount, path and cdnList shape plus customerLang; tryCount is a primitive int, so
     * an unset count reads 0 rather than null.
     */
    public static class CustomerConfigBean {
        /**
         * tryCount : 3
         * path : /gfsdk_game_resource
         */

        private int tryCount;
        private String customerLang;
        private String path;
        private String[] cdnList;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public int getTryCount() {
            return tryCount;
        }

        public String getCustomerLang() {
            return customerLang;
        }
    }

    /**
     * Mirrors CustomerConfigBean field for field, with rnLang in place of customerLang.
     */
    public static class RnConfigBean {
        /**
         * tryCount : 3
         * path : /gfsdk_rn_resource
         */

        private int tryCount;
        private String rnLang;
        private String path;
        private String[] cdnList;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public int getTryCount() {
            return tryCount;
        }

        public String getRnLang() {
            return rnLang;
        }

    }


    /**
     * App-level settings: a load page URL, a subPack flag, a loadModeIs string and the nested
     * NtDebugConfigBean and MaintainConfigBean.
     */
    public static class AppConfigBean {
        /**
         * appLoadPageUrl :
         * subPack : false
         * loadModeIs : native
         * maintainConfig : {"textUrl":"https://www.baidu.com"}
         */

        private String appLoadPageUrl;
        private NtDebugConfigBean ntDebugConfig;
        /**
         * A boolean here, whereas InitBean.DataBean stores subPack as a string, so values from the
         * two responses are not interchangeable.
         */
        private boolean subPack;
        private String loadModeIs;
        private MaintainConfigBean maintainConfig;

        /**
         * Unlike InitBean's getApp_load_page_url, this returns null unchanged when the field is
         * unset.
         */
        public String getAppLoadPageUrl() {
            return appLoadPageUrl;
        }

        public boolean isSubPack() {
            return subPack;
        }

        public NtDebugConfigBean getNtDebugConfig() {
            return ntDebugConfig;
        }

        public String getLoadModeIs() {
            return loadModeIs;
        }

        public MaintainConfigBean getMaintainConfig() {
            return maintainConfig;
        }

        /**
         * An on/off flag, a log domain, an expiry value and a key; unset primitives read false and
         * 0.
         */
        public static class NtDebugConfigBean {
            /**
             * openNtDebug : false
             * debugExpireTime : 86400
             * debugKey :
             */

            private boolean openNtDebug;
            private String logDomain;
            private long debugExpireTime;
            private String debugKey;

            public boolean isOpenNtDebug() {
                return openNtDebug;
            }

            public String getLogDomain() {
                return logDomain;
            }

            public long getDebugExpireTime() {
                return debugExpireTime;
            }

            public String getDebugKey() {
                return debugKey;
            }
        }

        public static class MaintainConfigBean {
            /**
             * textUrl : https://www.baidu.com
             */

            private String textUrl;

            public String getTextUrl() {
                return textUrl;
            }
        }
    }

    /**
     * ReportEventConfigBean and ReportErrorConfigBean hold the same three fields with an int
     * tryCount, but they are separate types bound from the reportEventConfig and reportErrorConfig
     * keys.
     */
    public static class ReportEventConfigBean {
        /**
         * tryCount : 3
         * path : /event_upload_api
         */

        private int tryCount;
        private String[] cdnList;
        private String path;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public int getTryCount() {
            return tryCount;
        }
    }

    public static class ReportErrorConfigBean {
        /**
         * tryCount : 3
         * path : /log_upload_api
         */

        private int tryCount;
        private String[] cdnList;
        private String path;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public int getTryCount() {
            return tryCount;
        }
    }

    /**
     * Besides tryCount, path and cdnList it has zipPath and dir strings and a resumeMode flag that
     * reads false when unset.
     */
    public static class ZipConfigBean {
        /**
         * tryCount : 3
         * resumeMode : true
         * path : /gfsdk_static
         * zipPath : driver_pack_ios/pack_sigui_v110.zip
         * dir :
         */
        private int tryCount;
        private boolean resumeMode;
        private String[] cdnList;
        private String path;
        /**
         * zipPath and dir are plain strings; no method here joins them with path or a cdnList
         * entry.
         */
        private String zipPath;
        private String dir;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public String getZipPath() {
            return zipPath;
        }

        public String getDir() {
            return dir;
        }

        public int getTryCount() {
            return tryCount;
        }

        public boolean isResumeMode() {
            return resumeMode;
        }

    }

    /**
     * Field-for-field copy of ZipConfigBean under its own type, bound from rnZipConfig.
     */
    public static class RnZipConfigBean {
        /**
         * tryCount : 3
         * resumeMode : true
         * path : /gfsdk_static
         * zipPath : driver_pack_ios/pack_sigui_v110.zip
         * dir :
         */
        private int tryCount;
        private boolean resumeMode;
        private String[] cdnList;
        private String path;
        private String zipPath;
        private String dir;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public String getZipPath() {
            return zipPath;
        }

        public String getDir() {
            return dir;
        }

        public int getTryCount() {
            return tryCount;
        }

        public boolean isResumeMode() {
            return resumeMode;
        }

    }


    /**
     * One of the two sections with setters, along with InitConfigBean, so its cdnList, path and
     * tryCount can be replaced after binding; updateMode has only a getter.
     */
    public static class BundleConfigBean {
        /**
         * path : /gfsdk_update/dummy
         * tryCount : 3
         * cdnList : ["https://www.baidu.com"]
         */

        private String path;
        private int tryCount;
        private String[] cdnList;
        private String updateMode;

        public String getUpdateMode() {
            return updateMode;
        }

        public String[] getCdnList() {
            return cdnList;
        }

        /**
         * Stores the given array reference, so later changes the caller makes to that array show
         * up here.
         */
        public void setCdnList(String[] cdnList) {
            this.cdnList = cdnList;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getTryCount() {
            return tryCount;
        }

        public void setTryCount(int tryCount) {
            this.tryCount = tryCount;
        }
    }

    /**
     * Holds a JsonConfigBean of agreement texts and colors, an HtmlConfigBean with protocol and
     * privacy strings, and a separate disposeAccountAgreementUrl.
     */
    public static class AgreementConfigBean {
        /**
         * disposeAccountAgreementUrl : https://www.google.com
         */

        private JsonConfigBean jsonConfig;
        private HtmlConfigBean htmlConfig;
        private String disposeAccountAgreementUrl;

        public JsonConfigBean getJsonConfig() {
            return jsonConfig;
        }

        public HtmlConfigBean getHtmlConfig() {
            return htmlConfig;
        }

        public String getDisposeAccountAgreementUrl() {
            return disposeAccountAgreementUrl;
        }

        /**
         * Nests an agreementUrl, a BtnConfigBean of button labels and colors and a
         * HeaderTitleConfigBean of header titles and select colors; each level is null when its
         * key was not bound.
         */
        public static class JsonConfigBean {
            /**
             * btnConfig : {"btnContent":{"agree":"同意","disagree":"不同意"},"agreeBgColor":"#ff009613","agreeColor":"#ffffffff","disAgreeColor":"#ff009613"}
             * headerTitleConfig : {"headerTitle":{"privacy":"隐私政策","protocol":"用户协议"},"selectColor":"#ff009613","unSelectColor":"#ffbca3a3"}
             */
            private String agreementUrl;
            private BtnConfigBean btnConfig;
            private HeaderTitleConfigBean headerTitleConfig;

            public String getAgreementUrl() {
                return agreementUrl;
            }

            public HeaderTitleConfigBean getHeaderTitleConfig() {
                return headerTitleConfig;
            }

            public BtnConfigBean getBtnConfig() {
                return btnConfig;
            }

            /**
             * Colors stay the raw strings from the response; nothing here parses or checks them.
             */
            private static class BtnConfigBean {
                /**
                 * btnContent : {"agree":"同意","disagree":"不同意"}
                 * agreeBgColor : #ff009613
                 * agreeColor : #ffffffff
                 * disAgreeColor : #ff009613
                 */

                private BtnContentBean btnContent;
                private String agreeBgColor;
                private String agreeColor;
                private String disAgreeColor;

                public String getAgreeColor() {
                    return agreeColor;
                }

                public String getAgreeBgColor() {
                    return agreeBgColor;
                }

                public String getDisAgreeColor() {
                    return disAgreeColor;
                }

                public BtnContentBean getBtnContent() {
                    return btnContent;
                }

                /**
                 * Agree and disagree label texts as received, with no fallback when either is
                 * null.
                 */
                private static class BtnContentBean {
                    /**
                     * agree : 同意
                     * disagree : 不同意
                     */

                    private String agree;
                    private String disagree;

                    public String getAgree() {
                        return agree;
                    }

                    public String getDisagree() {
                        return disagree;
                    }

                }
            }

            /**
             * Holds the two titles and a select and unselect color pair, all as raw strings.
             */
            private static class HeaderTitleConfigBean {
                /**
                 * headerTitle : {"privacy":"隐私政策","protocol":"用户协议"}
                 * selectColor : #ff009613
                 * unSelectColor : #ffbca3a3
                 */

                private HeaderTitleBean headerTitle;
                private String selectColor;
                private String unSelectColor;

                public String getSelectColor() {
                    return selectColor;
                }

                public String getUnSelectColor() {
                    return unSelectColor;
                }

                public HeaderTitleBean getHeaderTitle() {
                    return headerTitle;
                }

                private static class HeaderTitleBean {
                    /**
                     * privacy : 隐私政策
                     * protocol : 用户协议
                     */

                    private String privacy;
                    private String protocol;

                    public String getProtocol() {
                        return protocol;
                    }

                    public String getPrivacy() {
                        return privacy;
                    }
                }
            }
        }

        private static class HtmlConfigBean {

            private String protocol;
            private String privacy;

            public String getProtocol() {
                return protocol;
            }

            public String getPrivacy() {
                return privacy;
            }
        }
    }

    /**
     * Keeps cdnList as a List where every other section uses a String array, and tryCount as a
     * nullable Integer; path and cdnList have setters, tryCount and expireTime do not.
     */
    public static class InitConfigBean{
        private Integer tryCount;
        private String path;
        private List<String> cdnList;
        /**
         * Primitive long, so it reads 0 rather than null when unset.
         */
        private long expireTime;

        /**
         * Returns the stored list itself, so a caller that adds or removes entries changes this
         * bean.
         */
        public List<String> getCdnList() {
            return cdnList;
        }

        public void setCdnList(List<String> cdnList) {
            this.cdnList = cdnList;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Integer getTryCount() {
            return tryCount;
        }

        public long getExpireTime() {
            return expireTime;
        }

    }
}
