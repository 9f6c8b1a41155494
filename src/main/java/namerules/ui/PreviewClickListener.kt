/*
 * One click listener whose kind picks the action. Kind 0 sends a back press through the host
 * activity's dispatcher, and kind 1 runs AppUtils.checkPremiumAccess with the name-rules feature
 * label. Kinds 2 to 4 select the IMPACTED, EXCLUDED and EMPTY tabs, and any other kind selects
 * DUPLICATES.
 */
package namerules.ui

import android.view.View
import app.namerules.NameRulesUiState
import app.ui.WrapperHolder
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment

class PreviewClickListener constructor(
    val fragment: NameRulesPreviewFragment,
    val kind: Int
): View.OnClickListener {
    override fun onClick(view: View){
        when (kind) { 0 -> {
                this.fragment.requireActivity().onBackPressedDispatcher.onBackPressed(); return }

            1 -> {
                var activity = this.fragment.activity
                // Kind 1 does nothing unless the host is a NameRulesManagementActivity.
                if (activity !is NameRulesManagementActivity) return
                var viewModel = activity.viewModel
                var currentState = viewModel.stateHolder.value
                // The check runs only when there is state, at least one row is impacted, and no
                // preview load or apply is running; with impacted = 0 the click does nothing.
                if (currentState != null && currentState.summary.impacted>0 && !currentState.isLoadingPreview && !currentState.isApplying)AppUtils.checkPremiumAccess(
                    activity, activity.getString(R.string.name_rules_premium_feature_name), WrapperHolder(
                        activity))
                 }
            2 -> {
                this.fragment.selectTab(PreviewFilter.IMPACTED); return }

            3 -> {
                this.fragment.selectTab(PreviewFilter.EXCLUDED); return }

            4 -> {
                this.fragment.selectTab(PreviewFilter.EMPTY); return }

            else -> {
                this.fragment.selectTab(PreviewFilter.DUPLICATES); return }
        } }
    }
