/*
 * Tracks the chosen age range by its index only; every bind compares its position with that index
 * to set the container's selected state.
 */
package com.dalrevex.sdk.view.adapter;

import android.content.Context;
import android.view.View;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAgeLimit;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

/**
 * The age ranges to choose from, one selected (the first until another is tapped).
 */
public class AgeAdapter extends ListAdapter<UnionAgeLimit> {

    private final BiConsumer<View, ItemData<UnionAgeLimit>> itemAction;
    /**
     * Starts at 0, so the first row shows as selected before any tap. It is not checked against
     * the list size, so an empty list simply shows nothing selected.
     */
    private int checkIndex;

    public AgeAdapter(Context context, BiConsumer<View, ItemData<UnionAgeLimit>> itemAction) {
        super(context);
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, UnionAgeLimit data) {
        holder.setText(Resource.getId(getContext(), "tv_name"), data.name);
        holder.setText(Resource.getId(getContext(), "tv_desc"), data.desc);
        holder.getView(Resource.getId(getContext(), "cly_container")).setSelected(checkIndex == position);
        holder.setOnClick(Resource.getId(getContext(), "cly_container"), this);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_age");
    }

    @Override
    protected void click(View view, ItemData<UnionAgeLimit> data) {
        // Rebinding the old row and then the new one moves the highlight: with row 0 selected,
        // tapping row 2 rebinds row 0 unselected and row 2 selected. Tapping the row that is
        // already selected rebinds it twice, unchanged.
        notifyItemChanged(checkIndex);
        checkIndex = data.position;
        notifyItemChanged(checkIndex);
        AccountAdapter.accept(itemAction, view, data);
    }
}
