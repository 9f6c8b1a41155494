/*
 * Shows the groups of one content type, taken from the "type" argument, with a parental access
 * button and a toggle-all button above the list. onCreateView builds the views, takes its DAOs
 * from the shared AppDatabase instance and observes premium status and the active user id for as
 * long as the view lives. onViewCreated creates a single-thread executor and onDestroyView shuts
 * it down. The focus helpers try the parental button, then the toggle-all button, then the first
 * list item. They report each step to the containing GroupVisibilityFragment by writing its
 * helpState, and focusSelectedItem uses the same link to move focus back to the tab row.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ContentAdapter;
import app.epg.FocusFilterListener;
import app.epg.GroupVisibilityClickListener;
import app.epg.GroupVisibilityKeyListener;
import app.epg.GroupVisibilityTask;
import app.epg.Marker8;
import app.epg.RecordHolder;
import app.epg.SideKeyHandler;
import app.epg.VisibilityObserver;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import app.util.AppUtils;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;

import obrafen.ui.DialogStyler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupVisibilityListFragment extends Fragment {

    public SessionManager groupStateHolder;

    public int listType;
    public RecyclerView recyclerView;

    /**
     * Final, so the list object handed to the adapter in onCreateView stays the same one read by
     * the focus and toggle helpers.
     */
    public final ArrayList<RecordHolder> groups = new ArrayList<>();
    public ContentAdapter adapter;

    public AppDatabase database;
    public GroupDao groupDao;
    public GroupVisibilityDao visibilityDao;
    public GroupLockDao lockDao;
    public CustomGroupEntryDao customEntryDao;

    public ExecutorService executor;
    public Button toggleAllButton;

    public boolean dataLoadFailed = false;

    public Button parentalButton;
    public boolean parentalUnlocked = false;

    public boolean isLoading = false;
    public long lastRequestTime = 0;
    public long lastRequestId = 0;

    // Container listener: shared help text and tab focus
    public Marker8 interactionListener;

    /** Ends the loading state and refreshes the toggle-all button. */
    public final void onLoadingFinished(boolean focusToggleButton) {
        // The flag is cleared before the button is refreshed, so its text and enabled state
        // reflect the groups as loading ends. Focus moves to the button only when asked and only
        // if the button still exists.
        isLoading = false;
        updateToggleButton();
        if (focusToggleButton) {
            if (toggleAllButton != null) {
                toggleAllButton.requestFocus();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list_visibility, container, false);

        parentalButton = view.findViewById(R.id.buttonParentalAccess);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllVisibility);

        if (parentalButton != null) DialogStyler.style(parentalButton);
        if (toggleAllButton != null) DialogStyler.style(toggleAllButton);

        recyclerView = view.findViewById(R.id.recyclerViewVisibility);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setOnFocusChangeListener(new FocusFilterListener(this, 0));

        // With no arguments, or no "type" key, the list falls back to type 0.
        listType = (getArguments() != null) ? getArguments().getInt("type", 0) : 0;

        database = AppDatabase.getInstance(requireContext());
        groupDao = database.groupDao();
        visibilityDao = database.groupVisibilityDao();
        lockDao = database.groupLockDao();
        customEntryDao = database.customGroupEntryDao();

        groupStateHolder = SessionManager.getInstance(requireContext());

        // Any exception while getting the subscription manager or registering its observer skips
        // premium tracking instead of failing view creation.
        try {
            SubscriptionManager googlePlayManager = SubscriptionManager.getInstance(requireContext());
            if (googlePlayManager != null) {
                // Observers bound to the view lifecycle owner stop with this view and are
                // registered again when the view is recreated.
                googlePlayManager.premiumStatus.observe(getViewLifecycleOwner(), new VisibilityObserver(this, 0));
            }
        } catch (Exception e) {
            dataLoadFailed = false;
        }

        adapter = new ContentAdapter();
        adapter.setItems(groups);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Parental access button
        if (parentalButton != null) {
            parentalButton.setOnClickListener(new GroupVisibilityClickListener(this, 0));
            parentalButton.setOnFocusChangeListener(new FocusFilterListener(this, 1));
            parentalButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 0));
            // Sets the label and activated state from parentalUnlocked before the button can first
            // take focus.
            updateParentalButton();
        }

        // Toggle-all button
        if (toggleAllButton != null) {
            toggleAllButton.setOnClickListener(new GroupVisibilityClickListener(this, 1));
            toggleAllButton.setOnFocusChangeListener(new FocusFilterListener(this, 2));
            toggleAllButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 1));
            updateToggleButton();
        }

        groupStateHolder.activeUserIdData.observe(getViewLifecycleOwner(), new VisibilityObserver(this, 1));

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // shutdown lets queued tasks finish but rejects new ones; getExecutor creates a fresh
        // executor if the view is built again.
        if (executor != null && !executor.isShutdown()) executor.shutdown();
        // With these nulled, focusFirstItem and updateToggleButton return early once the view is
        // gone.
        recyclerView = null;
        toggleAllButton = null;
        isLoading = false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getExecutor();
    }

    public final ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    /** Sets the container's help-text state and refreshes its text. */
    public final void setHelpState(int state) {
        // Only works when the listener is a GroupVisibilityFragment, since any other Marker8 makes
        // the cast throw; with no listener the call does nothing.
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            fragment.helpState = state;
            fragment.updateHelpText();
        }
    }

// =================== FOCUS SEQUENCE ===================

    /** Focuses the first available action button, else the first list item. */
    public final boolean focusButtons() {
        // A button counts only if it is visible, enabled and actually accepts focus. Parental
        // comes first (help state 2), then toggle all (3), then the first list item. The method
        // returns false only when focusFirstItem fails.
        if (parentalButton != null
                && parentalButton.getVisibility() == View.VISIBLE && parentalButton.isEnabled()
                && parentalButton.requestFocus()) {
            setHelpState(2);
            return true;
        }
        if (toggleAllButton != null
                && toggleAllButton.getVisibility() == View.VISIBLE && toggleAllButton.isEnabled()
                && toggleAllButton.requestFocus()) {
            setHelpState(3);
            return true;
        }
        return focusFirstItem();
    }

    /** Focuses the first item of the list, or scrolls to it. */
    public final boolean focusFirstItem() {
        // With no view or no groups, the help text shows the empty message (6) and the caller is
        // told that focus did not move.
        if (recyclerView == null || groups.isEmpty()) {
            setHelpState(6);
            return false;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) return false;

        View first = lm.findViewByPosition(0);
        if (first != null && first.requestFocus()) {
            setHelpState(4);
            return true;
        }
        // The posted task runs on a later UI pass, after the scroll below has been requested. This
        // call still returns false, so onPosition in the container focuses the list view itself.
        recyclerView.post(new GroupVisibilityTask(this, 0));
        recyclerView.scrollToPosition(0);
        return false;
    }

    /** Moves the focus back to the selected tab of the container. */
    public final void focusSelectedItem() {
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            RecyclerView tabsRecyclerView = fragment.tabsRecyclerView;
            if (tabsRecyclerView != null && fragment.tabsAdapter != null) {
                RecyclerView.LayoutManager lm = tabsRecyclerView.getLayoutManager();
                if (lm != null) {
                    // selectedPosition is the highlighted tab; its view is null when that tab is
                    // not laid out in the row.
                    View selected = lm.findViewByPosition(fragment.tabsAdapter.selectedPosition);
                    if (selected != null) {
                        selected.requestFocus();
                        fragment.helpState = 1;
                        fragment.updateHelpText();
                        return;
                    }
                }
                // Fallback to the first attached child, which is not necessarily tab 0 when the
                // row is scrolled. The help state changes only when some tab receives the focus
                // request.
                if (fragment.tabsRecyclerView.getChildCount() > 0) {
                    fragment.tabsRecyclerView.getChildAt(0).requestFocus();
                    fragment.helpState = 1;
                    fragment.updateHelpText();
                }
            }
        }
    }

    /** At least one hidden group -> show all is useful. */
    public final boolean hasHiddenGroups() {
        // An empty list counts as having hidden groups, so the label reads show all, although
        // updateToggleButton disables the button. Otherwise one group with flagged false is
        // enough: flags [true, false] give true, and [true, true] give false.
        if (groups.isEmpty()) return true;
        for (RecordHolder o : groups) if (!o.flagged) return true;
        return false;
    }

    public final void showDialog(String message) {
        // requireActivity throws once the fragment is detached, so calls made while detached are
        // ignored.
        if (!isAdded()) return;
        AppUtils.checkPremiumAccess(requireActivity(), message, new SideKeyHandler(this, 17));
    }

    public void setInteractionListener(Marker8 listener) {
        this.interactionListener = listener;
    }

    public final void updateParentalButton() {
        if (parentalButton == null) return;
        parentalButton.setActivated(parentalUnlocked);
        parentalButton.setText(getString(parentalUnlocked
                ? R.string.group_visibility_parental_button_unlocked
                : R.string.group_visibility_parental_button));
    }

    public final void refreshAdapter() {
        // Does nothing before the view exists or after it is destroyed; any exception from the
        // notify is dropped here.
        if (!isAdded() || getView() == null) return;
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public final void updateToggleButton() {
        if (toggleAllButton == null) return;
        // Two groups that are both flagged give an enabled button labelled hide all; no groups
        // give a disabled button labelled show all.
        boolean enabled = !groups.isEmpty();
        int resId = hasHiddenGroups()
                ? R.string.group_visibility_toggle_show_all
                : R.string.group_visibility_toggle_hide_all;
        toggleAllButton.setText(resId);
        toggleAllButton.setEnabled(enabled);
    }

}
