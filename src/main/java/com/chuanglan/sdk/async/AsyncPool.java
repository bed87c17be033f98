/*
 * Builds named thread pools and runs AsyncCommand tasks on one shared pool. Pools built on a
 * LinkedBlockingDeque queue at most 1000 tasks, and with LoggingRejectedHandler a task that finds
 * the queue full and no thread free is logged and dropped instead of throwing. newThreadCommand
 * submits to the shared pool, which is created on first use and again after a shutdown, and
 * newScheduleCommand waits through MainHandler before doing the same.
 */
package com.chuanglan.sdk.async;

import android.text.TextUtils;

import com.chuanglan.sdk.tools.KVPair;
import com.chuanglan.sdk.tools.LogTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncPool {
    
    
    private static final NamedThreadFactory unifiedThreadFactory = new NamedThreadFactory("unified");
    private static final Object unifiedExecutorLock = new Object();

    public static ExecutorService newSingleThreadExecutor(String name) {
        return newSingleThreadExecutor(name, new LoggingRejectedHandler());
    }

    public static ExecutorService newSingleThreadExecutor(String name, RejectedExecutionHandler handler) {
        // One thread with zero keep-alive runs tasks one at a time in submission order. It stays
        // alive while idle, since core threads do not time out here.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000),
                new NamedThreadFactory(name), handler);
    }

    public static ExecutorService newSingleThreadExecutor(String name, long idleTime) {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, idleTime, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(1000), new NamedThreadFactory(name), new LoggingRejectedHandler());
        // Lets the single core thread exit after idleTime milliseconds idle and start again with
        // the next task. An idleTime of 0 or less makes this call throw IllegalArgumentException.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    public static ExecutorService newThreadExecutor(String name, int nThreads, long idleTime) {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(nThreads, nThreads, idleTime,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000), new NamedThreadFactory(name),
                new LoggingRejectedHandler());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }
    
    private static volatile ThreadPoolExecutor unifiedExecutor;

    private static void ensureUnifiedExecutor() {
        // Also rebuilt after a shutdown; the volatile field plus the recheck under the lock stop
        // two callers from each building a pool.
        if (unifiedExecutor == null || unifiedExecutor.isShutdown()) {
            synchronized (unifiedExecutorLock) {
                if (unifiedExecutor == null || unifiedExecutor.isShutdown()) {
                    // ThreadPoolExecutor fills the queue before growing past core size. With no
                    // task finished, tasks 1 to 5 each start a thread, 6 to 1005 queue, 1006 to
                    // 1020 start threads 6 to 20, and 1021 is logged and dropped.
                    unifiedExecutor = new ThreadPoolExecutor(5, 20, 120L, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(1000), unifiedThreadFactory,
                            new LoggingRejectedHandler());
                    unifiedExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    public static void newThreadCommand(AsyncCommand mAsyncCommand) {
        ensureUnifiedExecutor();
        // A rejected command is only logged, so neither its command nor its complete runs.
        unifiedExecutor.execute(mAsyncCommand);
    }

    public static ScheduledExecutorService newScheduleExecutor(String name) {
        return newScheduleExecutor(name, 1);
    }

    public static ScheduledExecutorService newScheduleExecutor(String name, int nThreads) {
        // This queue is unbounded, and rejection uses the default policy, not the logging handler.
        // Threads exit after 120 seconds idle.
        ScheduledThreadPoolExecutor scheduledExecutorService = new ScheduledThreadPoolExecutor(nThreads,
                new NamedThreadFactory(name));
        scheduledExecutorService.setMaximumPoolSize(nThreads);
        scheduledExecutorService.setKeepAliveTime(120L, TimeUnit.SECONDS);
        scheduledExecutorService.allowCoreThreadTimeOut(true);
        return scheduledExecutorService;
    }

    public static Runnable newScheduleCommand(final AsyncCommand mAsyncCommand, long delay) {
        // The posted task only submits the command to the shared pool, so command itself runs on a
        // pool thread. The same object is returned so the caller holds exactly what was posted.
        final Runnable task = () -> newThreadCommand(mAsyncCommand);

        MainHandler.postDelayed(task, delay);

        return task;
    }

    static class NamedThreadFactory implements ThreadFactory {

        private final String namePre;

        /**
         * Static, so every factory shares it and each new thread takes the next number, while
         * mThreadNum counts per factory. For example, a factory's first thread made after two
         * others is named CL-t-3-pt-1-<name>.
         */
        private static final AtomicInteger POOL_SEQ = new AtomicInteger(1);

        private final AtomicInteger mThreadNum = new AtomicInteger(1);

        NamedThreadFactory(String pre) {
            namePre = pre;
        }

        @Override
        public Thread newThread(Runnable runnable) {

            ThreadGroup threadGroup = new ThreadGroup("CL-SDK");
            Thread thread = new Thread(threadGroup, runnable);

            thread.setName("CL-t-" + POOL_SEQ.getAndIncrement() + "-pt-" + mThreadNum.getAndIncrement() + "-" + namePre);

            LogTool.d("AsyncPool<TAG->", " create thread name : " + thread.getName());

            return thread;
        }
    }

    static class LoggingRejectedHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            LogTool.d("AsyncPool<TAG->", "Task " + runnable.toString() + " rejected from " + executor.toString());
        }
    }

    /**
     * Subclasses do background work in command, writing their outcome into the KVPair, and may
     * override complete, which runs later through MainHandler.
     */
    public static abstract class AsyncCommand implements Runnable {

        private final String taskName;

        public AsyncCommand(String taskName) {
            this.taskName = taskName;
        }

        public AsyncCommand() {
            this.taskName = "";
        }

        private void renameThread() {

            if (!TextUtils.isEmpty(taskName)) {
                /* 重命名线程名字 */
                try {
                    String threadName = Thread.currentThread().getName();

                    // Keeps the text before the last '-' and appends the task name, so
                    // CL-t-3-pt-1-unified running task upload becomes CL-t-3-pt-1-upload. A later
                    // task replaces that suffix instead of stacking onto it.
                    int index = threadName.lastIndexOf("-");

                    String mainName = threadName;

                    if (index != -1) {
                        mainName = threadName.substring(0, index);
                    }

                    Thread.currentThread().setName(mainName + "-" + taskName);
                } catch (Throwable throwable) {

                    Thread.currentThread().setName("CL" + "-" + taskName);
                }
            }
        }

        @Override
        public void run() {

            long start = System.currentTimeMillis();

            renameThread();

            final KVPair<Integer, String> result = new KVPair<>();

            // If command throws, run ends before posting, so complete is not called and no time is
            // logged.
            command(result);

            long useTime = System.currentTimeMillis() - start;

            LogTool.d("AsyncPool<TAG->", Thread.currentThread().getName() + " === use time " + useTime + " millis ");

            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AsyncCommand.this.complete(useTime, result);
                }
            });

        }

        public abstract void command(KVPair<Integer, String> result);

        public void complete(long useTime, KVPair<Integer, String> result) {

        }
    }
}
