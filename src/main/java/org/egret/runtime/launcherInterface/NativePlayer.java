/*
 * Wraps an AndroidNativePlayer and passes the game's lifecycle, cache, console and option calls
 * through to it. initAndSetCurrent must run first: it applies any WebSocket settings from the
 * options map, then builds the player around this object's bridge and external interface. Only
 * callEgretInterface and setOption check whether the player exists; the other forwarding methods
 * dereference it directly.
 */
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.websocket.WebSocket;
import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.core.InnerBridge;

/**
 * 负责创建并初始化Egret游戏引擎的类, 它提供了创建、显示、运行、停止一个游戏所需要的控制接口
 */
public class NativePlayer implements INativePlayer {

    /**
     * One bridge is shared by the external interface below and the native player built in
     * initAndSetCurrent.
     */
    private final InnerBridge _innerBridge = new InnerBridge();
    private final ExternalInterface _externalInterface = new ExternalInterface(_innerBridge);

    /**
     * 原生播放实例
     */
    private AndroidNativePlayer _androidNativePlayer;

    /**
     * @param activity 需要初始化的 Activity
     * @param options  传递一些初始化选项<br />
     *                 "useOldWebSocketMode": 是否使用旧的WebSocket模式<br />
     *                 "delayMs4WebSocketOnClose": WebSocket onClose 回调的延迟毫秒数
     */
    @Override
    public void initAndSetCurrent(Activity activity, HashMap<String, String> options) {
        // With null options both WebSocket settings keep their current values; they are static, so
        // they apply to every WebSocket.
        if (options != null) {
            if (options.containsKey("useOldWebSocketMode") && !TextUtils.isEmpty(options.get("useOldWebSocketMode"))) {
                WebSocket.useOldMode = AndroidNativePlayer.stringToBoolean(options.get("useOldWebSocketMode"));
            }
            if (options.containsKey("delayMs4WebSocketOnClose") && !TextUtils.isEmpty(options.get("delayMs4WebSocketOnClose"))) {
                // A non-numeric value such as "abc" makes parseInt throw here, before the player
                // is created.
                WebSocket.delayMs4OnClose = Integer.parseInt(options.get("delayMs4WebSocketOnClose"));
            }
        }
        _androidNativePlayer = new AndroidNativePlayer(activity, _innerBridge, options, _externalInterface);
    }

    @Override
    public Object getFrameLayout() {
        return _androidNativePlayer._rootLayout;
    }

    @Override
    public void cleanGameCache() {
        _androidNativePlayer.cleanGameCache();
    }

    @Override
    public void initJsConsole(FrameLayout rootLayout) {
        _androidNativePlayer.initJsConsole(rootLayout);
    }


    @Override
    public void pause() {
        _androidNativePlayer.pause();
    }

    @Override
    public void resume() {
        _androidNativePlayer.resume();
    }

    @Override
    public void setGameExiting(boolean force) {
        _androidNativePlayer.setGameExiting();
    }

    @Override
    public void setRuntimeInterface(String interfaceName, INativePlayer.INativeInterface nativeInterface) {
        // The interface object exists from construction, so callbacks can be registered before
        // initAndSetCurrent.
        _externalInterface.addCallback(interfaceName, nativeInterface);
    }

    @Override
    public void callEgretInterface(String interfaceName, String message) {
        // Calls made before initialization or while the player is being destroyed are silently
        // dropped.
        if (_androidNativePlayer != null && !_androidNativePlayer._destroying)
            _externalInterface.callJSInterface(interfaceName, message);
    }

    @Override
    public String[] getRuntimeVersions() {
        return _androidNativePlayer.getRuntimeVersions();
    }

    /**
     * 设置运行时选项
     *
     * @param key   选项KEY
     * @param value 选项值
     */
    @Override
    public void setOption(String key, String value) {
        // Options set before initAndSetCurrent are ignored, not queued.
        if (_androidNativePlayer != null) {
            _androidNativePlayer.setOption(key, value);
        }
    }
}
