/*
 * Shows each consent setting with its title, description and a switch, and writes every toggle
 * back into the item's own itemButton. The list data itself therefore holds the answers the dialog
 * reads later. isLandscape only changes how the description wraps.
 */
package com.dalrevex.sdk.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

/**
 * The consent settings, each with a switch: on is itemButton "2" (granted), off "1" (denied), the
 * values the dialog submits for "selected".
 */
public class ConsentModeAdapter extends ListAdapter<UnionContentSettingItemInfo> {

    private final boolean isLandscape;
    private final BiConsumer<View, ItemData<UnionContentSettingItemInfo>> itemAction;

    public ConsentModeAdapter(Context context, boolean isLandscape, BiConsumer<View, ItemData<UnionContentSettingItemInfo>> itemAction) {
        super(context);
        this.isLandscape = isLandscape;
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, UnionContentSettingItemInfo data) {
        holder.setText(Resource.getId(getContext(), "tv_title"), data.itemTitle);
        holder.setText(Resource.getId(getContext(), "tv_desc"), data.itemDesc);
        // Landscape rows are short: the description stays on one line.
        holder.<android.widget.TextView>getView(Resource.getId(getContext(), "tv_desc")).setSingleLine(isLandscape);
        CompoundButton button = holder.getView(Resource.getId(getContext(), "sw_button"));
        // Only "2" turns the switch on; "1", null or any other value shows it off.
        button.setChecked("2".equals(data.itemButton));
        // Only the switch reports taps; tapping elsewhere on the row changes nothing.
        holder.setOnClick(Resource.getId(getContext(), "sw_button"), this);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_consent_mode");
    }

    @Override
    protected void click(View view, ItemData<UnionContentSettingItemInfo> data) {
        // A CompoundButton toggles itself before its click listener runs, so isChecked already
        // gives the new state. For example, a switch that was off and is tapped reads as checked
        // and stores "2".
        data.data.itemButton = ((CompoundButton) view).isChecked() ? "2" : "1";
        AccountAdapter.accept(itemAction, view, data);
    }
}
