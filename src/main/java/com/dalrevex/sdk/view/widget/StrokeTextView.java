/*
 * Draws its text twice: first the layout with the paint switched to a white stroke strokeWidth
 * pixels wide, then the normal text on top. The outline shows around the glyphs.
 */
package com.dalrevex.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn with a white outline of setStrokeWidth pixels under its own colour.
 */
public class StrokeTextView extends AppCompatTextView {

    private int strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(int px) {
        this.strokeWidth = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is no layout before the first measure, and a width of 0 skips the outline.
        if (strokeWidth > 0 && getLayout() != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();
            // This is the paint the text view itself draws with, so its style, width and colour
            // are saved and restored below. Otherwise the normal text would also be drawn as a
            // white stroke.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.WHITE);
            canvas.save();
            // Moves to where the text view draws its layout, past the padding and compound
            // drawables, so the outline lines up with the text.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
