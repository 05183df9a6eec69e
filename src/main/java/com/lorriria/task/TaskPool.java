/*
 * Queues Tasks and starts them in FIFO order, with at most limit running at once and no cap when
 * limit is 0. idMap holds the id of every waiting or running task and rejects duplicate adds,
 * while runningMap holds started tasks. Each add, cancel and done calls check, which keeps
 * starting tasks until the queue is empty or the cap is reached.
 */
package com.lorriria.task;

import com.lorriria.core.Callback;

import java.util.HashMap;
import java.util.LinkedList;

public class TaskPool {
  public static class AddInfo {
    public int status; // 添加状态（0已存在，1正常添加，2相同任务已合并）
    public String taskId; // 任务id

    public AddInfo(int status, String taskId) {
      this.status = status;
      this.taskId = taskId;
    }
  }

  protected LinkedList<Task> waitingQueue = new LinkedList<>();
  protected HashMap<String, Task> runningMap = new HashMap<>();
  protected HashMap<String, Boolean> idMap = new HashMap<>(); // 已添加（等待中或运行中）任务的id
  // 如果一个任务既正在运行，也在等待队列的时候就不会对任务进行重复添加。
  public int limit = 0; // 最大并行量，当为0的时候不做限制
  public String type;

  public TaskPool(String type) {
    this.type = type;
  }

  // 检查并运行队列
  public void check() {
    if (this.waitingQueue.size() == 0) return;
    // Example: with limit 2, 1 running and 3 waiting, one task starts, then the recursive call
    // returns at the cap and 2 stay queued.
    if (this.limit > 0 && this.runningMap.size() >= this.limit) return;

    Task task = this.waitingQueue.poll();
    if (task != null) {
      this.runningMap.put(task.id, task);
      // The task is put in runningMap before it starts because a handler that finishes
      // synchronously calls done, which must find it there.
      task.run();
    }

    check();
  }

  // 检查指定任务是否已经存在
  public boolean exists(String id) {
    return this.idMap.containsKey(id);
  }

  // 通过id获取任务(可能不存在)
  public Task getTask(String id) {
    if (this.runningMap.containsKey(id)) {
      return this.runningMap.get(id);
    }
    if (!this.idMap.containsKey(id)){
      return null;
    }

    // 既不在运行列表，又存在于id列表中就一定在等待列表中
    for (int i = 0; i < this.waitingQueue.size(); i++) {
      Task task = this.waitingQueue.get(i);
      if (task.id.equals(id)) {
        return task;
      }
    }

    return null;
  }

  // 添加任务
  public void add(Task.Request request, Callback<AddInfo> callback) {
    // 如果指定id已经存在
    if (this.idMap.containsKey(request.id)) {
      if (callback != null) {
        callback.success(new AddInfo(0, request.id));
      }
      return;
    }

    // 查看是否有重复性任务（需要进行合并），并且将回调加入其中
    if (request.same != null) {
      for (int i = 0; i < this.waitingQueue.size(); i++) {
        Task task = this.waitingQueue.get(i);
        if (request.same.equals(task.same)) {
          task.addCallback(request.callback);
          if (callback != null) {
            // The request's own id is never registered on this path; the reply carries the id of
            // the task it was merged into.
            callback.success(new AddInfo(2, task.id));
          }
          // 不用再check
          return;
        }
      }
    }

    Task task = new Task(request.id, request.type, request.same, request.handler);
    task.pool = this;
    task.addCallback(request.callback); // 加入回调
    this.waitingQueue.offer(task); // 加入等待队列
    this.idMap.put(task.id, true);
    if (callback != null) {
      callback.success(new AddInfo(1, task.id));
    }

    check();
  }

  // 通过id取消指定的任务（先在等待队列查找，再在运行列表查找）
  public void cancel(String id) {
    Task task = null;

    // 排队列表里查找
    for (int i = 0; i < this.waitingQueue.size(); i++) {
      Task tmpTask = this.waitingQueue.get(i);
      if (tmpTask.id.equals(id)) {
        task = tmpTask;
        break;
      }
    }
    // 运行列表里查找
    if (task == null) {
      for (String runningId : this.runningMap.keySet()) {
        Task tmpTask = this.runningMap.get(runningId);
        if (tmpTask.id.equals(id)) {
          task = tmpTask;
          break;
        }
      }
    }
    if (task == null) return;

    // The task leaves all three structures before task.cancel, so if its handler still completes,
    // done finds it missing from runningMap and ignores it.
    this.waitingQueue.remove(task);
    this.runningMap.remove(task.id);
    this.idMap.remove(task.id);
    task.cancel();

    check();
  }

  // 通知任务运行完毕
  public void done(Task task) {
    if (task.pool != this) return;
    if (!this.runningMap.containsKey(task.id)) return;
    this.runningMap.remove(task.id);
    this.idMap.remove(task.id);

    check();
  }
}
