/*
 * Adds one shared executor to the platform AsyncTask. The pool has no cap on threads: each task
 * submitted with executeOnExecutor runs at once on an idle or new thread. The threads are daemons
 * and do not keep the process alive.
 */
package com.meltara.zhwj.core.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务。DUAL_THREAD_EXECUTOR 按需开线程，测速时多个任务同时运行、互相等待也不会卡住。
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread mThread = new Thread(r, "AsyncTask");
            mThread.setDaemon(true);
            return mThread;
        }
    });
}
