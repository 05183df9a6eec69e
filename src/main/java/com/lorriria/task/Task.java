/*
 * Wraps one unit of asynchronous work run by a Handler and delivers its single result to every
 * added callback exactly once. The first completion marks the task done, tells the owning TaskPool
 * so queued work can start, and then notifies listeners. cancel instead fires the shared Canceller
 * and notifies listeners at once.
 */
package com.lorriria.task;

import com.lorriria.core.Callback;
import com.lorriria.core.Canceller;
import com.lorriria.core.Msg;
import com.lorriria.util.StrUtil;

import java.util.ArrayList;

// 任务
public class Task {
  public TaskPool pool; // 任务池，由TaskPool进行设置
  protected Canceller canceller = new Canceller(); // 取消器（hanlder里面应该根据这个变量进行相关任务的取消）
  public boolean running = false; // 当前运行状态
  public boolean done = false;    // 标志是否已经执行完成（无论成功或失败）
  public boolean canceled = false;    // 标志是否已经取消
  protected boolean callbackListHandled = false; // 调用标志（防止重复调用）
  /**
   * Listeners for this task; the pool appends more when a request with the same 'same' key arrives
   * while this task is still waiting.
   */
  protected ArrayList<Callback<Object>> callbackList = new ArrayList<>();

  public String id; // 任务唯一标志
  public String type; // 任务类型
  public String same; // 查看是否有重复性任务

  public Handler handler;

  // 任务处理器
  // 如果有定时器一定要配合Canceler才可以进行资源回收
  public static abstract class Handler<T> {
    protected abstract void onHandler(Canceller canceller, Callback<T> callback);

    public void run(Canceller canceller, Callback<T> callback) {
      onHandler(canceller, callback);
    }
  }

  // 任务请求结构
  public static class Request<T> {
    public String id; // 任务唯一标识（此参数可以为空，为空时自动生成）
    public String type; // 任务类型
    public String same; // 查看是否有重复性任务
    public Handler<T> handler;
    public Callback<T> callback;

    public Request(String id, String type, String same, Handler<T> handler, Callback<T> callback) {
      if (id == null) {
        id = StrUtil.genUk("task-" + type, true);
      }

      this.id = id;
      this.type = type;
      this.same = same;
      this.handler = handler;
      this.callback = callback;
    }
  }

  // 任务对象生成，只提供给pool使用
  public Task(String id, String type, String same, Handler handler) {
    this.id = id;
    this.type = type;
    this.handler = handler;
    this.same = same; // 传递same值，以支持同组task的合并
  }

  // 添加回调
  public void addCallback(Callback<Object> callback) {
    if (callback != null) {
      this.callbackList.add(callback);
    }
  }

  // 运行所有的回调（只会执行一次所有回调）
  protected void runCallbackList(Msg msg, Object data) {
    // Whichever of completion or cancel arrives first notifies listeners; the later call finds the
    // flag set and does nothing, so a handler finishing after cancel is never reported.
    if (!this.callbackListHandled) {
      this.callbackListHandled = true;
      // Once the canceller reports yes, listeners get a canceled message with null data, whatever
      // the handler returned.
      if (this.canceller.yes) {
        msg = new Msg("task","canceled",null);
        data = null;
      }

      for (int i = 0; i < this.callbackList.size(); i++) {
        Callback<Object> callback = this.callbackList.get(i);
        try {
          callback.call(msg, data);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  // 运行
  public void run() {
    if (this.running || this.done || this.canceled) return;
    this.running = true;

    Task self = this;
    this.handler.run(this.canceller, new Callback<Object>() {
      @Override
      protected void onHandler(Msg msg, Object data) {
        // Guards against a handler calling back more than once.
        if (self.done) return;
        self.running = false;
        self.done = true;
        if (self.pool != null) {
          self.pool.done(self);
        }

        self.runCallbackList(msg, data);
      }
    });
  }

  // 取消：触发取消器并运行回调
  public boolean cancel() {
    // A running task can still be canceled; its later completion only clears running and sets
    // done.
    if (this.canceled || this.done) return false;
    this.canceled = true;

    this.canceller.call();
    this.runCallbackList(null, null);

    return true;
  }
}
