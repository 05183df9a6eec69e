/*
 * Declares the media plugin's API names, the one adapter class it registers, and the option and
 * result classes of each API. open, getData and close browse the device's media, and getData
 * answers with LocalMediaFile rows. choose and openCamera answer with ChooseMediaFile entries.
 * Every result except getData's carries a status beside its data.
 */
package com.lorriria.nt.ability.plugin.media;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The media plugin: browsing the device's media (open, getData, close) and picking or capturing
 * images and videos (choose, openCamera). Its one adapter is PluginAdapter_media ("default").
 */
public class Plugin_media extends Plugin<Plugin_media.Config> {

    public Plugin_media() {
        name = "media";
        version = "1.0.0";
        apiList.add("open");
        apiList.add("getData");
        apiList.add("choose");
        apiList.add("close");
        apiList.add("openCamera");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_media");
        return list;
    }

    public static class Config {
    }

    public static class Opt_open {
    }

    public static class Result_open {
        public int status;

        public Result_open(int status) {
            this.status = status;
        }
    }

    public static class Opt_getData {
        /** How many rows to read. */
        public int number;
    }

    public static class Result_getData {
        public List<LocalMediaFile> list;

        public Result_getData(List<LocalMediaFile> list) {
            this.list = list;
        }
    }

    public static class Opt_close {
    }

    public static class Result_close {
        public int status;

        public Result_close(int status) {
            this.status = status;
        }
    }

    /**
     * Options of choose: sources and media types, the count, size and duration limits, cropping
     * and compression, and the form of the result. Primitive fields default to 0 or false when JS
     * leaves them out.
     */
    public static class Opt_choose {
        public int count;
        /** "album" and/or "camera". */
        public String[] sourceType;
        /** e.g. "gif". */
        public String[] excludeFormat;
        /** "image" and/or "video". */
        public String[] mediaType;
        /** "hd" or not. */
        public String videoQuality;
        public String confirmBtnStr;
        public int maxDuration;
        /** "front" or "back". */
        public String camera;
        public boolean single;
        public long filterMinSize;
        public long filterMaxSize;
        public long maxSelectImageDataSize;
        public long maxSelectVideoDataSize;
        public int maxSelectVideoDuration;
        public String themeColor;
        /** "fixedRatio", "free" or none. */
        public String cropType;
        public int width;
        public int height;
        /**
         * Boxed, so it stays null when the request omits it, unlike the primitive fields beside
         * it.
         */
        public Float compressRatio;
        public boolean disableSample;
        public long maxDisableSampleSize;
        public boolean isWithSelectVideoImage;
        public boolean isOpenCameraPermisDialog;
        public boolean selectLast;
        public boolean needFilterSmallPic;
        /** "base64" or none. */
        public String resType;
        public boolean useNewActivityForPermission;
    }

    public static class Result_choose {
        public int status;
        public List<ChooseMediaFile> list;

        public Result_choose(int status, List<ChooseMediaFile> list) {
            this.status = status;
            this.list = list;
        }
    }

    /**
     * Takes a subset of Opt_choose's fields under the same names, but mediaType here is a single
     * string rather than an array.
     */
    public static class Opt_openCamera {
        public String camera;
        public int maxDuration;
        /** "image" or "video". */
        public String mediaType;
        public String resType;
        public boolean useNewActivityForPermission;
        public String videoQuality;
    }

    /**
     * Has the same shape as Result_choose, so both APIs answer JS with a status and a list of
     * ChooseMediaFile entries.
     */
    public static class Result_openCamera {
        public int status;
        public List<ChooseMediaFile> list;

        public Result_openCamera(int status, List<ChooseMediaFile> list) {
            this.status = status;
            this.list = list;
        }
    }
}
