package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for XPopup's image loader: the image viewer has it fill its ImageView.
 */
public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    /** The image downloaded to a file, or null. */
    File getImageFile(Context context, Object uri);
}
