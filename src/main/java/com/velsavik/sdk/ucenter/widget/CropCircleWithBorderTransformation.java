/*
 * Glide bitmap transformation that circle-crops the image with TransformationUtils and then
 * strokes a coloured ring on the result. Equals, hashCode and the disk cache key all depend on
 * border size and colour, so Glide keeps each variant apart in its caches.
 */
package com.velsavik.sdk.ucenter.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: the image cut to a circle, with a ring of borderSize px in borderColor.
 */
public class CropCircleWithBorderTransformation extends BitmapTransformation {
    private static final String ID = "com.velsavik.sdk.ucenter.widget.CropCircleWithBorderTransformation";
    private final int borderSize;
    private final int borderColor;

    public CropCircleWithBorderTransformation(int borderSize, int borderColor) {
        this.borderSize = borderSize;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The ring is drawn in place on the cropped bitmap that circleCrop returns.
        Bitmap bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        // A stroke is centred on its path, so the radius is pulled in by half the border to keep
        // the whole ring inside. With a 100 px bitmap and borderSize 4, center is 50, the path
        // radius is 48, and the ring covers radii 46 to 50.
        float center = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        new Canvas(bitmap).drawCircle(center, center, center - borderSize / 2f, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircleWithBorderTransformation
                && ((CropCircleWithBorderTransformation) o).borderSize == borderSize
                && ((CropCircleWithBorderTransformation) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Equal transforms give the same hash, as equals requires.
        return ID.hashCode() + borderSize * 31 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Glide feeds these bytes into the disk cache key, so a change of size or colour does not
        // reuse the old cached file.
        messageDigest.update((ID + borderSize + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
