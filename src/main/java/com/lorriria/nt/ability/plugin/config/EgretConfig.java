package com.lorriria.nt.ability.plugin.config;

/** The Egret native version this build supports. */
public class EgretConfig {
    public String supportVersion;
}
