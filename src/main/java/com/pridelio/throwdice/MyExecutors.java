/*
 * Lazily builds one shared pair of executors: a single-thread executor that runs submitted tasks
 * one after another in submission order, and one that posts each task to a handler on the main
 * looper. Callers reach both only through getInstance, so database work and its follow-up on the
 * main thread go through the same two queues.
 */
package com.pridelio.throwdice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One shared background thread for database work, and an executor that runs its tasks on the
 * main looper.
 */
public class MyExecutors {

    private static MyExecutors instance;

    private final Executor ioThreadExecutor;
    private final Executor mainThreadExecutor;

    private MyExecutors() {
        ioThreadExecutor = Executors.newSingleThreadExecutor();
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    public static synchronized MyExecutors getInstance() {
        if (instance == null) {
            instance = new MyExecutors();
        }
        return instance;
    }

    public Executor getIoThreadExecutor() {
        return ioThreadExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }
}
