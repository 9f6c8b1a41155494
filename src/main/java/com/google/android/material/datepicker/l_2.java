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
            case 3: {
                // The live player's clear-history row asks to confirm, then empties the history.
                app.epg.ChannelHistoryAdapter adapter = (app.epg.ChannelHistoryAdapter) target;
                View content = android.view.LayoutInflater.from(adapter.activity).inflate(com.albevo.wave_iptv.R.layout.delete_history_dialog, null);
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity, com.albevo.wave_iptv.R.style.AlertDialogTheme).setView(content).create();
                View cancel = content.findViewById(com.albevo.wave_iptv.R.id.btnCancel);
                cancel.setOnClickListener(b -> dialog.dismiss());
                content.findViewById(com.albevo.wave_iptv.R.id.btnConfirm).setOnClickListener(b -> {
                    app.epg.ChannelHistoryManager history = app.epg.ChannelHistoryManager.getInstance();
                    synchronized (history) {
                        for (com.albevo.wave_iptv.ChaineTVEntity entry : history.getRecentEntries()) history.removeEntry(entry);
                        history.saveHistory();
                    }
                    adapter.submitHistory(new java.util.ArrayList<>());
                    dialog.dismiss();
                });
                dialog.setOnShowListener(d -> cancel.requestFocus());
                dialog.show();
                return;
            }
            case 7: {
                // The favourites panel's clear row asks to confirm; ClickDispatcher 1 deletes them all.
                app.epg.FavoritesPanelManager manager = (app.epg.FavoritesPanelManager) target;
                View content = android.view.LayoutInflater.from(manager.activity).inflate(com.albevo.wave_iptv.R.layout.delete_favorites_dialog, null);
                app.dialog.AppDialog dialog = new app.dialog.AlertBuilder(manager.activity, com.albevo.wave_iptv.R.style.AlertDialogTheme).setView(content).create();
                View cancel = content.findViewById(com.albevo.wave_iptv.R.id.btnCancel);
                cancel.setOnClickListener(b -> dialog.dismiss());
                content.findViewById(com.albevo.wave_iptv.R.id.btnConfirm).setOnClickListener(new app.epg.ClickDispatcher(manager, dialog, 1));
                dialog.setOnShowListener(d -> cancel.requestFocus());
                dialog.show();
                return;
            }
            case 16:
                // The navigator's live settings row opens the navigator's settings.
                ((app.epg.FocusTracker) target).playerActivity.returnToNavigatorSettings();
                return;
            case 20: {
                // The static menu's reset puts back the default order with every section shown.
                com.albevo.wave_iptv.StaticMenuPreferencesFragment fragment = (com.albevo.wave_iptv.StaticMenuPreferencesFragment) target;
                if (!fragment.isAdded() || fragment.prefs == null) return;
                fragment.prefs.sectionOrder.clear();
                fragment.prefs.sectionOrder.addAll(app.util.MenuFocusHelper.DEFAULT_SECTION_ORDER);
                fragment.prefs.hiddenSections.clear();
                app.util.MenuFocusHelper.save(fragment.requireContext(), fragment.prefs);
                fragment.reload();
                return;
            }
            case 23: {
                // The global search's clear row empties the recent keywords.
                app.history.SearchKeywordsAdapter adapter = ((app.history.ClearKeywordsViewHolder) target).adapter;
                adapter.keywords.clear();
                adapter.notifyDataSetChanged();
                return;
            }
            default:
                throw new IllegalStateException("datepicker.l_2 kind " + kind + " is not written");
        }
    }

    /** A click on the row flips its switch, which reports the change to its own listener. */
    private static void toggle(CompoundButton button) {
        button.toggle();
    }
}
