package com.albevo.wave_iptv

/**
 * Stateless factory: every group key gets a fresh, empty vb.b_2 instance.
 */
internal object EPGCacheSetGroupLoadingSubjectClosure : (String) -> vb.b_2<Unit> {
    override fun invoke(it: String): vb.b_2<Unit> {
        return vb.b_2()
    }
}
