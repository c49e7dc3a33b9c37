/*
 * Offsets grid cells so columns are separated by horizonDividerWidth and rows by
 * verticaDividerWidth; it is built through its Builder. The column count comes from the builder,
 * not the layout manager, so the offsets line up only when it matches the grid's span count.
 */
package com.dalrevex.sdk.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid: horizonDividerWidth between columns, verticaDividerWidth
 * between rows.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int horizonDividerWidth;
    private final int verticaDividerWidth;

    private GridLayoutItemDecoration(Builder builder) {
        // A span count below 1 would divide by zero in getItemOffsets, so it is raised to 1.
        this.spanCount = Math.max(1, builder.spanCount);
        this.horizonDividerWidth = builder.horizonDividerWidth;
        this.verticaDividerWidth = builder.verticaDividerWidth;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Splits each column gap across its neighbours. Width 12 over 4 columns gives column 0
        // right 9, column 1 left 3 and right 6, column 2 left 6, so each gap is 12.
        outRect.left = column * horizonDividerWidth / spanCount;
        outRect.right = horizonDividerWidth - (column + 1) * horizonDividerWidth / spanCount;
        // Only rows after the first get a top gap; nothing is added below the last row.
        outRect.top = position < spanCount ? 0 : verticaDividerWidth;
    }

    public static class Builder {
        /**
         * One column and zero widths are used for any setter that is not called.
         */
        private int spanCount = 1;
        private int horizonDividerWidth;
        private int verticaDividerWidth;

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder horizonDividerWidth(int width) {
            this.horizonDividerWidth = width;
            return this;
        }

        public Builder verticaDividerWidth(int width) {
            this.verticaDividerWidth = width;
            return this;
        }

        public GridLayoutItemDecoration build() {
            return new GridLayoutItemDecoration(this);
        }
    }
}
