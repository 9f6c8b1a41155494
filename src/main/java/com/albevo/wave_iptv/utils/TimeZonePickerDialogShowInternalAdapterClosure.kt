/*
 * Wraps a picker result callback: choosing follow-system swaps in the device offset for the picked
 * one, then the callback runs and the dialog is dismissed.
 */
package com.albevo.wave_iptv.utils

import androidx.appcompat.app.AlertDialog

internal class TimeZonePickerDialogShowInternalAdapterClosure(
    private val systemOffset: Int,
    private val onSelected: (Int, Boolean) -> Unit,
    private val dialog: AlertDialog
) : (Int, Boolean) -> Unit {

    override fun invoke(selectedOffset: Int, followSystem: Boolean) {
        val resolvedOffset = if (followSystem) systemOffset else selectedOffset
        onSelected(resolvedOffset, followSystem)
        dialog.dismiss()
    }
}
