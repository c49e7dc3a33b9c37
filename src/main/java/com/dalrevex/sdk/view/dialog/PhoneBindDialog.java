/*
 * Lets the logged-in user bind a phone number to the account via an SMS verification code, or
 * shows the number already bound. initData scans the current user's bound accounts; a phone entry
 * fills region and number and sets isBind, and switchBindDisplay then locks every input. Unbound
 * users pick a country code from a popup, with +886 as the default, and request a code, which
 * starts a 60 second countdown on the send button once the server accepts. They then confirm. For
 * +86 the code row is hidden and confirm may proceed without a captcha. A successful bind switches
 * to the locked display and notifies the default UnionListener, and each button runs its action
 * only after a short press animation.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.SendSmsBindPhone;
import com.dalrevex.sdk.storage.UIDataStorage;
import com.dalrevex.sdk.view.popup.CountryCodePopupWindow;
import com.dalrevex.sdk.view.widget.StrokeTextView;
import com.dalrevex.sdk.views.dialog.BaseDialog;

import java.util.List;

public class PhoneBindDialog extends BaseDialog {
    private static final String TAG = "PhoneBindDialog";

    private StrokeTextView tvTitle;
    private StrokeTextView tvTitleDesc;
    private ImageView ivClose;
    private ConstraintLayout clyCountryCodeContainer;
    private TextView tvPhone;
    private TextView tvCountryCode;
    private EditText etPhone;
    private ConstraintLayout clyVerifyCodeContainer;
    private TextView tvVerifyCode;
    private EditText etVerifyCode;
    private Button btnGetVerifyCode;
    private Button btnConfirm;
    private TextView tvAgreementTerms;

    private CountryCodePopupWindow countryCodePopupWindow;

    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; startCountDown multiplies it by 1000, giving a 60000 ms timer
     * that ticks once per second.
     */
    private int countDownSeconds = 60;

    /**
     * True once a phone binding is known, either found in initData or set after a successful bind
     * request. switchBindDisplay reads it to lock or unlock the form.
     */
    private boolean isBind;

    public PhoneBindDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void beforeInitView() {
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("RecentLoginAccountDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_bind_phone"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        tvTitleDesc = findViewById(Resource.getId(context, "tv_title_desc"));
        ivClose = findViewById(Resource.getId(context, "iv_close"));
        clyCountryCodeContainer = findViewById(Resource.getId(context, "cly_country_code_container"));
        tvPhone = findViewById(Resource.getId(context, "tv_phone"));
        tvCountryCode = findViewById(Resource.getId(context, "tv_country_code_number"));
        etPhone = findViewById(Resource.getId(context, "et_phone"));
        clyVerifyCodeContainer = findViewById(Resource.getId(context, "cly_verify_code_container"));
        tvVerifyCode = findViewById(Resource.getId(context, "tv_verify_code"));
        etVerifyCode = findViewById(Resource.getId(context, "et_verify_code"));
        btnGetVerifyCode = findViewById(Resource.getId(context, "btn_get_verify_code"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));
        // The popup must exist before initData runs, because switchBindDisplay calls setSelectData
        // on it.
        initCountryCodePopup();
    }

    @Override
    protected void initListener() {
        setCanceledOnTouchOutside(false);
        //禁止触摸外部的 view 的时候 禁用返回键, 此时用户不能干任何操作了
        setCancelable((false));
        // Opens the country code list unless it is already showing. switchBindDisplay makes the
        // container unclickable once a phone is bound.
        clyCountryCodeContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (countryCodePopupWindow != null && !countryCodePopupWindow.isShowing()) {
                    countryCodePopupWindow.show(clyCountryCodeContainer);
                }
            }
        });
        btnGetVerifyCode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // The phone is trimmed before the empty check, so input of only spaces
                        // counts as empty and shows a toast instead of sending.
                        String userName = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(userName)) {
                            showToast(UIDataStorage.getCfg().content.unionUIPhoneEmpty);
                            return;
                        }
                        sendSms(userName);
                    }
                });

            }
        });
        /**
         * 关闭按钮
         */
        ivClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Logs the close tap with page_type "login" before dismissing; dismiss
                        // also cancels any running countdown.
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_close_button_click", "page_type", "login");
                        dismiss();
                    }
                });

            }
        });
        /**
         * 确认
         */
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        String userName = etPhone.getText().toString().trim();
                        String captcha = etVerifyCode.getText().toString().trim();
                        if (TextUtils.isEmpty(userName)) {
                            showToast(UIDataStorage.getCfg().content.unionUIPhoneEmpty);
                            return;
                        }
                        // The captcha is required only when the selected code is not "+86".
                        // Example: "+886" with an empty code shows the hint toast, while "+86"
                        // with an empty code goes on to bindPhone with an empty captcha.
                        if (TextUtils.isEmpty(captcha) && tvCountryCode != null && !TextUtils.equals(tvCountryCode.getText().toString(), "+86")) {
                            showToast(UIDataStorage.getCfg().content.unionUICaptchaEmptyHint);
                            return;
                        }
                        bindPhone(userName, captcha);
                    }
                });

            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setStrokeWidth(Screen.dip2px(getContext(), 6));
        tvTitleDesc.setStrokeWidth(Screen.dip2px(getContext(), 3));
        // Default region code, replaced below by the region of an already bound phone account.
        tvCountryCode.setText("+886");
        UnionUser unionUser = AuthManager.currentLoginUser(activityWeak.get());
        List<UnionAccount> allBind = unionUser.getAllBind();
        // Every bound account is checked, so if several phone entries carry a number, the last
        // one's region and number remain displayed.
        for (UnionAccount acc : allBind) {
            if (TextUtils.equals("phone", acc.type) && !TextUtils.isEmpty(acc.phone)) {
                Logger.print(TAG, "initData", "已绑定手机号: ", acc.phone, acc.region);
                isBind = true;
                tvCountryCode.setText(acc.region);
                etPhone.setText(acc.phone);
            }
        }
        // The description joins two configured strings with a single space.
        tvTitleDesc.setText(UIDataStorage.getCfg().content.unionUiPhoneConnection + " " + UIDataStorage.getCfg().content.unionUiPhoneRewards);
        tvPhone.setText(UIDataStorage.getCfg().content.unionUiPhoneNumber);
        etPhone.setHint(UIDataStorage.getCfg().content.unionUiPhoneInputContent);
        tvVerifyCode.setText(UIDataStorage.getCfg().content.unionUiPhoneVerifyCode);
        etVerifyCode.setHint(UIDataStorage.getCfg().content.unionUiPhoneEnterCode);
        btnGetVerifyCode.setText(UIDataStorage.getCfg().content.unionUiPhoneGetCode);
        // Runs after the country code is final so the popup selection and the code row visibility
        // match what is shown.
        switchBindDisplay();
        tvAgreementTerms.setText(UIDataStorage.getCfg().content.unionUiPhoneAfterText);
    }

    /**
     * An exact string match: only "+86" hides the verification rows, so "+886" or an empty code
     * keeps them visible.
     */
    private int changgeVisibility(String str) {
        if (TextUtils.equals(str, "+86")) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Applies isBind to every input. When bound, the region picker, phone field, code field and
     * both buttons are disabled, the code rows are hidden and confirm shows the already-bound
     * label. When unbound, the code rows follow the selected country code.
     */
    private void switchBindDisplay() {
        clyCountryCodeContainer.setClickable(!isBind);
        countryCodePopupWindow.setSelectData(tvCountryCode.getText().toString());

        etPhone.setFocusable(!isBind);
        etPhone.setFocusableInTouchMode(!isBind);

        // When bound the rows are hidden whatever the code; otherwise changgeVisibility decides,
        // for example GONE for "+86".
        tvVerifyCode.setVisibility(isBind ? View.GONE : changgeVisibility(tvCountryCode.getText().toString()));
        clyVerifyCodeContainer.setVisibility(!isBind ? changgeVisibility(tvCountryCode.getText().toString()) : View.GONE);
        etVerifyCode.setFocusable(!isBind);
        etVerifyCode.setFocusableInTouchMode(!isBind);

        btnGetVerifyCode.setEnabled(!isBind);
        btnGetVerifyCode.setClickable(!isBind);

        btnConfirm.setEnabled(!isBind);
        btnConfirm.setClickable(!isBind);

        btnConfirm.setText(isBind ? UIDataStorage.getCfg().content.unionUiPhoneAlready : UIDataStorage.getCfg().content.unionUiPhoneConnectButton);
    }


    private void initCountryCodePopup() {
        countryCodePopupWindow = new CountryCodePopupWindow(getContext());
        countryCodePopupWindow.setAnimationStyle(Resource.getStyle(getContext(), "union_sty_anim_popup"));
        countryCodePopupWindow.setFocusable(true);
        countryCodePopupWindow.setOutsideTouchable(true);
        // The selected item's data is cast to CharSequence and shown as the new code. Only the
        // verification rows are re-evaluated, so choosing "+86" hides them and any other code
        // shows them again.
        countryCodePopupWindow.setAdapterListener((view, data) -> {
            tvCountryCode.setText((CharSequence) data.data);
            tvVerifyCode.setVisibility(changgeVisibility(tvCountryCode.getText().toString()));
            clyVerifyCodeContainer.setVisibility(changgeVisibility(tvCountryCode.getText().toString()));
            countryCodePopupWindow.dismiss();
        });

        countryCodePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * The activity is held weakly; if it has already been collected the message is dropped instead
     * of shown.
     */
    private void showToast(String message) {
        Activity activity = activityWeak.get();
        if (activity != null) {
            Toaster.show(activity, message);
        }
    }

    private void sendSms(String phone) {
        // Concatenating with an empty string turns the TextView's CharSequence into a String for
        // the request.
        SendSmsBindPhone request = new SendSmsBindPhone(tvCountryCode.getText() + "", phone);
        // The countdown starts only in the success callback, so a failed send leaves the button
        // available for another try.
        UnionHttpApi.postSendBindSms(activityWeak.get(), request, new DispatcherWithLoading<None>(activityWeak.get(), new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String message, None info) {
                        Logger.print(TAG, "onSuccess");
                        startCountDown();
                    }
                }),
                new TypeToken<Resp<None>>() {
                }
        );
    }

    /**
     * Disables the send button until the timer finishes. The integer division truncates, so 42500
     * ms remaining is shown as "42s".
     */
    private void startCountDown() {
        btnGetVerifyCode.setEnabled(false);
        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                btnGetVerifyCode.setText(seconds + "s");
            }

            @Override
            public void onFinish() {
                btnGetVerifyCode.setEnabled(true);
                // Restores a fixed label, not the configured text set in initData.
                btnGetVerifyCode.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    private void bindPhone(String phone, String captcha) {
        SendSmsBindPhone request = new SendSmsBindPhone(tvCountryCode.getText() + "", phone, captcha);
        // On success the dialog stays open and switches to the locked, bound display instead of
        // closing.
        UnionHttpApi.postBindPhone(activityWeak.get(), request, new DispatcherWithLoading<UnionUser>(activityWeak.get(), new DispatcherSuccess<UnionUser>() {
                    @Override
                    public void onSuccess(String message, UnionUser unionUser) {
                        Logger.print(TAG, "onSuccess");
                        isBind = true;
                        switchBindDisplay();
                        // The listener may be absent, in which case the bind is only reflected in
                        // this dialog.
                        UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                        if (defalutUnionListener != null) {
                            defalutUnionListener.bindAccountEvent(unionUser);
                        }
                    }
                }),
                new TypeToken<Resp<UnionUser>>() {
                }
        );
    }

    @Override
    public void dismiss() {
        // Cancelling stops onTick and onFinish from updating the send button after the dialog is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Plays a press effect, then runs the action. CycleInterpolator(0.5) follows sin(pi*t), which
     * starts and ends at 0 and peaks halfway. The view therefore moves down 5 px and shrinks to
     * 0.95 width, then returns to rest. With a 100 ms duration and a 100 ms start delay, the
     * action runs about 200 ms after the tap.
     */
    private void setAnimation(View view, Action action) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 5);
        animator.setInterpolator(new CycleInterpolator(0.5f));

        // 缩放动画（模拟凹陷）
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.95f);
        scaleAnimator.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(animator).with(scaleAnimator).after(100);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    // The action runs only when the animation ends; anything it throws is logged
                    // and not rethrown.
                    action.run();
                } catch (Throwable throwable) {
                    Logger.print("onAnimationEnd throwable:", throwable);
                }
            }
        });

        set.start();
    }


    @Override
    public boolean isHideNavigation() {
        return true;
    }
}
