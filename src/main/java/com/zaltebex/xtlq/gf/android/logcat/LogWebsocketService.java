package com.zaltebex.xtlq.gf.android.logcat;

/**
 * The older flow's remote debug log service: the same service as the plugin layer's
 * LogWebsocketService, started with the same extras (log_domain, debug_key).
 */
public class LogWebsocketService extends com.lorriria.nt.ability.plugin.log.LogWebsocketService {
}
