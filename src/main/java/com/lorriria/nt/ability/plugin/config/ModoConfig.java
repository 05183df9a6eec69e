package com.lorriria.nt.ability.plugin.config;

/**
 * The local config (raw resource), one field per config type; ConfigMgr reads the fields by
 * the type's name.
 */
public class ModoConfig {
    public ReportErrorConfig reportError = new ReportErrorConfig();
    public InitConfig init = new InitConfig();
    public EnvConfig env = new EnvConfig();
    public EgretConfig egret = new EgretConfig();
}
