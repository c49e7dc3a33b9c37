/*
 * Binds PstChannel items into a single-selection list. Each row shows an icon, a title and
 * optional tags, and the row at checkIndex gets the highlighted background and title colour. In
 * portrait, that selected row also shows an expanded description block. View ids, layouts,
 * drawables and colours are all looked up by name through Resource at bind time. Tapping a row's
 * container moves the selection, rebinds the old and new rows, then hands the view and ItemData to
 * itemAction.
 */
package com.dalrevex.sdk.pst.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.pst.bean.PstChannel;

public class PstChannelsAdapter extends ListAdapter<PstChannel> {
    private BiConsumer<View, ItemData<PstChannel>> itemAction;
    /**
     * Position of the selected row. It starts at 0, so the first item is highlighted before any
     * tap.
     */
    private int checkIndex;
    private Context context;

    public PstChannelsAdapter(Context context,
                              BiConsumer<View, ItemData<PstChannel>> itemAction) {
        super(context);
        this.context = context;
        this.itemAction = itemAction;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, PstChannel item) {
        // Icon corners are rounded by 8 dp, converted to pixels for the current screen density.
        Glide.with(getContext())
                .load(item.icon)
                .transform(new RoundedCorners(Screen.getPixelsFromDp(context, 8)))
                .into((ImageView) holder.getView(Resource.getId(getContext(), "iv_logo")));

        holder.setBackgroundResource(Resource.getId(getContext(), "cly_top_container"),
                checkIndex == position ?
                        Resource.getDrawable(context, "union_shape_solid_5_f3eced_border_2_d61c36") :
                        Resource.getDrawable(context, "union_shape_solid_5_ffffff_border_2_d7d7d7"));
        holder.setText(Resource.getId(getContext(), "tv_title"), item.name);
        holder.setTextColor(Resource.getId(getContext(), "tv_title"), ContextCompat.getColor(context,
                Resource.getColor(context, checkIndex == position ? "union_theme_red_enable" : "union_333333")));

        // Each tag view is hidden when its flag is false or its text is empty. Its text is set
        // either way, so a recycled row never keeps an earlier item's tag.
        holder.setVisible(Resource.getId(getContext(), "tv_bonus"), !TextUtils.isEmpty(item.adTag));
        holder.setText(Resource.getId(getContext(), "tv_bonus"), item.adTag);

        holder.setVisible(Resource.getId(getContext(), "tv_first"), item.isFirst);
        holder.setText(Resource.getId(getContext(), "tv_first"), item.firstTag);

        holder.setVisible(Resource.getId(getContext(), "tv_accumulated"), item.isSum);
        holder.setText(Resource.getId(getContext(), "tv_accumulated"), item.sumTag);

        holder.setVisible(Resource.getId(getContext(), "iv_thumb"), item.cft == 2);

        // The description block shows only in portrait, only for the selected row, and only when
        // at least one of ad, firstDesc, sumDesc and pointsDesc is non-empty; otherwise it is
        // hidden.
        if (Screen.isScreenLandscape(context)) {
            holder.setVisible(Resource.getId(getContext(), "lly_desc_container"), false);
        } else {
            if (checkIndex != position || (TextUtils.isEmpty(item.ad) &&
                    TextUtils.isEmpty(item.firstDesc) && TextUtils.isEmpty(item.sumDesc) &&
                    TextUtils.isEmpty(item.pointsDesc))) {
                holder.setVisible(Resource.getId(getContext(), "lly_desc_container"), false);
            } else {
                holder.setVisible(Resource.getId(getContext(), "lly_desc_container"), true);
                holder.setVisible(Resource.getId(getContext(), "tv_bonus_desc"), !TextUtils.isEmpty(item.ad));
                holder.setText(Resource.getId(getContext(), "tv_bonus_desc"), item.ad);

                holder.setVisible(Resource.getId(getContext(), "tv_first_desc"), !TextUtils.isEmpty(item.firstDesc));
                holder.setText(Resource.getId(getContext(), "tv_first_desc"), item.firstDesc);

                holder.setVisible(Resource.getId(getContext(), "tv_accumulated_desc"), !TextUtils.isEmpty(item.sumDesc));
                holder.setText(Resource.getId(getContext(), "tv_accumulated_desc"), item.sumDesc);

                holder.setVisible(Resource.getId(getContext(), "tv_points_desc"), !TextUtils.isEmpty(item.pointsDesc));
                holder.setText(Resource.getId(getContext(), "tv_points_desc"), item.pointsDesc);
            }
        }
        holder.setOnClick(Resource.getId(getContext(), "cly_top_container"), this);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return Resource.getLayout(getContext(), "union_item_pst_channel");
    }

    @Override
    protected void click(View view, ItemData<PstChannel> data) {
        // With no itemAction, taps leave the selection unchanged, and tapping the selected row
        // again does nothing. Tapping row 2 while row 0 is selected rebinds row 0, sets checkIndex
        // to 2, rebinds row 2, then calls itemAction.
        if (itemAction != null) {
            try {
                if (checkIndex != data.position) {
                    notifyItemChanged(checkIndex);
                    checkIndex = data.position;
                    notifyItemChanged(data.position);
                    itemAction.accept(view, data);
                }
            } catch (Throwable e) {
                // Errors, including any thrown by itemAction, are only printed, and the new
                // selection stays in place.
                e.printStackTrace();
            }
        }
    }
}
