package com.albevo.wave_iptv

import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Stateless factory: every group key gets a fresh, empty BehaviorSubject instance.
 */
internal object EPGCacheSetGroupLoadingSubjectClosure : (String) -> BehaviorSubject<Boolean> {
    override fun invoke(it: String): BehaviorSubject<Boolean> {
        return BehaviorSubject.create()
    }
}
