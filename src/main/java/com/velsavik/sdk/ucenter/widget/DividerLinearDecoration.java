/*
 * Draws separators between the children of a RecyclerView laid out in a single direction, either
 * as a Drawable or as filled rectangles in a colour. getItemOffsets reserves a gap around each
 * item, and onDraw then paints into that gap by branching on mOrientation to drawVertical or
 * drawHorizontal. Both passes read the same mDividerHeight, showTop and showBottom state, so
 * changes made after attachment only show after the next layout and draw. Once setColor has run,
 * drawing uses the paint instead of the drawable, and no setter switches back.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于RecylerView的水平或垂直分割线
 */
public class DividerLinearDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Drawable used when no paint colour is set. It starts as the theme's listDivider drawable and
     * can be replaced with setDrawable.
     */
    private Drawable mDivider;

    private int mOrientation = VERTICAL;

    /**
     * Divider thickness in pixels. It sizes the offsets reserved in getItemOffsets, the strip
     * before the first item and the vertical drawable's height.
     */
    private int mDividerHeight = 2;

    /**
     * Stays null until setColor runs. While it is null the drawable branch draws every divider.
     */
    private Paint mPaint;

    /**
     * Adds a divider before the first item, on its top edge or its left edge depending on
     * orientation.
     */
    private boolean showTop = true;

    /**
     * When false, the last adapter item gets no reserved gap after it.
     */
    private boolean showBottom = true;

    private Context context;

    public DividerLinearDecoration(Context context) {
        this.context = context;
        // Resolves android:listDivider from the context's current theme. The TypedArray must be
        // recycled once the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public DividerLinearDecoration(Context context, int orientation) {
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * 设置方向
     *
     * @param orientation 分割线方向
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected, so drawing only
        // ever takes one of its two branches.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.mOrientation = orientation;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    public void setColor(Integer color) {
        // The argument is treated as a colour resource id and resolved through
        // ContextCompat.getColor, so 0 is refused. A null Integer fails when it is unboxed for
        // this comparison.
        if (color == 0) {
            throw new IllegalArgumentException("Color cannot be null.");
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(this.context, color));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setHeight(int height) {
        this.mDividerHeight = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager no children have been laid out, so there is nothing to draw.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding set, dividers span only the area inside the padding and are clipped
        // to it. Otherwise they run the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top;
            final int bottom;
            // Fills the shared mBounds with the child's bounds including its decoration insets and
            // margins. Adding translationY keeps the divider attached to an item that is being
            // animated.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));

            // The paint branch fills the whole reserved gap, from the child's bottom margin edge
            // down to the decorated bottom. Its height therefore follows the offset from
            // getItemOffsets rather than mDividerHeight.
            if (mPaint != null) {
                top = child.getBottom() + params.bottomMargin;
                // Only the first visible child gets the extra strip above it. For example, with a
                // top of 100, topMargin 0 and height 2, it is drawn from y=98 to y=100, inside the
                // top offset reserved for position 0.
                if (i == 0 && showTop) {
                    int topOfTop = child.getTop() - params.topMargin;
                    topOfTop -= mDividerHeight;
                    canvas.drawRect(left, topOfTop, right, mDividerHeight + topOfTop, mPaint);
                }
                canvas.drawRect(left, top, right, bottom, mPaint);
            } else {
                // The drawable branch draws a band mDividerHeight tall that ends at the decorated
                // bottom, so it sits in the bottom offset.
                top = bottom - mDividerHeight;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left;
            final int right;
            // This branch uses the layout manager's version of the bounds lookup and adds
            // translationX, matching the vertical case.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));

            if (mPaint != null) {
                left = child.getRight() + params.rightMargin;
                // Here showTop controls a strip to the left of the first visible child, sized by
                // mDividerHeight.
                if (i == 0 && showTop) {
                    int leftOfLeft = child.getLeft() - params.leftMargin;
                    canvas.drawRect(leftOfLeft - mDividerHeight, top, leftOfLeft, bottom, mPaint);
                }
                canvas.drawRect(left, top, right, bottom, mPaint);
            } else {
                // The horizontal drawable takes its width from the drawable's intrinsic width, not
                // from mDividerHeight.
                left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }

        canvas.restore();
    }

    /**
     * Scratch rectangle shared by both draw methods and overwritten for each child. It is only
     * valid within a single loop iteration.
     */
    private final Rect mBounds = new Rect();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Offsets are chosen by adapter position, checked in order. For example, with height 2 and
        // 3 items: position 0 with showTop gets 2 before and 2 after, position 1 gets 2 after, and
        // position 2 with showBottom false gets 0. Because position 0 is checked first, a single
        // item with showTop keeps both offsets even when showBottom is false.
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int itemCount = parent.getAdapter().getItemCount();
        if (mOrientation == VERTICAL) {
            if (showTop && pos == 0) {
                outRect.set(0, mDividerHeight, 0, mDividerHeight);
            } else if (!showBottom && pos + 1 == itemCount) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, mDividerHeight);
            }
        } else {
            if (showTop && pos == 0) {
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            } else if (!showBottom && pos + 1 == itemCount) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, mDividerHeight, 0);
            }
        }
    }
}
