/*
 * Runs Runnables on a bounded thread pool of 3 core and 4 maximum threads with a 500-slot queue,
 * shared through one eagerly built instance. When the queue is full and all 4 threads are busy,
 * the rejection handler parks the task in an unbounded overflow queue instead of throwing. A
 * single-thread scheduler fires every 1000 ms and hands at most one parked task back to the pool
 * per tick, so the overflow drains at about one task per second. stop() discards parked tasks and
 * shuts the pool down.
 */
package com.dortefen.loginsdk.utils.authlogin;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行线程池
 *
 */
public final class TaskQueueExecutor {

    /**
     * Built during class initialization, so the pool and the fixed-rate poll both start the first
     * time the class is touched, not on the first execute() call.
     */
    private static TaskQueueExecutor instance = new TaskQueueExecutor();

    public static TaskQueueExecutor getInstance() {
        return instance;
    }

    /*
     * 线程池参数配置
     */
    private static final int CORE_POOL_SIZE = 3; // 运行时线程池中常驻的线程数量
    private static final int MAX_POOL_SIZE = 4; // 因任务队列已满而无法增加新任务时的最大线程数
    private static final int KEEP_ALIVE_TIME = 5000; // 超出corePoolSize后的线程的存活时间（秒），若在这个时间内有任务则会处理，否则线程将被销毁
    private static final int QUEUE_CAPACITY = 500; // 任务队列
    private static final int POLL_PERIOD_MS = 1000; // 轮询执行时间


    private final RejectedExecutionHandler rejectedHandler; // 拒绝策略对象
    private final ThreadPoolExecutor executor; // 执行者
    private final ScheduledExecutorService scheduler; // 定时执行者
    private final Queue<Runnable> pendingTasks; // 未能放到任务队列的待执行任务

    private final Runnable queuePoller = new Runnable() {
        // 轮询把一个个待执行任务放到任务队列
        @Override
        public void run() {
            if (hasPendingTasks()) {
                // Resubmitting through execute() means that if the pool is still full, the
                // rejection handler puts the task back into pendingTasks, and it is retried on the
                // next tick.
                executor.execute(pendingTasks.poll());
            }
        }
    };


    protected final ScheduledFuture<?> pollFuture; // 轮询

    /**
     * 私有化构造方法
     */
    private TaskQueueExecutor() {

        // A concurrent queue is used because the rejection handler adds to it on whichever thread
        // called execute(), while the poller removes from it on the scheduler thread.
        pendingTasks = new ConcurrentLinkedQueue<Runnable>();

        rejectedHandler = new RejectedExecutionHandler() {
            // 添加到任务队列失败时就放入待执行任务
            @Override
            public void rejectedExecution(Runnable task,
                                          ThreadPoolExecutor executor) {
                // The overflow queue has no capacity limit, so a rejected task waits here and is
                // not thrown away; ThreadPoolExecutor also sends tasks submitted after shutdown()
                // to this handler.
                pendingTasks.offer(task);
            }
        };

        /*
        创建单线程执行
         */
        scheduler = Executors.newScheduledThreadPool(1);
        /*
        队列中调度任务，initialDelay后轮询，每次轮询等待delay的时间
         */
        pollFuture = scheduler.scheduleAtFixedRate(queuePoller, 0L,
                POLL_PERIOD_MS, TimeUnit.MILLISECONDS);


        /**
         * 创建线程池
         */
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY),
                rejectedHandler);
    }

    /**
     * 预启动核心线程
     */
    public void prestartCoreThreads() {
        // Acts only when isShutdown() is true; prestartCoreThread() returns false once every core
        // thread already exists, and in that case prestartAllCoreThreads() is called.
        if (executor.isShutdown()) {
            if (!executor.prestartCoreThread()) {
                executor.prestartAllCoreThreads();
            }
        }
    }


    /**
     * 判断是否有待执行任务
     */
    private boolean hasPendingTasks() {
        return !pendingTasks.isEmpty();
    }


    /**
     * 调用的方法
     */
    public void execute(Runnable runnable) {
        // Null is ignored rather than passed on, because ThreadPoolExecutor.execute throws
        // NullPointerException for a null task.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    protected boolean isIdle() {
        // getActiveCount() is an approximate snapshot and counts only running tasks, so work
        // waiting in the pool queue or in pendingTasks still counts as idle.
        if (executor.getActiveCount() == 0) {
            return true;
        }
        return false;
    }


    public void stop() {
        // Parked overflow tasks are dropped first; shutdown() still lets tasks already queued
        // inside the pool finish, without interrupting them.
        pendingTasks.clear();
        executor.shutdown();
    }
}
