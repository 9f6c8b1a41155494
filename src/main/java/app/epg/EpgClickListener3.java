/*
 * Handles clicks on the EPG channel assignment list, with the action depending on kind. Kind 0
 * toggles search visibility, kind 1 focuses the clicked view, kind 2 opens the advanced EPG
 * sources screen, and any other value opens the automatic assignment fragment for the current
 * group.
 */
package app.epg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.R;

public final class EpgClickListener3 implements View.OnClickListener {
    public final int kind;
    public final EpgChannelAssignmentListFragment fragment;

    public EpgClickListener3(EpgChannelAssignmentListFragment epgChannelAssignmentListFragment, int i) {
        this.kind = i;
        this.fragment = epgChannelAssignmentListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = this.fragment;
                epgChannelAssignmentListFragment.setSearchVisible(!epgChannelAssignmentListFragment.searchVisible, true, true);
                break;
            case 1:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment2 = this.fragment;
                epgChannelAssignmentListFragment2.getClass();
                // Focus is requested first, so focusWithDebounce is called only after the view has
                // asked for focus.
                if (!view.isFocused()) {
                    view.requestFocus();
                }
                epgChannelAssignmentListFragment2.focusWithDebounce(view);
                break;
            case 2:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment3 = this.fragment;
                // Both ids must be positive, otherwise the click does nothing. The result comes
                // back to the fragment under request code 3002.
                if (epgChannelAssignmentListFragment3.userId > 0 && epgChannelAssignmentListFragment3.playlistId > 0) {
                    Intent intent = new Intent(epgChannelAssignmentListFragment3.requireContext(), EpgSourcesAdvancedActivity.class);
                    intent.putExtra("extra_user_id", epgChannelAssignmentListFragment3.userId);
                    intent.putExtra("extra_playlist_id", epgChannelAssignmentListFragment3.playlistId);
                    intent.putExtra("extra_legacy_epg_url", epgChannelAssignmentListFragment3.legacyEpgUrl);
                    epgChannelAssignmentListFragment3.startActivityForResult(intent, 3002);
                    break;
                }
                break;
            default:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment4 = this.fragment;
                Long l = epgChannelAssignmentListFragment4.selectedGroupId;
                // A null selectedGroupId is sent as group 0.
                long longValue = l == null ? 0L : l.longValue();
                // Runs only when the host activity implements CacheMarker. The callback is then
                // cast to EpgChannelAssignmentActivity, so any other CacheMarker host would throw
                // ClassCastException.
                CacheMarker epgAssignmentListCallbacks = epgChannelAssignmentListFragment4.getActivity() instanceof CacheMarker ? (CacheMarker) epgChannelAssignmentListFragment4.getActivity() : null;
                if (epgAssignmentListCallbacks != null) {
                    String groupName = epgChannelAssignmentListFragment4.currentGroupName();
                    EpgChannelAssignmentActivity cb = (EpgChannelAssignmentActivity) epgAssignmentListCallbacks;
                    // The user and playlist ids come from the activity, not from the fragment's
                    // own fields.
                    long j = cb.userId;
                    long j2 = cb.playlistId;
                    EpgChannelAssignmentGroupAutoFragment groupAutoFragment = new EpgChannelAssignmentGroupAutoFragment();
                    Bundle args = new Bundle();
                    args.putLong("arg_user_id", j);
                    args.putLong("arg_playlist_id", j2);
                    args.putLong("arg_group_id", longValue);
                    args.putString("arg_group_name", groupName);
                    groupAutoFragment.setArguments(args);
                    FragmentManager fm = cb.getSupportFragmentManager();
                    fm.getClass();
                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                    // The first pair of animations plays on the forward replace, and the second
                    // pair plays when the back stack pops.
                    ft.setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left,
                            R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
                    ft.replace(R.id.fragmentChannelAssignmentContainer, groupAutoFragment, "epg_assignment_group_auto");
                    // The back stack entry carries the group id, so group 7 gives
                    // "epg_assignment_group_auto_7".
                    ft.addToBackStack("epg_assignment_group_auto_" + longValue);
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state was saved, where commit() would throw. In that case the transaction
                    // may be lost on restore.
                    ft.commitAllowingStateLoss();
                    break;
                }
                break;
        }
    }
}
