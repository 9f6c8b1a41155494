/*
 * Glide bitmap transformation that center-crops the image to the requested size and darkens its
 * edges with a radial gradient. Hardware bitmaps are first copied to a software ARGB_8888 bitmap
 * because their pixels cannot be drawn onto a software Canvas; if that copy fails, the image is
 * returned unchanged.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.security.MessageDigest;

public final class VignetteTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // The cache key is a fixed string, so every instance shares cached results.
        md.update("vignette".getBytes());
    }

    @Override
    public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth,
                    int outHeight) {
        // A non-positive requested size falls back to the source's own dimensions.
        int targetW = outWidth > 0 ? outWidth : toTransform.getWidth();
        int targetH = outHeight > 0 ? outHeight : toTransform.getHeight();
        if (targetW <= 0 || targetH <= 0) {
            return toTransform;
        }
        Bitmap source = toTransform;
        if (toTransform.getConfig() == Bitmap.Config.HARDWARE) {
            source = null;
            try {
                Bitmap swBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, false);
                if (swBitmap != null) {
                    source = swBitmap;
                }
            } catch (IllegalStateException ignored) {
            }
        }
        if (source == null) {
            return toTransform;
        }
        Bitmap result = pool.get(targetW, targetH, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        }
        // A bitmap reused from the pool may carry an earlier hasAlpha flag, so it is set
        // explicitly before drawing.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        // Flag 3 combines anti-aliasing and bitmap filtering for smoother scaling.
        Paint bitmapPaint = new Paint(3);
        // The larger ratio covers the whole target. Example: a 400x200 source into 200x200 gives
        // scale 1, dx -100 and dy 0, cropping 100px from each side.
        float scale = Math.max((float) targetW / source.getWidth(),
                (float) targetH / source.getHeight());
        float scaledW = source.getWidth() * scale;
        float scaledH = source.getHeight() * scale;
        float dx = (targetW - scaledW) / 2.0F;
        float dy = (targetH - scaledH) / 2.0F;
        Matrix cropMatrix = new Matrix();
        cropMatrix.setScale(scale, scale);
        cropMatrix.postTranslate(dx, dy);
        canvas.drawBitmap(source, cropMatrix, bitmapPaint);
        Paint vignettePaint = new Paint(1);
        float cx = targetW / 2.0F;
        float cy = targetH / 2.0F;
        // The radius is half the diagonal, so the gradient's end reaches the corners.
        float radius = (float) Math.hypot((double) cx, (double) cy);
        // The gradient is transparent out to 60% of the radius and then darkens to partly
        // transparent black at the corners; in 200x200 that starts about 85px from the center.
        Shader shader = new RadialGradient(cx, cy, radius,
                new int[]{0, Color.parseColor("#88000000")}, new float[]{0.6F, 1.0F},
                Shader.TileMode.CLAMP);
        vignettePaint.setShader(shader);
        canvas.drawRect(0.0F, 0.0F, (float) targetW, (float) targetH, vignettePaint);
        return result;
    }
}
