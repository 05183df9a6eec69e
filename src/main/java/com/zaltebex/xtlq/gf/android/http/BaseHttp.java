package com.zaltebex.xtlq.gf.android.http;

import com.lorriria.nt.ability.plugin.game.FlowHttp;

/**
 * The old flow's HTTP helper is the plugin layer's FlowHttp (this class extends it): POST with a
 * fallback callback, concurrent POST over a host list, the shared OkHttpClient and RequestCallback.
 */
public class BaseHttp extends FlowHttp {
}
