/*
 * Shows three ways to fill an AsyncTaskExecutor and run it: chained addTask calls whose lambdas
 * sleep for different lengths, a loop that adds one task per URL, and method references to helper
 * methods. Each chain ends with setTimeout and then execute with a ResultCallback that gets an
 * allCompleted flag plus a results list and an errors list. The callbacks read both lists at the
 * same index, so position i pairs a task's value with its failure.
 */
package com.dalrevex.sdk.base.utils;

import java.util.List;

/**
 * AsyncTaskExecutor 使用示例
 */
public class AsyncTaskExecutorExample {

    /**
     * 示例 1：简单的多任务执行
     */
    public void example1() {
        AsyncTaskExecutor.<String>create()
                .addTask(() -> {
                    // Thread.sleep throws the checked InterruptedException, so these lambdas
                    // compile only because the task type lets its call throw checked exceptions.
                    Thread.sleep(1000);
                    return "Task 1 Result";
                })
                .addTask(() -> {
                    Thread.sleep(2000);
                    return "Task 2 Result";
                })
                .addTask(() -> {
                    Thread.sleep(1500);
                    return "Task 3 Result";
                })
                .setTimeout(5000) // 5秒超时
                .execute(new AsyncTaskExecutor.ResultCallback<String>() {
                    @Override
                    public void onComplete(boolean allCompleted, List<String> results, List<Throwable> errors) {
                        // When allCompleted is false the callback only prints a timeout notice and
                        // reads neither list.
                        if (allCompleted) {
                            System.out.println("所有任务完成");
                            for (int i = 0; i < results.size(); i++) {
                                String result = results.get(i);
                                // A null entry at index i is treated as success for task i; a
                                // non-null one is reported by its message.
                                Throwable error = errors.get(i);
                                if (error == null) {
                                    System.out.println("任务 " + i + " 成功: " + result);
                                } else {
                                    System.out.println("任务 " + i + " 失败: " + error.getMessage());
                                }
                            }
                        } else {
                            System.out.println("部分任务超时");
                        }
                    }
                });
    }

    /**
     * 示例 2：批量网络请求的统一处理
     */
    public void example2() {
        AsyncTaskExecutor<NetworkResponse> executor = AsyncTaskExecutor.create();

        String[] urls = {"url1", "url2", "url3"};
        for (String url : urls) {
            // The enhanced-for variable is a fresh effectively final binding on each pass, so each
            // lambda captures its own url.
            executor.addTask(() -> fetchDataFromNetwork(url));
        }

        executor.setTimeout(10000)
                .execute((allCompleted, results, errors) -> {
                    int successCount = 0;
                    for (int i = 0; i < results.size(); i++) {
                        // A task counts only if it has no error and a non-null result; with three
                        // URLs where one fails, this prints 成功: 2/3.
                        if (errors.get(i) == null && results.get(i) != null) {
                            successCount++;
                            handleResponse(results.get(i));
                        }
                    }
                    System.out.println("成功: " + successCount + "/" + results.size());
                });
    }

    /**
     * 示例 3：链式调用
     */
    public void example3() {
        AsyncTaskExecutor.<String>create()
                .addTask(this::task1)
                .addTask(this::task2)
                .addTask(this::task3)
                .setTimeout(8000)
                .execute((allCompleted, results, errors) -> {
                    // 处理结果
                });
    }

    // 辅助方法
    private NetworkResponse fetchDataFromNetwork(String url) throws Exception {
        // 模拟网络请求
        return new NetworkResponse();
    }

    private void handleResponse(NetworkResponse response) {
        // 处理响应
    }

    private String task1() throws Exception {
        return "Result 1";
    }

    private String task2() throws Exception {
        return "Result 2";
    }

    private String task3() throws Exception {
        return "Result 3";
    }

    static class NetworkResponse {
        // 网络响应类
    }
}
