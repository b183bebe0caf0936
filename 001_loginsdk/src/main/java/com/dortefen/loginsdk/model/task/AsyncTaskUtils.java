/*
 * Cancels a ConcurrentAsyncTask unless it is null or FINISHED. FINISHED is set only after
 * onPostExecute runs, so a result that was posted but not yet delivered turns into onCancelled.
 */
package com.dortefen.loginsdk.model.task;

/**
 * 异步任务工具类
 */
public class AsyncTaskUtils {

    /**
     * 取消尚未结束的任务，正在执行的任务会被中断
     */
    public static void cancelTask(ConcurrentAsyncTask<?, ?, ?> task) {
        cancelTask(task, true);
    }

    /**
     * 取消尚未结束的任务，task 为 null 或已结束时不做处理
     */
    public static void cancelTask(ConcurrentAsyncTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
        if (task != null && task.getStatus() != ConcurrentAsyncTask.Status.FINISHED) {
            task.cancel(mayInterruptIfRunning);
        }
    }
}
