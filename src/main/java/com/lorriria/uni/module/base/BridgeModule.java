/*
 * Bridges messages between JavaScript and native code. JS calls send to emit a Message on the
 * shared static emitter under its event name, and native code calls send2Js to push a Message to
 * the one registered JS callback.
 */
package com.lorriria.uni.module.base;

import android.util.Log;

import com.lorriria.core.Emitter;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

// 桥接模块，向使用者提供一个全局的桥接接口
public class BridgeModule extends UniModule {
  public static class Message {
    public String event;
    public String body;

    public Message(String event, String body) {
      this.event = event;
      this.body = body;
    }
  }

  public static String TAG = "uni.BridgeModule";
  protected static UniJSCallback sCallback; // 消息的回调

  // 全局发送消息
  public static void send2Js(String event, String body) {
    if (sCallback != null) {
      // invokeAndKeepAlive keeps the callback usable, so one registration receives every later
      // message.
      sCallback.invokeAndKeepAlive(new Message(event, body));
    } else {
      Log.e(TAG, "callback of uni.BridgeModule not exits!");
    }
  }

  public static Emitter emitter = new Emitter();

  // js发送消息给native
  @UniJSMethod(uiThread = true)
  public void send(String event, String body) {
    emitter.emit(event, new Message(event, body));
  }

  // 添加消息接收者（一般来说整个应用里面只存在一个）
  @UniJSMethod(uiThread = true)
  public void addEventReminder(UniJSCallback callback) {
    // Each registration replaces the previous one.
    sCallback = callback;
  }

}
