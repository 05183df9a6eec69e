/*
 * Pure data holder filled by Gson through reflection. Its fields are private, with getters and,
 * apart from url, no setters, so only parsing or setUrl gives them values. A key missing from the
 * answer leaves its field null, 0 or false. A missing block such as data or appConfig makes its
 * getter return null, so each level needs a null check before the next getter is called.
 */
package com.lorriria.nt.ability.plugin.game;

import com.lorriria.view.EgretView;

import java.util.List;

/**
 * Answer of /pack/queryPackageConfig as FlowGame, FlowBundle, the native event processors and the
 * Cocos views read it (parsed with Gson). status "success" with a data block is a usable config.
 */
public class QueryPackageBean {

    /**
     * status, msg and code come from the answer as strings; nothing in this class compares them.
     */
    private String status;
    private String msg;
    private String code;
    /** Game entry URL. */
    private String url;
    /** Parameters handed on to the game as they came. */
    private Object userParams;
    private DataDTO data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter in the bean, so url alone can be changed after parsing.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gson fills an Object field with its own generic form: a JSON object becomes a map, an array
     * becomes a list, and every number becomes a Double, so 3 reads as 3.0.
     */
    public Object getUserParams() {
        return userParams;
    }

    public DataDTO getData() {
        return data;
    }

    /**
     * zipConfig and bundleConfig share the BundleConfig type, so both carry cdnList, path,
     * tryCount, updateTimeOut and updateMode.
     */
    public static class DataDTO {
        private GameConfig gameConfig;
        private Switches switches;
        private GfsdkConfig gfsdkConfig;
        private CustomerConfig customerConfig;
        private AgreementConfig agreementConfig;
        private AppConfig appConfig;
        /** Game resource package, updated like the RN bundle. */
        private BundleConfig zipConfig;
        private BundleConfig bundleConfig;
        /**
         * Parsed with EgretView's own Config class, so the keys it accepts are set by that class.
         */
        private EgretView.Config nativeConfig;
        private InitConfig initConfig;
        private RnConfig rnConfig;
        /** Free-form entry configuration handed to a Cocos game. */
        private Object entryConfig;

        public GameConfig getGameConfig() {
            return gameConfig;
        }

        public Switches getSwitches() {
            return switches;
        }

        public GfsdkConfig getGfsdkConfig() {
            return gfsdkConfig;
        }

        public CustomerConfig getCustomerConfig() {
            return customerConfig;
        }

        public AgreementConfig getAgreementConfig() {
            return agreementConfig;
        }

        public AppConfig getAppConfig() {
            return appConfig;
        }

        public BundleConfig getZipConfig() {
            return zipConfig;
        }

        public BundleConfig getBundleConfig() {
            return bundleConfig;
        }

        public EgretView.Config getNativeConfig() {
            return nativeConfig;
        }

        public InitConfig getInitConfig() {
            return initConfig;
        }

        public RnConfig getRnConfig() {
            return rnConfig;
        }

        /**
         * Follows the same Gson rule as userParams: nested objects come back as maps and numbers
         * as Doubles.
         */
        public Object getEntryConfig() {
            return entryConfig;
        }

        /**
         * cdnList is a String[] here, in BundleConfig and in RnConfig, but a List<String> in
         * GfsdkConfig and InitConfig; Gson reads a JSON array into either form.
         */
        public static class CustomerConfig {
            private String customerLang;
            private String path;
            private String[] cdnList;

            public String getCustomerLang() {
                return customerLang;
            }

            public String getPath() {
                return path;
            }

            public String[] getCdnList() {
                return cdnList;
            }
        }
    }

    /**
     * Its fields are public, and gameId and env also have getters. env starts as "", and Gson
     * keeps that value when the key is absent, because the class has a no-argument constructor. An
     * explicit "env": null sets it to null.
     */
    public static class GameConfig {
        public int gameId;
        public String gameVersion;
        public String gameLang;
        public String env = "";

        public int getGameId() {
            return gameId;
        }

        public String getEnv() {
            return env;
        }
    }

    /**
     * The switches are ints, not booleans, so an absent switch reads 0.
     */
    public static class Switches {
        private int distinct;
        private int showEighteenAgeTips;
        private int showVerEighteenAgeTips;

        public int getDistinct() {
            return distinct;
        }

        public int getShowEighteenAgeTips() {
            return showEighteenAgeTips;
        }

        public int getShowVerEighteenAgeTips() {
            return showVerEighteenAgeTips;
        }
    }

    public static class GfsdkConfig {
        private String appId;
        private String path;
        private List<String> cdnList;

        public String getAppId() {
            return appId;
        }

        public String getPath() {
            return path;
        }

        public List<String> getCdnList() {
            return cdnList;
        }
    }

    public static class AgreementConfig {
        public JsonConfig jsonConfig;
        public String disposeAccountAgreementUrl;
    }

    public static class JsonConfig {
        public String agreementUrl;
        public BtnConfig btnConfig;
        public HeaderTitleConfig headerTitleConfig;

        public static class BtnConfig {
            public BtnContent btnContent;
        }

        public static class BtnContent {
            public String agree;
            public String disagree;
        }

        public static class HeaderTitleConfig {
            public HeaderTitle headerTitle;
        }

        public static class HeaderTitle {
            public String privacy;
            public String protocol;
        }
    }

    /**
     * LoadImage.saveImage receives appLoadPageUrl and returns at once when it is null or empty.
     */
    public static class AppConfig {
        private String appLoadPageUrl;
        private NtDebugConfig ntDebugConfig;

        public String getAppLoadPageUrl() {
            return appLoadPageUrl;
        }

        public NtDebugConfig getNtDebugConfig() {
            return ntDebugConfig;
        }

        public static class NtDebugConfig {
            private boolean openNtDebug;
            private String logDomain;
            /** Seconds since the epoch. */
            private long debugExpireTime;
            private String debugKey;

            public boolean isOpenNtDebug() {
                return openNtDebug;
            }

            public String getLogDomain() {
                return logDomain;
            }

            /**
             * The value is in seconds, so comparing it with a millisecond clock needs a factor of
             * 1000: 5 s is 5000 ms. An absent key gives 0.
             */
            public long getDebugExpireTime() {
                return debugExpireTime;
            }

            public String getDebugKey() {
                return debugKey;
            }
        }
    }

    public static class BundleConfig {
        private String[] cdnList;
        private String path;
        private int tryCount;
        /** Seconds; 0 or less means the default timeout. */
        private int updateTimeOut;
        /** "immediate" (or empty) waits for the update; any other mode updates in the background. */
        private String updateMode;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        /**
         * Reads 0 when the key is absent.
         */
        public int getTryCount() {
            return tryCount;
        }

        public int getUpdateTimeOut() {
            return updateTimeOut;
        }

        public String getUpdateMode() {
            return updateMode;
        }
    }

    public static class InitConfig {
        private List<String> cdnList;
        private String path;
        /** Seconds the fastest-domain choice stays valid. */
        private long expireTime;

        public List<String> getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        /**
         * A long of seconds; an absent key gives 0.
         */
        public long getExpireTime() {
            return expireTime;
        }
    }

    public static class RnConfig {
        private String rnLang;
        private String path;
        private String[] cdnList;

        public String getRnLang() {
            return rnLang;
        }

        public String getPath() {
            return path;
        }

        public String[] getCdnList() {
            return cdnList;
        }
    }
}
