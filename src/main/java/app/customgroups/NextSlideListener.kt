/*
 * Handles the tutorial dialog's next button: it advances the step index held in the Ref.IntRef and
 * redraws the step through updateTutorialStep, and on the last step records completion under
 * prefKey and closes the dialog.
 */
package app.customgroups

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class NextSlideListener(
    val currentIndex: Ref.IntRef,
    val total: Int,
    val activity: CustomGroupManagementActivity,
    val sharedPreferences: SharedPreferences,
    val prefKey: String,
    val dialog: AlertDialog,
    val viewFlipper: ViewFlipper,
    val stepCounter: TextView,
    val nextButton: MaterialButton,
    val backButton: MaterialButton,
    val indicators: List<View>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // With total 3 the steps are 0 to 2: clicks at 0 and 1 advance, a click at 2 finishes; a
        // total of 0 or 1 finishes on the first click.
        if (currentIndex.element < total - 1) {
            currentIndex.element += 1
            CustomGroupManagementActivity.updateTutorialStep(
                total,
                stepCounter,
                viewFlipper,
                nextButton,
                backButton,
                activity,
                indicators,
                currentIndex
            )
        } else {
            sharedPreferences.edit { putBoolean(prefKey, true) }
            dialog.dismiss()
        }
    }
}
