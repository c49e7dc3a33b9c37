/*
 * Reuses the deletion dialog's layout as a notice: the input box and the icon are hidden, and the
 * title, text and button labels come from the UI config. Close and cancel only dismiss. Confirm
 * opens AccountCancellationDialog in its "confirm" mode, handing on the bundle it was given, and
 * then dismisses this one.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.views.dialog.BaseDialog;

/**
 * What deleting the account means (its data goes, after the regret time), before the request: going
 * on opens the deletion dialog's confirm page with the same bundle.
 */
public class AccountCancellationConditionsDialog extends BaseDialog {

    private final Bundle bundle;
    private ImageButton ibClose;
    private TextView tvTitle;
    private TextView tvDescribe;
    private Button btnCancel;
    private Button btnConfirm;

    public AccountCancellationConditionsDialog(Activity activity, Bundle bundle) {
        super(activity);
        this.bundle = bundle;
    }

    @Override
    protected void beforeInitView() {
        setContentLayout("union_dialog_account_cancellation");
    }

    @Override
    protected void initView() {
        ibClose = findViewById(Resource.getId(context, "ib_close"));
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        tvDescribe = findViewById(Resource.getId(context, "tv_describe"));
        btnCancel = findViewById(Resource.getId(context, "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
        EditText etContent = findViewById(Resource.getId(context, "et_content"));
        // The shared layout has an input box and an icon that this notice does not use.
        etContent.setVisibility(View.GONE);
        findViewById(Resource.getId(context, "iv_icon")).setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        // Neither a touch outside nor the back key closes it, so the player can leave only through
        // close, cancel or confirm.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        OnSingleClickListener close = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        };
        ibClose.setOnClickListener(close);
        btnCancel.setOnClickListener(close);
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null bundle is replaced by an empty one, so the next dialog always gets a
                // Bundle.
                new AccountCancellationDialog(activityWeak.get(), "confirm", bundle == null ? new Bundle() : bundle).show();
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setText(UIDataStorage.getCfg().content.logoffAccountHeadline);
        // getInt yields 0 when the key is absent, and a null bundle also gives 0 here.
        int regretTime = bundle == null ? 0 : bundle.getInt("regretTime");
        // The regret line follows the reminder on a new line, with {n1} replaced by the number: a
        // regretTime of 7 puts "7" where {n1} stands in union_logoff_regret_time.
        tvDescribe.setText(UIDataStorage.getCfg().content.logoffAccountReminder + "\n"
                + Resource.getStringValue(context, "union_logoff_regret_time").replace("{n1}", String.valueOf(regretTime)));
        btnCancel.setText(UIDataStorage.getCfg().content.logoffDismiss);
        btnConfirm.setText(UIDataStorage.getCfg().content.logoffConform);
    }
}
