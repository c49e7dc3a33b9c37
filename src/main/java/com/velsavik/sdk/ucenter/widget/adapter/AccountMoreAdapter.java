/*
 * Backs a list of account-name strings for a list widget, highlighting one row and letting each
 * row's delete icon remove its own entry. setData replaces the whole list, setSelectedPosition or
 * setSelectedText picks the highlighted row, and getView binds each row through a holder cached in
 * the view's tag. The selected index is shared state that deletions shift so it keeps pointing at
 * the same entry, and after each removal the registered callback gets the removed position and the
 * new size.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class AccountMoreAdapter extends BaseAdapter {

    private final List<String> mData = new ArrayList<>();

    private final LayoutInflater mInflater;

    /**
     * A value of -1 means no row is highlighted; starting at 0 highlights the first entry once
     * data arrives.
     */
    private int selectedPosition = 0;

    private BiConsumer<Integer, Integer> mOnItemDeleteListener;

    public AccountMoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItemDeleteListener(BiConsumer<Integer, Integer> onItemDeleteListener) {
        mOnItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // Only an empty list yields ""; an out-of-range position on a non-empty list still throws.
        return mData.isEmpty() ? "" : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Picks the first row equal to a non-empty text, e.g. data [a, b] with "b" gives 1; a null,
     * empty or unmatched text clears the selection to -1.
     */
    public void setSelectedText(String text) {
        boolean isTextSelected = false;
        for (int i = 0; i < mData.size(); i++) {
            if (!TextUtils.isEmpty(text) && TextUtils.equals(mData.get(i), text)) {
                selectedPosition = i;
                isTextSelected = true;
                break;
            }
        }
        if (!isTextSelected) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.goat_item_account, parent, false);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        // The last row is told to hide its divider.
        holder.onBindData(getItem(position), position + 1 == getCount(), selectedPosition == position);
        // A new listener is set on every bind because the captured position changes when a
        // recycled view is reused for another row.
        holder.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.remove(position);
                // Example: with row 3 selected, deleting row 1 moves the selection to 2, so the
                // same account stays highlighted.
                if (position == selectedPosition) {
                    selectedPosition = -1;
                } else if (position < selectedPosition) {
                    selectedPosition--;
                }
                notifyDataSetChanged();
                // Anything the callback throws, including when no listener was set, is printed and
                // does not stop the refresh below.
                try {
                    mOnItemDeleteListener.accept(position, mData.size());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setData(List<String> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    private static class AccountViewHolder {
        private final ImageView mIvAccountDelete;
        private final TextView mTvAccountName;
        private final View vLine;

        public AccountViewHolder(View view) {
            mIvAccountDelete = view.findViewById(R.id.iv_account_choose_delete);
            mTvAccountName = view.findViewById(R.id.tv_account_choose_name);
            vLine = view.findViewById(R.id.v_line);
        }

        public void onBindData(String text, boolean isLast, boolean seleted) {
            mIvAccountDelete.setSelected(seleted);
            mTvAccountName.setSelected(seleted);
            vLine.setSelected(seleted);
            // The divider of the selected row takes the theme color instead of the plain
            // dividing-line color.
            vLine.setBackgroundResource(seleted ? R.color.goat_theme_red_enable : R.color.goat_account_dividing_line);
            if (isLast) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            mTvAccountName.setText(text);
        }

        public void setOnDeleteListener(View.OnClickListener l) {
            mIvAccountDelete.setOnClickListener(l);
        }
    }
}
