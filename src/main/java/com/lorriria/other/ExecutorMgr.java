/*
 * Runs tasks off the calling thread on one shared cached thread pool, falling back to a fresh
 * Thread when submission fails. getInstance creates the singleton lazily with double-checked
 * locking. The volatile field keeps other threads from seeing a half-built instance.
 */
package com.lorriria.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorMgr {

    private ExecutorService mExecutorService;
    private static volatile ExecutorMgr mInstance;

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

    public ExecutorMgr() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    /**
     * The pool is recreated if it is null. Any Exception or Error from execute, such as rejection
     * after shutdown, sends the task to runWithNewThread instead.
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
