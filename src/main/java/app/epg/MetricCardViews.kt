package app.epg

import android.widget.Button
import android.widget.TextView

/**
 * Holds the views of a metric card.
 */
data class MetricCardViews(
    val title: TextView,
    val value: TextView,
    val label: TextView,
    val action: Button?
)
