/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  called when the engine is destroyed.
 */
package im.zego.zegoexpress.callback;

public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
