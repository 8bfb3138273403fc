package com.lxj.xpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

/**
 * Stand-in for XPopup's image viewer: one image, fitted on black in a full-screen dialog, that
 * the loader fills. A tap or the back key closes it.
 */
class ImageViewerPopup extends BasePopupView {
    private final Object url;
    private final XPopupImageLoader loader;
    private final ImageView imageView;
    private final Dialog dialog;

    ImageViewerPopup(Context context, Object url, XPopupImageLoader loader) {
        super(context);
        this.url = url;
        this.loader = loader;
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> dismiss());
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        dialog.setOnDismissListener(d -> dismiss());
    }

    @Override
    protected void onCreate() {
        // The position is always 0 because this stub holds a single image, while XPopup's viewer
        // can page through a list of images.
        loader.loadImage(0, url, imageView);
    }

    @Override
    protected void attachPopup() {
        dialog.show();
    }

    @Override
    protected void detachPopup() {
        dialog.dismiss();
    }
}
