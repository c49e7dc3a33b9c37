/*
 * Lists the country calling codes from a string-array resource in the shared drop-down of
 * ListPopupWindow. The row whose text equals the code given to setSelectData is marked selected.
 */
package com.dalrevex.sdk.view.popup;

import android.content.Context;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.common.utils.Resource;

import java.util.Arrays;

/**
 * The country calling codes (string-array union_country_codes) under the phone field; the shown
 * code is marked.
 */
public class CountryCodePopupWindow extends ListPopupWindow<String> {

    /**
     * Compared by exact text with each row. Null marks no row.
     */
    private String selectData;

    public CountryCodePopupWindow(Context context) {
        super(context);
        setData(Arrays.asList(Resource.getStringArrayValue(context, "union_country_codes")));
    }

    @Override
    protected void onBindRow(BaseViewHolder holder, String code) {
        holder.setText(Resource.getId(context, "tv_name"), code);
        holder.getView(Resource.getId(context, "cly_container")).setSelected(TextUtils.equals(selectData, code));
    }

    public void setSelectData(String selectData) {
        this.selectData = selectData;
        // Rebinds the rows at once so the mark moves, even while the popup is open.
        adapter.notifyDataSetChanged();
    }

    public void show(ConstraintLayout anchor) {
        showUnder(anchor);
    }
}
