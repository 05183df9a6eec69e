package com.lorriria.nt.ability.plugin.game;

/** {@link com.lorriria.nt.ability.plugin.config.InitConfigExt} (cdnList, path, clear flags), here. */
public class InitConfigExt extends com.lorriria.nt.ability.plugin.config.InitConfigExt {
}
