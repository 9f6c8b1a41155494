/*
 * Function0 that switches on kind: 0 opens the fragment's scope dialog and returns Unit, while 1,
 * 2 and any other value return the host activity's view-model store, creation extras and default
 * factory.
 */
package namerules.ui

import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment

class ActivityViewModelProvider(
    val fragment: NameRulesEditorFragment,
    val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                fragment.showScopeDialog(); return Unit
            }

            1 -> return fragment.requireActivity().viewModelStore
            2 -> return fragment.requireActivity().defaultViewModelCreationExtras
            else -> return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
