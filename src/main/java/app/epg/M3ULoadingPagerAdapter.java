/*
 * ViewPager2 adapter with three fixed pages for the playlist loading screen: QR connection, id
 * entry and direct URL. Each page reuses the fragment in the matching activity field when one is
 * set. Otherwise a new fragment is created and written back to that field, so the activity can
 * reach the live fragments. The local array then caches the fragment for its position. Only the QR
 * fragment gets the activity as its listener.
 */
package app.epg;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

public final class M3ULoadingPagerAdapter extends FragmentStateAdapter {

    public final Fragment[] fragments = new Fragment[3];
    public final M3ULoadingActivity activity;

    public M3ULoadingPagerAdapter(M3ULoadingActivity activity, M3ULoadingActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public Fragment createFragment(int position) {
        // position must lie in 0 to 2, as getItemCount reports, because the array lookup comes
        // before the switch and throws for anything else.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    activity.qrConnectionFragment = activity.qrConnectionFragment != null ? activity.qrConnectionFragment : new QRConnectionFragment();
                    fragments[position] = activity.qrConnectionFragment;
                    // The listener is set on every creation, including when the fragment came from
                    // the activity field.
                    activity.qrConnectionFragment.listener = activity;
                    break;
                case 1:
                    activity.idFragment = activity.idFragment != null ? activity.idFragment : new IdFragment();
                    fragments[position] = activity.idFragment;
                    break;
                case 2:
                    activity.directUrlFragment = activity.directUrlFragment != null ? activity.directUrlFragment : new DirectUrlFragment();
                    fragments[position] = activity.directUrlFragment;
                    break;
                default:
                    activity.qrConnectionFragment = activity.qrConnectionFragment != null ? activity.qrConnectionFragment : new QRConnectionFragment();
                    fragments[position] = activity.qrConnectionFragment;
            }
        }
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
