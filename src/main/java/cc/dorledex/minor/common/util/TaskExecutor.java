/*
 * Lazily builds one shared thread pool with no core threads, no upper thread limit and a
 * SynchronousQueue. Each task runs at once on an idle thread or a new one. Idle threads end after
 * 60 seconds.
 */
package cc.dorledex.minor.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static ExecutorService executor;

    private static Executor getExecutor() {
        // Checked again inside the lock so that racing first calls build only one pool.
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                }
            }
        }

        return executor;
    }

    public static void execute(Runnable runnable){
        getExecutor().execute(runnable);
    }
}
