/*
 * Lists stored accounts in the user center, showing nickname, email and avatar, with switch and
 * delete buttons. notifyByUserId copies a fresh avatar and nickname onto every row with the
 * matching user id and rebinds those rows. Avatars are cropped to a circle in landscape and to
 * rounded corners otherwise, with a default image when the URL is empty. A delete tap removes the
 * row before the callback is told, and taps on either button reach the optional callback, with
 * errors printed and swallowed.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.adapter.BaseViewHolder;
import com.velsavik.sdk.base.adapter.ListAdapter;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.widget.RoundedCornersTransformation;

public class UserCenterAccountAdapter extends ListAdapter<AccountEntity> {
    private boolean isScreenLandscape;
    private BiConsumer<View, ItemData<AccountEntity>> itemAction;

    public UserCenterAccountAdapter(Context context) {
        super(context);
    }

    public UserCenterAccountAdapter(Context context, boolean isLandscape, BiConsumer<View, ItemData<AccountEntity>> action) {
        super(context);
        isScreenLandscape = isLandscape;
        itemAction = action;
    }

    /**
     * An empty userId returns at once. Otherwise every matching row is updated, not just the
     * first, and data must be non-null when any row matches.
     */
    public void notifyByUserId(String userId, GoatUserInfo data) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            if (TextUtils.equals(userId, get(i).userId)) {
                get(i).avatar = data.avatar;
                get(i).nickname = data.nickname;
                notifyItemChanged(i);
            }
        }

    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, AccountEntity data) {
        holder.setText(R.id.tv_name, data.nickname);
        holder.setText(R.id.tv_email, data.email);
        holder.setOnClick(R.id.iv_switch, this);
        holder.setOnClick(R.id.iv_delete, this);
        Glide.with(getContext())
                .load(TextUtils.isEmpty(data.avatar) ? R.drawable.goat_icon_default_avatar : data.avatar)
                .apply(isScreenLandscape ?RequestOptions.circleCropTransform() : RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 10)))
                .into((ImageView) holder.getView(R.id.iv_user_avatar));
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.goat_item_user_center_account;
    }

    @Override
    protected void click(View view, ItemData<AccountEntity> data) {
        if (view.getId() == R.id.iv_delete) {
            // data.size is set to the count after removal, so the callback sees the new size.
            remove(data.position);
            data.size = size();
        }
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


}
