/*
 * A Glide bitmap transformation that rotates by a fixed angle; equals, hashCode and the disk cache
 * key are all built from that angle, so Glide keeps each rotation apart in its caches.
 */
package com.torvera.truck.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide 图片旋转 (顺时针, 角度)
 */
public class RotateTransformation extends BitmapTransformation {

    private static final String ID = "com.torvera.truck.mobile.util.RotateTransformation";

    private final float degrees;

    public RotateTransformation(float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // outWidth and outHeight are not used: the result takes the bounds of the rotated source,
        // so a 400×300 bitmap turned by 90 comes out 300×400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(degrees);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The angle's four float bytes follow the class id in the key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(degrees).array());
    }
}
