package app.epg;

import android.content.Context;

// Returns the same fixed value from both timing callbacks
public final class FixedSpanLayoutManager extends androidx.recyclerview.widget.l0 {
    /**
     * Every position reports the same span value.
     */
    public final int spanCount;

    public FixedSpanLayoutManager(int spanCount, Context context) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    public final int e(int position) {
        return this.spanCount;
    }

    @Override
    public final int f(int position) {
        return this.spanCount;
    }

    /**
     * Always returns -1.
     */
    @Override
    public final int i() {
        return -1;
    }
}
