/*
 * Result callback that passes each result object unchanged to the fragment's openDetails method.
 */
package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;

public final class FragmentResultForwarder implements ResultCallback3 {
    public final ZalriRixFragment fragment;

    public FragmentResultForwarder(ZalriRixFragment zalriRixFragment) {
        this.fragment = zalriRixFragment;
    }

    @Override
    public void onResult(Object obj) {
        this.fragment.openDetails(obj);
    }
}
