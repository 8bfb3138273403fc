package com.torvera.truck.mobile.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * The image viewer's loader: Glide puts the picture in the viewer and downloads it to a file.
 */
public class ImageLoader implements XPopupImageLoader {
    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        // Glide.with(imageView) ties the load to the view's lifecycle.
        Glide.with(imageView).load(uri).into(imageView);
    }

    /** Blocks until the download ends, so it is called off the main thread; null when it fails. */
    @Override
    public File getImageFile(Context context, Object uri) {
        try {
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (ExecutionException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees that it was
            // interrupted.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
