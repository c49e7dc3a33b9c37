package com.dalrevex.sdk.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A tappable part of a text (terms, privacy policy links) in its own colour.
 */
public class RichTextClickable extends ClickableSpan {

    private final View.OnClickListener listener;
    private boolean showUnderline;
    private Integer textColor;

    public RichTextClickable(View.OnClickListener listener) {
        this.listener = listener;
    }

    public RichTextClickable setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
        return this;
    }

    public RichTextClickable setTextColor(int textColor) {
        this.textColor = textColor;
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
        if (textColor != null) {
            ds.setColor(textColor);
        }
        ds.setUnderlineText(showUnderline);
    }
}
