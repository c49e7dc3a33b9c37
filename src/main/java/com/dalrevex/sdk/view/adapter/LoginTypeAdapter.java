/*
 * Binds the same row layout as AccountAdapter through its bindAccount, but as a plain picker. The
 * clean icon and the e-mail text are hidden on every row, and the whole row is the only tap
 * target, passed to the action through AccountAdapter.accept.
 */
package com.dalrevex.sdk.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

/**
 * The login types of the switch-account grid; the latest login type carries the "last chosen" tag.
 */
public class LoginTypeAdapter extends ListAdapter<UnionAccount> {

    private final String loginType;
    private final BiConsumer<View, ItemData<UnionAccount>> itemAction;

    public LoginTypeAdapter(Context context, String loginType, BiConsumer<View, ItemData<UnionAccount>> itemAction) {
        super(context);
        this.loginType = loginType;
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, UnionAccount data) {
        AccountAdapter.bindAccount(getContext(), holder, data);
        holder.setVisible(Resource.getId(getContext(), "iv_clean"), false);
        holder.setVisible(Resource.getId(getContext(), "tv_email"), false);
        // There is no mode flag here, unlike AccountAdapter: a row whose type equals loginType
        // always shows the tag, and two null types count as equal.
        holder.setVisible(Resource.getId(getContext(), "tv_tag"), TextUtils.equals(loginType, data.type));
        // With no UI config yet, the tag keeps the layout's own text.
        if (UIDataStorage.getCfg() != null) {
            holder.setText(Resource.getId(getContext(), "tv_tag"), UIDataStorage.getCfg().content.unionUiLastChose);
        }
        holder.setOnClick(Resource.getId(getContext(), "cly_container"), this);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_account");
    }

    @Override
    protected void click(View view, ItemData<UnionAccount> data) {
        // A null action leaves taps without effect.
        AccountAdapter.accept(itemAction, view, data);
    }
}
