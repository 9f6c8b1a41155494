/*
 * Reads the system display density once, when the class loads, and keeps it.
 */
package app.theme;

import android.content.res.Resources;

/**
 * Cached display density value.
 */
public abstract class DisplayDensity {
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
}
