/*
 * Supplies the three feature pages of the premium trial presentation to a ViewPager2, creating a
 * new fragment each time the pager asks for a position. The count of 3 must match
 * TrialClickListener, which treats page index 2 as the last page.
 */
package app.customgroups;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.fragments.TrialFeature1Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature2Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature3Fragment;

public final class TrialPagerAdapter extends FragmentStateAdapter {
  public TrialPagerAdapter(@androidx.annotation.NonNull BaseActivity activity) {
    super(activity);
  }

  @Override
  public final int getItemCount() {
    return 3;
  }

  @Override
  @androidx.annotation.NonNull
  public final Fragment createFragment(int position) {
    return switch (position) {
      case 0 -> new TrialFeature1Fragment();
      case 1 -> new TrialFeature2Fragment();
      case 2 -> new TrialFeature3Fragment();
      // Positions outside 0 to 2 fall back to the first page instead of throwing.
      default -> new TrialFeature1Fragment();
    };
  }
}
