package com.lorriria.nt.ability.plugin.config;

/** The run mode configured for this build (sent to the server when set). */
public class EnvConfig {
    public String mode;
}
