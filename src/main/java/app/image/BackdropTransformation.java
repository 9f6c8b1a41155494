package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Turns a poster (already cropped to the screen) into a backdrop for the film details screen: the
 * picture is dimmed and darkens towards the bottom, so the details drawn over it stay readable.
 */
public final class BackdropTransformation extends BitmapTransformation {

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        md.update("backdrop".getBytes());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        if (width <= 0 || height <= 0) {
            return toTransform;
        }
        Bitmap source = toTransform;
        // Hardware bitmaps cannot be drawn in software; without a copy the input is kept as is.
        if (toTransform.getConfig() == Bitmap.Config.HARDWARE) {
            source = toTransform.copy(Bitmap.Config.ARGB_8888, false);
            if (source == null) {
                return toTransform;
            }
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0.0F, 0.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        // A uniform dim, then a gradient from clear at the top to near black at the bottom.
        canvas.drawColor(0x55000000);
        Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
        shade.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, height, 0x00000000, 0xCC000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0F, 0.0F, width, height, shade);
        return result;
    }
}
