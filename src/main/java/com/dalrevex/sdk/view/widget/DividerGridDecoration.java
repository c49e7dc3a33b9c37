/*
 * Spaces grid cells so every gap between columns and between rows equals space. The gap above the
 * first row and below the last is added only when switched on.
 */
package com.dalrevex.sdk.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid, optionally above the first and below the last row.
 */
public class DividerGridDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean showTop;
    private boolean showBottom;

    public DividerGridDecoration(int space) {
        this.space = space;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed, and layouts that are not grids, get no offsets.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int count = state.getItemCount();
        int column = position % spanCount;
        // Splits each gap across its two neighbouring cells so all gaps equal space. With space 30
        // and 3 columns, the left/right offsets are 0/20 for column 0, 10/10 for column 1 and 20/0
        // for column 2.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        boolean firstRow = position < spanCount;
        // The last row holds count % spanCount items, or a full row when that is 0. For example, 7
        // items in 3 columns put positions 6 and up in the last row.
        boolean lastRow = position >= count - (count % spanCount == 0 ? spanCount : count % spanCount);
        // Inner rows take half the space on each side, so two rows meet with a full gap.
        outRect.top = firstRow ? (showTop ? space : 0) : space / 2;
        outRect.bottom = lastRow ? (showBottom ? space : 0) : space / 2;
    }
}
