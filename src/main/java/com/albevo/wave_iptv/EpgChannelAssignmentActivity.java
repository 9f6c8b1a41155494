/*
 * Hosts the EPG channel assignment flow in one fragment container and swaps between a channel list
 * fragment and a per-channel editor fragment. onCreate reads the ids, legacy EPG URL and options
 * from the launching intent, closes the screen unless both ids are positive, and on a fresh start
 * opens either the editor or the list. Hosted fragments read the public fields back through the
 * activity; returnToCallerOnRootBack and hasPlaylistResult decide whether leaving the root screen
 * finishes with RESULT_OK carrying the playlist id.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.epg.CacheMarker;
import app.epg.EpgAssignmentHost;
import app.epg.MarkerInterface;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class EpgChannelAssignmentActivity extends BaseActivity implements CacheMarker, MarkerInterface, EpgAssignmentHost {
    /**
     * -1 marks an id the intent did not supply; onCreate finishes unless userId and playlistId end
     * up positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    public int targetChannelId = -1;
    public boolean autoOpenEditor = false;
    /**
     * Read only on a root-level exit: when true together with returnToCallerOnRootBack, the
     * activity returns RESULT_OK with extra_epg_playlist_id set to playlistId.
     */
    public boolean hasPlaylistResult = false;
    public boolean returnToCallerOnRootBack = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);
        setContentView(R.layout.activity_epg_channel_assignment);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the fragments' text fields get the soft keyboard,
        // and ADJUST_PAN shifts the window instead of resizing it; onResume applies the same pair
        // again.
        if (getWindow() != null) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra("extra_user_id", -1L);
            playlistId = intent.getLongExtra("extra_playlist_id", -1L);
            legacyEpgUrl = intent.getStringExtra("extra_legacy_epg_url");
            targetChannelId = intent.getIntExtra("extra_target_local_channel_id", -1);
            autoOpenEditor = intent.getBooleanExtra("extra_auto_open_editor", false);
            returnToCallerOnRootBack = intent.getBooleanExtra("extra_return_to_caller_on_root_back", false);
        }

        if (userId <= 0 || playlistId <= 0) {
            finish();
            return;
        }

        // After recreation the fragment manager restores the container's fragment itself, so
        // replacing it here would discard that fragment and its state.
        if (savedInstanceState != null) {
            return;
        }

        // The editor opens directly only with the flag set and a positive channel id; otherwise
        // the list is shown with -1 as focus id.
        if (autoOpenEditor && targetChannelId > 0) {
            showChannelEditor(targetChannelId, false);
        } else {
            showAssignmentList(-1, false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getWindow() != null) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is handled in layers: a focused or keyboard-bound field in the current fragment
        // takes it first, then the editor navigates itself, and only what is left reaches the
        // default handler.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
        if (current instanceof EpgChannelAssignmentEditorFragment) {
            EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) current;
            boolean editorFieldVisible = false;
            View currentFocus = fragment.getView() != null ? fragment.getView().findFocus() : null;
            // An EditText holding focus in the editor sends back to the fragment's focusView and
            // stops there, so the press does not leave the editor.
            if (currentFocus instanceof EditText) {
                fragment.focusView(currentFocus, true);
                return;
            }

            View editorRoot = fragment.getView();
            if (editorRoot != null) {
                WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(editorRoot);
                // The keyboard can be open with focus outside an EditText; back is then redirected
                // to tvgIdInput instead of leaving.
                editorFieldVisible = rootInsets != null && rootInsets.isVisible(WindowInsetsCompat.Type.ime()) && fragment.tvgIdInput != null;
            }
            if (editorFieldVisible) {
                fragment.focusView(fragment.tvgIdInput, true);
                return;
            }
            MarkerInterface host = fragment.getAssignmentHost();
            if (host != null) {
                int localChannelId = fragment.localChannelId;
                EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) host;
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else if (activity.returnToCallerOnRootBack) {
                    if (activity.hasPlaylistResult) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_epg_playlist_id", activity.playlistId);
                        activity.setResult(RESULT_OK, intent);
                    }
                    activity.finish();
                } else {
                    // Editor is the root fragment and no return to the caller was asked for: the
                    // list replaces it, focused on the channel just edited.
                    activity.showAssignmentList(localChannelId, false);
                }
            }
            return;
        }

        if (current instanceof EpgChannelAssignmentListFragment) {
            EpgChannelAssignmentListFragment fragment = (EpgChannelAssignmentListFragment) current;
            if (fragment.searchInput != null) {
                boolean searchKeyboardVisible = false;
                View rootView = fragment.getView();
                if (rootView != null) {
                    WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(rootView);
                    searchKeyboardVisible = rootInsets != null && rootInsets.isVisible(WindowInsetsCompat.Type.ime());
                }
                // Back while the search field has focus or the keyboard is shown is consumed and
                // routed to setFocusedView on the search input.
                if (fragment.searchInput.hasFocus() || searchKeyboardVisible) {
                    fragment.setFocusedView(fragment.searchInput, true);
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public final void finish() {
        super.finish();
        // Must follow super.finish() to swap the default exit animation for the slide-out to the
        // right.
        overridePendingTransition(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
    }


    /**
     * Builds the editor from the activity's ids plus the given channel id. With addToBackStack
     * true the transaction is named with the channel id, e.g. epg_assignment_editor_42, so back
     * pops to the fragment beneath; with false the editor becomes the root and back goes through
     * the list fallback in onBackPressed.
     */
    public final void showChannelEditor(int localChannelId, boolean addToBackStack) {
        EpgChannelAssignmentEditorFragment fragment = new EpgChannelAssignmentEditorFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        args.putInt("arg_local_channel_id", localChannelId);
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.setCustomAnimations(
                R.anim.fragment_slide_in_right,
                R.anim.fragment_slide_out_left,
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right);
        tx.replace(R.id.fragmentChannelAssignmentContainer, fragment, "epg_assignment_editor");
        if (addToBackStack) {
            tx.addToBackStack("epg_assignment_editor_" + localChannelId);
        }
        tx.commitAllowingStateLoss();
    }

    /**
     * The list itself is never put on the back stack; clearBackStack first pops every entry so no
     * older editor reappears on back.
     */
    public final void showAssignmentList(int focusLocalChannelId, boolean clearBackStack) {
        if (clearBackStack) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        EpgChannelAssignmentListFragment fragment = new EpgChannelAssignmentListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        args.putInt("arg_focus_channel_id", focusLocalChannelId);
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.setCustomAnimations(
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right,
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right);
        tx.replace(R.id.fragmentChannelAssignmentContainer, fragment, "epg_assignment_list");
        tx.commitAllowingStateLoss();
    }

}
