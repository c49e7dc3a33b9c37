/*
 * Collects an account name and a password, then signs in through UnionSDK, which it reaches by
 * reflection at run time instead of a direct call. On success it stores a login record built from
 * the passed account, the returned user and the typed name. It then informs the default
 * UnionListener and closes, and only after that runs the caller's action. Failures from the server
 * or from the call show their message in a toast and leave the dialog open for another try. A
 * failure to find or invoke the SDK method is only logged.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.view.utils.UIUtils;
import com.dalrevex.sdk.views.dialog.BaseDialog;

/**
 * Sign-in with account name and password (login type "account"). A success is recorded as a recent
 * login, told to the game as a switch of account, then the caller's action runs.
 */
public class AccountPasswordDialog extends BaseDialog {

    private final Action action;
    private final UnionAccount account;
    private ImageButton ibClose;
    private TextView tvTitle;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnConfirm;

    public AccountPasswordDialog(Activity activity, Action action, UnionAccount account) {
        super(activity);
        this.action = action;
        this.account = account;
    }

    @Override
    protected void beforeInitView() {
        setContentLayout("union_dialog_account_password");
    }

    @Override
    protected void initView() {
        ibClose = findViewById(Resource.getId(context, "ib_close"));
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        etAccount = findViewById(Resource.getId(context, "et_account"));
        etPassword = findViewById(Resource.getId(context, "et_password"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
    }

    @Override
    protected void initListener() {
        setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The name goes through UIUtils.trim, while the password is read exactly as typed,
                // so spaces in a password are kept.
                String username = UIUtils.trim(etAccount);
                String password = etPassword.getText().toString();
                // If either field is empty, the dialog shows a toast and stops here; no request is
                // sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toaster.show(activityWeak.get(), Resource.getStringValue(context, "union_account_password_empty"));
                    return;
                }
                signInWithAccount(username, password);
            }
        });
    }

    @Override
    protected void initData() {
        // The title is the account's name when one is given, otherwise the default title; a known
        // e-mail prefills the account field.
        tvTitle.setText(account != null && !TextUtils.isEmpty(account.name) ? account.name : Resource.getStringValue(context, "union_account_password_title"));
        if (account != null && !TextUtils.isEmpty(account.email)) {
            etAccount.setText(account.email);
        }
    }

    private void signInWithAccount(String username, String password) {
        try {
            // getInstance is static, so the receiver passed to invoke is ignored.
            // signInWithAccount then runs on the returned instance with the activity, both fields,
            // and a callback as the Dispatcher.
            Class<?> unionClass = Class.forName("com.dalrevex.sdk.UnionSDK");
            Object unionObject = unionClass.getMethod("getInstance").invoke(unionClass);
            unionClass.getMethod("signInWithAccount", Activity.class, String.class, String.class, Dispatcher.class)
                    .invoke(unionClass.cast(unionObject), activityWeak.get(), username, password, new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onSuccess(String msg, UnionUser unionUser) {
                            try {
                                // The record is requested before the game hears of the switch, and
                                // both happen before dismissing, so the action runs last.
                                DataRepository.getInstance(context).insertLoginRecord(new LoginRecordEntity(account, unionUser, username));
                                UnionListener defaultUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                                if (defaultUnionListener != null) {
                                    defaultUnionListener.switchAccountEvent(unionUser);
                                }
                                dismiss();
                                if (action != null) {
                                    action.run();
                                }
                            } catch (Throwable throwable) {
                                // Anything the success steps throw is rethrown unchecked, which
                                // skips the remaining steps, including dismiss and the action.
                                throw new RuntimeException(throwable);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure or error the dialog stays open, so the player can correct
                            // the fields and confirm again.
                            Toaster.show(activityWeak.get(), msg);
                        }

                        @Override
                        public void onError(Exception e) {
                            Toaster.show(activityWeak.get(), e.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Reflection failures, such as a missing class or method, end here with a log line and
            // no message to the player.
            Logger.print("AccountPasswordDialog", "signInWithAccount Exception", e);
        }
    }
}
