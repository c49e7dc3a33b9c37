/*
 * Keeps the rows in an owned list and inflates one shared layout for every view type, leaving
 * subclasses to create the holder.
 */
package com.velsavik.sdk.ucenter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over getDataSources(), one layout for all rows.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /**
     * The list is final and is never replaced; callers change it in place through getDataSources.
     */
    private final List<T> dataSources = new ArrayList<>();

    protected abstract VH onCreateRvh(View view, ViewGroup parent, int viewType);

    protected abstract int getAdapterLayoutId();

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives it layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getAdapterLayoutId(), parent, false);
        // The viewType is passed on, but every row has already been inflated from the same layout.
        return onCreateRvh(view, parent, viewType);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return dataSources.size();
    }

    /**
     * Returns the live list, so the caller must notify the adapter after changing it.
     */
    public List<T> getDataSources() {
        return dataSources;
    }
}
