package com.bradavan.liante.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private static ThreadPoolProxy singlePool;

    /**
     * One shared pool with a single thread: tasks run one after another.
     */
    public static synchronized ThreadPoolProxy getSinglePool() {
        // The lock keeps two threads from each building a pool on the first call.
        if (singlePool == null) {
            singlePool = new ThreadPoolProxy(1);
        }
        return singlePool;
    }

    public static class ThreadPoolProxy {

        private final ThreadPoolExecutor executor;

        ThreadPoolProxy(int threads) {
            // Core and max sizes are equal, and the queue has no bound, so execute queues rather
            // than rejects.
            executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }

        /**
         * Removes the task if it is still waiting; a running task is left to end by itself.
         */
        public void cancel(Runnable runnable) {
            // Only the same Runnable instance given to execute is found.
            executor.remove(runnable);
        }
    }
}
