/*
 * Backs a list of saved accounts, with each row showing the account name and a delete control.
 * Rows are inflated by resource name through ResUtils and reuse a ViewHolder kept in the view's
 * tag. Pressing delete removes the account from AccountHistoryDAO and from the list given to the
 * constructor, then tells the optional listener. The adapter keeps that list by reference, so the
 * caller sees the removal too.
 */
package com.velsavik.sdk.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import java.util.List;

public class AccountHistoryAdapter extends BaseAdapter {

    private List<AccountHistory> dataList;
    private OnAccountDeleteClickListener listener;

    public AccountHistoryAdapter(List<AccountHistory> data) {
        this.dataList = data;
    }

    public void setListener(OnAccountDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list behaves as an empty one.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AccountHistory getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up; recycled rows take the holder
        // from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater flater = LayoutInflater.from(GoatInternal.instance().getActivity());
            convertView = flater.inflate(ResUtils.getLayout(GoatInternal.instance().getContext(),"goat_account_history_item"), parent, false);
            viewHolder.account = (TextView) convertView.findViewById(ResUtils.getId(GoatInternal.instance().getContext(),"goat_account_label"));
            viewHolder.close = convertView.findViewById(ResUtils.getId(GoatInternal.instance().getContext(),"goat_account_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AccountHistory item = getItem(position);
        if (item != null) {

            viewHolder.account.setText(item.getAccount());

            // A new click listener is set on every bind, so a recycled row deletes the item it
            // currently shows.
            viewHolder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountHistoryDAO.getInstance().delete(item.getAccount());
                    // position is the one captured when this row was bound. notifyDataSetChanged
                    // rebinds the rows, so the remaining rows get their new positions.
                    dataList.remove(position);
                    notifyDataSetChanged();

                    // The listener runs after the list is updated, so it sees the list without the
                    // deleted item.
                    if(listener != null)
                        listener.onDelete(item);
                }
            });
        }

        return convertView;
    }

    public interface OnAccountDeleteClickListener {
        void onDelete(AccountHistory accountHistory);
    }

    static class ViewHolder {
        TextView account;
        View close;
    }

}
