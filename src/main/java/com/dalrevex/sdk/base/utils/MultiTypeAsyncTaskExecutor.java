/*
 * Gives tasks of any result type one run and one callback: each task is wrapped as an Object task
 * of a private AsyncTaskExecutor that records its index in a shared set when it returns normally,
 * and execute maps that executor's index-ordered results and errors to one TaskResult per id.
 */
package com.dalrevex.sdk.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs tasks of different result types side by side (AsyncTaskExecutor) and reports one TaskResult per task,
 * in the order they were added, with its id.
 */
public class MultiTypeAsyncTaskExecutor {
    private final AsyncTaskExecutor<Object> executor = AsyncTaskExecutor.create();
    private final List<String> taskIds = new ArrayList<>();
    /**
     * Written from the pool's worker threads and read on the executor's callback thread, hence a
     * concurrent set.
     */
    private final Set<Integer> finished = ConcurrentHashMap.newKeySet();

    public static MultiTypeAsyncTaskExecutor create() {
        return new MultiTypeAsyncTaskExecutor();
    }

    /** A task whose id is its index. */
    public MultiTypeAsyncTaskExecutor addTask(Callable<?> task) {
        return addTask(String.valueOf(taskIds.size()), task);
    }

    public MultiTypeAsyncTaskExecutor addTask(String taskId, Callable<?> task) {
        // Taken before the id is added, so it is the task's position both in taskIds and in the
        // executor's list, which only grow together here.
        final int index = taskIds.size();
        taskIds.add(taskId);
        executor.addTask(() -> {
            Object result = task.call();
            finished.add(index);
            return result;
        });
        return this;
    }

    public MultiTypeAsyncTaskExecutor setTimeout(int millis) {
        executor.setTimeout(millis);
        return this;
    }

    public void execute(ResultCallback callback) {
        executor.execute((allCompleted, results, errors) -> {
            List<TaskResult> taskResults = new ArrayList<>();
            for (int i = 0; i < taskIds.size(); i++) {
                Throwable error = errors.get(i);
                // After a timeout, an unfinished task also shows a null result and a null error,
                // so only the set tells it apart from one that returned null: with tasks 0 and 1
                // and task 1 cut off, task 0 is a success and task 1 is not.
                boolean success = error == null && (allCompleted || finished.contains(i));
                taskResults.add(new TaskResult(taskIds.get(i), success, results.get(i), error));
            }
            callback.onComplete(allCompleted, taskResults);
        });
    }

    public interface ResultCallback {
        void onComplete(boolean allCompleted, List<TaskResult> results);
    }

    public static class TaskResult {
        public final String taskId;
        public final boolean success;
        public final Object data;
        public final Throwable error;

        TaskResult(String taskId, boolean success, Object data, Throwable error) {
            this.taskId = taskId;
            this.success = success;
            this.data = data;
            this.error = error;
        }

        public <T> T getData(Class<T> clazz) {
            return clazz.cast(data);
        }
    }
}
