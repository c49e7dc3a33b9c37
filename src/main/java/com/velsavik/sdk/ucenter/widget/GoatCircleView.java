/*
 * Image view, centre-cropped and clipped to an oval that matches its current bounds; used as the
 * circular avatar.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image cut to a circle (the avatar).
 */
public class GoatCircleView extends AppCompatImageView {
    public GoatCircleView(Context context) {
        this(context, null);
    }

    public GoatCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            // The outline is computed from the view's current size each time. A square view gets a
            // circle and any other shape gets an ellipse; setClipToOutline applies it to drawing.
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    public void setImgContent(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
