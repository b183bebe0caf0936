/*
 * Runs one background computation per instance and delivers its result once on the main thread.
 * execute marks the task RUNNING, calls onPreExecute, stores the parameters and hands a FutureTask
 * to an executor. The FutureTask calls doInBackground and posts the result through a shared
 * main-thread Handler, where finish picks onCancelled or onPostExecute from the cancel flag and
 * only then marks the task FINISHED. The taskInvoked flag keeps the result from being posted twice
 * when the FutureTask also completes through done().
 */
package com.dortefen.loginsdk.model.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并发执行的异步任务（AsyncTask的同类实现）
 * <p>
 * doInBackground 在线程池中执行，onPreExecute 在调用 execute 的线程执行，
 * onPostExecute / onCancelled 通过主线程 Looper 回调。execute 默认使用并发线程池，
 * 多个任务之间不会互相排队。
 */
public abstract class ConcurrentAsyncTask<Params, Progress, Result> {

    /**
     * 任务状态，每个任务只会经历一次 PENDING → RUNNING → FINISHED
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static final int CORE_POOL_SIZE = 5;
    /**
     * With the unbounded LinkedBlockingQueue below, ThreadPoolExecutor adds threads beyond the
     * core size only when the queue is full. So at most five tasks run at once and the rest wait;
     * the one-second keep-alive applies only to threads above the core.
     */
    private static final int MAX_POOL_SIZE = 128;
    private static final int KEEP_ALIVE_SECONDS = 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ConcurrentAsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * 任务默认使用的并发线程池
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    private static Handler mainHandler;

    private final FutureTask<Result> future;
    /**
     * Written by executeOnExecutor before the executor receives the task, which makes them visible
     * to the worker thread.
     */
    private Params[] params;

    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    public ConcurrentAsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Set before doInBackground, so done(), which also runs when this call returns,
                // sees the result as already posted.
                taskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } finally {
                    // Placed in finally, so a throwing doInBackground still posts null; the
                    // exception then surfaces in done() as a RuntimeException on the worker
                    // thread.
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // 任务在开始执行前就被取消时，call() 不会运行，这里补发结果
                try {
                    // Cancel before start: cancel() runs done() on the caller's thread, get()
                    // throws CancellationException, taskInvoked is still false, and null is
                    // posted, so onCancelled(null) follows.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    postResultIfNotInvoked(null);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private void postResult(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // Set after the callback, so getStatus still reports RUNNING while onPostExecute or
        // onCancelled executes.
        status = Status.FINISHED;
    }

    public final Status getStatus() {
        return status;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * 任务被取消后代替 onPostExecute 在主线程回调
     */
    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * 取消任务，mayInterruptIfRunning 为 true 时会中断正在执行 doInBackground 的线程
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is canceled, so a result already posted but not yet
        // delivered still ends in onCancelled; the return value is false if the future had already
        // completed.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final ConcurrentAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public final ConcurrentAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                               Params... params) {
        // A second execute call throws, whether the first run is still going or already done.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been "
                            + "executed (a task can be executed only once)");
                default:
                    break;
            }
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        exec.execute(future);
        return this;
    }
}
