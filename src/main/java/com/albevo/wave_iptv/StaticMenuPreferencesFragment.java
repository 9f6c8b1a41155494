/*
 * Lets the user hide and reorder a static menu's sections, kept in an EpisodeProgressWriter that
 * MenuFocusHelper loads and saves. reload rebuilds menuItems from the saved preferences on create
 * and on every resume. toggleItem flips a section's hidden flag and saves at once, but refuses to
 * hide the last of tv, films and series. Reordering is a drag mode: startDrag on a movable row
 * snapshots the list, moveItem shifts that row, a second startDrag on it saves, and
 * finishDrag(true) restores the snapshot instead.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.l_2;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.SelectionListAdapter;
import app.epg.StaticMenuItem;

import java.util.ArrayList;
import java.util.HashSet;

import app.data.EpisodeProgressWriter;

import app.util.AppUtils;
import app.util.MenuFocusHelper;

public class StaticMenuPreferencesFragment extends Fragment {

    public RecyclerView sectionList;
    public Button resetButton;
    public EpisodeProgressWriter prefs;
    public SelectionListAdapter adapter;
    /**
     * The adapter holds this same list, so each change is made in place and followed by an adapter
     * notify call.
     */
    public final ArrayList<StaticMenuItem> menuItems = new ArrayList<>();

    /**
     * Position of the dragged row, or -1 when no drag is in progress; toggles are refused while it
     * isn't -1.
     */
    public int dragPosition = -1;
    /**
     * Copy of the rows taken when a drag starts, restored by finishDrag(true); null outside a
     * drag.
     */
    public ArrayList<StaticMenuItem> pendingOrder;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_static_menu_preferences, container, false);

        sectionList = view.findViewById(R.id.recyclerViewStaticMenuSections);
        resetButton = view.findViewById(R.id.buttonStaticMenuReset);

        // Échoue si le fragment n'est pas attaché
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeCount(4);
        layoutManager.setAnchorFraction(0.5f);
        sectionList.setLayoutManager(layoutManager);
        sectionList.setHasFixedSize(true);

        adapter = new SelectionListAdapter((ArrayList) menuItems, this);

        sectionList.setAdapter(adapter);

        if (resetButton != null) {
            resetButton.setOnClickListener(new l_2(this, 20));
        }

        reload();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        reload();
    }

    /**
     * currentValue is the row's shown hidden flag, and the new state is its negation. Each refusal
     * calls notifyItemChanged, which rebinds the row from its unchanged item.
     */
    public final void toggleItem(int position, boolean currentValue) {
        if (!isAdded() || prefs == null || position < 0 || position >= menuItems.size())
            return;
        if (dragPosition != -1) {
            adapter.notifyItemChanged(position);
            return;
        }
        StaticMenuItem item = menuItems.get(position);
        if (!item.toggleable) {
            adapter.notifyItemChanged(position);
            return;
        }
        boolean newValue = !currentValue;
        String sectionKey = item.key;
        // Au moins une des catégories tv / films / series doit rester visible
        if (newValue
                && ("tv".equals(sectionKey)
                || "films".equals(sectionKey)
                || "series".equals(sectionKey))) {
            // Judges the state after the change: a category counts as hidden if it already is or
            // is the one being hidden. For example, with films and series hidden, hiding tv makes
            // all three true, so a toast shows and nothing is saved.
            HashSet<String> hidden = new HashSet<>(prefs.hiddenSections);
            boolean tvHidden = hidden.contains("tv") || "tv".equals(sectionKey);
            boolean filmsHidden = hidden.contains("films") || "films".equals(sectionKey);
            boolean seriesHidden = hidden.contains("series") || "series".equals(sectionKey);
            if (tvHidden && filmsHidden && seriesHidden) {
                AppUtils.makeToast(requireContext(), R.string.toast_static_menu_keep_one_category, Toast.LENGTH_SHORT).show();
                adapter.notifyItemChanged(position);
                return;
            }
        }
        item.hidden = newValue;
        if (newValue) {
            prefs.hiddenSections.add(sectionKey);
        } else {
            prefs.hiddenSections.remove(sectionKey);
        }
        MenuFocusHelper.save(requireContext(), prefs);
        adapter.notifyItemChanged(position);
        updateResetButton();
    }

    /**
     * Does nothing when not attached. It replaces prefs with a fresh copy, and because
     * onCreateView and onResume both call it, it runs twice on first show.
     */
    public final void reload() {
        if (!isAdded()) return;
        prefs = MenuFocusHelper.load(requireContext());
        menuItems.clear();
        menuItems.addAll(buildItems(prefs));
        adapter.notifyDataSetChanged();
        updateResetButton();
    }

    public final ArrayList<StaticMenuItem> buildItems(EpisodeProgressWriter p) {
        ArrayList<StaticMenuItem> list = new ArrayList<>();
        HashSet<String> hidden = new HashSet<>(p.hiddenSections);
        // Profile always comes first and can't move. The arguments are key, title, subtitle,
        // hidden, toggleable and movable, so settings can't be hidden and only history gets a
        // subtitle.
        list.add(new StaticMenuItem("profile", getString(titleResFor("profile")), null, hidden.contains("profile"), true, false));
        for (String key : (ArrayList<String>) p.getSectionOrder()) {
            String badge = "history".equals(key) ? getString(R.string.prefs_static_menu_history_suffix) : null;
            list.add(new StaticMenuItem(key, getString(titleResFor(key)), badge, hidden.contains(key), !"settings".equals(key), true));
        }
        return list;
    }

    public final void updateResetButton() {
        if (resetButton != null && prefs != null) {
            // Enabled when the order differs from the default or any section is hidden.
            boolean orderChanged = !MenuFocusHelper.DEFAULT_SECTION_ORDER.equals(prefs.getSectionOrder());
            boolean visibilityChanged = !new HashSet<>(prefs.hiddenSections).isEmpty();
            resetButton.setEnabled(orderChanged || visibilityChanged);
        }
    }

    /**
     * A first call on a movable row starts a drag, and a second call on the dragged row saves and
     * ends it. While dragging, a call on any other row does nothing.
     */
    public final void startDrag(int position) {
        if (position < 0 || position >= menuItems.size())
            return;
        StaticMenuItem item = menuItems.get(position);
        if (!item.movable)
            return;
        if (dragPosition == -1) {
            if (position >= 0
                    && position < menuItems.size()
                    && dragPosition != position) {
                pendingOrder = new ArrayList<>(menuItems.size());
                for (StaticMenuItem mi : menuItems) {
                    pendingOrder.add(new StaticMenuItem(mi.key, mi.title, mi.subtitle, mi.hidden, mi.toggleable, mi.movable));
                }
                dragPosition = position;
                adapter.setSelectedPosition(position);
            }
        } else if (dragPosition == position) {
            if (!isAdded() || prefs == null)
                return;
            ArrayList<String> newOrder = new ArrayList<>();
            // Profile is skipped because buildItems always adds it in front of the saved order.
            for (StaticMenuItem current : menuItems) {
                if ("profile".equals(current.key))
                    continue;
                newOrder.add(current.key);
            }
            prefs.sectionOrder.clear();
            prefs.sectionOrder.addAll(newOrder);
            MenuFocusHelper.save(requireContext(), prefs);
            // finishDrag(false) keeps the rearranged rows and clears the snapshot and selection.
            finishDrag(false);
            updateResetButton();
        }
    }

    public final void finishDrag(boolean restore) {
        if (dragPosition == -1)
            return;
        // With restore and a snapshot, the rows go back to their pre-drag order; either way the
        // whole list is rebound.
        if (restore && pendingOrder != null) {
            menuItems.clear();
            menuItems.addAll(pendingOrder);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        pendingOrder = null;
        dragPosition = -1;
        adapter.setSelectedPosition(-1);
    }

    /**
     * Rows that can't move are jumped over. For example, with profile, tv and films and tv dragged
     * from index 1 in direction -1, index 0 is profile, so to becomes -1 and the call returns
     * false.
     */
    public final boolean moveItem(int from, int direction) {
        if (dragPosition == -1 || dragPosition != from)
            return false;
        int to = from + direction;
        while (to >= 0 && to < menuItems.size() && !menuItems.get(to).movable)
            to += direction;
        if (to < 0 || to >= menuItems.size())
            return false;
        if (from >= 0
                && to >= 0
                && from < menuItems.size()
                && to < menuItems.size()) {
            StaticMenuItem removedItem = menuItems.remove(from);
            menuItems.add(to, removedItem);
            adapter.notifyItemMoved(from, to);
            dragPosition = to;
            adapter.setSelectedPosition(to);
        }
        return true;
    }

    /**
     * Unknown keys fall back to the profile title.
     */
    public static int titleResFor(String sectionId) {
        return switch (sectionId) {
            case "profile" -> R.string.text_profil;
            case "tv" -> R.string.ui_tv;
            case "films" -> R.string.ui_movies;
            case "series" -> R.string.ui_series;
            case "zalririx" -> R.string.ui_my_wave;
            case "favorites" -> R.string.ui_favorites;
            case "history" -> R.string.ui_history;
            case "search" -> R.string.ui_search;
            case "settings" -> R.string.ui_parametres;
            default -> R.string.text_profil;
        };
    }
}
