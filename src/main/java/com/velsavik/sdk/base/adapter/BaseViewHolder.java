/*
 * Holds one row's views for a ListAdapter, finding each by id once and reusing it from a
 * SparseArray on later calls. The setters all go through getView and return the holder so calls
 * chain, and setOnClick hands clicks back to the adapter with the row's position at click time.
 */
package com.velsavik.sdk.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a ListAdapter, with its views found once by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked and the caller's target type decides it, so asking for the wrong view
     * type fails with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setVisible(int id, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no room in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public BaseViewHolder setVisibleAndText(int id, String text) {
        boolean visible = text != null && !text.isEmpty();
        setVisible(id, visible);
        if (visible) {
            // Text is only set when shown, so a hidden view keeps whatever text it had; null and
            // "" both hide it.
            setText(id, text);
        }
        return this;
    }

    public BaseViewHolder setAlpha(int id, float alpha) {
        getView(id).setAlpha(alpha);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int id, int color) {
        getView(id).setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setOnClick(int id, final ListAdapter<?> adapter) {
        getView(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when clicked, so a row moved since binding reports where it
                // is now; ListAdapter ignores out-of-range positions such as -1.
                adapter.onItemViewClick(v, getAdapterPosition());
            }
        });
        return this;
    }
}
