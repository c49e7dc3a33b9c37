/*
 * Fills each row of the account list from a UnionAccount and turns taps into calls of the dialog's
 * action. The three flags and the last login type are fixed at construction, so one adapter serves
 * one mode, and every bind reads them again. bindAccount and accept are shared: LoginTypeAdapter
 * reuses the row binding, and all four adapters here pass their taps through accept.
 */
package com.dalrevex.sdk.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

/**
 * The login types of the bind or switch dialog. In bind mode a row shows its bound e-mail, or a
 * tappable "bind" text when unbound; in login mode the whole row signs in, and the latest login
 * type carries the "last chosen" tag.
 */
public class AccountAdapter extends ListAdapter<UnionAccount> {

    private final boolean showClean;
    private final boolean isBind;
    private final boolean isLogin;
    private final String loginType;
    private final BiConsumer<View, ItemData<UnionAccount>> itemAction;

    public AccountAdapter(Context context, boolean showClean, boolean isBind, boolean isLogin, String loginType,
                          BiConsumer<View, ItemData<UnionAccount>> itemAction) {
        super(context);
        this.showClean = showClean;
        this.isBind = isBind;
        this.isLogin = isLogin;
        this.loginType = loginType;
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, UnionAccount data) {
        bindAccount(getContext(), holder, data);
        holder.setVisible(Resource.getId(getContext(), "iv_clean"), showClean);
        holder.setVisible(Resource.getId(getContext(), "tv_email"), isBind);
        if (isBind) {
            holder.setText(Resource.getId(getContext(), "tv_email"), data.isBind ? data.email
                    : Resource.getStringValue(getContext(), "union_bind"));
        }
        // TextUtils.equals treats two nulls as equal, so a row with no type matches only when
        // loginType is also null. Outside login mode the tag stays hidden whatever the type.
        holder.setVisible(Resource.getId(getContext(), "tv_tag"), isLogin && TextUtils.equals(loginType, data.type));
        // The tag text is set even on hidden tags; with no UI config yet, the layout's own text
        // remains.
        if (UIDataStorage.getCfg() != null) {
            holder.setText(Resource.getId(getContext(), "tv_tag"), UIDataStorage.getCfg().content.unionUiLastChose);
        }
        // Both the row and the e-mail text report to click with the tapped view, so the action
        // tells a row tap from a bind tap by the view's id.
        holder.setOnClick(Resource.getId(getContext(), "cly_container"), this);
        holder.setOnClick(Resource.getId(getContext(), "tv_email"), this);
    }

    /**
     * Icon and shown name of a login type row (union_item_account).
     */
    public static void bindAccount(Context context, BaseViewHolder holder, UnionAccount data) {
        holder.setText(Resource.getId(context, "tv_name"), data.name);
        ImageView icon = holder.getView(Resource.getId(context, "iv_icon"));
        if (!TextUtils.isEmpty(data.icon)) {
            Glide.with(context).load(data.icon).into(icon);
        } else {
            // Clearing first cancels any load still pending for a recycled row, which could
            // otherwise replace the default avatar later.
            Glide.with(context).clear(icon);
            icon.setImageResource(Resource.getDrawable(context, "union_icon_default_avatar"));
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_account");
    }

    @Override
    protected void click(View view, ItemData<UnionAccount> data) {
        accept(itemAction, view, data);
    }

    /**
     * Hands a tap to the dialog's action; what the action throws is printed.
     */
    static <T> void accept(BiConsumer<View, ItemData<T>> action, View view, ItemData<T> data) {
        // A null action makes taps do nothing.
        if (action == null) {
            return;
        }
        try {
            action.accept(view, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
