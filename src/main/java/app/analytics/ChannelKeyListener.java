package app.analytics;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.ChannelNavAdapter;
import app.epg.FilmsGroupsAdapter;
import app.epg.GroupNavigatorAdapter;
import app.epg.MiniEpgAdapter;
import app.epg.PlayerControlHolder;
import app.epg.TypedViewHolder;
import app.epg.ViewFocusTask;
import app.epg.ViewRegistry;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Merged key listener; kind picks the screen. Only key-down acts, except where said.
 * Kind 1: a row of a popup's vertical list (ContentAdapter, target its holder): LEFT and RIGHT are
 * used up, so the focus stays in the list.
 * Kind 2: a channel row of the live player's navigator (target ChannelNavAdapter): LEFT goes to
 * the selected group of the group list, or closes the channel list when no group list shows;
 * RIGHT goes to the selected programme of the mini EPG when it shows.
 * Kind 4: a filter tab of the films screen (target FilmsActivity, payload the filter key): OK/Enter
 * (on key-up) applies that filter, or only refreshes the selection when it is already the active one.
 * Kind 5: a group row of the films screen's integrated menu (target FilmsGroupsAdapter): the
 * activity's menu keys (UP/DOWN through the groups, RIGHT into the grid, LEFT/BACK to the menu).
 * Kind 7: the search view of GlobalSearchActivity (payload its EditText, may be null): OK/Enter
 * focuses the text field and opens the soft keyboard.
 * Kind 10: a group row of the navigator (target GroupNavigatorAdapter): RIGHT goes to the selected
 * channel of the channel list, LEFT closes the navigator.
 * Kind 12: a programme row of the mini EPG (target MiniEpgAdapter): OK held for the long-press
 * time long-clicks the row (its reminder), a short OK clicks it (on key-up); LEFT goes back to the
 * selected channel.
 * Kinds 14, 15, 16: a row header of the remote-control mapping screen (target the fragment,
 * payload the EPG, TV or player-key row): OK/Enter opens or closes the row's options.
 * Kind 17: a row of the subtitle options dialog (ChannelOptionsAdapter): OK/Enter clicks it on
 * key-up.
 */
public final class ChannelKeyListener implements View.OnKeyListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ChannelKeyListener(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    public ChannelKeyListener(Object target, int kind) {
        this(target, null, kind);
    }

    /**
     * Focuses the row at position (the first row for none, the last one past the end, as after a
     * shorter group loaded) of a shown list; false when it is not shown.
     */
    private static boolean focusRow(RecyclerView list, int position) {
        if (list == null || !list.isShown()) {
            return false;
        }
        int last = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
        VideoPlayerActivity_TV.scrollAndFocus(list, list.getLayoutManager(), Math.max(0, Math.min(position, last)));
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean confirm = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        switch (kind) {
            case 1:
                return down && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
            case 2: {
                VideoPlayerActivity_TV player = ((ChannelNavAdapter) target).activity;
                if (down && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    GroupNavigatorAdapter groups = player.groupAdapter instanceof GroupNavigatorAdapter ? (GroupNavigatorAdapter) player.groupAdapter : null;
                    if (groups == null || !focusRow(groups.recyclerView, groups.selectedPosition)) {
                        player.setChannelsVisible(false);
                        player.restoreFocus();
                    }
                    return true;
                }
                return down && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && player.miniEpgAdapter != null
                        && focusRow(player.miniEpgAdapter.recyclerView, player.miniEpgAdapter.selectedPosition);
            }
            case 4: {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                FilmsActivity activity = (FilmsActivity) target;
                String filter = (String) payload;
                if (!TextUtils.equals(filter, FilmsActivity.normalizeContentFilter(activity.currentFilter))) {
                    activity.focusIndex = view != null ? view.getId() : -1;
                    activity.applySpecialSectionFilter(filter);
                } else {
                    activity.updateFilterSelection();
                }
                return true;
            }
            case 5: {
                FilmsGroupsAdapter groups = (FilmsGroupsAdapter) target;
                return down && groups.integratedMode && groups.secondaryActivity.handleIntegratedKey(keyCode);
            }
            case 7: {
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if (payload instanceof View) {
                    ((View) payload).requestFocus();
                }
                ((GlobalSearchActivity) target).showKeyboard();
                return true;
            }
            case 10: {
                VideoPlayerActivity_TV player = ((GroupNavigatorAdapter) target).playerActivity;
                if (down && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return focusRow(player.channelList, player.channelNavAdapter.selectedPosition);
                }
                if (down && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    player.setChannelsVisible(false);
                    player.restoreFocus();
                    return true;
                }
                return false;
            }
            case 12: {
                MiniEpgAdapter programmes = (MiniEpgAdapter) target;
                if (confirm) {
                    if (down) {
                        // The held key's repeats keep the one pending long click.
                        if (event.getRepeatCount() == 0) {
                            programmes.focusedView = view;
                            programmes.focusPending = false;
                            programmes.pendingFocusTask = new ViewFocusTask(programmes, 1);
                            programmes.mainHandler.postDelayed(programmes.pendingFocusTask, ViewConfiguration.getLongPressTimeout());
                        }
                        return true;
                    }
                    if (programmes.pendingFocusTask != null) {
                        programmes.mainHandler.removeCallbacks(programmes.pendingFocusTask);
                        programmes.pendingFocusTask = null;
                    }
                    programmes.focusedView = null;
                    if (!programmes.focusPending) {
                        view.performClick();
                    }
                    programmes.focusPending = false;
                    return true;
                }
                VideoPlayerActivity_TV player = programmes.playerHost;
                return down && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && player != null
                        && focusRow(player.channelList, player.channelNavAdapter.selectedPosition);
            }
            case 14:
            case 15:
            case 16: {
                if (!down || !confirm) {
                    return false;
                }
                RemoteControlMappingFragment fragment = (RemoteControlMappingFragment) target;
                if (kind == 14) {
                    fragment.toggleTypedRow((TypedViewHolder) payload);
                } else if (kind == 15) {
                    fragment.togglePlayerRow((PlayerControlHolder) payload);
                } else {
                    fragment.toggleRegistryRow((ViewRegistry) payload);
                }
                return true;
            }
            case 17:
                if (confirm && event.getAction() == KeyEvent.ACTION_UP) {
                    view.performClick();
                }
                return confirm;
            default:
                return false;
        }
    }
}
