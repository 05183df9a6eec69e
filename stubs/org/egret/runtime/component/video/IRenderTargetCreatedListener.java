// Stand-in for the Egret Native runtime's IRenderTargetCreatedListener (org.egret.runtime.component.video), not served by the registry.
package org.egret.runtime.component.video;

public interface IRenderTargetCreatedListener {
    void onRenderTargetCreated();
}
