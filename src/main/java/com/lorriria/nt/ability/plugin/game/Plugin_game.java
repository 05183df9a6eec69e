/*
 * Declares the plugin's name, version and JS-callable API names, and names its one adapter class.
 * It also holds the Opt_/Result_ types that those calls carry, which hold data and do no work. A
 * field the caller never sets keeps Java's default: 0 for an int, and null for a String, an array
 * or the Integer volume. Each API name except setBkImage and clearImage has an Opt_ type with the
 * same suffix; the types in the places of those two are Opt_setBgImage and Opt_clearBgImage.
 */
package com.lorriria.nt.ability.plugin.game;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The game plugin: loads the game engine's view and drives it (video, background, float view,
 * loading view, React view), updates the RN bundle and the game zip, and manages the game cache.
 * Its one adapter is "egret" (PluginAdapter_game_egret). Most results are {status: 1|0}.
 */
public class Plugin_game extends Plugin<Plugin_game.Config> {
    /**
     * Fills fields inherited from Plugin: the plugin name "game", its version, and the API names
     * in apiList, each added once.
     */
    public Plugin_game() {
        this.name = "game";
        this.version = "1.0.0";
        this.apiList.add("loadGame");
        this.apiList.add("playVideo");
        this.apiList.add("stopVideo");
        this.apiList.add("setBkImage");
        this.apiList.add("clearImage");
        this.apiList.add("toEgret");
        this.apiList.add("restart");
        this.apiList.add("showFloatView");
        this.apiList.add("hideFloatView");
        this.apiList.add("updateBundle");
        this.apiList.add("checkNotchScreen");
        this.apiList.add("updateGameZip");
        this.apiList.add("forum");
        this.apiList.add("exitGame");
        this.apiList.add("showReactView");
        this.apiList.add("hideReactView");
        this.apiList.add("setVolume");
        this.apiList.add("getPreloadFileList");
        this.apiList.add("getCacheSize");
        this.apiList.add("clearCache");
        this.apiList.add("setSoftInputResize");
        this.apiList.add("isCustomerService");
        this.apiList.add("updateProgressAndState");
        this.apiList.add("showLoadingView");
        this.apiList.add("hideLoadingView");
        this.apiList.add("chooseLocalImg");
        this.apiList.add("showConversation");
        this.apiList.add("updateConversationData");
        this.apiList.add("loadGameVideo");
        this.apiList.add("playGameVideo");
        this.apiList.add("showLoadingViewProgress");
        this.apiList.add("hideLoadingViewProgress");
    }

    /**
     * Type argument of Plugin<Config>; it has no fields, so it carries no settings for this
     * plugin.
     */
    public static class Config {
    }

    //各个平台适配器名称
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // Only the simple class name is given, with no package.
        ArrayList<String> ls = new ArrayList<String>();
        ls.add("PluginAdapter_game_egret");
        return ls;
    }

    public static class Opt_loadGame {
        public String content;
    }

    /**
     * Each Result_ type that holds only status takes it in its one constructor. The three results
     * that carry other data (getPreloadFileList, getCacheSize and chooseLocalImg) are declared
     * after the last Opt_ type.
     */
    public static class Result_loadGame {
        public int status;

        public Result_loadGame(int status) {
            this.status = status;
        }
    }

    /**
     * The key attachContainer appears in the playVideo, stopVideo, setBgImage and clearBgImage
     * options; left unset, it is null.
     */
    public static class Opt_playVideo {
        public String path;
        public String attachContainer;
    }

    public static class Result_playVideo {
        public int status;

        public Result_playVideo(int status) {
            this.status = status;
        }
    }

    public static class Opt_stopVideo {
        public String attachContainer;
    }

    public static class Result_stopVideo {
        public int status;

        public Result_stopVideo(int status) {
            this.status = status;
        }
    }

    public static class Opt_setBgImage {
        public String path;
        public String attachContainer;
    }

    public static class Result_setBgImage {
        public int status;

        public Result_setBgImage(int status) {
            this.status = status;
        }
    }

    public static class Opt_clearBgImage {
        public String attachContainer;
    }

    public static class Result_clearBgImage {
        public int status;

        public Result_clearBgImage(int status) {
            this.status = status;
        }
    }

    public static class Opt_toEgret {
        public String message;
    }

    public static class Result_toEgret {
        public int status;

        public Result_toEgret(int status) {
            this.status = status;
        }
    }

    /**
     * gameId is a String here, while QueryPackageBean.GameConfig.gameId is an int, so the caller
     * passes it as text.
     */
    public static class Opt_restart {
        public String restartClass;
        public String gameId;
    }

    public static class Result_restart {
        public int status;

        public Result_restart(int status) {
            this.status = status;
        }
    }

    public static class Opt_showFloatView {
    }

    public static class Result_showFloatView {
        public int status;

        public Result_showFloatView(int status) {
            this.status = status;
        }
    }

    public static class Opt_hideFloatView {
    }

    public static class Result_hideFloatView {
        public int status;

        public Result_hideFloatView(int status) {
            this.status = status;
        }
    }

    /**
     * Carries the same cdnList, path, tryCount, updateTimeOut and updateMode as
     * QueryPackageBean.BundleConfig, plus connectTimeout and diagnosticTraceId, which that config
     * lacks.
     */
    public static class Opt_updateBundle {
        public String[] cdnList;
        public String path;
        public int tryCount;
        public int connectTimeout;
        /** Seconds; 0 uses the default. */
        public int updateTimeOut;
        /** "immediate" (or empty) or another mode name. */
        public String updateMode;
        public String diagnosticTraceId;
    }

    public static class Result_updateBundle {
        public int status;

        public Result_updateBundle(int status) {
            this.status = status;
        }
    }

    public static class Opt_checkNotchScreen {
    }

    public static class Result_checkNotchScreen {
        public int status;

        public Result_checkNotchScreen(int status) {
            this.status = status;
        }
    }

    /**
     * GameZip.updateGameZip takes the text after the last "/" of path as the zip's file name; an
     * empty path fails at once with update_game_zip_error. For example, path "res/v2/game.zip"
     * with no dstPath gives the name game.zip, the mark "game.zip|<files>/game_file/" and a
     * download to <files>/game_zip/game.zip. The download is skipped when that mark equals the
     * saved one and the directory exists.
     */
    public static class Opt_updateGameZip {
        public String[] cdnList;
        /** Path of the zip under each CDN, or a full http(s) url. */
        public String path;
        /** Where it is unpacked (cache://, e-doc:// … resolved by FileUtil). */
        public String dstPath;
        /**
         * Passed only to the download that goes through the CDN list.
         */
        public int tryCount;
        /**
         * Applied only when it is above 0; otherwise the download keeps DownloadOpt's own default.
         */
        public int connectTimeout;
    }

    public static class Result_updateGameZip {
        public int status;

        public Result_updateGameZip(int status) {
            this.status = status;
        }
    }

    public static class Opt_forum {
        public String appName;
        public String appUrl;
        public String storeName;
        public String url;
    }

    public static class Result_forum {
        public int status;

        public Result_forum(int status) {
            this.status = status;
        }
    }

    public static class Opt_exitGame {
    }

    public static class Result_exitGame {
        public int status;

        public Result_exitGame(int status) {
            this.status = status;
        }
    }

    public static class Opt_showReactView {
    }

    public static class Result_showReactView {
        public int status;

        public Result_showReactView(int status) {
            this.status = status;
        }
    }

    public static class Opt_hideReactView {
    }

    public static class Result_hideReactView {
        public int status;

        public Result_hideReactView(int status) {
            this.status = status;
        }
    }

    /**
     * The field is an Integer rather than an int, so a volume the caller never set is null and can
     * be told apart from 0.
     */
    public static class Opt_setVolume {
        /** Percent of the music stream's maximum. */
        public Integer volume;
    }

    public static class Result_setVolume {
        public int status;

        public Result_setVolume(int status) {
            this.status = status;
        }
    }

    /**
     * Its result type, Result_getPreloadFileList, holds a list of strings and is declared near the
     * end.
     */
    public static class Opt_getPreloadFileList {
        public String path;
    }

    /**
     * GameZip.getCacheSize needs only the Activity. It sums the zip directory and the default game
     * directory, and adds the last unpack directory when that differs from the default.
     */
    public static class Opt_getCacheSize {
    }

    /**
     * GameZip.clearCache removes the last unpack directory first, while the saved mark still names
     * it. Only then does it remove both default directories and empty the mark.
     */
    public static class Opt_clearCache {
    }

    public static class Result_clearCache {
        public int status;

        public Result_clearCache(int status) {
            this.status = status;
        }
    }

    public static class Opt_setSoftInputResize {
        /** 1: resize; else pan. */
        public int resize;
    }

    public static class Result_setSoftInputResize {
        public int status;

        public Result_setSoftInputResize(int status) {
            this.status = status;
        }
    }

    public static class Opt_isCustomerService {
        public int in;
    }

    public static class Result_isCustomerService {
        public int status;

        public Result_isCustomerService(int status) {
            this.status = status;
        }
    }

    public static class Opt_updateProgressAndState {
        public int progress;
        public String desc;
        public String repair;
    }

    public static class Result_updateProgressAndState {
        public int status;

        public Result_updateProgressAndState(int status) {
            this.status = status;
        }
    }

    public static class Opt_showLoadingView {
    }

    public static class Result_showLoadingView {
        public int status;

        public Result_showLoadingView(int status) {
            this.status = status;
        }
    }

    public static class Opt_hideLoadingView {
    }

    public static class Result_hideLoadingView {
        public int status;

        public Result_hideLoadingView(int status) {
            this.status = status;
        }
    }

    /**
     * maxWidth and maxHeight are plain ints, so an unset limit arrives as 0.
     */
    public static class Opt_chooseLocalImg {
        public int maxWidth;
        public int maxHeight;
        /** KB; the adapter turns it into bytes. */
        public int maxSize;
    }

    public static class Opt_showConversation {
        public String content;
    }

    public static class Result_showConversation {
        public int status;

        public Result_showConversation(int status) {
            this.status = status;
        }
    }

    public static class Opt_updateConversationData {
        public String content;
    }

    public static class Result_updateConversationData {
        public int status;

        public Result_updateConversationData(int status) {
            this.status = status;
        }
    }

    public static class Opt_loadGameVideo {
        public String path;
    }

    public static class Result_loadGameVideo {
        public int status;

        public Result_loadGameVideo(int status) {
            this.status = status;
        }
    }

    public static class Opt_playGameVideo {
        public String path;
    }

    public static class Result_playGameVideo {
        public int status;

        public Result_playGameVideo(int status) {
            this.status = status;
        }
    }

    public static class Opt_showLoadingViewProgress {
    }

    public static class Result_showLoadingViewProgress {
        public int status;

        public Result_showLoadingViewProgress(int status) {
            this.status = status;
        }
    }

    public static class Opt_hideLoadingViewProgress {
    }

    public static class Result_hideLoadingViewProgress {
        public int status;

        public Result_hideLoadingViewProgress(int status) {
            this.status = status;
        }
    }

    /**
     * Stores the list it is given as is; the constructor makes no copy.
     */
    public static class Result_getPreloadFileList {
        public List<String> list;

        public Result_getPreloadFileList(List<String> list) {
            this.list = list;
        }
    }

    public static class Result_getCacheSize {
        /** Formatted size, e.g. "1.5MB". */
        public String cacheSize;

        public Result_getCacheSize(String cacheSize) {
            this.cacheSize = cacheSize;
        }
    }

    /**
     * The three constructors fill status alone, status with a path, or status with an errorCode. A
     * field left unfilled stays null or 0, so a missing errorCode reads the same as an errorCode
     * of 0.
     */
    public static class Result_chooseLocalImg {
        public int status;
        public String path;
        public int errorCode;

        public Result_chooseLocalImg(int status) {
            this.status = status;
        }

        public Result_chooseLocalImg(int status, String path) {
            this.status = status;
            this.path = path;
        }

        public Result_chooseLocalImg(int status, int errorCode) {
            this.status = status;
            this.errorCode = errorCode;
        }
    }
}
