/*
 * Wraps the account store in Bolts background tasks. getList loads every row off the calling
 * thread and posts the list to the given activity's UI thread, where it goes through
 * GoatIDispatcherManager. The two lookups build on getList and filter in memory. Writes run as
 * background tasks that report nothing back to the caller.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.ucenter.interfaces.DataSourceOperate;

import java.util.List;
import java.util.concurrent.Callable;

public class Database {
    /**
     * Every read and write goes through this one store, built from the context at construction.
     */
    private final DataSourceOperate<AccountEntity> accountDatabaseOperation;
    public Database(Context context) {
        accountDatabaseOperation = new AccountORM(context);
    }

    /**
     * Loads the whole list, then passes each entry whose email equals the argument to the
     * callback, in list order (newest first).
     */
    public void getOneByEmail(final Activity activity, final String email, final GoatIDispatcherSuccess<AccountEntity> goatIDispatcherSuccess){
        getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String message, List<AccountEntity> data) {
                if (data != null) {
                    for (AccountEntity accountEntity: data) {
                        if (email.equals(accountEntity.email)) {
                            GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcherSuccess, "success", accountEntity);
                        }
                    }
                }
            }
        });
    }


    /**
     * Same in-memory scan as getOneByEmail, but matching on userId.
     */
    public void getOneByUserId(final Activity activity, final String userId, final GoatIDispatcherSuccess<AccountEntity> goatIDispatcherSuccess){
        getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String message, List<AccountEntity> data) {
                if (data != null) {
                    for (AccountEntity accountEntity: data) {
                        if (userId.equals(accountEntity.userId)) {
                            GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcherSuccess, "success", accountEntity);
                        }
                    }
                }
            }
        });
    }

    /**
     * The query runs on a Bolts background thread. The continuation then hops to the activity's UI
     * thread before handing the result to the dispatcher.
     */
    public void getList(final Activity activity, final GoatIDispatcher<List<AccountEntity>> goatIDispatcher){
        Callable<List<AccountEntity>> queryCallable = new Callable<List<AccountEntity>>() {
            @Override
            public List<AccountEntity> call() throws Exception {
                return accountDatabaseOperation.loadAllRecord();
            }
        };
        Continuation<List<AccountEntity>, Void> resultContinuation = new Continuation<List<AccountEntity>, Void>() {
            @Override
            public Void then(@NonNull final Task<List<AccountEntity>> task) throws Exception {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // task.getResult() is the list loaded by queryCallable, ordered newest
                        // first.
                        GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcher,"success",task.getResult());
                    }
                };
                activity.runOnUiThread(runnable);
                return null;
            }
        };
        // Only an exception thrown while scheduling the task reaches this catch; Bolts captures
        // one thrown by the query inside the task.
        try {
            Task.callInBackground(queryCallable)
                    .continueWith(resultContinuation);
        } catch (Exception e) {
            e.printStackTrace();
            GoatIDispatcherManager.getInstance().onError(goatIDispatcher,e);
        }
    }

    /**
     * Deletes the given entities by userId on a background thread and returns at once. No callback
     * signals completion or failure.
     */
    public void delete(final AccountEntity... entities){
        Callable<Void> deleteCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                accountDatabaseOperation.deleteRecord(entities);
                return null;
            }
        };
        try {
            Task.callInBackground(deleteCallable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VelsaVik", "删除本地条目错误"+e);
        }
    }
    /**
     * Upserts the given entities on a background thread. The insert replaces any row with the same
     * userId, so fields left null overwrite stored values.
     */
    public void insertOrUpdate(final AccountEntity... entities){
        Callable<Void> insertCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                accountDatabaseOperation.addRecord(entities);
                return null;
            }
        };
        try {
            Task.callInBackground(insertCallable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VelsaVik", "添加本地条目错误"+e);
        }
    }

    /**
     * Builds a fresh entity from the user, so updatedAt is the current time and the extension
     * columns are null. The upsert therefore replaces any stored row for that user and clears its
     * extension values.
     */
    public void insertOrUpdate(final GoatUser goatUser) {
        try {
            final AccountEntity entity = new AccountEntity();
            entity.userId = goatUser.getUserId();
            entity.token = goatUser.getToken();
            // Email, avatar and nickname are copied only when the user carries profile info;
            // otherwise they are stored as null.
            if (goatUser.getGoatInfo() != null){
                entity.email = goatUser.getGoatInfo().account;
                entity.avatar = goatUser.getGoatInfo().avatar;
                entity.nickname = goatUser.getGoatInfo().nickname;
            }
            Callable<Void> insertCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    accountDatabaseOperation.addRecord(entity);
                    return null;
                }
            };
            Task.callInBackground(insertCallable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VelsaVik", "添加本地条目错误"+e);
        }
    }
}
