/*
 * Runs the email and password login screen. attach binds the views, wires the password visibility
 * toggle and the buttons, then prefills both fields from stored account history. A dropdown opens
 * a popup listing that history, and picking an entry fills the account and password. login()
 * validates the input and sends the request. On success it saves the user info, dispatches the
 * login, stores the pair in history and dismisses the screen. from only controls goBack and
 * whether closing reports a cancel.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.SHA1;

import java.util.List;

import org.json.JSONObject;

class LoginViewHandler extends ViewHandlerAdapter {
    private EditText account;
    private EditText pwd;
    private TipsTextView login;
    private TextView register;
    private View dropdown;
    private View findPwd;
    private PopupWindow popup;
    private CheckBox toggle;
    private int from;

    LoginViewHandler(int from) {
        this.from = from;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(),
                "goat_layout_account_login");
    }

    @Override
    public void attach(View inflated) {
        super.attach(inflated);
        account = (EditText) findViewById(inflated, "goat_login_account");
        pwd = (EditText) findViewById(inflated, "goat_login_password");
        dropdown = inflated.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_login_dropdown"));
        login = (TipsTextView) inflated.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_login_login"));
        findPwd = inflated.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_login_find_pwd"));
        register = (TextView) inflated.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_login_register"));

        toggle = (CheckBox) findViewById(inflated, "goat_view_pwd_toggle");
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When the box is checked the password shows as plain text; when unchecked it is
                // masked.
                pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Moves the cursor back to the end after the transformation method changes, so
                // typing continues after the existing characters.
                pwd.setSelection(pwd.getText().toString().length());
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed account text is handed to the reset flow as the email to prefill.
                String email = account.getText().toString().trim();
                ViewManager.showResetStepOne(email);
            }
        });

        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountHistory();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.showRegister();
            }
        });

        restoreAccount();
    }

    /**
     * History is queried on every click, so nothing happens while it is empty. The popup is built
     * on the first click and reused after that, and the same button toggles it open and closed.
     */
    private void showAccountHistory() {
        if (showPopup()) {
            if (popup == null) {
                popup = createPopup();
            }
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                // Anchors the popup under the account field's parent container, 4 pixels lower.
                popup.showAsDropDown((View) account.getParent(), 0, 4);
            }
        }
    }

    private boolean showPopup() {
        return !AccountHistoryDAO.getInstance().query().isEmpty();
    }

    private PopupWindow createPopup() {
        ListView contentView = (ListView) LayoutInflater.from(GoatInternal.instance().getContext()).
                inflate(ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_account_history"), null);
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(AccountHistoryDAO.getInstance().query());
        adapter.setListener(new AccountHistoryAdapter.OnAccountDeleteClickListener() {
            @Override
            public void onDelete(AccountHistory history) {
                // After an entry is deleted, the popup is closed.
                dismissPopup();
            }
        });
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AccountHistory item = (AccountHistory) adapterView.getAdapter().getItem(position);
                if (item != null) {
                    account.setText(item.getAccount());
                    // The stored password is passed through SHA1.base64decode before it fills the
                    // field, the same way restoreAccount does.
                    pwd.setText(SHA1.base64decode(item.getPwd()));
                    dismissPopup();
                }
            }
        });

        // The popup takes the password field's width as measured on the first click, since the
        // popup is built only once.
        PopupWindow window = new PopupWindow(contentView, pwd.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        contentView.measure(0, 0);
        window.setOutsideTouchable(true);
        return window;
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its message and stops. The
     * username must be at least 4 characters, then pass checkEmail, then the password must be at
     * least 6 characters. For example, "abc" fails the first check and a 5-character password
     * fails the last one.
     */
    private void login() {
        final String username = account.getText().toString();
        final String pw = pwd.getText().toString();
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            login.showError("The username must be greater than 4 bits");
            return;
        }
        if (!checkEmail(username)) {
            login.showError("Please input the correct email address");
            return;
        }
        if (TextUtils.isEmpty(pw) || pw.length() < 6) {
            login.showError("The password must be greater than 6 bits");
            return;
        }
        // dismissLoading is called on every path of the callback, so the indicator shown here is
        // always cleared.
        ViewManager.showLoading();
        HttpManager.login(username, pw, new AccountLoginCallback() {
            @Override
            public void onResponse(int cmd, JSONObject response) {
                int code = response.optInt("errCode", -1);
                String msg = response.optString("message", "unknown");
                JSONObject data = response.optJSONObject("data");
                // User info is saved before errCode is checked. A missing errCode reads as -1 and
                // counts as failure.
                GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(data);
                if (code == 0 && goatUserInfo != null) {
                    CallbackManager.getInstance().dispatchLogin(goatUserInfo);
                    // History is written only after a successful login, using the final username
                    // and password captured when the request was sent.
                    GoatDataHelper.instance().saveHistory(username, pw);
                    dismiss();
                } else {
                    login.showError(msg);
                }
                ViewManager.dismissLoading();
            }

            @Override
            public void onError(int cmd, String msg) {
                ViewManager.dismissLoading();
                login.showError(msg);
            }
        });
    }


    /**
     * Fills both fields from the first entry the DAO returns and puts the cursor after the account
     * text. An empty history leaves the fields untouched.
     */
    private void restoreAccount() {
        List<AccountHistory> histories = AccountHistoryDAO.getInstance().query();
        if (!histories.isEmpty()) {
            account.setText(histories.get(0).getAccount());
            pwd.setText(SHA1.base64decode(histories.get(0).getPwd()));
            account.setSelection(account.getText().length());
        }
    }

    @Override
    protected void doClose() {
        super.doClose();
        // Mirrors the entry screen's close button: only when from is 0 do the login listeners
        // receive a cancel error.
        if (from == 0) {
            CallbackManager.getInstance().dispatchLoginError(-1, "login cancel");
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public boolean showClose() {
        return true;
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_login_view_title");
    }

    @Override
    public boolean showBack() {
        // The back arrow is hidden whenever ViewManager reports there is nothing to go back to;
        // otherwise the base class decides.
        if (!ViewManager.canGoBack()) {
            return false;
        }
        return super.showBack();
    }

    @Override
    protected void goBack() {
        // Returns to the entry screen with the same from value, so its visitor row and cancel
        // behaviour stay the same.
        ViewManager.showEntry(from);
    }
}
