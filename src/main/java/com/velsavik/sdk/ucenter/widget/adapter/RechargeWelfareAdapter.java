/*
 * Lists recharge welfare tiers, each with a left and a right reward. The image and lock badge of
 * each reward depend on the user's level and the tier's claim flags. goatLevel, set from a string,
 * decides whether a tier is unlocked. The WelfareIcon given through setIcon supplies the image
 * URLs for the not-reached, claimable and claimed states. notifyReward marks one side of a tier as
 * claimed and rebinds that row, and taps on either reward image go to the optional callback, with
 * errors printed and swallowed.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.adapter.BaseViewHolder;
import com.velsavik.sdk.base.adapter.ListAdapter;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.bean.WelfareGift;
import com.velsavik.sdk.ucenter.bean.WelfareIcon;

public class RechargeWelfareAdapter extends ListAdapter<WelfareGift> {
    /**
     * The user's level. Tiers whose level is at or below it count as unlocked.
     */
    private int goatLevel;

    private RequestOptions options;
    private BiConsumer<View, ItemData<WelfareGift>> itemAction;
    private WelfareIcon icon;

    public RechargeWelfareAdapter(Context context) {
        super(context);
        // Both constructors build the same options, with the default logo covering loading and
        // failure.
        options = new RequestOptions()
                .placeholder(R.mipmap.goat_icon_round_goat_logo)
                .error(R.mipmap.goat_icon_round_goat_logo)
                .sizeMultiplier(1.0f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public RechargeWelfareAdapter(Context context, BiConsumer<View, ItemData<WelfareGift>> action) {
        super(context);
        options = new RequestOptions()
                .placeholder(R.mipmap.goat_icon_round_goat_logo)
                .error(R.mipmap.goat_icon_round_goat_logo)
                .sizeMultiplier(1.0f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        itemAction = action;
        if (options == null) options = new RequestOptions();
    }

    /**
     * Any string that does not parse as an integer, null included, sets the level to 0. For
     * example, "3" gives 3 but "3.5" gives 0.
     */
    public void setGoatLevel(String level) {
        try {
            goatLevel = Integer.valueOf(level);
        } catch (Exception e) {
            goatLevel = 0;
        }
    }

    /**
     * Must be set before any row binds, because binding reads its URLs with no null check.
     */
    public void setIcon(WelfareIcon data){
        this.icon = data;
    }

    public int getGoatLevel() {
        return goatLevel;
    }

    /**
     * A type of 1 marks the left reward as claimed, and any other value marks the right one. Only
     * that row is then rebound.
     */
    public void notifyReward(int position,int type){
        if (type == 1){
            get(position).setLeftStatus(1);
        }else {
            get(position).setRightStatus(1);
        }
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, WelfareGift data) {
        holder.setText(R.id.tv_level, "GOLD " + data.getLevel());
        // The level badge turns red on the row where position plus one equals the user's level, so
        // level 3 highlights the third row. This compares the row position, not the tier's own
        // level.
        holder.setBackgroundResource(R.id.tv_level,goatLevel == (position+1) ? R.drawable.goat_shape_shape_circle_red : R.drawable.goat_shape_shape_circle_black);

        // A tier above the user's level shows the not-reached image. Otherwise a claim flag of 1
        // shows the claimed image, and any other value shows the claimable one.
        Glide.with(getContext())
                .load(data.getLevel() <= goatLevel ? (data.getLeftStatus() == 1 ? icon.getLeftHas() : icon.getLeftCan()) : icon.getLeftNo())
                .apply(options.circleCrop().autoClone())
                .into((ImageView) holder.getView(R.id.iv_diamond));
        Glide.with(getContext())
                .load(data.getLevel() <= goatLevel ? (data.getRightStatus() == 1 ? icon.getRightHas() : icon.getRightCan()) : icon.getRightNo())
                .apply(options.circleCrop().autoClone())
                .into((ImageView) holder.getView(R.id.iv_gift));

        // For an unlocked tier, each side shows the rewarded badge when claimed and nothing when
        // not. A row with both sides claimed gets a shaded background, and the first row uses a
        // different drawable.
        if (data.getLevel() <= goatLevel){
            if (data.getLeftStatus() == 1){
                holder.setImageResource(R.id.iv_left_lock,R.mipmap.goat_icon_rewarded);
                holder.getView(R.id.iv_left_lock).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.iv_left_lock).setVisibility(View.GONE);
            }
            if (data.getRightStatus() == 1) {
                holder.setImageResource(R.id.iv_right_lock,R.mipmap.goat_icon_rewarded);
                holder.getView(R.id.iv_right_lock).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.iv_right_lock).setVisibility(View.GONE);
            }
            if (data.getLeftStatus() == 1 && data.getRightStatus() == 1) {
                holder.setBackgroundResource(R.id.cly_account_layout,position == 0 ? R.drawable.goat_shape_solid_tr_tr_15_f3f3f3 : R.color.goat_edit_gb_color);
            }else{
                holder.setBackgroundResource(R.id.cly_account_layout,android.R.color.transparent);
            }
        }else{
            // For a locked tier, both sides show the lock badge and the row background is set back
            // to transparent.
            holder.setBackgroundResource(R.id.cly_account_layout,android.R.color.transparent);
            holder.setImageResource(R.id.iv_left_lock,R.mipmap.goat_icon_lock);
            holder.setImageResource(R.id.iv_right_lock,R.mipmap.goat_icon_lock);
            holder.getView(R.id.iv_left_lock).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_right_lock).setVisibility(View.VISIBLE);
        }
        holder.setOnClick(R.id.iv_diamond,this);
        holder.setOnClick(R.id.iv_gift, this);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.goat_item_recharge_welfare;
    }

    @Override
    protected void click(View view, ItemData<WelfareGift> data) {
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("[0-9.]+");
    }

}
