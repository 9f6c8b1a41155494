package com.google.android.material.datepicker;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.epg.ChannelViewHolder4;
import app.epg.SectionViewHolder3;
import app.epg.SwitchCardViewHolder;
import profile.ProfileLockViewHolder;

/**
 * Click listener shared by several screens; the kind picks the action for the target.
 */
public final class l_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public l_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                // The actor biography expands on click and collapses on the next one.
                TextView bio = ((ActorDetailsActivity) target).bioView;
                boolean collapsed = bio.getMaxLines() != Integer.MAX_VALUE;
                bio.setMaxLines(collapsed ? Integer.MAX_VALUE : 4);
                return;
            }
            case 4:
                toggle(((ChannelViewHolder4) target).visibilitySwitch);
                return;
            case 9:
                toggle(((SwitchCardViewHolder) target).toggle);
                return;
            case 5: {
                // The connection test runs against the active playlist, read off the UI thread.
                com.albevo.wave_iptv.ConnectionTestFragment f = (com.albevo.wave_iptv.ConnectionTestFragment) target;
                android.content.Context ctx = f.requireContext().getApplicationContext();
                f.executor.execute(() -> {
                    long id = app.session.SessionManager.getInstance(ctx).getActivePlaylistId();
                    com.albevo.wave_iptv.entity.PlaylistEntity p = com.albevo.wave_iptv.AppDatabase.getInstance(ctx).playlistDao().findById(id);
                    f.mainHandler.post(() -> new app.epg.StateObserver(f, 0).onChanged(p));
                });
                return;
            }
            case 15:
                ((PlaylistManagementActivity) target).openAddPlaylist();
                return;
            case 18:
                toggle((CompoundButton) target);
                return;
            case 21: {
                // A disabled switch marks a section that cannot be hidden.
                CompoundButton s = ((SectionViewHolder3) target).visibilitySwitch;
                if (s.isEnabled()) {
                    s.toggle();
                }
                return;
            }
            case 22: {
                // The clear-history row of the films screen asks to confirm clearing the history.
                app.epg.FilmsCallback listener = ((app.history.FilmsHistoryAdapter.ClearHistoryViewHolder) target).adapter.clearHistoryClickListener;
                if (listener != null) {
                    listener.activity.showClearHistoryDialog();
                }
                return;
            }
            case 25:
                toggle(((ProfileLockViewHolder) target).lockSwitch);
                return;
            case 6: {
                // A favorite channel row: selects it for moving, or ends the move when it is
                // already selected.
                app.epg.GroupViewHolder holder = (app.epg.GroupViewHolder) target;
                app.epg.ItemListAdapter.toggleSelection(holder.adapter, holder.getBindingAdapterPosition());
                return;
            }
            case 8: {
                // A group row: OK selects it for moving (D-pad up/down), OK again ends the move.
                app.epg.GroupViewHolder4 holder = (app.epg.GroupViewHolder4) target;
                com.albevo.wave_iptv.GroupListFragment fragment = (com.albevo.wave_iptv.GroupListFragment) holder.adapter.data;
                int position = holder.getBindingAdapterPosition();
                if (fragment.editing && fragment.selectedPosition == position) {
                    fragment.finishEditing(false);
                } else {
                    fragment.startEditing(position);
                }
                return;
            }
            default:
                return;
        }
    }

    /** A click on the row flips its switch, which reports the change to its own listener. */
    private static void toggle(CompoundButton button) {
        button.toggle();
    }
}
