/*
 * Supplies a fixed set of plugin classes as Class objects without creating any plugin; callers
 * decide what to do with them.
 */
package com.lorriria.nt.ability.plugin;

import com.lorriria.nt.ability.plugin.amap.Plugin_amap;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity;
import com.lorriria.nt.ability.plugin.bi_report.Plugin_bi_report;
import com.lorriria.nt.ability.plugin.deeplink.Plugin_deeplink;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.event.Plugin_event;
import com.lorriria.nt.ability.plugin.face_recognition.wy.Plugin_face_recognition;
import com.lorriria.nt.ability.plugin.file.Plugin_file;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.ability.plugin.im.Plugin_im;
import com.lorriria.nt.ability.plugin.log.Plugin_log;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.max.Plugin_video;
import com.lorriria.nt.ability.plugin.media.Plugin_media;
import com.lorriria.nt.ability.plugin.music_engine.Plugin_music_engine;
import com.lorriria.nt.ability.plugin.network.Plugin_network;
import com.lorriria.nt.ability.plugin.oauth.Plugin_oauth;
import com.lorriria.nt.ability.plugin.one_sentence.Plugin_tencent;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.lorriria.nt.ability.plugin.permission.Plugin_permission;
import com.lorriria.nt.ability.plugin.pgs.Plugin_pgs;
import com.lorriria.nt.ability.plugin.player.Plugin_player;
import com.lorriria.nt.ability.plugin.push.Plugin_push;
import com.lorriria.nt.ability.plugin.realtime_trans.Plugin_realtime_voice_trans;
import com.lorriria.nt.ability.plugin.report.Plugin_report;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward;
import com.lorriria.nt.ability.plugin.secure.Plugin_secure;
import com.lorriria.nt.ability.plugin.share.Plugin_share;
import com.lorriria.nt.ability.plugin.storage.Plugin_storage;
import com.lorriria.nt.ability.plugin.trtc.Plugin_trtc;

import java.util.ArrayList;
import java.util.List;

public class PluginList {

    /**
     * Returns a new mutable ArrayList on every call, holding 31 classes in the order added, so a
     * caller may change its copy without affecting later calls. Class literals load each class but
     * do not run its static initializer, so this call alone sets up no plugin. The list uses the
     * raw Class type, so callers get no compile-time check on element type.
     */
    public static List<Class> getAllClassByStatic() {
        List<Class> list = new ArrayList<>();
        // Adding a plugin takes an import plus a list.add here. Order is kept exactly, and a class
        // added twice would appear twice because nothing removes duplicates. Some class names
        // differ from their package names, such as Plugin_video under max, so check the import.
        list.add(Plugin_amap.class);
        list.add(Plugin_basic.class);
        list.add(Plugin_bi_report.class);
        list.add(Plugin_entry.class);
        list.add(Plugin_face_recognition.class);
        list.add(Plugin_file.class);
        list.add(Plugin_game.class);
        list.add(Plugin_log.class);
        list.add(Plugin_login.class);
        list.add(Plugin_music_engine.class);
        list.add(Plugin_network.class);
        list.add(Plugin_oauth.class);
        list.add(Plugin_tencent.class);
        list.add(Plugin_pay.class);
        list.add(Plugin_pgs.class);
        list.add(Plugin_permission.class);
        list.add(Plugin_push.class);
        list.add(Plugin_report.class);
        list.add(Plugin_reward.class);
        list.add(Plugin_share.class);
        list.add(Plugin_storage.class);
        list.add(Plugin_trtc.class);
        list.add(Plugin_video.class);
        list.add(Plugin_player.class);
        list.add(Plugin_realtime_voice_trans.class);
        list.add(Plugin_deeplink.class);
        list.add(Plugin_event.class);
        list.add(Plugin_media.class);
        list.add(Plugin_im.class);
        list.add(Plugin_secure.class);
        list.add(Plugin_liveActivity.class);
        return list;
    }
}
