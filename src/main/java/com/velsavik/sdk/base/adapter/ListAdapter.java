package com.velsavik.sdk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.sdk.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T: a subclass gives each row's layout, binds it, and gets
 * the clicks of the views it registered with BaseViewHolder.setOnClick.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private List<T> data = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public abstract void onBindViewBinding(BaseViewHolder holder, int position, T data);

    protected abstract int getItemLayoutId(int position);

    protected void click(View view, ItemData<T> data) {
    }

    @Override
    public int getItemViewType(int position) {
        return getItemLayoutId(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewBinding(holder, position, get(position));
    }

    @Override
    public int getItemCount() {
        return size();
    }

    /**
     * Hands a click on a row's view to click, with the row's item, position and the list size.
     */
    void onItemViewClick(View view, int position) {
        if (position >= 0 && position < size()) {
            click(view, new ItemData<>(get(position), position, size()));
        }
    }

    public Context getContext() {
        return context;
    }

    public int size() {
        return data.size();
    }

    public T get(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Shows the caller's list itself (not a copy): a row removed here is gone from it too.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }
}
