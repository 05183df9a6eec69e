/*
 * Describes the file plugin to the framework: its name, version and the ten call names in apiList,
 * the one adapter class to register, and an option and result type per call. Option fields are
 * filled by the caller and read by the adapter. Results are made through their constructors,
 * except Result_remove, whose list is assigned after creation.
 */
package com.lorriria.nt.ability.plugin.file;

import com.lorriria.nt.ability.Plugin;
import com.lorriria.util.FileUtil;

import java.util.ArrayList;

/**
 * File plugin: download, info, listing, tree, remove, write, unzip, move, rename and path
 * resolution (cache://, asset:///) for JS. Progress comes as the event file_default_ProgressInfo.
 */
public class Plugin_file extends Plugin<Plugin_file.Config> {

    /**
     * The apiList entries are the call names this plugin offers, one for each Opt_ and Result_
     * pair below.
     */
    public Plugin_file() {
        this.name = "file";
        this.version = "1.0.3";
        this.apiList.add("download");
        this.apiList.add("getInfo");
        this.apiList.add("getList");
        this.apiList.add("getTree");
        this.apiList.add("remove");
        this.apiList.add("write");
        this.apiList.add("unzip");
        this.apiList.add("move");
        this.apiList.add("rename");
        this.apiList.add("resolvePath");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_file_default");
        return list;
    }

    /**
     * Has no fields, so the plugin carries no settings of its own.
     */
    public static class Config {
    }

    public static class Opt_download {
        public String url;
        /** Local path; empty: cache://protocol/host[/port]/path of the url; ending in "/": + url path. */
        public String path;
        /**
         * Boxed, so an unset timeout stays null instead of becoming 0.
         */
        public Integer connectTimeout;
        public boolean checkExists;
        public boolean resumeMode;
        public boolean renameMode;
    }

    public static class Result_download {
        public String path;
        public int code;

        /**
         * Both values are fixed by the constructor; code is a plain int with no unset state.
         */
        public Result_download(String path, int code) {
            this.path = path;
            this.code = code;
        }
    }

    public static class Opt_getInfo {
        public String path;
        /** "base64" or "utf-8": the content in data; else the size only. */
        public String encoding;
        public boolean withBase64Content;
        public boolean withDownloadSize;
    }

    public static class Result_getInfo {
        public boolean isFile;
        public String path;
        public String data;
        public String base64;
        public Long size;
        public Long downloadSize;

        /**
         * Only isFile and path are set here; data, base64, size and downloadSize stay null until
         * assigned, which the boxed Long types allow.
         */
        public Result_getInfo(boolean isFile, String path) {
            this.isFile = isFile;
            this.path = path;
        }
    }

    public static class Opt_getList {
        public String path;
    }

    public static class Result_getList {
        public String[] list;

        public Result_getList(String[] list) {
            this.list = list;
        }
    }

    public static class Opt_getTree {
        public String path;
    }

    public static class Result_getTree {
        public String dir;
        public FileUtil.NodeInfo tree;

        /**
         * dir and tree are stored as given, and tree has the shape of FileUtil.NodeInfo.
         */
        public Result_getTree(String dir, FileUtil.NodeInfo tree) {
            this.dir = dir;
            this.tree = tree;
        }
    }

    public static class Opt_remove {
        public ArrayList<String> pathList;
    }

    /**
     * Has no constructor, so failedList starts as null.
     */
    public static class Result_remove {
        /** The paths that could not be removed; null when all were. */
        public ArrayList<String> failedList;
    }

    public static class Opt_write {
        public String file;
        /** Empty: the content is base64; "base64" or "utf-8": the content is data. */
        public String encoding;
        public String base64;
        public String data;
    }

    public static class Result_write {
        public String file;

        public Result_write(String file) {
            this.file = file;
        }
    }

    public static class Opt_unzip {
        public String file;
        public String dir;
    }

    public static class Result_unzip {
        public ArrayList<String> list;

        /**
         * The passed list itself is stored, so later changes by the caller show through.
         */
        public Result_unzip(ArrayList<String> list) {
            this.list = list;
        }
    }

    public static class Opt_move {
        public String path;
        public String dstPath;
        public boolean delSrc;
        /** Copies through memory (text files up to 10 MB) instead of a stream. */
        public boolean memoryMode;
    }

    public static class Result_move {
        public Integer status;

        /**
         * status is boxed, so null can be stored as well as a number.
         */
        public Result_move(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_rename {
        public String path;
        public String dstPath;
    }

    public static class Result_rename {
        public Integer status;

        public Result_rename(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_resolvePath {
        public String path;
    }

    public static class Result_resolvePath {
        public String path;

        public Result_resolvePath(String path) {
            this.path = path;
        }
    }
}
