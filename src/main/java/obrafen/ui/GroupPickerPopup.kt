/*
 * Shows a focusable popup that lists groups next to an anchor view. ContentAdapter's selection
 * callback reports the chosen group and dismisses the popup, and any dismissal runs onDismiss. The
 * popup is measured first, then centred above the anchor and clamped to the screen width. If it
 * would go off the top, it drops below the anchor instead.
 */
package obrafen.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import app.epg.ContentAdapter
import kotlin.math.roundToInt

object GroupPickerPopup {
    fun showGroupPicker(
        context: Context,
        anchorView: View,
        title: String,
        groups: List<GroupEntity>,
        onGroupSelected: (GroupEntity) -> Unit,
        onDismiss: (() -> Unit)?
    ): PopupWindow? {
        // With no groups, no popup is shown and null is returned, so callers must handle null.
        if (groups.isEmpty()) return null

        val tooltipView = LayoutInflater.from(context)
            .inflate(R.layout.custom_group_picker_tooltip, null)

        val tvTitle = tooltipView.findViewById<TextView>(R.id.tvPickerTitle)
        val rvGroups = tooltipView.findViewById<RecyclerView>(R.id.rvGroupPicker)
        val tvEmpty = tooltipView.findViewById<TextView>(R.id.tvPickerEmpty)

        tvTitle.text = title

        tvEmpty!!.visibility = View.GONE

        rvGroups.layoutManager = LinearLayoutManager(context)
        // Declared before the adapter because the selection lambda captures it; it is assigned
        // before the popup is shown.
        lateinit var popupWindow: PopupWindow
        rvGroups.adapter = ContentAdapter(
            items = groups,
            onGroupSelected = { group ->
                onGroupSelected(group)
                popupWindow.dismiss()
            }
        )

        // Converts 280 density-independent pixels to physical pixels; for example, density 2.0
        // gives 560.
        val width = (280 * context.resources.displayMetrics.density).roundToInt()
        popupWindow = PopupWindow(tooltipView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            animationStyle = android.R.style.Animation_Dialog
            setOnDismissListener {
                onDismiss?.invoke()
            }
        }

        // قياس الـ popup لمعرفة ارتفاعه الفعلي
        tooltipView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupHeight = tooltipView.measuredHeight

        // الإحداثيات المطلقة للشاشة للـ anchor
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorX   = anchorLocation[0]
        val anchorY   = anchorLocation[1]
        val anchorW   = anchorView.width
        val anchorH   = anchorView.height

        val screenWidth  = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels

        // محاولة فوق العنصر أولاً
        var finalX = anchorX + anchorW / 2 - width / 2
        // With anchorY 300 and popupHeight 400, this is -100, which triggers the below-anchor
        // branch.
        var finalY = anchorY - popupHeight

        // تقييد أفقي
        finalX = finalX.coerceAtLeast(0)
        // Right-edge clamp: on a 1080-wide screen, a 560-wide popup at finalX 720 would end at
        // 1280, so finalX becomes 520.
        if (finalX + width > screenWidth) finalX = screenWidth - width

        // إن لم يعد هناك مساحة فوق الشريط → ضعه تحت
        if (finalY < 0) {
            finalY = anchorY + anchorH
            if (finalY + popupHeight > screenHeight) {
                // If the popup also overflows below, it is pinned to the screen bottom, but never
                // above y 0.
                finalY = (screenHeight - popupHeight).coerceAtLeast(0)
            }
        }

        // NO_GRAVITY makes finalX and finalY offsets from the screen's top-left corner.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, finalX, finalY)

        // Posted so the adapter has bound its rows before focus goes to the first one; if row 0
        // has no holder, nothing gets focus.
        rvGroups.post {
            rvGroups.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }

        return popupWindow
    }
}
