/*
 * ClickableSpan whose click goes to an optional listener. Chainable setters choose the underline,
 * which is off unless set, and a colour that overrides the default only once it is set.
 */
package com.velsavik.sdk.ucenter.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A clickable part of a text, in its own colour, underlined or not.
 */
public class RichTextClickable extends ClickableSpan {
    private final View.OnClickListener listener;
    private boolean showUnderline;
    private int textColor;
    /**
     * Needed because every int is a valid colour, so textColor alone cannot tell whether one was
     * set.
     */
    private boolean hasTextColor;

    public RichTextClickable(View.OnClickListener listener) {
        this.listener = listener;
    }

    public RichTextClickable setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
        return this;
    }

    public RichTextClickable setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
        return this;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Super applies the link colour and underline first; the lines below then override them.
        super.updateDrawState(ds);
        if (hasTextColor) {
            ds.setColor(textColor);
        }
        ds.setUnderlineText(showUnderline);
    }
}
