/*
 * Glide bitmap transformation that center-crops the image to the requested size and then paints it
 * through a clamped BitmapShader into a rounded rectangle, so the corners outside the arcs stay
 * transparent. The corner radius is converted from dp to pixels once, when the object is built,
 * using the system display density; the one-argument constructor uses 4 dp.
 */
package com.cynonex.kmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundImage extends BitmapTransformation {

    //尺寸
    private float radius = 0;

    /**
     * @param context 上下文
     */
    public GlideRoundImage(final Context context) {
        this(context, 4);
    }

    /**
     * @param context       上下文
     * @param radiusDP      圆角大小（单位为dp）
     */
    public GlideRoundImage(final Context context, final float radiusDP) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // For example, at density 3.0 the default 4 dp gives 12 px.
        radius = dm.density * radiusDP;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius) {
        if (source == null) return null;

        // ARGB_8888 keeps an alpha channel for the transparent corners; a pooled bitmap of the
        // same size is reused when the pool has one.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The drawn rectangle matches the source bounds exactly, so the clamped edge repeat never
        // shows.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return bitmap;
    }

    public String getId() {
        // With a 12 px radius this is the class name followed by "12".
        return getClass().getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {}
}
