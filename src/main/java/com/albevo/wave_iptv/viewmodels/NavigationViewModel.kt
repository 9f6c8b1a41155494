package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * ViewModel pour la navigation et la sélection
 */
class NavigationViewModel : ViewModel() {
    // 🔹 Données pour la navigation
    private val mutableNavigation = MutableLiveData<Any?>()
    /**
     * Exposed as MutableLiveData, so any observer can also set the navigation value.
     */
    val navigation: MutableLiveData<Any?> = mutableNavigation

    private val mutableSelection = MutableLiveData<Any?>()
}
