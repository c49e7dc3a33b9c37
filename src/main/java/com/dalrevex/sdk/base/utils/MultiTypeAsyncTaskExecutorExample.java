/*
 * Shows MultiTypeAsyncTaskExecutor running tasks whose results differ in type (String, Integer,
 * Boolean and custom objects), mostly registered under string ids and in example4 without ids. The
 * callback gets an allCompleted flag and a list of TaskResult, whose taskId, success and error
 * fields and getData(Class) method are read back here. Results are found by walking the list and
 * switching on taskId, by the linear search in getResultByTaskId, or by list position as in
 * example4.
 */
package com.dalrevex.sdk.base.utils;

import java.util.List;

/**
 * MultiTypeAsyncTaskExecutor 使用示例
 */
public class MultiTypeAsyncTaskExecutorExample {

    /**
     * 示例 1：多种类型的任务组合
     */
    public void example1() {
        MultiTypeAsyncTaskExecutor executor = MultiTypeAsyncTaskExecutor.create();

        // 添加不同类型的任务
        executor.addTask("fetchUserName", () -> {
            // 返回 String
            Thread.sleep(1000);
            return "John Doe";
        });

        executor.addTask("fetchUserAge", () -> {
            // 返回 Integer
            Thread.sleep(1500);
            // Read back in handleResult with getData(Integer.class), so the type asked for must
            // match what this task returns.
            return 25;
        });

        executor.addTask("checkUserStatus", () -> {
            // 返回 Boolean
            Thread.sleep(800);
            return true;
        });

        executor.addTask("fetchUserProfile", () -> {
            // 返回自定义对象
            Thread.sleep(2000);
            return new UserProfile("John", "john@example.com");
        });

        executor.setTimeout(5000)
                .execute((allCompleted, results) -> {
                    // If not every task completed, nothing is printed at all.
                    if (allCompleted) {
                        for (MultiTypeAsyncTaskExecutor.TaskResult result : results) {
                            // Only entries flagged success are handed to handleResult; failed ones
                            // print their id and error instead.
                            if (result.success) {
                                handleResult(result);
                            } else {
                                System.out.println("任务失败: " + result.taskId + ", 错误: " + result.error);
                            }
                        }
                    }
                });
    }

    /**
     * 示例 2：类型安全的数据获取
     */
    public void example2() {
        // Each task delegates to a helper that declares throws Exception, which the task lambdas
        // allow.
        MultiTypeAsyncTaskExecutor.create()
                .addTask("api1", () -> fetchStringData())
                .addTask("api2", () -> fetchIntData())
                .addTask("api3", () -> fetchBooleanData())
                .execute((allCompleted, results) -> {
                    // 类型安全地获取每个任务的结果
                    String stringResult = getResultByTaskId(results, "api1", String.class);
                    // allCompleted is not checked; a failed or absent task just makes its variable
                    // null, which then prints as null.
                    Integer intResult = getResultByTaskId(results, "api2", Integer.class);
                    Boolean boolResult = getResultByTaskId(results, "api3", Boolean.class);

                    System.out.println("String: " + stringResult);
                    System.out.println("Integer: " + intResult);
                    System.out.println("Boolean: " + boolResult);
                });
    }

    /**
     * 示例 3：处理复杂数据类型
     */
    public void example3() {
        MultiTypeAsyncTaskExecutor executor = MultiTypeAsyncTaskExecutor.create();

        executor.addTask("user", () -> getUserInfo());
        executor.addTask("config", () -> getConfigData());
        executor.addTask("permission", () -> checkPermission());
        executor.addTask("resource", () -> loadResourceCount());

        executor.setTimeout(8000)
                .execute((allCompleted, results) -> {
                    // 获取不同类型的数据
                    UserInfo userInfo = getResultByTaskId(results, "user", UserInfo.class);
                    ConfigData config = getResultByTaskId(results, "config", ConfigData.class);
                    Boolean hasPermission = getResultByTaskId(results, "permission", Boolean.class);
                    Integer count = getResultByTaskId(results, "resource", Integer.class);

                    // Any of the four lookups can return null when its task failed or no entry has
                    // that id, so initializeApp runs only when all four succeeded.
                    if (userInfo != null && config != null && hasPermission != null && count != null) {
                        initializeApp(userInfo, config, hasPermission, count);
                    }
                });
    }

    /**
     * 示例 4：使用异步结果的顺序
     */
    public void example4() {
        // These tasks get no id, so they are read back by position in the callback.
        MultiTypeAsyncTaskExecutor.create()
                .addTask(() -> "First")
                .addTask(() -> 123)
                .addTask(() -> true)
                .execute((allCompleted, results) -> {
                    // 按添加顺序获取结果
                    String first = results.get(0).getData(String.class);
                    // Each index is read with the type of the task added in that place: index 1 is
                    // the task returning 123, so Integer.class.
                    Integer second = results.get(1).getData(Integer.class);
                    Boolean third = results.get(2).getData(Boolean.class);

                    System.out.println("按顺序: " + first + ", " + second + ", " + third);
                });
    }

    // 辅助方法和类
    private void handleResult(MultiTypeAsyncTaskExecutor.TaskResult result) {
        // Dispatches on the id given in addTask to pick the type for getData; an id not listed
        // here leaves the switch with nothing printed.
        switch (result.taskId) {
            case "fetchUserName":
                String name = result.getData(String.class);
                System.out.println("用户名: " + name);
                break;
            case "fetchUserAge":
                Integer age = result.getData(Integer.class);
                System.out.println("年龄: " + age);
                break;
            case "checkUserStatus":
                Boolean status = result.getData(Boolean.class);
                // status is auto-unboxed for the ternary, so a true result prints 激活.
                System.out.println("状态: " + (status ? "激活" : "未激活"));
                break;
            case "fetchUserProfile":
                UserProfile profile = result.getData(UserProfile.class);
                System.out.println("用户资料: " + profile.name + " - " + profile.email);
                break;
        }
    }

    /**
     * Scans results in order and returns the data of the first entry whose id matches and whose
     * success flag is set, converted through getData to clazz; with two entries under id api1, a
     * failed one first and a successful one second, the second is returned. Returns null when no
     * successful entry matches.
     */
    private <T> T getResultByTaskId(List<MultiTypeAsyncTaskExecutor.TaskResult> results,
                                    String taskId, Class<T> clazz) {
        for (MultiTypeAsyncTaskExecutor.TaskResult result : results) {
            // Calling equals on the given id lets an entry with a null taskId be skipped, but the
            // taskId argument itself must not be null.
            if (taskId.equals(result.taskId) && result.success) {
                return result.getData(clazz);
            }
        }
        return null;
    }

    private String fetchStringData() throws Exception {
        return "String Data";
    }

    private Integer fetchIntData() throws Exception {
        return 100;
    }

    private Boolean fetchBooleanData() throws Exception {
        return true;
    }

    private UserInfo getUserInfo() throws Exception {
        return new UserInfo();
    }

    private ConfigData getConfigData() throws Exception {
        return new ConfigData();
    }

    private Boolean checkPermission() throws Exception {
        return true;
    }

    private Integer loadResourceCount() throws Exception {
        return 50;
    }

    private void initializeApp(UserInfo userInfo, ConfigData config, Boolean permission, Integer count) {
        // 初始化应用
    }

    /**
     * Plain holder whose fields handleResult reads directly after getData(UserProfile.class).
     */
    static class UserProfile {
        String name;
        String email;

        UserProfile(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    static class UserInfo {
        // 用户信息类
    }

    static class ConfigData {
        // 配置数据类
    }
}
