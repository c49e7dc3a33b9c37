/*
 * Lists saved login accounts by email, with one highlighted row and a delete button on each row.
 * selectedPosition is the shared state: setSelectedText picks it by email, a row tap moves it, and
 * a delete shifts or clears it so it keeps pointing at the same account. The highlight shows as
 * the selected state on the text and delete icon, plus a colored divider. After its own
 * bookkeeping, click passes every tap to the optional callback and prints and swallows anything it
 * throws.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.adapter.BaseViewHolder;
import com.velsavik.sdk.base.adapter.ListAdapter;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;

public class LoginAccountAdapter extends ListAdapter<AccountEntity> {

    private BiConsumer<View, ItemData<AccountEntity>> itemAction;
    /**
     * Index of the highlighted row, or -1 for none. It is public, so callers can set it directly,
     * but then no row is refreshed.
     */
    public int  selectedPosition = 0;

    /**
     * Without a callback, taps still update the selection and delete rows, but nothing is
     * reported.
     */
    public LoginAccountAdapter(Context context) {
        super(context);
    }
    public LoginAccountAdapter(Context context, BiConsumer<View,  ItemData<AccountEntity>> action) {
        super(context);
        itemAction = action;
    }



    /**
     * Selects the first row whose email equals account. A null or empty account, or no match,
     * leaves selectedPosition at -1. The previously selected row and the newly matched row are notified.
     */
    public void setSelectedText(String account) {
        int old = selectedPosition;
        boolean flag = false;
        for (int i = 0; i < size(); i++) {
            // A null or empty account matches no row, so the loop ends with flag still false.
            if (!TextUtils.isEmpty(account)) {
                if (TextUtils.equals(get(i).email, account)){
                    flag = true;
                    selectedPosition = i;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
        if (!flag){
            selectedPosition = -1;
        }
        // The previous row is rebound only if the selection actually moved and the old index still
        // lies inside the list.
        if (old != selectedPosition && old >= 0 && old < size()) {
            notifyItemChanged(old);
        }
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, AccountEntity data) {
        holder.setText(R.id.tv_account,data.email);
        holder.getView(R.id.iv_delete).setSelected(selectedPosition == position);
        holder.getView(R.id.tv_account).setSelected(selectedPosition == position);
        holder.setBackgroundResource(R.id.v_line,selectedPosition == position ?
                R.color.goat_theme_red_enable :
                R.color.goat_account_dividing_line);
        // Hides the divider on the last row. With 3 rows, only the row at adapter position 2 has
        // none.
        holder.setVisible(R.id.v_line, holder.getAdapterPosition() + 1 != size());
        holder.setOnClick(R.id.cly_account_layout, this);
        holder.setOnClick(R.id.iv_delete, this);
    }




    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.goat_item_login_account;
    }


    @Override
    protected void click(View view,  ItemData<AccountEntity> data) {
        if (view.getId() == R.id.iv_delete){
            remove(data.position);
            // If the removed row was the last one by data.size, the row before it becomes the last
            // row and is rebound so its divider disappears. For example, removing index 2 of 3
            // refreshes index 1.
            if (data.position + 1 == data.size &&
                    data.position > 0){
                notifyItemChanged(data.position-1);
            }
            // Keeps the selection on the same account: deleting a row above it moves it up one,
            // and deleting the selected row itself clears it to -1.
            if (data.position < selectedPosition) {
                selectedPosition--;
            } else if (data.position == selectedPosition) {
                selectedPosition = -1;
            }
            // Stores the count after removal, before the callback sees the item.
            data.size = size();
        }else if (view.getId() == R.id.cly_account_layout) {
            int old = selectedPosition;
            selectedPosition = data.position;
            Log.e("TAG", "adapter item click: " + old + " - " + selectedPosition);
            // Both the old and new rows are rebound so the highlight moves from one to the other.
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
        }
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
