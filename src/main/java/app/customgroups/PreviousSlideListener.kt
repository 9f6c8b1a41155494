/*
 * Handles the tutorial dialog's back button by stepping the Ref.IntRef index down one and
 * redrawing the step through updateTutorialStep.
 */
package app.customgroups

import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class PreviousSlideListener(
    val total: Int,
    val stepCounter: TextView,
    val viewFlipper: ViewFlipper,
    val nextButton: MaterialButton,
    val backButton: MaterialButton,
    val activity: CustomGroupManagementActivity,
    val indicators: List<View>,
    val currentIndex: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // At step 0 the click does nothing, so this listener never moves the index below zero;
        // updateTutorialStep receives the already decremented index.
        if (currentIndex.element > 0) {
            currentIndex.element -= 1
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
        }
    }
}
