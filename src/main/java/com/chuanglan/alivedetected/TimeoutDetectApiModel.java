/*
 * A one-second ticker that signals overtime when a picture check has not passed within the
 * configured number of seconds. startTimer schedules the tick on an executor that is recreated
 * once shut down, and isStarting prevents a second start. Either the tick itself or an outside
 * call to stopTimer shuts the executor down and resets the counter and the flag.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.sdk.async.AsyncPool;
import com.chuanglan.sdk.tools.LogTool;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeoutDetectApiModel {

    private static final String TAG = "TimeoutDetectApiModel<TAG->";

    private static volatile TimeoutDetectApiModel instance = null;
    private ScheduledExecutorService executor;
    private volatile int seconds;
    private volatile boolean isStarting;

    private TimeoutDetectApiModel() {
    }

    public static TimeoutDetectApiModel getInstance() {
        if (instance == null) {
            synchronized (TimeoutDetectApiModel.class) {
                if (instance == null) {
                    instance = new TimeoutDetectApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * 开启定时器, 从第0秒开始, 每隔1秒
     * - 使用ScheduledExecutorService定时执行
     * - 当时间达到设定的超时时间时，回调超时通知
     * - 防止重复启动，一旦开启保持到关闭
     */
    public void startTimer() {
        LogTool.d(TAG, "startTimer()");
        // 如果定时器已经在运行，不重复启动
        if (isStarting) {
            return;
        }
        
        // 初始化计数器
        seconds = 0;
        
        // 检查执行器是否需要创建或重新创建
        if (executor == null || executor.isShutdown()) {
            // After stopTimer, the old executor is shut down, so a fresh one is created here.
            executor = AsyncPool.newScheduleExecutor("TimeoutDetectTask");
        }
        
        // 获取配置的超时时间
        int timeout = 30; // 默认值
        SdkConfiguration config = UserConfigManager.getInstance().getConfiguration();
        if (config != null) {
            // A configured timeout, including 0, replaces the default of 30.
            timeout = config.getTimeout();
        }
        
        // 保存超时时间的本地变量引用，供内部类使用
        final int timeoutValue = timeout;
        
        // 启动定时任务，每秒执行一次
        executor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 先比较再增加计数，检查是否已经超时且图片检测尚未成功
                if (seconds++ >= timeoutValue && !RecordingFlags.picDetectSuccess.get()) {
                    // 停止定时器
                    stopTimer();
                    // 回调超时通知
                    CallbackManager.notifyOverTime();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        
        // 标记定时器已启动
        isStarting = true;
    }

    /**
     * 停止并关闭定时器
     * - 安全关闭ScheduledExecutorService
     * - 重置计数器和状态标志
     */
    public void stopTimer() {
        LogTool.d(TAG, "stopTimer()");
        
        // 关闭执行器
        if (executor != null) {
            // shutdownNow leaves this executor unusable; the next startTimer sees isShutdown and
            // replaces it.
            executor.shutdownNow();
        }
        
        // 重置状态
        seconds = 0;
        isStarting = false;
    }

}
