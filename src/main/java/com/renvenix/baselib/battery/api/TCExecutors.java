/*
 * Hands out three lazily created single-thread executors, one each for logging, printing and
 * reading, each wrapping a java.util.concurrent pool. Each accessor checks its volatile field,
 * then rechecks it under a lock before building the Executor, so concurrent first callers get the
 * same instance. shutdown() and stopReceiveThread() stop the printer and reader pools at once and
 * clear their fields, so the next printer() or reader() call builds a fresh pool. The log executor
 * is never cleared by this class.
 */
package com.renvenix.baselib.battery.api;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TCExecutors {
    /**
     * Volatile so the unlocked first null check sees an Executor fully published by another
     * thread.
     */
    private static volatile Executor mLogExecutor;
    private static volatile Executor mPrinterExecutor;
    private static volatile Executor mReaderExecutor;
    /**
     * Single instance handed to every Executor as its factory; the private constructor keeps it
     * the only one made here.
     */
    private static final TCExecutors mDefault = new TCExecutors();

    private TCExecutors() {
    }

    /**
     * Double-checked lazy creation, locking on the Executor class object.
     */
    public static Executor logger() {
        if (mLogExecutor == null) {
            synchronized (Executor.class) {
                if (mLogExecutor == null) {
                    mLogExecutor = new Executor(mDefault, 1);
                }
            }
        }
        return mLogExecutor;
    }

    public static synchronized Executor printer() {
        if (mPrinterExecutor == null) {
            synchronized (TCExecutors.class) {
                if (mPrinterExecutor == null) {
                    mPrinterExecutor = new Executor(mDefault, 1);
                }
            }
        }
        return mPrinterExecutor;
    }

    public static synchronized Executor reader() {
        if (mReaderExecutor == null) {
            synchronized (TCExecutors.class) {
                if (mReaderExecutor == null) {
                    mReaderExecutor = new Executor(mDefault, 1);
                }
            }
        }
        return mReaderExecutor;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; nulling the field makes
     * printer() create a new pool next time.
     */
    public static void shutdown() {
        synchronized (TCExecutors.class) {
            if (mPrinterExecutor != null) {
                mPrinterExecutor.shutdownNow();
                mPrinterExecutor = null;
            }
        }
    }

    /**
     * Same teardown for the reader pool, so reader() rebuilds it on its next call.
     */
    public static void stopReceiveThread() {
        synchronized (TCExecutors.class) {
            if (mReaderExecutor != null) {
                mReaderExecutor.shutdownNow();
                mReaderExecutor = null;
            }
        }
    }

    /**
     * Concurrency of 1 or less, including zero or negative, gives a single-thread executor;
     * anything larger gives a fixed pool of that size.
     */
    public static class Executor {
        private final ExecutorService mPool;
        public TCExecutors factory;

        public Executor(TCExecutors factory, int concurrency) {
            this.factory = factory;
            if (concurrency <= 1) {
                this.mPool = Executors.newSingleThreadExecutor();
            } else {
                this.mPool = Executors.newFixedThreadPool(concurrency);
            }
        }

        public void execute(Runnable command) {
            this.mPool.execute(command);
        }

        /**
         * Unlike the Runnable overload, the returned Future carries the result or the exception
         * the callable threw.
         */
        public <T> Future<T> execute(Callable<T> callable) {
            return this.mPool.submit(callable);
        }

        public void shutdownNow() {
            this.mPool.shutdownNow();
        }
    }
}
