/*
 * Shows text options as RecyclerView rows, marking the row whose position equals selectedIndex
 * with a checked radio icon and every other row with an unchecked one. Clicking a row passes its
 * position to onItemClick, and each row is made focusable for TV remote navigation.
 */
package com.albevo.wave_iptv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

@Suppress("DEPRECATION")
class CustomDialogAdapter(
    private val items: List<String>,
    private val selectedIndex: Int,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<CustomDialogAdapter.ViewHolder>() {

    @Suppress("DEPRECATION")
    override fun onBindViewHolder(
        holder: CustomDialogAdapter.ViewHolder,
        position: Int
    ) {
        holder.optionText.text = items[position]


        // Rendre l'élément focusable pour TV
        holder.itemView.isFocusable = true
        // Also focusable in touch mode, so the row can take focus while the device is in touch
        // mode.
        holder.itemView.isFocusableInTouchMode = true

        // Afficher la bonne icône
        if (position == selectedIndex) {
            holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_checked_wave)
        } else {
            // Both branches set the icon, so a recycled row never keeps another position's checked
            // icon.
            holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_unchecked_wave)
        }

        holder.itemView.setOnClickListener {
            // Passes the position captured at bind time, not the option text.
            onItemClick(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomDialogAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_selector_item, parent, false)
        )
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectionIcon: ImageView = view.findViewById(R.id.selection_icon)
        val optionText: TextView = view.findViewById(R.id.option_text)
    }
}
