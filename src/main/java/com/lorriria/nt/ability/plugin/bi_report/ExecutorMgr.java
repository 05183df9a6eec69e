/*
 * Lazy singleton that runs tasks on a shared cached thread pool, which creates threads on demand
 * and reuses idle ones, and falls back to a dedicated thread when the pool cannot take a task.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorMgr {

    private static volatile ExecutorMgr mInstance;
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public static ExecutorMgr getInstance() {

        if (mInstance == null) {
            synchronized (ExecutorMgr.class) {
                if (mInstance == null) {
                    mInstance = new ExecutorMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * If execute throws, for example a RejectedExecutionException from a shut-down pool, the task
     * still runs, on a new thread.
     */
    public void runWithPool(Runnable runnable) {
        try {
            if (mExecutorService == null) {
                mExecutorService = Executors.newCachedThreadPool();
            }
            mExecutorService.execute(runnable);
        } catch (Exception | Error e) {
            runWithNewThread(runnable);
        }
    }

    public void runWithNewThread(Runnable runnable) {
        try {
            new Thread(runnable).start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }


    }
}
