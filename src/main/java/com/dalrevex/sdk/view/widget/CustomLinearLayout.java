/*
 * A LinearLayout whose height is capped at maxHeight once that is above zero; at zero it measures
 * like a plain LinearLayout.
 */
package com.dalrevex.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that grows with its content up to a maximum height.
 */
public class CustomLinearLayout extends LinearLayout {

    private int maxHeight;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compared with measure-spec sizes, so it is in pixels; the layout re-measures at once.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // The parent's limit becomes AT_MOST the smaller of that limit and maxHeight, or
            // maxHeight when the parent is unbounded. Content shorter than the cap keeps its own
            // height. For example, parent EXACTLY 800 with cap 500 gives AT_MOST 500.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
