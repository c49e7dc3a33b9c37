/*
 * Shows recently signed-in accounts in the shared drop-down. Each row is bound by
 * AccountAdapter.bindAccount with its icon shown, and the e-mail line appears only when the
 * account has one. The row whose userId equals the id given to show is marked selected.
 */
package com.dalrevex.sdk.view.popup;

import android.content.Context;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.view.adapter.AccountAdapter;

/**
 * The recently signed-in accounts under the recent-login row, each with its login type's icon.
 */
public class LoginTypePopupWindow extends ListPopupWindow<UnionAccount> {

    /**
     * The userId to mark, set by show just before the rows are rebound.
     */
    private String selected;

    public LoginTypePopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void onBindRow(BaseViewHolder holder, UnionAccount account) {
        // Runs first, so the icon and e-mail visibility set below overrides whatever it set.
        AccountAdapter.bindAccount(context, holder, account);
        holder.setVisible(Resource.getId(context, "iv_icon"), true);
        holder.setVisible(Resource.getId(context, "tv_email"), !TextUtils.isEmpty(account.email));
        holder.setText(Resource.getId(context, "tv_email"), account.email);
        holder.getView(Resource.getId(context, "cly_container")).setSelected(TextUtils.equals(selected, account.userId));
    }

    public void show(ConstraintLayout anchor, String selected) {
        this.selected = selected;
        showUnder(anchor);
    }
}
