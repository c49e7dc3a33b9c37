/*
 * A base drop-down that shows rows of type T in a RecyclerView inside a PopupWindow under an
 * anchor view. The constructor inflates the popup and builds an adapter whose rows all use one
 * item layout; subclasses fill each row through onBindRow. Taps on a row's container reach
 * onRowClick through the adapter's click override, and onRowClick passes them to the listener set
 * with setAdapterListener. Subclasses that override onRowClick call super to keep that delivery.
 */
package com.dalrevex.sdk.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

import java.util.List;

/**
 * A drop-down list under a field of a dialog (union_popup_list, rows union_item_account); a tap on a
 * row (cly_container) reaches the listener set with setAdapterListener.
 */
abstract class ListPopupWindow<T> extends PopupWindow {

    protected final Context context;
    protected final ListAdapter<T> adapter;
    /**
     * Null until setAdapterListener is called; taps before that are ignored.
     */
    private BiConsumer<View, ItemData<T>> listener;

    ListPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(Resource.getLayout(context, "union_popup_list"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ListAdapter<T>(context) {
            @Override
            public void onBindViewBinding(BaseViewHolder holder, int position, T data) {
                // The item layout has more views than a given list needs. These are hidden on
                // every bind, recycled rows included, before the subclass shows what it uses.
                for (String id : new String[]{"iv_icon", "tv_email", "tv_tag", "iv_clean"}) {
                    holder.setVisible(Resource.getId(context, id), false);
                }
                onBindRow(holder, data);
                // The adapter itself is passed as the click listener; its click override below
                // forwards the tap to onRowClick.
                holder.setOnClick(Resource.getId(context, "cly_container"), this);
            }

            @Override
            protected int getItemLayoutId(int viewType) {
                return Resource.getLayout(context, "union_item_account");
            }

            @Override
            protected void click(View view, ItemData<T> data) {
                onRowClick(view, data);
            }
        };
        RecyclerView recyclerView = getContentView().findViewById(Resource.getId(context, "rv_content"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills a row; its icon, e-mail, tag and clean views start hidden.
     */
    protected abstract void onBindRow(BaseViewHolder holder, T data);

    protected void onRowClick(View view, ItemData<T> data) {
        if (listener == null) {
            return;
        }
        // A failing listener is caught and its trace printed, so a tap does not crash the popup.
        try {
            listener.accept(view, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAdapterListener(BiConsumer<View, ItemData<T>> listener) {
        this.listener = listener;
    }

    public void setData(List<T> data) {
        adapter.setData(data);
    }

    /**
     * Opens as wide as the anchor, right under it.
     */
    protected void showUnder(View anchor) {
        // Rebinds before showing so a selection changed since the last show is drawn.
        adapter.notifyDataSetChanged();
        // An anchor not yet laid out has width 0; the popup then sizes to its content instead.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }
}
