/*
 * Function0 keyed by kind. Kinds 0 and 1 focus the selected tab button or the apply button and
 * return Unit, while 2, 3 and any other value return the host activity's view-model store,
 * creation extras and default factory.
 */
package namerules.ui

import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment

class PreviewFocusAction constructor(
    val fragment: NameRulesPreviewFragment,
    val kind: Int
): Function0<Any> {
    override fun invoke(): Any{
        when (kind) { 0 -> {
                this.fragment.getSelectedTabButton().requestFocus(); return Unit }

            1 -> {
                this.fragment.applyButton.requestFocus(); return Unit }

            2 -> return this.fragment.requireActivity().viewModelStore
            3 -> return this.fragment.requireActivity().defaultViewModelCreationExtras
            else -> return this.fragment.requireActivity().defaultViewModelProviderFactory
        } }
    }
