package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's part-shadow popup: a PopupWindow that covers the window below the view
 * given to XPopup.Builder.atView, with the content at its top and a shadow under it. A tap on
 * the shadow dismisses it.
 */
public class PartShadowPopupView extends BasePopupView {
    private static final int SHADOW_COLOR = 0x80000000;

    private PopupWindow window;

    public PartShadowPopupView(Context context) {
        super(context);
        setBackgroundColor(SHADOW_COLOR);
        setOnClickListener(v -> dismiss());
    }

    @Override
    protected void attachPopup() {
        View atView = getAtView();
        if (atView == null) {
            throw new IllegalStateException("PartShadowPopupView is shown at a view: XPopup.Builder.atView");
        }
        // Taps on the content must not reach the shadow behind it.
        if (getChildCount() > 0) {
            getChildAt(0).setClickable(true);
        }
        int[] location = new int[2];
        atView.getLocationInWindow(location);
        int height = atView.getRootView().getHeight() - location[1] - atView.getHeight();
        if (window == null) {
            window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Closed by the system too, it still counts as dismissed.
            window.setOnDismissListener(this::dismiss);
        }
        window.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown at once, without the slide-in that the library gives the content.
        window.showAsDropDown(atView);
    }

    @Override
    protected void detachPopup() {
        window.dismiss();
    }
}
