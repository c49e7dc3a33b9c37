/*
 * Email login screen: the user types or picks a saved email, and confirming asks the server to
 * send a login captcha to it. On success it opens CaptchaFgt with the email and the state of the
 * remember checkbox. initView binds the views and the text watcher. initData fills the email from
 * the arguments or from the first saved account, and loads the saved accounts into a dropdown
 * popup. The fragment's action value "visitor_in_2_login" controls whether the register link
 * shows, whether tracking events are logged, and which action the captcha page receives. The popup
 * is created lazily, its arrow icon rotates while it is open, and onDetach dismisses it.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.AccountListPopupWindow;
import com.velsavik.sdk.ucenter.widget.GoatToastDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LoginFgt extends BaseFgt {

    private TextView mBtnConfirm; // 确定按钮

    private TextView mTvLoginDesc; // 已有账号

    private TextView mTvRegDesc; // 没有账号

    private CheckBox mCbScheme; // 协议选择

    private GoatToastDialog mGoatConfirmDialog; // 记住设备提示

    private EditText etEmail;
    //清除按钮
    private ImageView ivClean;
    //箭头
    private ImageView ivArrow;
    //输入框容器
    private ConstraintLayout inputContainer;
    //账号列表
    private List<AccountEntity> accountList = new ArrayList<>();
    //账号列表
    private AccountListPopupWindow popupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_login;
    }

    @Override
    protected void initView(FragmentActivity fgt) {
        super.initView(fgt);
        TextView btnCancel = findViewById(R.id.btn_login_cancel, TextView.class);
        mBtnConfirm = findViewById(R.id.btn_login_confirm, TextView.class);
        mTvLoginDesc = findViewById(R.id.tv_login_desc, TextView.class);
        mTvRegDesc = findViewById(R.id.tv_register_desc, TextView.class);
        TextView mBtnJumpReg = findViewById(R.id.tv_jump_register, TextView.class);
        TextView mTvSchemeDesc = findViewById(R.id.tv_scheme_desc, TextView.class);
        ImageView ivRemember = findViewById(R.id.iv_login_input_remember, ImageView.class);
        mCbScheme = findViewById(R.id.cb_agree_scheme, CheckBox.class);
        etEmail = findViewById(R.id.et_email_address, EditText.class);
        ivClean = findViewById(R.id.iv_clean, ImageView.class);
        ivArrow = findViewById(R.id.iv_arrow, ImageView.class);
        inputContainer = findViewById(R.id.lly_input_container, ConstraintLayout.class);
        setOnClickListener(btnCancel, mBtnConfirm, mTvSchemeDesc, mBtnJumpReg, ivRemember, ivArrow, ivClean);
        // Must run after etEmail, mBtnConfirm and ivClean are bound, because the watcher touches
        // all three.
        linkEtBtn();
    }

    private void linkEtBtn() {
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher also fires on programmatic setText, so the prefills in initData and
                // the popup update the button too. Trimmed text decides the state: input of only
                // spaces disables confirm and hides the clear icon.
                mBtnConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                if (TextUtils.isEmpty(s.toString().trim())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initData(FragmentActivity fgt) {
        super.initData(fgt);
        String loginDesc = getString(R.string.goat_login_input_login_desc);
        String regDesc = getString(R.string.goat_common_desc_havent_reg);
        UiUtils.setGoatIdHighLight(fgt, loginDesc, mTvLoginDesc);
        UiUtils.setGoatIdHighLight(fgt, regDesc, mTvRegDesc);
        String schemeDesc = getString(R.string.goat_common_remember_on_device_desc);
        // Built once here and shown each time the remember info icon is tapped.
        mGoatConfirmDialog = new GoatToastDialog(fgt, schemeDesc);
        //我是访客
        if ("visitor_in_2_login".equals(action)) {
            // INVISIBLE rather than GONE for other actions keeps the views' layout space.
            findViewById(R.id.tv_jump_register, TextView.class).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_register_desc, TextView.class).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_jump_register, TextView.class).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_register_desc, TextView.class).setVisibility(View.INVISIBLE);
        }
        // An email passed in the arguments wins over any saved account.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String email = bundle.getString("email");
            if (!TextUtils.isEmpty(email)) {
                etEmail.setText(email);
            }
        }
        // Asynchronous read of saved accounts; the popup only gets data when the list is
        // non-empty.
        UserCenter.getLocalDatabase(fgt).getList(fgt, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> accountEntities) {
                if (accountEntities != null && !accountEntities.isEmpty()) {
                    accountList = accountEntities;
                    if(popupWindow == null)
                        initPopWindow();
                    popupWindow.setData(accountList);
                    // The first saved account is prefilled only when no email argument was given.
                    // With an argument of "a@x" the field keeps "a@x" and the saved list only
                    // feeds the popup.
                    if (bundle == null || TextUtils.isEmpty(bundle.getString("email"))) {
                        etEmail.setText(accountEntities.get(0).email);
                    }
                    ivClean.setVisibility(View.VISIBLE);
                } else {
                    // With no saved accounts there is nothing to drop down, so the arrow is hidden
                    // and the clear icon follows the current text.
                    ivArrow.setVisibility(View.GONE);
                    ivClean.setVisibility(TextUtils.isEmpty(etEmail.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login_cancel) {
            if ("visitor_in_2_login".equals(action)) {
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_login_cancel");
            }
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_login_confirm) {
            if (!TextUtils.isEmpty(etEmail.getText())) {
                if ("visitor_in_2_login".equals(action)) {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_login_ok");
                }
                //发送邮箱登录验证码
                String email = etEmail.getText().toString().trim();
                // The email is trimmed before sending, matching the trimmed check that enables the
                // button.
                SendGuardCode request = new SendGuardCode(email, "goat_login");
                // The callback is wrapped so a loading indicator shows during the request. The
                // anonymous TypeToken gives Gson the generic type Resp<None>, which erasure would
                // otherwise lose.
                GoatHttpApi.sendCaptchaToEmail(activity, request, new GoatIDispatcherWithLoading<>(activity,
                        new GoatIDispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String msg, None none) {
                                //跳输入验证码页面
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                // The checkbox state travels to the captcha page together with the
                                // email, because this page ends here.
                                bundle.putBoolean("remember", mCbScheme.isChecked());
                                // The captcha page's action records which path led to it.
                                if ("visitor_in_2_login".equals(action)) {
                                    PageUtils.startFgt(activity, CaptchaFgt.class, "visitor_in_2_login_2_captcha", bundle);
                                } else {
                                    PageUtils.startFgt(activity, CaptchaFgt.class, "account_chose_2_login_2_captcha", bundle);
                                }
                            }

                            @Override
                            public void onFailure(int failedCode, String failedMsg) {
                                // Server failures and transport exceptions are both just shown as
                                // a toast; the user stays on this page.
                                toastMsg(failedMsg);
                            }

                            @Override
                            public void onError(Exception e) {
                                toastMsg(e.getMessage());
                            }
                        }), new TypeToken<Resp<None>>() {
                });
            }
        } else if (view.getId() == R.id.tv_jump_register) {
            PageUtils.startFgt(activity, RegisterGuideFgt.class, true);
        } else if (view.getId() == R.id.tv_scheme_desc) {
            // Tapping the agreement text toggles the checkbox, so the text acts as part of the
            // control.
            mCbScheme.setChecked(!mCbScheme.isChecked());
        } else if (view.getId() == R.id.iv_login_input_remember) {
            mGoatConfirmDialog.show();
        } else if (view.getId() == R.id.iv_clean) {
            ivClean.setVisibility(View.GONE);
            // Clearing the text also fires the watcher, which disables confirm.
            etEmail.setText("");
        } else if (view.getId() == R.id.iv_arrow) {
            if(popupWindow == null)
                initPopWindow();
            // Guarding on isShowing stops a second tap from re-showing the popup or re-rotating
            // the arrow. The arrow turns to -180 while open and back to 0 in onDismiss. The popup
            // receives the current text as a String.
            if (!popupWindow.isShowing()) {
                rotateExpandIcon(ivArrow.getRotation(), -180f, ivArrow);
                popupWindow.show(inputContainer, "" + etEmail.getText());
            }
        } else {
            super.onClick(view);
        }
    }
    /**
     * Outside touches dismiss the popup. Every dismissal, by row tap, outside touch, deletion or
     * onDetach, rotates the arrow from its current angle back to 0.
     */
    private void initPopWindow() {

        popupWindow = new AccountListPopupWindow(getContext());
        popupWindow.setAnimationStyle(R.style.goat_sty_anim_popup);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateExpandIcon(ivArrow.getRotation(), 0, ivArrow);
            }
        });
        popupWindow.setAdapterListener(new BiConsumer<View, ItemData<AccountEntity>>() {

            @Override
            public void accept(View view, ItemData<AccountEntity> data) throws Throwable {

                // A row tap copies the email at data.position in accountList into the input, then
                // closes the popup.
                if (view.getId() == R.id.cly_account_layout) {
                    etEmail.setText(accountList.get(data.position).email);
                    ivClean.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                } else if (view.getId() == R.id.iv_delete) {
                    Log.e("TAG", "accept: accountList" + accountList.size() + " -- " + data.size);
                    // The entity is removed from the local database. If the deleted email is the
                    // one in the input, the field is replaced with the first entry of accountList.
                    UserCenter.getLocalDatabase(activity).delete(data.data);
                    if (accountList != null && accountList.size() > 0
                            && TextUtils.equals(etEmail.getText(), data.data.email) ) {
                        etEmail.setText(accountList.get(0).email);
                    }
                    // When the item's reported size is zero, the popup closes and the arrow is
                    // disabled. Confirm is disabled only if the input is also empty.
                    if(data.size == 0) {
                        if(TextUtils.isEmpty(etEmail.getText())) {
                            mBtnConfirm.setEnabled(false);
                        }
                        popupWindow.dismiss();
                        ivArrow.setEnabled(false);
                    } else {
                        ivClean.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rotates the view from its current angle to the target over 500 ms with deceleration. The
     * click listener is removed first so taps during the animation are ignored.
     */
    void rotateExpandIcon(float from, float to, View view) {
        view.setOnClickListener(null);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) animation.getAnimatedValue());
                // The listener is re-attached only when the animated value equals the target
                // exactly. For example, opening from 0 to -180 restores clicks on the frame that
                // reaches -180.
                if((Float) animation.getAnimatedValue() == to)
                    setOnClickListener(view);
            }
        });
        valueAnimator.start();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if(popupWindow != null)
            popupWindow.dismiss();
    }

}
