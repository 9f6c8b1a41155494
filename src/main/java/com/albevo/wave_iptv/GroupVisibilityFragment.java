/*
 * Hosts a horizontal tab row for three content types and swaps a GroupVisibilityListFragment into
 * a child container for the selected one. Tab clicks arrive through onPosition. A new position
 * rebuilds the list fragment, while clicking the tab that is already selected moves focus down
 * into that list. The list fragment writes helpState back into this fragment through its listener
 * and then calls updateHelpText, so both share one help line whose text follows the current focus
 * area.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.DispatchRunnable3;
import app.epg.KeyHandler;
import app.epg.Marker8;
import app.epg.PlaylistAdapter;
import app.epg.PositionCallback;
import app.epg.TimeRange;

import app.theme.ThemeColors;

import app.util.FadingEdges;

import java.util.ArrayList;

import app.enums.EnumHelper;

/**
 * Container fragment: type tabs (films, series, TV channels) and
 * one list fragment for the selected type.
 */
public class GroupVisibilityFragment extends Fragment
        implements PositionCallback, Marker8 {

    public RecyclerView tabsRecyclerView;
    public PlaylistAdapter tabsAdapter;
    public ArrayList<TimeRange> tabs;
    public TextView helpText;

    // Populated depending on the active tab
    public GroupVisibilityListFragment listFragment;

    /**
     * Position of the highlighted tab, which is also the type argument of the current list
     * fragment; starts on the first tab.
     */
    public int selectedType = 0;

    // Help-text state: 1 tabs, 2 parental, 3 toggle all, 4 item, 5 container, 6 empty
    public int helpState = 1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_visibility, container, false);

        tabsRecyclerView = view.findViewById(R.id.tabsRecyclerViewVisibility);
        helpText = view.findViewById(R.id.tvHelpInfoVisibility);

        // Both numbers of each tab equal its index, and onPosition passes the clicked position on
        // as the list type, so this order makes films type 0, series 1 and TV channels 2.
        tabs = new ArrayList<>();
        tabs.add(TimeRange.of(0L, 0L, getString(R.string.tab_films)));
        tabs.add(TimeRange.of(1L, 1L, getString(R.string.tab_series)));
        tabs.add(TimeRange.of(2L, 2L, getString(R.string.tab_chaines_tv)));

        tabsAdapter = new PlaylistAdapter(tabs, this);
        tabsRecyclerView.setLayoutManager(
                new androidx.recyclerview.widget.LinearLayoutManager(getContext(),
                        androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        FadingEdges.attach(tabsRecyclerView, 24.0f,
                ThemeColors.resolveColor(R.color.Settings_background_dark, requireContext()));
        tabsRecyclerView.setAdapter(tabsAdapter);
        tabsRecyclerView.setOnKeyListener(new KeyHandler(this, 13));

        showListFragment(selectedType);

        view.post(new DispatchRunnable3(this, 11));

        return view;
    }

    @Override
    public final void onPosition(int position) {
        // clicking the selected tab = focus the panel's first item
        if (position == selectedType && listFragment != null && listFragment.isResumed()) {
            // The isResumed check skips a list fragment whose replace transaction has not run yet.
            // If neither button nor first item takes focus, the list view itself takes focus, and
            // the help text shows empty (6) or container (5) depending on whether groups is empty.
            if (!listFragment.focusButtons()) {
                View rv = listFragment.recyclerView;
                if (rv != null) {
                    rv.requestFocus();
                    listFragment.setHelpState(
                            listFragment.groups.isEmpty()
                                    ? 6 : 5);
                }
            }
            return;
        }
        // A different tab: record it, move the adapter's highlight, then rebuild the list for that
        // type.
        selectedType = position;
        tabsAdapter.setSelectedPosition(position);
        showListFragment(selectedType);
    }

    /**
     * Recreates the list fragment for the requested type.
     */
    public final void showListFragment(int type) {
        // The field points at the new instance at once, but commit only schedules the replace, so
        // the instance is not resumed until the transaction executes.
        listFragment = new GroupVisibilityListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        listFragment.setArguments(bundle);
        listFragment.setInteractionListener(this);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.fragmentContainerVisibility, listFragment);
        tx.commit();
        helpState = 1;
        updateHelpText();
    }

    // =================== HELP ===================

    public final void updateHelpText() {
        // getString needs an attached context, so a detached fragment returns without touching
        // helpText.
        if (!isAdded()) return;

        int resId;
        // Indexes 1 to 5 select parental, toggle all, item, container and empty in that order; any
        // other index falls back to the tabs message.
        switch (getHelpIndex()) {
            case 3:
                resId = R.string.help_visibility_item;
                break;
            case 2:
                resId = R.string.help_visibility_toggle_all;
                break;
            case 1:
                resId = R.string.help_visibility_parental;
                break;
            case 4:
                resId = R.string.help_visibility_container;
                break;
            case 5:
                resId = R.string.help_visibility_empty;
                break;
            default:
                resId = R.string.help_visibility_tabs;
                break;
        }
        helpText.setText(getString(resId));
    }

    /** Maps the help-text state to the index of its message. */
    private int getHelpIndex() {
        return EnumHelper.ordinal((int) helpState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reapplies the help text for the current state when the fragment comes back to the
        // foreground.
        updateHelpText();
    }

}
