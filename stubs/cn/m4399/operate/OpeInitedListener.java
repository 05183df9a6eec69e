// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry.
package cn.m4399.operate;

public interface OpeInitedListener {
    void onInitFinished();
}
