package com.dalrevex.sdk.view.widget;

import android.view.View;

/**
 * A tappable part of a text (terms, privacy policy links) in its own colour: the Goat SDK's span.
 */
public class RichTextClickable extends com.velsavik.sdk.ucenter.widget.RichTextClickable {

    public RichTextClickable(View.OnClickListener listener) {
        super(listener);
    }
}
