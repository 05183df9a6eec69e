/*
 * Runs Runnables off the calling thread through a lazily created, process-wide cached thread pool,
 * and falls back to a fresh Thread when the pool does not accept the task.
 */
package com.lorriria.driverlibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorMgr {


    private ExecutorService mExecutorService;
    private static volatile ExecutorMgr mInstance;

    public static ExecutorMgr getInstance() {
        // Double-checked locking; the volatile field makes the published instance visible to other
        // threads.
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

    public void runWithPool(Runnable runnable) {
        try {
            if (mExecutorService == null) {
                mExecutorService = Executors.newCachedThreadPool();
            }
            mExecutorService.execute(runnable);
        } catch (Exception | Error error) {
            runWithNewThread(runnable);
        }
    }

    public void runWithNewThread(Runnable runnable) {
        try {
            new Thread(runnable).start();
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
    }

}
