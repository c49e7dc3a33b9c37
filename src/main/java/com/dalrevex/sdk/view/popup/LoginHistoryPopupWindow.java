package com.dalrevex.sdk.view.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.common.utils.Resource;

import java.util.List;

/**
 * The accounts signed in before, under the account field: a tap on a row picks it, a tap on its
 * clean icon drops it from the list handed to setData (the dialog deletes its record).
 */
public class LoginHistoryPopupWindow extends ListPopupWindow<UnionAccount> {

    /**
     * "email" shows each record's e-mail, any other type its shown name.
     */
    private final String type;
    private List<UnionAccount> data;
    private String selected;

    public LoginHistoryPopupWindow(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onBindRow(BaseViewHolder holder, UnionAccount account) {
        String text = TextUtils.equals(type, "email") ? account.email : account.name;
        holder.setText(Resource.getId(context, "tv_name"), text);
        holder.getView(Resource.getId(context, "cly_container")).setSelected(TextUtils.equals(selected, text));
        holder.setVisible(Resource.getId(context, "iv_clean"), true);
        holder.setOnClick(Resource.getId(context, "iv_clean"), adapter);
    }

    @Override
    protected void onRowClick(View view, ItemData<UnionAccount> itemData) {
        if (view.getId() == Resource.getId(context, "iv_clean") && data != null) {
            data.remove(itemData.data);
            adapter.setData(data);
        }
        super.onRowClick(view, itemData);
    }

    @Override
    public void setData(List<UnionAccount> data) {
        this.data = data;
        super.setData(data);
    }

    public void show(EditText anchor, String selected) {
        this.selected = selected;
        showUnder(anchor);
    }
}
