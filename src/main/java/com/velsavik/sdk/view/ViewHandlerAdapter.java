/*
 * Runs the screens shown inside the SDK's dialogs. When a handler's root view is attached to a
 * window, it finds the shared toolbar views by resource name and links back and close to
 * ViewManager's dialog stack. It also sets the toolbar title. Subclasses override showBack,
 * showClose, titleId and the hooks, and reach their own views by name through findViewById.
 * setDialog stores the dialog that hosts the handler, so dismiss hides only that dialog.
 */
package com.velsavik.sdk.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class ViewHandlerAdapter implements IViewHandler {
    /**
     * goBack sets this back to 0 before it returns to the previous dialog.
     */
    int intTag = 0;
    private View back;
    private View close;
    private Dialog dialog;

    @Override // com.velsavik.sdk.view.IViewHandler
    public boolean showBack() {
        return true;
    }

    @Override // com.velsavik.sdk.view.IViewHandler
    public boolean showClose() {
        return true;
    }

    @Override
    public void detach() {
    }

    @Override
    public void attach(View root) {
        // Ids are looked up by name through ResUtils, so a layout without one of these views gives
        // null, and the back and close blocks below are then skipped.
        this.close = root.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_toolbar_close"));
        this.back = root.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_toolbar_back"));
        TextView textTitle = (TextView) root.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_toolbar_title"));
        if (this.back != null) {
            // INVISIBLE rather than GONE, so the hidden button keeps its space in the toolbar.
            this.back.setVisibility(showBack() ? View.VISIBLE : View.INVISIBLE);
            this.back.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ViewHandlerAdapter.this.goBack();
                }
            });
        }
        if (this.close != null) {
            this.close.setVisibility(!showClose() ? View.INVISIBLE : View.VISIBLE);
            this.close.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ViewHandlerAdapter.this.doClose();
                }
            });
        }
        // A titleId() of 0 or less means no title resource, so the layout's own text stays.
        if (titleId() > 0) {
            textTitle.setText(titleId());
        }
    }

    protected void doClose() {
        ViewManager.close();
    }

    protected void goBack() {
        // When the stack holds only one dialog, ViewManager.goBack does nothing, but intTag is
        // still cleared.
        this.intTag = 0;
        ViewManager.goBack();
    }

    protected boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = ".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
            return flag;
        } catch (Exception e) {
            return flag;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewAttachedToWindow(View v) {
        // attach follows window attachment, so it runs again on every reattach and sets fresh
        // click listeners.
        attach(v);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewDetachedFromWindow(View v) {
        detach();
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast. A mismatched type
     * fails with ClassCastException at the caller.
     */
    protected <T extends View> T findViewById(View view, String idName) {
        return view.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), idName));
    }

    @Override // com.velsavik.sdk.view.IViewHandler
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    protected void dismiss() {
        // Does nothing until setDialog has been called.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
