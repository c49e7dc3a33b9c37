/*
 * Shows a row of round game icons with one marked as selected: the selected icon is drawn at full
 * opacity with no padding and a visible border, and the others at half opacity with 6-pixel
 * padding and no border. setSelectedPosition keeps the single selection and asks the list to
 * rebind only the old and new rows. Icon taps reach click through the base adapter, which hands
 * them to the callback given at construction.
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
import com.velsavik.sdk.ucenter.bean.Game;

public class GameIconAdapter extends ListAdapter<Game> {
    /**
     * Starts at 0, so the first icon is marked before any call to setSelectedPosition. The new
     * position is not checked against the list size.
     */
    private int selectedPosition = 0;
    /**
     * Shared load options: the default logo stands in while loading and on failure, and Glide
     * disk-caches both the source and the resized image.
     */
    private final RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.goat_icon_round_goat_logo)
            .error(R.mipmap.goat_icon_round_goat_logo)
            .sizeMultiplier(1f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private BiConsumer<View, ItemData<Game>> itemAction;

    public GameIconAdapter(Context context, BiConsumer<View,  ItemData<Game>> action) {
        super(context);
        itemAction = action;
    }

    public void setSelectedPosition(int position){
        if(selectedPosition == position){
            return;
        }
        // The old row is refreshed only if it still lies inside the list. For example, after the
        // list shrank to 3 items, a stale selection of 5 is skipped.
        if(selectedPosition >= 0 && selectedPosition < size()){
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, Game data) {
        if(position == selectedPosition){
            holder.getView(R.id.iv_icon).setPadding(0,0,0,0);
            holder.setVisible(R.id.iv_border,true);
            holder.setAlpha(R.id.iv_icon,1.0f);
        }else{
            holder.getView(R.id.iv_icon).setPadding(6,6,6,6);
            holder.setAlpha(R.id.iv_icon,0.5f);
            holder.setVisible(R.id.iv_border,false);
        }
        Glide.with(getContext())
                .load(data.getIcon())
                .apply(options.circleCrop().autoClone())
                .into((ImageView) holder.getView(R.id.iv_icon));
        // The adapter itself is the listener, and the base class routes the tap to click with the
        // row's data.
        holder.setOnClick(R.id.iv_icon,this);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.goat_item_game_icon;
    }

    @Override
    protected void click(View view,  ItemData<Game> data) {
        // Without a callback the tap is ignored. Anything the callback throws is printed and
        // swallowed, so it never reaches the view's click dispatch.
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
