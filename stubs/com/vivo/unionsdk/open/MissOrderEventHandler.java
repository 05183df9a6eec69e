// Stand-in for the vivo union SDK (com.vivo.unionsdk), not served by the registry.
package com.vivo.unionsdk.open;

public interface MissOrderEventHandler {
    void process(java.util.List<OrderResultInfo> orders);
}
