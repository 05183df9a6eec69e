/*
 * Declares the "share" plugin. The constructor sets its name, its version and one API entry,
 * "share". onPrepareAdapterClassNames2Register supplies the adapter class names that do the actual
 * sharing. The nested classes are plain option and result holders exchanged with those adapters,
 * and the plugin keeps no state beyond what the constructor sets.
 */
package com.lorriria.nt.ability.plugin.share;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.List;

public class Plugin_share extends Plugin<Plugin_share.Config> {

    public Plugin_share() {
        this.name = "share";
        this.version = "1.0.0";

        this.apiList.add("share");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> classNames = new ArrayList<>();
        classNames.add("PluginAdapter_fb");
        classNames.add("PluginAdapter_wx");
        classNames.add("PluginAdapter_system");
        classNames.add("PluginAdapter_share_qq");
        classNames.add("PluginAdapter_vk");
        classNames.add("PluginAdapter_weibo");
        classNames.add("PluginAdapter_taptap");
        classNames.add("PluginAdapter_chuxin");
        classNames.add("PluginAdapter_instagram");
        classNames.add("PluginAdapter_twitter");
        classNames.add("PluginAdapter_line");
        classNames.add("PluginAdapter_share_ujoy");
        return classNames;
    }

    public static class Config {
        public String host;
    }

    public static class Result_share {
        /**
         * The status-only constructor leaves code and message null, so code reading a result must
         * handle a missing code and message.
         */
        public Result_share(Integer status) {
            this.status = status;
        }

        public Result_share(Integer status, Integer code, String message) {
            this.status = status;
            this.code = code;
            this.message = message;
        }

        public Integer status;
        public String message;
        public Integer code;
    }

    public static class Opt_share {
        /**
         * Each entry pairs a name with an icon URL through the two-argument constructor of
         * ChuxinShareContentList.
         */
        public List<ChuxinShareContentList> type;// 渠道类型
        public String base64;//图片二进制
        public String groupId;//社区id
        public int opentype;//展示类型
        public String shareUrl;
        public String shareTitle;
        public String shareDes;
        public String shareContent;
        public String shareType;

        public String content;
        public String failUrl;
        public boolean onlyShareWithClient;
        public int qqExtInt;
        public String lineLink;
        public String systemLink;
        public String contentUrl;
        public String imageUrl;
        public String bitmapUrl;
        public String desc;
        public String hashTagIds;
        public ArrayList<String> imageUrlList;
        public String contentType;

        public String title;
    }

    public static class Result_userAgreed {
        public Result_userAgreed(Integer status) {
            this.status = status;
        }

        /**
         * This field has no public modifier, unlike the other result classes, so only code in this
         * package can read it directly.
         */
        Integer status;
    }

    public static class Opt_userAgreed {
        public Integer id;
    }

    public static class ChuxinShareContentList {
        public ChuxinShareContentList(String name, String iconUrl) {
            this.name = name;
            this.iconUrl = iconUrl;
        }

        public String name; //分享来源
        public String iconUrl; //分享来源iconurl
    }

    public static class ChuxinShareType {
        public List<ChuxinShareContentList> type;// 渠道类型
        public String base64;//图片二进制
        public int contentType;
        public String content;
        public String lineLink;
    }
}
