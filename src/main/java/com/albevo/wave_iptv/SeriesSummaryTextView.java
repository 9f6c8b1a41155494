/*
 * A TextView subclass that adds only a protected constructor.
 */
package com.albevo.wave_iptv;

import android.widget.TextView;

public class SeriesSummaryTextView extends TextView {

    protected SeriesSummaryTextView() {
        super(null);
    }
}
