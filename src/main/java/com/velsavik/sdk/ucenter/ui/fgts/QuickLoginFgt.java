/*
 * Quick login screen that shows the locally saved accounts in a chooser widget. The choose button
 * looks up the selected email's saved record and signs in with its stored token. If the record was
 * last updated more than seven days ago, or the server answers with code 101, it opens LoginFgt
 * with that email prefilled instead. A successful sign-in refreshes the local record, finishes the
 * activity and dispatches the sign-in event to subscribers. mAccountList and the widget's email
 * list are built in the same order, so widget positions index straight into the list.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SignInWithAccessToken;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.AccountChooseWidget;
import com.velsavik.sdk.ucenter.widget.AccountMorePopWindow;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QuickLoginFgt extends BaseFgt {

    private AccountChooseWidget mAcw;

    private TextView mChooseDesc, mBtnAccountChoose;

    /**
     * Replaced by the loaded list in initData; the delete listener removes entries from it by
     * widget position.
     */
    private List<AccountEntity> mAccountList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_quick_login;
    }

    @Override
    protected void initView(FragmentActivity fgt) {
        super.initView(fgt);
        mAcw = findViewById(R.id.tv_account_to_login, AccountChooseWidget.class);
        mChooseDesc = findViewById(R.id.tv_choose_desc, TextView.class);
        mBtnAccountChoose = findViewById(R.id.btn_account_choose, TextView.class);
        AccountMorePopWindow.OnItemDeleteListener listener = new AccountMorePopWindow.OnItemDeleteListener() {
            @Override
            public void onDeleteItem(int position, int size) {
                // The entry at the given position is dropped from both the in-memory list and the
                // local database. An empty list skips this to avoid indexing into nothing.
                if (!mAccountList.isEmpty()) {
                    AccountEntity entity = mAccountList.get(position);
                    mAccountList.remove(position);
                    UserCenter.getLocalDatabase(fgt).delete(entity);
                }
                // A size of zero disables the choose button; otherwise the widget shows the first
                // remaining account.
                if (size == 0) {
                    mBtnAccountChoose.setEnabled(false);
                } else {
                    updateAcw(mAccountList.get(0));
                }
            }
        };
        mAcw.setOnItemDeleteListener(listener);
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position maps straight into mAccountList, which holds because the widget data is
                // built from the same list in the same order.
                updateAcw(mAccountList.get(position));
            }
        };
        mAcw.setOnItemClickListener(clickListener);
        setOnClickListener(mChooseDesc, mBtnAccountChoose);
        // The top bar's right-hand view is hidden on this screen.
        findViewById(R.id.tv_topbar_right, TextView.class).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_account_choose) {
            // The selected email is read back from the widget and looked up in the local database
            // for its token and update time.
            String email = mAcw.getContent();
            UserCenter.getLocalDatabase(activity).getOneByEmail(activity, email, new GoatIDispatcherSuccess<AccountEntity>() {
                @Override
                public void onSuccess(String msg, AccountEntity accountEntity) {
                    // 超过7天未更新需要重新验证登录
                    if (System.currentTimeMillis() - accountEntity.updatedAt > 7 * 24 * 60 * 60 * 1000L) {
                        // The threshold is 7*24*60*60*1000 = 604,800,000 ms, with updatedAt
                        // compared as milliseconds. A record last updated eight days ago goes to
                        // email verification without a network call.
                        needLoginVerified(accountEntity);
                    } else {
                        SignInWithAccessToken request = new SignInWithAccessToken(accountEntity.token);
                        GoatHttpApi.signInWithAccessToken(activity, request, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<GoatUser>() {
                            @Override
                            public void onSuccess(String msg, GoatUser user) {
                                //刷新本地账号数据
                                UserCenter.getLocalDatabase(activity).insertOrUpdate(user);
                                // The activity is finished before the sign-in event is dispatched
                                // to subscribers.
                                PageUtils.finishActivity(activity);
                                GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), msg, user);
                            }

                            @Override
                            public void onFailure(int failedCode, String failedMsg) {
                                // Code 101 sends the user to email verification for this account;
                                // any other failure is just toasted.
                                if (failedCode == 101) {
                                    needLoginVerified(accountEntity);
                                } else {
                                    toastMsg(failedMsg);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                toastMsg(e.getMessage());
                            }
                        }), new TypeToken<Resp<GoatUser>>() {});
                    }
                }
            });
        } else if (view.getId() == R.id.tv_choose_desc) {
            // No bundle is passed, so LoginFgt prefills from the first saved account.
            PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login");
        } else {
            super.onClick(view);
        }
    }

    /**
     * Opens LoginFgt with the account's email, so that page keeps it instead of the first saved
     * account.
     */
    private void needLoginVerified(AccountEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("email", entity.email);
        PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login", bundle);
    }

    @Override
    public void initData(FragmentActivity fgt) {
        super.initData(fgt);
        String desc = getString(R.string.goat_account_choose_use_another);
        UiUtils.setGoatIdHighLight(fgt, desc, mChooseDesc);
        // A null or empty result leaves the widget without data and mAccountList empty.
        UserCenter.getLocalDatabase(fgt).getList(fgt, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> accountEntities) {
                if (accountEntities != null && !accountEntities.isEmpty()) {
                    mAccountList = accountEntities;
                    mAcw.setData(transform(accountEntities));
                    updateAcw(accountEntities.get(0));
                }
            }
        });
    }

    /**
     * Only the displayed email changes; the choose button reads it back through getContent.
     */
    private void updateAcw(AccountEntity entity) {
        mAcw.setCurrentAccountText(entity.email);
    }

    /**
     * Produces one email per entity in the same order, which keeps widget positions aligned with
     * mAccountList.
     */
    private List<String> transform(List<AccountEntity> accountList) {
        ArrayList<String> list = new ArrayList<>();
        for (AccountEntity entity : accountList) {
            list.add(entity.email);
        }
        return list;
    }
}
