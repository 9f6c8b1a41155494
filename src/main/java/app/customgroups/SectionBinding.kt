/*
 * Groups the header, chevron, count label, list, empty-state label and adapter of one section,
 * with a mutable flag for whether it is expanded.
 */
package app.customgroups

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epg.MultiViewAdapter

data class SectionBinding(
        val header: View,
        val chevron: ImageView,
        val countView: TextView,
        val recycler: RecyclerView,
        val emptyView: TextView,
        val adapter: MultiViewAdapter,
        var expanded: Boolean,
)
