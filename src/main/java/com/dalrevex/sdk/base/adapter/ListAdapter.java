/*
 * Backs a RecyclerView with its own copy of a list of T, while subclasses supply the row layout,
 * bind each row and handle taps. The adapter is itself the listener that BaseViewHolder.setOnClick
 * installs: onClick takes the holder from the view's tag and gives click an ItemData with the
 * item, its position and the list size.
 */
package com.dalrevex.sdk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T shown in rows of getItemLayoutId; a tap on a view given to BaseViewHolder.setOnClick
 * reaches click with the row's item and position.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<T> list = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Copies the items, so later changes to the caller's list do not show, and null simply empties
     * the adapter.
     */
    public void setData(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setData this does not notify the RecyclerView, so new rows show only once the caller
     * notifies it.
     */
    public void addAll(List<T> data) {
        list.addAll(data);
    }

    public T get(int position) {
        return list.get(position);
    }

    public int size() {
        return list.size();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewBinding(holder, position, list.get(position));
    }

    @Override
    public void onClick(View v) {
        BaseViewHolder holder = (BaseViewHolder) v.getTag();
        // NO_POSITION comes back when the row was removed or the data changed before layout, and
        // the tap is then dropped instead of reading a stale index.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        click(v, new ItemData<>(list.get(position), position, list.size()));
    }

    public abstract void onBindViewBinding(BaseViewHolder holder, int position, T data);

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void click(View view, ItemData<T> data);
}
