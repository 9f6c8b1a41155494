/*
 * Draws horizontal gradient fades over a RecyclerView's left and right edges from inside a host
 * view's overlay. Each side is drawn only while the list can still scroll that way. draw maps the
 * list's bounds into host coordinates and clamps band widths to the list width.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class FadingEdgeDrawable extends Drawable {

    public final Paint paint;
    public final Rect bounds;
    public final WeakReference listRef;
    public final WeakReference viewRef;
    public final int edgeWidth;
    public final int edgeSpread;
    public final int solidColor;
    public final int transparentColor;

    public FadingEdgeDrawable(WeakReference listRef, WeakReference viewRef, int edgeWidth,
                              int edgeSpread, int edgeColor) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        bounds = new Rect();
        this.listRef = listRef;
        this.viewRef = viewRef;
        this.edgeWidth = edgeWidth;
        this.edgeSpread = edgeSpread;
        WeakHashMap attachments = FadingEdges.attached;
        int r = Color.red(edgeColor);
        int g = Color.green(edgeColor);
        int b = Color.blue(edgeColor);
        // Any alpha in edgeColor is discarded; the fade always runs from fully opaque to fully
        // transparent in the same RGB.
        solidColor = Color.argb(255, r, g, b);
        transparentColor = Color.argb(0, r, g, b);
    }

    @Override
    public void draw(Canvas canvas) {
        View recycler = (RecyclerView) listRef.get();
        View overlay = (View) viewRef.get();
        if (recycler == null || overlay == null) {
            return;
        }
        if (!recycler.isShown()) {
            return;
        }
        // If the host is the list itself, bounds are local; a ViewGroup host needs the list's rect
        // offset into its own coordinates; any other host draws nothing.
        if (overlay == recycler) {
            bounds.set(0, 0, recycler.getWidth(), recycler.getHeight());
        } else if (overlay instanceof ViewGroup) {
            bounds.set(0, 0, recycler.getWidth(), recycler.getHeight());
            ((ViewGroup) overlay).offsetDescendantRectToMyCoords(recycler, bounds);
        } else {
            return;
        }
        int width = bounds.width();
        int height = bounds.height();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Both widths are capped at the list width, so a narrow list never gets bands wider than
        // itself.
        int fadeWidth = Math.min(edgeWidth, width);
        int spread = Math.min(edgeSpread, width);
        if (recycler.canScrollHorizontally(-1)) {
            // Example: with left 100, spread 45 and fadeWidth 100, the band covers x 55 to 200,
            // solid at 55 and clear at 200.
            float left = bounds.left - spread;
            float right = bounds.left + fadeWidth;
            paint.setShader(new LinearGradient(left, 0.0F, right, 0.0F, solidColor,
                    transparentColor, Shader.TileMode.CLAMP));
            canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
        }
        if (recycler.canScrollHorizontally(1)) {
            // The right band mirrors the left one: it is clear at fadeWidth inside the right edge
            // and solid at spread past it.
            float left = bounds.right - fadeWidth;
            float right = bounds.right + spread;
            paint.setShader(new LinearGradient(left, 0.0F, right, 0.0F, transparentColor,
                    solidColor, Shader.TileMode.CLAMP));
            canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
        }
        // Clears the shader so the paint does not hold the last gradient between draws.
        paint.setShader(null);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the fades are partly transparent.
        return -3;
    }
}
