/*
 * Holds reusable Path and Paint objects for drawing shadows, plus three color values derived from
 * one shadow color. The constructor calls setShadowColor first, then builds shadowPaint. blurPaint
 * copies shadowPaint's settings, so it is also a fill paint. The static color and stop arrays are
 * shared by every instance.
 */
package app.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import app.color.ColorBlender;

public final class ShadowPaints {

    public final Path shadowPath = new Path();

    public final Paint clearPaint = new Paint();
    public final Paint ambientPaint = new Paint();
    public final Paint shadowPaint;
    public final Paint blurPaint;

    public int startAlpha;
    public int midAlpha;
    public int endAlpha;

    public static final int[] radialColors = new int[3];
    public static final float[] radialStops = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[] linearColors = new int[4];
    public static final float[] linearStops = new float[]{0f, 0f, 0.5f, 1f};

    public ShadowPaints() {
        setShadowColor(-16777216);
        clearPaint.setColor(0);
        this.shadowPaint = new Paint(4);
        shadowPaint.setStyle(Paint.Style.FILL);
        this.blurPaint = new Paint(shadowPaint);
    }

    public final void setShadowColor(int i) {
        // The three fields are full color ints from ColorBlender.withAlpha with alphas 68, 20 and
        // 0. ambientPaint takes the first one.
        this.startAlpha = ColorBlender.withAlpha(i, 68);
        this.midAlpha = ColorBlender.withAlpha(i, 20);
        this.endAlpha = ColorBlender.withAlpha(i, 0);
        ambientPaint.setColor(this.startAlpha);
    }
}
