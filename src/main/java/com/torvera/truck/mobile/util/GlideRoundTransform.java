/*
 * A Glide bitmap transformation that center-crops to the target size and then rounds the corners;
 * the radius is fixed in pixels when the object is made.
 */
package com.torvera.truck.mobile.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops a picture to fill its view and rounds its corners by the radius given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.torvera.truck.mobile.util.GlideRoundTransform";

    private final int radius;

    public GlideRoundTransform(int dp) {
        // Converts dp to pixels with the system density: 8 dp at density 3.0 gives 24 px, rounded
        // to the nearest pixel.
        this.radius = Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final size, not on the source.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class id followed by the radius as four bytes, so results with different radii are
        // stored under different disk cache keys.
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
