/*
 * Re-verifies the logged-in user before account deletion by walking the user's bind list one entry
 * at a time. initView fills the prompt with the account for the first bind type, and initData asks
 * the server whether deletion is allowed and stores the regret time. Each press of the right
 * button calls checkThird, which acts on the bind type at the current index: third-party types
 * start a plugin login, "common" asks for a password and "goat" sends an emailed captcha. Every
 * path ends in checkBindStatus, and a server answer that the credential belongs to the current
 * user opens AccountDeleteTermFgt. The index field is the shared cursor; entries that cannot be
 * checked advance it and recurse.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.base.plugin.PluginPlayGames;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ucenter.bean.BindStatus;
import com.velsavik.sdk.ucenter.bean.CanDeleteAccount;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.GoatCommonEditText;
import com.velsavik.sdk.ucenter.widget.GoatConfirmDialog;
import com.velsavik.sdk.ucenter.widget.captcha.CaptchaView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class AccountDeleteCertifiedFgt extends BaseFgt {
    private TextView tvDescribe;
    private GoatCommonEditText etContent;
    private CaptchaView cvCaptcha;
    private TextView tvLeft, tvRight;
    private ConstraintLayout clyContentContainer;
    /**
     * Regret time taken from the server's can-delete answer and passed on as "regretTime" to the
     * terms page; it stays 0 if that answer carried no data.
     */
    private int deleteTime;
    /**
     * Position in the current user's bind list that checkThird is working on; it is advanced when
     * an entry is skipped, and the text watcher reads it to decide whether the password field
     * gates the right button.
     */
    private int index = 0;

    public AccountDeleteCertifiedFgt() {
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvDescribe = findViewById(R.id.tv_describe, TextView.class);
        clyContentContainer = findViewById(R.id.cly_content_container, ConstraintLayout.class);
        etContent = findViewById(R.id.et_content, GoatCommonEditText.class);
        cvCaptcha = findViewById(R.id.cv_captcha, CaptchaView.class);
        tvLeft = findViewById(R.id.tv_left, TextView.class);
        tvRight = findViewById(R.id.tv_right, TextView.class);

        setOnClickListener(tvLeft, tvRight);
        // While the entry at index is "common", the right button is enabled only when the password
        // field has text; once index has passed the end of the bind list, any edit enables the
        // button.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (index < AuthManager.currentLoginUser(activity).getBindList().length) {
                    String bindType = AuthManager.currentLoginUser(activity).getBindList()[index];

                    if (!TextUtils.isEmpty(bindType)) {
                        if (TextUtils.equals(bindType, "common")) {
                            tvRight.setEnabled(!TextUtils.isEmpty(s.toString()));
                        }
                    }

                } else {
                    tvRight.setEnabled(true);
                }
            }
        });

        ((GoatUserCenterActivity) activity).backPressedFinish = true;
        // Without a logged-in user there is nothing to verify, so a toast is shown and the
        // activity closes before any bind type is read.
        if (AuthManager.currentLoginUser(activity) == null) {
            toastMsg("Sorry,Login info is null,please try again later.");
            PageUtils.finishActivity(activity);
            return;
        }

        // An empty bindType falls to the default branch below, so a user with a null or empty bind
        // list is shown by user id.
        String bindType = "";

        if (AuthManager.currentLoginUser(activity).getBindList() != null && AuthManager.currentLoginUser(activity).getBindList().length > 0) {
            bindType = AuthManager.currentLoginUser(activity).getBindList()[0];

            // An empty first entry is treated as an abnormal account and closes the page.
            if (TextUtils.isEmpty(bindType)) {
                toastMsg(activity.getString(R.string.goat_account_has_abnormal));
                PageUtils.finishActivity(activity);
                return;
            }
        }

        // Picks the name shown in the prompt: "common" shows the username and "goat" the goat
        // value, each falling back to the user id when empty, and any other type shows the user
        // id; for example, a first entry of "facebook" shows the user id.
        switch (bindType) {
            default:
                setText(AuthManager.currentLoginUser(activity).getUserId());
                break;
            case "common":
                setText(TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUsername());
                break;
            case "goat":
                setText(TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getGoat()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getGoat());
                break;
        }
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        // Asks the server whether the account may be deleted; a failure or error shows the
        // abnormal-account dialog, which closes the activity, so the user cannot go on.
        GoatHttpApi.getCanDeleteAccount(activity,
                new GoatIDispatcherWithLoading<CanDeleteAccount>(activity,
                        new GoatIDispatcherCallback<CanDeleteAccount>() {
                            @Override
                            public void onSuccess(String message, CanDeleteAccount data) {
                                if (data != null) {
                                    deleteTime = data.getRegretTime();
                                }

                                // With no bind entries there is nothing to re-verify, so the page
                                // goes straight to the terms page with the regret time just
                                // received.
                                if (activity == null || AuthManager.currentLoginUser(activity) == null || AuthManager.currentLoginUser(activity).getBindList() == null || AuthManager.currentLoginUser(activity).getBindList().length == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("regretTime", deleteTime);
                                    PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
                                }
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                showConfirmDialog();
                            }

                            @Override
                            public void onError(Exception e) {
                                showConfirmDialog();
                            }
                        }), new TypeToken<Resp<CanDeleteAccount>>() {
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_account_delete;
    }

    /**
     * Back presses and outside touches are disabled, so the only way out is the button, and that
     * button closes the whole activity.
     */
    private void showConfirmDialog() {
        GoatConfirmDialog dialog =
                new GoatConfirmDialog(activity, "", activity.getString(R.string.goat_account_has_abnormal),
                        Gravity.CENTER,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                                PageUtils.finishActivity(activity);
                            }
                        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The left button and the close icon both close the activity; the right button runs the
        // next verification step.
        if (v.getId() == R.id.tv_left || v.getId() == R.id.iv_close) {
            PageUtils.finishActivity(activity);
        } else if (v.getId() == R.id.tv_right) {
            checkThird();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Runs one verification step for the bind entry at index. The two-step types keep their state
     * in view visibility: the first press of "common" reveals the password field and the second
     * sends it, while the first press of "goat" emails a captcha and the second sends the entered
     * code. Entries whose plugin is disabled, a "goat" value without "@", and unknown types
     * advance index and recurse, so one press can skip several entries.
     */
    private void checkThird() {
        if (activity != null && AuthManager.currentLoginUser(activity) != null && AuthManager.currentLoginUser(activity).getBindList() != null && AuthManager.currentLoginUser(activity).getBindList().length != 0) {
            // Reaching the end of the list means every entry was skipped; a toast is shown and
            // index stays past the end, so later presses repeat the toast.
            if (index >= AuthManager.currentLoginUser(activity).getBindList().length) {
                toastMsg(activity.getString(R.string.goat_account_has_abnormal));
                return;
            }

            String bindType = AuthManager.currentLoginUser(activity).getBindList()[index];

            switch (bindType) {
                case "google":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);

                    // When the Firebase plugin is enabled, the Google login result goes to
                    // thirdLoginCallback; otherwise this entry is skipped and the next one is
                    // tried at once.
                    if (PluginFirebase.getInstance().enable(activity)) {
                        PluginFirebase.getInstance().login(activity, thirdLoginCallback("google"));
                    } else {
                        index = index + 1;
                        checkThird();
                    }
                    break;
                case "pgs":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    if (PluginPlayGames.getInstance().enable(activity)) {
                        PluginPlayGames.getInstance().login(activity, thirdLoginCallback("pgs"));
                    } else {
                        index = index + 1;
                        checkThird();
                    }
                    break;
                case "facebook":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);

                    if (PluginFacebook.getInstance().enable(activity)) {
                        PluginFacebook.getInstance().login(activity, thirdLoginCallback("facebook"));
                    } else {
                        index = index + 1;
                        checkThird();
                    }
                    break;
                case "common":
                    // A visible password field marks the second press, when the typed password is
                    // sent together with the stored username.
                    if (etContent.getVisibility() == View.VISIBLE) {
                        tvRight.setEnabled(true);
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("uname", AuthManager.currentLoginUser(activity).getUsername());
                        jsonObject.addProperty("password", etContent.getContent());

                        checkBindStatus(new GetBindingStatus("common", jsonObject.toString()));
                    } else {
                        setText(TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUsername());
                        clyContentContainer.setVisibility(View.VISIBLE);
                        cvCaptcha.setVisibility(View.GONE);
                        etContent.setVisibility(View.VISIBLE);
                        tvRight.setEnabled(!TextUtils.isEmpty(etContent.getContent()));
                    }
                    break;
                case "goat":
                    tvRight.setEnabled(true);
                    // A visible captcha view marks the second press, when the entered code is sent
                    // for the stored email.
                    if (cvCaptcha.getVisibility() == View.VISIBLE) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("email", AuthManager.currentLoginUser(activity).getGoat());
                        jsonObject.addProperty("captcha", cvCaptcha.getInputContent());
                        jsonObject.addProperty("action", "goat_login");
                        // role_id and server_id are both guarded by getGoatRoleId being non-null,
                        // and each falls back to an empty string.
                        jsonObject.addProperty("role_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getGoatRoleId() != null ? AuthManager.getUserCenterRole().getGoatRoleId() : "");
                        jsonObject.addProperty("server_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getGoatRoleId() != null ? AuthManager.getUserCenterRole().getGoatServerId() : "");

                        checkBindStatus(new GetBindingStatus("goat", jsonObject.toString()));
                    } else {
                        // Only a goat value containing "@" is treated as an email that can receive
                        // the captcha; any other value skips this entry.
                        if (!TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getGoat()) && AuthManager.currentLoginUser(activity).getGoat().contains("@")) {
                            etContent.setVisibility(View.GONE);
                            setText(TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getGoat()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getGoat());

                            GoatHttpApi.sendCaptchaToEmail(activity,
                                    new SendGuardCode(AuthManager.currentLoginUser(activity).getGoat(), "goat_login"),
                                    new GoatIDispatcherWithLoading<None>(activity,
                                            new GoatIDispatcherCallback<None>() {
                                                @Override
                                                public void onSuccess(String message, None data) {
                                                    // The captcha view is shown only after the email is
                                                    // sent, so after a failed send the next press takes
                                                    // the send path again.
                                                    clyContentContainer.setVisibility(View.VISIBLE);
                                                    cvCaptcha.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onFailure(int errCode, String errMsg) {
                                                    toastMsg(errMsg);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    if (e != null) {
                                                        toastMsg(e.getMessage());
                                                    }
                                                }
                                            }), new TypeToken<Resp<None>>() {
                                    });
                        } else {
                            index = index + 1;
                            checkThird();
                        }
                    }
                    break;
                // Unknown bind types are skipped, and the prompt and button are reset to the user
                // id state before the next entry is tried.
                default:
                    index = index + 1;
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    checkThird();
                    break;
            }
        } else {
            // With no bind list there is nothing to verify, so the page opens the terms page
            // directly with the stored regret time.
            Log.e("TAG", "getBindList: error");

            Bundle bundle = new Bundle();
            bundle.putInt("regretTime", deleteTime);
            PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
        }
    }

    /**
     * Builds the two-line prompt ending with the account name and highlights that name inside
     * tvDescribe.
     */
    private void setText(String bindUser) {
        String defString = activity.getString(R.string.goat_verify_account_again) + "\n" + activity.getString(R.string.goat_current_account) + ": " + bindUser;

        UiUtils.setTextHighLight(activity, defString, bindUser, tvDescribe);
    }

    /**
     * Turns a plugin login result into a binding-status request: "pgs" sends the returned "code",
     * and every other type sends "openId" and "openUserInfo". Errors and failures do nothing, so
     * index is unchanged and the next press retries the same entry.
     */
    private GoatIDispatcherCallback<JsonObject> thirdLoginCallback(String type) {
        return new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                Log.e("TAG", "onSuccess: " + type);

                if (TextUtils.equals("pgs", type)) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", data.get("code").getAsString());
                    checkBindStatus(new GetBindingStatus(type, jsonObject.toString()));
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("openId", data.get("openId").getAsString());
                    jsonObject.addProperty("openUserInfo", data.get("openUserInfo").getAsString());

                    checkBindStatus(new GetBindingStatus(type, jsonObject.toString()));
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        };
    }

    /**
     * Asks the server whether the submitted credential belongs to the logged-in user. A match
     * opens the terms page with the bind type and the regret time. Otherwise, if the content
     * container is hidden, index moves on to the next entry; if it is shown (password or captcha
     * visible), index stays so the user can enter the value again.
     */
    private void checkBindStatus(GetBindingStatus bindingStatus) {
        GoatHttpApi.getBindingStatus(activity, bindingStatus,
                new GoatIDispatcherWithLoading<BindStatus>(activity,
                        new GoatIDispatcherSuccess<BindStatus>() {
                            @Override
                            public void onSuccess(String message, BindStatus data) {
                                if (data != null && data.isCurrentUser) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", bindingStatus.type);
                                    bundle.putInt("regretTime", deleteTime);
                                    PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
                                } else if (clyContentContainer.getVisibility() != View.VISIBLE) {
                                    clyContentContainer.setVisibility(View.GONE);
                                    index = index + 1;
                                }
                            }
                        }), new TypeToken<Resp<BindStatus>>() {
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
