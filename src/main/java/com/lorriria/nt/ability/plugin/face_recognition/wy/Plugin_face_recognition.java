package com.lorriria.nt.ability.plugin.face_recognition.wy;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "face_recognition" (NetEase). No adapter of it is in the tree yet.
 */
public class Plugin_face_recognition extends Plugin<Plugin_face_recognition.Config> {

    public Plugin_face_recognition() {
        this.name = "face_recognition";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
