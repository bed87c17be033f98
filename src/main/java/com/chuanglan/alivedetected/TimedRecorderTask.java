/*
 * Ticks once a second on a scheduled executor, reporting the tick count to a ProgressListener and
 * calling onTimeout on every tick once the count reaches the timeout. stopTimer shuts the executor
 * down, and the next startTimer creates a new one.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.sdk.async.AsyncPool;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 按秒计时的录制任务，超时后回调 onTimeout()
 */
public abstract class TimedRecorderTask {

    /**
     * 录制时间(单位：秒)
     */
    private int elapsedTicks;

    private ProgressListener listener;

    /**
     * 计时器
     */
    private ScheduledExecutorService scheduler;

    public TimedRecorderTask(ProgressListener listener) {
        this.listener = listener;
    }


    /**
     * 开启计时器
     */
    protected void startTimer(final int timeoutSeconds) {
        // Reset so that a restarted timer counts from zero.
        elapsedTicks = 0;

        // A shut-down executor rejects new tasks, so a fresh one is needed after each stopTimer.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = AsyncPool.newScheduleExecutor("MediaRecorderTask");
        }

        // Runs first with no delay and then every 1000 ms; the TimerTask is used only as a
        // Runnable.
        scheduler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The value is reported before it is incremented, so the first run reports 0. With
                // timeoutSeconds 30, onTimeout first runs on the 31st tick, about 30 seconds in,
                // and again on every later tick until the timer is stopped.
                int elapsedSeconds = elapsedTicks++;
                if (listener != null) {
                    listener.onRecordSecond(elapsedSeconds);
                }

                if (elapsedSeconds >= timeoutSeconds) {
                    onTimeout();
                }
            }
        }, 0, 1_000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止计时器
     */
    protected void stopTimer() {
        // Shutdown lets a tick that is already running finish but starts no new ones.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        elapsedTicks = 0;
    }

    public abstract void onTimeout();

}
