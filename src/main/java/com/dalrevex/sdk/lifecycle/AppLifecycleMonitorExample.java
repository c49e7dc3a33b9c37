/*
 * Shows how to hook into app-level lifecycle events through the shared AppLifecycleMonitor
 * singleton: foreground and background switches, a possible process kill, Activity callbacks and
 * memory trim levels. Only example 1 hands the Application to init; the other examples add
 * listeners to the same singleton or read its state. Example 3 implements AppLifecycleListener
 * directly, while the rest extend SimpleAppLifecycleListener and override only the callbacks they
 * need. Every reaction ends in one of the private helpers at the bottom, and each helper only
 * writes a log line under the tag MyApp.
 */
package com.dalrevex.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;

import com.dalrevex.sdk.Logger;

/**
 * 应用生命周期监听器使用示例
 * 展示如何使用 AppLifecycleMonitor 来监听应用的生命周期事件
 */
public class AppLifecycleMonitorExample {
    
    // ==================== 场景 1：在 Application 中初始化 ====================
    
    /**
     * 示例：在 Application.onCreate() 中初始化监听器
     */
    public void example1InitInApplication(Application application) {
        // 初始化监听器
        AppLifecycleMonitor.getInstance().init(application);
        
        // 添加监听器
        AppLifecycleMonitor.getInstance().addListener(new AppLifecycleMonitor.SimpleAppLifecycleListener() {
            // Only the two app-level transitions are overridden here, and each one just logs.
            @Override
            public void onAppForeground() {
                Logger.print("MyApp", "应用进入前台");
            }
            
            @Override
            public void onAppBackground() {
                Logger.print("MyApp", "应用进入后台");
            }
        });
    }
    
    // ==================== 场景 2：监听应用是否被杀死 ====================
    
    /**
     * 示例：当应用进入后台时，保存关键数据
     * 这就是 onAppBackground 的典型使用场景
     */
    public void example2MonitorAppClose() {
        // On background this listener saves and reports data, on a possible kill it saves
        // urgently, and on memory trimming it releases resources only at high levels.
        AppLifecycleMonitor.getInstance().addListener(new AppLifecycleMonitor.SimpleAppLifecycleListener() {
            @Override
            public void onAppBackground() {
                // 应用进入后台，说明用户可能离开了应用
                // 这时应该保存关键数据，因为应用可能随时被系统杀死
                
                Logger.print("MyApp", "应用进入后台，保存数据...");
                
                // 保存用户数据
                saveUserData();
                
                // 上报分析数据
                uploadAnalytics();
            }
            
            @Override
            public void onAppMayBeKilled() {
                // 可能被杀死，应该尽快保存数据
                Logger.print("MyApp", "应用可能被杀死，紧急保存数据！");
                
                emergencySaveData();
            }
            
            @Override
            public void onTrimMemory(int level) {
                // 内存紧张时也可能被杀
                if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    // The >= test covers every level numerically at or above
                    // TRIM_MEMORY_RUNNING_CRITICAL (15), not just that one constant. For example
                    // TRIM_MEMORY_UI_HIDDEN (20) also releases resources, while
                    // TRIM_MEMORY_RUNNING_LOW (10) is ignored.
                    Logger.print("MyApp", "内存严重不足，释放资源");
                    releaseResources();
                }
            }
        });
    }
    
    // ==================== 场景 3：完整的生命周期管理 ====================
    
    /**
     * 示例：完整的应用生命周期监听
     */
    public void example3CompleteLifecycle() {
        // Overrides app-level, Activity-level and memory callbacks in one listener. The app-level
        // ones log first and then delegate to the onAppResume, onAppPause and onAppTerminate
        // helpers.
        AppLifecycleMonitor.getInstance().addListener(new AppLifecycleMonitor.AppLifecycleListener() {
            
            // ===== 应用级别生命周期 =====
            @Override
            public void onAppForeground() {
                Logger.print("MyApp", "应用进入前台");
                onAppResume();
            }
            
            @Override
            public void onAppBackground() {
                Logger.print("MyApp", "应用进入后台");
                onAppPause();
            }
            
            @Override
            public void onAppMayBeKilled() {
                Logger.print("MyApp", "应用可能被杀死");
                onAppTerminate();
            }
            
            // ===== Activity 级别生命周期 =====
            @Override
            public void onActivityCreated(Activity activity) {
                // getSimpleName keeps the log short, but an anonymous Activity subclass would log
                // an empty name.
                Logger.print("MyApp", "Activity 创建: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                Logger.print("MyApp", "Activity 创建: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                Logger.print("MyApp", "Activity 恢复: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
                Logger.print("MyApp", "Activity 暂停: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityStopped(Activity activity) {
                // 可选：不需要处理
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.print("MyApp", "Activity 销毁: " + activity.getClass().getSimpleName());
            }
            
            // ===== 内存管理 =====
            @Override
            public void onLowMemory() {
                // onLowMemory releases the cache outright, whereas onTrimMemory below passes the
                // raw level on without any filtering.
                Logger.print("MyApp", "内存严重不足");
                releaseCache();
            }
            
            @Override
            public void onTrimMemory(int level) {
                Logger.print("MyApp", "内存紧张，级别: " + level);
                handleMemoryPressure(level);
            }
        });
    }
    
    // ==================== 场景 4：状态保存和恢复 ====================
    
    /**
     * 示例：应用进入后台时保存重要数据
     */
    public void example4DataPersistence() {
        // The anonymous listener keeps its own state in backgroundTime, which onAppBackground
        // writes and onAppForeground reads.
        AppLifecycleMonitor.getInstance().addListener(new AppLifecycleMonitor.SimpleAppLifecycleListener() {
            
            // Milliseconds since the epoch at the last switch to background. It is never reset
            // after the app returns to the foreground.
            private long backgroundTime = 0;
            
            @Override
            public void onAppBackground() {
                // The time is taken before the save steps, so time spent in them counts toward the
                // background duration.
                backgroundTime = System.currentTimeMillis();
                
                // 1. 保存所有待保存数据
                saveAllPendingData();
                
                // 2. 上报会话时长
                reportSessionDuration();
                
                // 3. 清理临时数据
                clearTempData();
            }
            
            @Override
            public void onAppForeground() {
                // Until onAppBackground has run once, backgroundTime is still 0. The duration
                // is then taken as 0, and the refresh branch is taken. The
                // threshold 30 * 60 * 1000 is 1,800,000 ms, which fits in an int.
                long backgroundDuration = backgroundTime == 0 ? 0 : System.currentTimeMillis() - backgroundTime;
                
                // 恢复应用状态
                if (backgroundDuration > 30 * 60 * 1000) {
                    // 后台时长超过30分钟，重新初始化
                    Logger.print("MyApp", "后台时间过长，重新初始化");
                    // Example: backgrounded at t and foregrounded at t + 1,900,000 ms gives a
                    // duration of 1,900,000, which is over 1,800,000, so reinitialize runs.
                    // Exactly 1,800,000 ms still refreshes, because the test is strict.
                    reinitialize();
                } else {
                    // 后台时间较短，刷新数据
                    Logger.print("MyApp", "从后台恢复");
                    refreshData();
                }
            }
            
            @Override
            public void onAppMayBeKilled() {
                // 最后的保存机会
                saveAllPendingData();
                // Unlike onAppBackground, this path skips reporting and cleanup and only saves and
                // flushes.
                flushLogs();
            }
        });
    }
    
    // ==================== 场景 5：检查应用状态 ====================
    
    /**
     * 示例：检查应用当前状态
     */
    public void example5CheckAppState() {
        // 检查应用是否在前台
        if (AppLifecycleMonitor.getInstance().isAppInForeground()) {
            // The state is read synchronously from the singleton, so this check needs no listener.
            Logger.print("MyApp", "应用在前台");
        } else {
            Logger.print("MyApp", "应用在后台");
        }
        
        // 获取启动的 Activity 数量
        int startedCount = AppLifecycleMonitor.getInstance().getStartedActivityCount();
        // The count comes straight from the monitor and is only logged here.
        Logger.print("MyApp", "当前启动的 Activity 数量: " + startedCount);
    }
    
    // ==================== 场景 6：内存管理 ====================
    
    /**
     * 示例：根据内存压力调整资源使用
     */
    public void example6MemoryManagement() {
        AppLifecycleMonitor.getInstance().addListener(new AppLifecycleMonitor.SimpleAppLifecycleListener() {
            @Override
            public void onTrimMemory(int level) {
                // Unlike the >= check in example 2, each case matches exactly one level value. A
                // level that is not listed has no default branch and does nothing.
                switch (level) {
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                        // 内存严重不足
                        Logger.print("MyApp", "内存严重不足！");
                        releaseCriticalResources();
                        break;
                        
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                        // 内存不足
                        Logger.print("MyApp", "内存不足，释放缓存");
                        releaseCache();
                        break;
                        
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                        // 内存适度
                        Logger.print("MyApp", "内存适度紧张");
                        // This case and TRIM_MEMORY_UI_HIDDEN only log and release nothing.
                        break;
                        
                    case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                        // UI隐藏，可以释放 UI 资源
                        Logger.print("MyApp", "UI 隐藏");
                        break;
                        
                    case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                        // 后台运行，可释放缓存
                        Logger.print("MyApp", "释放部分缓存");
                        releaseSomeCache();
                        break;
                        
                    case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                        // 中等内存压力
                        Logger.print("MyApp", "释放更多缓存");
                        releaseMoreCache();
                        break;
                        
                    // TRIM_MEMORY_COMPLETE (80) is the highest listed level and frees all caches,
                    // while TRIM_MEMORY_RUNNING_CRITICAL (15) calls releaseCriticalResources
                    // instead.
                    case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                        // 内存严重不足
                        Logger.print("MyApp", "释放所有可释放资源");
                        releaseAllCache();
                        break;
                }
            }
        });
    }
    
    // ==================== 以下是示例中使用的辅助方法 ====================
    
    private void saveUserData() {
        // This and every helper below it only write one log line, so the example callbacks have no
        // other side effects.
        Logger.print("MyApp", "保存用户数据");
    }
    
    private void uploadAnalytics() {
        // 上报分析数据
        Logger.print("MyApp", "上报统计数据");
    }
    
    private void emergencySaveData() {
        // 紧急保存
        Logger.print("MyApp", "紧急保存数据");
    }
    
    private void releaseResources() {
        // 释放资源
        Logger.print("MyApp", "释放资源");
    }
    
    /**
     * This and the next two helpers are private methods of this class, not Activity callbacks, and
     * only example 3 reaches them.
     */
    private void onAppResume() {
        Logger.print("MyApp", "应用恢复");
    }
    
    private void onAppPause() {
        Logger.print("MyApp", "应用暂停");
    }
    
    private void onAppTerminate() {
        Logger.print("MyApp", "应用终止");
    }
    
    /**
     * Shared by example 3 in onLowMemory and by example 6 on TRIM_MEMORY_RUNNING_LOW.
     */
    private void releaseCache() {
        Logger.print("MyApp", "释放缓存");
    }
    
    private void handleMemoryPressure(int level) {
        Logger.print("MyApp", "处理内存压力: " + level);
    }
    
    private void reportSessionDuration() {
        Logger.print("MyApp", "上报会话时长");
    }
    
    private void clearTempData() {
        Logger.print("MyApp", "清理临时数据");
    }
    
    private void reinitialize() {
        Logger.print("MyApp", "重新初始化");
    }
    
    private void refreshData() {
        Logger.print("MyApp", "刷新数据");
    }
    
    /**
     * Example 4 calls this on background and again on a possible kill.
     */
    private void saveAllPendingData() {
        Logger.print("MyApp", "保存所有待保存数据");
    }
    
    private void flushLogs() {
        Logger.print("MyApp", "刷新日志");
    }
    
    private void releaseSomeCache() {
        Logger.print("MyApp", "释放部分缓存");
    }
    
    private void releaseMoreCache() {
        Logger.print("MyApp", "释放更多缓存");
    }
    
    private void releaseAllCache() {
        Logger.print("MyApp", "释放所有缓存");
    }
    
    private void releaseCriticalResources() {
        Logger.print("MyApp", "释放关键资源");
    }
}
