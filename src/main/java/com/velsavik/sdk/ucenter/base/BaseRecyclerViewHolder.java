package com.velsavik.sdk.ucenter.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that finds its views once (initItemView) and shows one item (onBindViewData).
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        initItemView(itemView);
    }

    public abstract void onBindViewData(T dataSource);

    public abstract void initItemView(View itemView);

    public View getItemView() {
        return itemView;
    }
}
