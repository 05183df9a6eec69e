/*
 * Receives a probe batch: status 1 with the result list, or 0 with null.
 */
package com.lorriria.nt.ability.plugin.network.probe;

import java.util.List;

public interface ProbeCallback {
    void probeResult(int status, List<ProbeCallbackBean> beans);
}
