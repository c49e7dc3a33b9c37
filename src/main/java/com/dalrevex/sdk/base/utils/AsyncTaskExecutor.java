package com.dalrevex.sdk.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks of one result type side by side and reports, once all ended or the timeout passed, each task's
 * result and error by its index (null where it has none) and whether all ended in time.
 */
public class AsyncTaskExecutor<T> {
    private final List<Callable<T>> tasks = new ArrayList<>();
    private long timeout = 30_000;

    public static <T> AsyncTaskExecutor<T> create() {
        return new AsyncTaskExecutor<>();
    }

    public AsyncTaskExecutor<T> addTask(Callable<T> task) {
        tasks.add(task);
        return this;
    }

    public AsyncTaskExecutor<T> setTimeout(int millis) {
        timeout = millis;
        return this;
    }

    /** Returns at once; the callback runs on a worker thread. */
    public void execute(ResultCallback<T> callback) {
        new Thread(() -> {
            ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, tasks.size()));
            List<Future<T>> futures = new ArrayList<>();
            for (Callable<T> task : tasks) {
                futures.add(pool.submit(task));
            }
            pool.shutdown();
            boolean allCompleted;
            try {
                allCompleted = pool.awaitTermination(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                allCompleted = false;
            }
            pool.shutdownNow();
            List<T> results = new ArrayList<>();
            List<Throwable> errors = new ArrayList<>();
            for (Future<T> future : futures) {
                T result = null;
                Throwable error = null;
                if (future.isDone() && !future.isCancelled()) {
                    try {
                        result = future.get();
                    } catch (Exception e) {
                        error = e.getCause() != null ? e.getCause() : e;
                    }
                }
                results.add(result);
                errors.add(error);
            }
            callback.onComplete(allCompleted, results, errors);
        }).start();
    }

    public interface ResultCallback<T> {
        void onComplete(boolean allCompleted, List<T> results, List<Throwable> errors);
    }
}
