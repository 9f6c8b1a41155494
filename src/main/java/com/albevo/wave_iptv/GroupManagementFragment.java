/*
 * Runs the group-management screen: a horizontal tab strip with three content tabs (films, series
 * and live) followed by two action entries, and a container holding one GroupListFragment for the
 * chosen content tab. Tab choices arrive in onPosition. An action entry opens another screen and
 * leaves the highlight on the current tab; choosing the shown tab again moves focus into its list;
 * choosing any other tab builds a new list through showTab. Each child gets the shared
 * changesListener, through which its edit state reaches updateHelpText. All result launchers are
 * registered before the fragment starts, as the activity result API requires.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import app.epg.TimeRange;
import app.epg.ChannelHistoryManager;
import app.epg.GroupFocusRunnable;
import app.epg.GroupRefreshListener;
import app.epg.KeyHandler;
import app.epg.PlaylistAdapter;
import app.epg.PositionCallback;
import app.epg.StateObserver;

import java.util.ArrayList;

import app.theme.ThemeColors;

import app.session.SubscriptionManager;

import app.util.AppUtils;
import app.util.CallbackRouter;
import app.util.FadingEdges;

public class GroupManagementFragment extends Fragment implements PositionCallback {

    public TextView helpText; 

    /**
     * Positions 0 to 2 of tabItems. These are also the values passed as the "type" argument to
     * GroupListFragment.
     */
    public static final int TAB_FILMS = 0;
    public static final int TAB_SERIES = 1;
    public static final int TAB_LIVE = 2;

    private static final long TAB_ID_FILMS = 0;
    private static final long TAB_ID_SERIES = 1;
    private static final long TAB_ID_LIVE = 2;
    /**
     * Ids of the two action entries, distinct from the content tab ids 0 to 2.
     */
    private static final long TAB_ID_CUSTOM_GROUPS = 1003;
    private static final long TAB_ID_NAME_RULES = 1004;

    public RecyclerView recyclerView;
    public PlaylistAdapter adapter;
    public int selectedTab = TAB_FILMS;
    public boolean premiumChecked = false;
    public ActivityResultLauncher<Intent> premiumLauncher;

    public SubscriptionManager settingsHelper;
    /**
     * Raw list of TimeRange entries in strip order. onPosition casts each element back to
     * TimeRange.
     */
    public ArrayList tabItems;
    public GroupListFragment groupListFragment;
    public ActivityResultLauncher<Intent> customGroupLauncher;

    /**
     * A single router for this fragment's lifetime, handed to each new child in showTab.
     * GroupListFragment.setEditing depends on its target being this fragment.
     */
    public final CallbackRouter changesListener = new CallbackRouter(this, 18);

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_management, container, false);

        tabItems = new ArrayList<>();
        // Insertion order fixes the positions: 0 films, 1 series, 2 live, 3 custom groups, 4 name
        // rules. onResume looks the selected tab up by this position.
        tabItems.add(TimeRange.of(TAB_ID_FILMS, 0L, getString(R.string.tab_films)));
        tabItems.add(TimeRange.of(TAB_ID_SERIES, 1L, getString(R.string.tab_series)));
        tabItems.add(TimeRange.of(TAB_ID_LIVE, 2L, getString(R.string.tab_chaines_tv)));
        // kind 2 marks an action entry instead of a content tab
        tabItems.add(new TimeRange(getString(R.string.group_action_manage_custom_groups), TAB_ID_CUSTOM_GROUPS,
                2, TAB_ID_CUSTOM_GROUPS));
        tabItems.add(new TimeRange(getString(R.string.name_rules_tab_title), TAB_ID_NAME_RULES,
                2, TAB_ID_NAME_RULES));

        recyclerView = view.findViewById(R.id.tabsRecyclerView);
        View fragmentContainer = view.findViewById(R.id.fragmentContainer);
        helpText = view.findViewById(R.id.tvHelpInfo);

        // If getInstance throws, settingsHelper stays null, and onResume then skips
        // restoreActiveSku.
        try {
            SubscriptionManager helper = SubscriptionManager.getInstance(requireContext());
            this.settingsHelper = helper;
            if (helper != null) {
                helper.premiumStatus.observe(getViewLifecycleOwner(), new StateObserver(this, 2));
            }
        } catch (Exception e) {
            premiumChecked = false;
        }

        adapter = new PlaylistAdapter(tabItems, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The fade colour is resolved from the settings background so that the faded edges blend
        // into it.
        int ghost = ThemeColors.resolveColor(R.color.Settings_background_dark, requireContext());
        FadingEdges.attach(recyclerView, 24f, ghost);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnKeyListener(new KeyHandler(this, 12));

        // Builds the list for selectedTab at once, before the strip has been laid out.
        showTab(selectedTab);

        // Posted so that it runs after the first layout, when the tab views exist.
        view.post(new GroupFocusRunnable(this, 0));
        updateHelpText(false);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Walks up the parents of the focused view to see whether focus is already inside this
        // screen. Only when it is not is focus put back on a tab.
        View currentFocus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        boolean focusIsInside = false;
        if (currentFocus != null) {
            View root = getView();
            if (root != null) {
                View focusParent = currentFocus;
                while (focusParent != null) {
                    if (focusParent == root) { focusIsInside = true; break; }
                    focusParent = focusParent.getParent() instanceof View ? (View) focusParent.getParent() : null;
                }
            }
        }

        if (!focusIsInside) {
            // findViewByPosition works with selectedTab because content tab ids equal their
            // positions. If that tab is not laid out, the first attached child gets focus instead.
            View tabView = recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().findViewByPosition(selectedTab) : null;
            if (tabView != null) {
                tabView.requestFocus();
            } else if (recyclerView.getChildCount() > 0) {
                recyclerView.getChildAt(0).requestFocus();
            }
        }

        // The help text is refreshed with the child's edit state, since focus may be returning
        // from another screen.
        boolean isEditing = groupListFragment != null && groupListFragment.editing;
        updateHelpText(isEditing);

        if (settingsHelper != null) {
            settingsHelper.restoreActiveSku();
        }
    }

    @Override
    public final void onPosition(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= tabItems.size()) return;

        TimeRange item = (TimeRange) tabItems.get(position);
        // Type 2 marks the two action entries. This method never stores their position in
        // selectedTab.
        boolean isPremiumFeature = item.type == 2;
        long itemId = item.end;

        if (isPremiumFeature) {
            if (itemId == TAB_ID_CUSTOM_GROUPS) {
                Intent intent = new Intent(requireContext(), CustomGroupManagementActivity.class);
                // The entry point is "entry_epg" only from the live tab; films and series both
                // send "entry_films".
                intent.putExtra("extra_entrypoint",
                        selectedTab == TAB_LIVE ? "entry_epg" : "entry_films");
                customGroupLauncher.launch(intent);
            } else if (itemId == TAB_ID_NAME_RULES && isAdded()) {
                AppUtils.checkPremiumAccess(requireActivity(), getString(R.string.name_rules_premium_feature_name),
                    new ChannelHistoryManager(this, 17));
            }

            // The strip highlight goes back to the content tab that is still shown, since the tab
            // did not change.
            if (adapter != null) {
                adapter.setSelectedPosition(selectedTab);
            }
            return;
        }

        // Choosing the shown tab again while its list is resumed moves focus into the list instead
        // of rebuilding it. Focus goes to the first attached row, or to the list itself when no
        // row is attached.
        if (selectedTab == position && groupListFragment != null && groupListFragment.isResumed()) {
            if (groupListFragment.getView() != null) {
                RecyclerView subRecyclerView = groupListFragment.getView().findViewById(R.id.recyclerView);
                if (subRecyclerView != null && subRecyclerView.getChildCount() > 0) {
                    subRecyclerView.getChildAt(0).requestFocus();
                } else if (subRecyclerView != null) {
                    subRecyclerView.requestFocus();
                }
            }
            return;
        }

        // showTab gets itemId rather than position, and for content tabs the two are equal.
        selectedTab = position;
        adapter.setSelectedPosition(position);
        showTab((int) itemId);
    }

    /**
     * Focuses the tab that the adapter marks as selected, if it is laid out, then resets the hint.
     */
    public final void restoreFocus() {
        if (recyclerView != null && adapter != null) {
            View tabToFocus = recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().findViewByPosition(adapter.selectedPosition) : null;
            if (tabToFocus != null) tabToFocus.requestFocus();
        }
        updateHelpText(false);
    }

    /**
     * A focused tab takes priority over edit mode, which takes priority over the default hint.
     * findContainingViewHolder returns null when focus is outside the strip. helpText and
     * recyclerView must already be set, and onCreateView sets both before its first call.
     */
    public final void updateHelpText(boolean isEditing) {
        View currentFocus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        boolean isTabFocused = currentFocus != null && recyclerView.findContainingViewHolder(currentFocus) != null;

        if (isTabFocused) {
            helpText.setText(getString(R.string.btn_ok_pour_selectionner_bas_pour_voir_les_groupes));
        } else if (isEditing) {
            helpText.setText(getString(R.string.text_flches_hautbas_pour_dplacer));
        } else {
            helpText.setText(getString(R.string.btn_ok_pour_selectionner_un_groupe_appui_long_pour_renommer));
        }
    }

    /**
     * Always builds a new child with the given id as its "type" argument, so the previous list and
     * any edit in progress are discarded. commit is asynchronous, so the new child's view appears
     * on a later frame.
     */
    public final void showTab(int itemId) {
        groupListFragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt("type", itemId);
        groupListFragment.setArguments(args);
        groupListFragment.setOnGroupChangesListener(changesListener);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragmentContainer, groupListFragment, null);
        transaction.commit();

        updateHelpText(false);
    }

    /**
     * Does nothing when the fragment is not added or has no view, and swallows any exception from
     * the adapter.
     */
    public final void refreshAdapter() {
        if (!isAdded() || getView() == null) return;
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Both launchers are registered here because registration must happen before the fragment
     * reaches STARTED. GroupRefreshListener kinds 0 and 1 serve the custom-group and premium
     * launchers respectively.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.customGroupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GroupRefreshListener(this, 0)::onActivityResult);
        this.premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GroupRefreshListener(this, 1)::onActivityResult);
    }

    // --- Name rules entry (app-live: ChannelHistoryManager kind 17 opens it past the premium gate) ---

    /** Set while the name rules screen is open; its return reloads the groups once and tells the guide the names changed. */
    public boolean openedNameRules;

    /**
     * Registered in a field initializer, which runs during construction and so also comes before
     * STARTED. The flag is cleared before reloading, so a later result without a new opening does
     * nothing. The isAdded check guards requireContext, which throws when the fragment is
     * detached.
     */
    public final ActivityResultLauncher<Intent> nameRulesLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                if (openedNameRules) {
                    openedNameRules = false;
                    if (isAdded()) {
                        reloadGroups();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext())
                                .sendBroadcast(new Intent(Constants.ACTION_GROUP_NAME_CHANGED));
                    }
                }
            });

    /** The shown tab: TAB_FILMS, TAB_SERIES or TAB_LIVE (tab ids equal their positions). */
    public final int getContentType() {
        return selectedTab;
    }

    /** Saves the shown list's group order before another screen takes over. */
    public final void persistState() {
        // Skipped when no list is shown or when that list is no longer added.
        if (groupListFragment != null && groupListFragment.isAdded()) {
            groupListFragment.saveGroupOrder();
        }
    }

    /** Reloads the shown group list, as after a returning activity. */
    public final void reloadGroups() {
        // The task is bound to the list shown at this moment. The executor is shut down right
        // after the submit, so its thread ends when the task finishes.
        GroupListFragment groupList = groupListFragment;
        if (groupList != null) {
            java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
            ex.execute(new app.epg.GroupListTask(groupList, 1));
            ex.shutdown();
        }
    }
}
