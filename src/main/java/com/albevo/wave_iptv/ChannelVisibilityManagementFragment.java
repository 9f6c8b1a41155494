/*
 * Shows a horizontal tab bar of channel groups and, for each selected tab, swaps a fresh
 * ChannelVisibilityListFragment into channelListContainer, handing it a reference to this fragment
 * so it can change the help text and highlight. Tabs of type 2 are locked: choosing one starts the
 * premium access flow and moves the highlight back to the current tab. Tabs load on a
 * single-thread executor created with the view and shut down with it, and observers on premium
 * status and the active playlist drive reloads. The sort ViewModel is scoped here, so child lists
 * that resolve it through their parent share one per-group sort state across tab switches.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.m_2;
import androidx.activity.o_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.exoplayer.audio.b_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.GroupDao;

import androidx.activity.result.ActivityResultLauncher;

import callback.ProgressCallback;

import app.epg.ChannelHistoryManager;
import app.epg.ChannelVisibilityObserver;
import app.epg.KeyHandler;
import app.epg.SelectionListAdapter;
import app.epg.TimeRange;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import app.util.AppUtils;
import app.util.FadingEdges;


public class ChannelVisibilityManagementFragment extends Fragment {

    // ── Données (view-only) ──────────────────────────────────────────────────
    public final ArrayList groupItems  = new ArrayList<>();
    /**
     * Backing list of tabAdapter; each entry's type 2 marks a locked tab and its end field is used
     * as the tab's group id.
     */
    public final ArrayList<TimeRange>  tabs        = new ArrayList<>();
    /**
     * While -1, reloadTabs clears the tab lists instead of starting a background load.
     */
    public long selectedGroupId      = -1;
    public long pendingGroupId       = -1;
    /**
     * Compared in selectTab so that choosing the already selected tab again does not rebuild the
     * child list.
     */
    public int  selectedTab          = 0;      // index dans tabs
    /**
     * -999 is the group id the child list treats as the favourites tab, so this is the starting
     * selection.
     */
    public long selectedChannelGroupId = -999;  // -999 = onglet Favoris
    public boolean premiumActive = false;

    // ── Dépendances ──────────────────────────────────────────────────────────
    public SessionManager      repository;
    public SubscriptionManager settings;
    /**
     * Created in onCreateView with this fragment as owner; child lists ask their parent's
     * ViewModelProvider and so receive this same instance, keeping each group's sort state when
     * the child is replaced.
     */
    public ChannelVisibilitySortViewModel sortViewModel;   // ⚡ ViewModel partagé fragment

    // ── Vues ─────────────────────────────────────────────────────────────────
    public RecyclerView      tabList;
    public SelectionListAdapter tabAdapter;
    /** Conteneur d'aide — mis en surbrillance via setActivated() */
    public View              helpContainer;
    public TextView          helpText;
    /** Launcher enregistré dans onCreate. */
    public ActivityResultLauncher<Intent> launcher;
    public boolean openedNameRules;
    public final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public AppDatabase database;
    public GroupDao groupDao;
    public ChaineFavoriteDao favoriteDao;
    /**
     * Created in onCreateView and shut down in onDestroyView, so reloadTabs must only run while
     * the view exists.
     */
    public ExecutorService executor;

    // ── Cycle de vie ─────────────────────────────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens in onCreate rather than with the views.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProgressCallback(this, 25)::onActivityResult);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_channel_visibility_management, container, false);

        tabList       = root.findViewById(R.id.recyclerViewChannelTabs);
        helpText      = root.findViewById(R.id.tvChannelHelp);
        helpContainer = root.findViewById(R.id.channelHelpContainer);

        // ── Services ──────────────────────────────────────────────────────────
        database        = AppDatabase.getInstance(requireContext());
        groupDao        = database.groupDao();
        favoriteDao     = database.chaineFavoriteDao();
        repository      = SessionManager.getInstance(requireContext());
        settings        = SubscriptionManager.getInstance(requireContext());
        executor        = Executors.newSingleThreadExecutor();

        // ⚡ ViewModel scopé au fragment
        sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(this)
                .get(ChannelVisibilitySortViewModel.class);

        // ── Barre d'onglets ──────────────────────────────────────────────────
        tabList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        FadingEdges.attach(tabList, 28f, ThemeColors.resolveColor(R.color.Settings_background_dark, requireContext()));
        tabAdapter = new SelectionListAdapter((ArrayList) tabs, this);
        tabList.setAdapter(tabAdapter);
        snapHelper.attachToRecyclerView(tabList);
        tabList.setFocusable(true);
        // A key listener only receives events while its view has focus, so the tab bar must be
        // focusable in both modes.
        tabList.setFocusableInTouchMode(true);
        tabList.setOnKeyListener(new KeyHandler(this, 4));

        // ── Observateur statut premium ────────────────────────────────────────
        if (settings != null) {
            // Lecture synchrone initiale du statut premium
            this.premiumActive = settings.prefs.getBoolean("remotePremiumActive", false);
            settings.premiumStatus.observe(getViewLifecycleOwner(),
                    new ChannelVisibilityObserver(this, 0));
        }

        // ── Observateur playlist active ──────────────────────────────────────
        repository.activePlaylistIdData.observe(getViewLifecycleOwner(),
                new ChannelVisibilityObserver(this, 1));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // shutdownNow interrupts a tab load still running on the executor when the view goes away.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Remplace le texte d'aide — null-safe. */
    public final void setHelpText(int resId) {
        if (helpText != null) helpText.setText(resId);
    }

    /**
     * Position de l'onglet non verrouillé du groupe donné, -1 si absent.
     */
    public final int findTabPosition(long groupId) {
        if (tabs.isEmpty()) return -1;
        for (int i = 0; i < tabs.size(); i++) {
            TimeRange tab = tabs.get(i);
            // Only unlocked tabs can match; a locked tab carrying the same group id still yields
            // -1.
            if (tab.type != 2 && tab.end == groupId) return i;
        }
        return -1;
    }

    /** Renvoie l'index du premier onglet non verrouillé (kind != 2), 0 à défaut. */
    public final int firstVisibleTab() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type != 2) return i;
        }
        // Returns 0 both when every tab is locked and when the list is empty, so callers may
        // receive an index with no tab behind it.
        return 0;
    }

    public final void scrollToSelected() {
        if (tabList == null) return;
        int posInTabList = findTabPosition(selectedChannelGroupId);
        // If the selected group has no unlocked tab, for example the -999 favourites id with no
        // matching tab, it falls back to the first unlocked one; the scroll is posted so it runs
        // after the pending layout pass.
        final int target = (posInTabList < 0) ? firstVisibleTab() : posInTabList;
        tabList.post(new b_2(this, target, 3));
    }

    public final void reloadTabs() {
        if (selectedGroupId == -1) {
            groupItems.clear();
            tabs.clear();
            if (tabAdapter != null) tabAdapter.notifyDataSetChanged();
            return;
        }
        // Loading runs off the main thread on the executor.
        executor.execute(new m_2(this, 26));
    }

    // ── Sélection d'onglet ────────────────────────────────────────────────────

    public final void selectTab(int tabIndex, boolean forceUpdate) {
        // Out-of-range indexes are ignored, which also covers an empty tab list.
        if (tabIndex < 0 || tabIndex >= tabs.size()) return;

        TimeRange tab = tabs.get(tabIndex);

        // Onglet verrouillé → déclencher premium, recentrer la sélection
        if (tab.type == 2) {
            // requireActivity throws when the fragment is detached, so the premium flow starts
            // only while added.
            if (isAdded()) {
                AppUtils.checkPremiumAccess(requireActivity(), getString(R.string.name_rules_premium_feature_name), new ChannelHistoryManager(this, 14));
            }
            // The highlight returns to the tab of the current group, or to the first unlocked tab
            // when that group has none.
            tabAdapter.updateSelection(findTabPosition(selectedChannelGroupId)
                    < 0 ? firstVisibleTab()
                    : findTabPosition(selectedChannelGroupId));
            return;
        }

        // Selecting the current tab again without forcing keeps the existing child and only moves
        // focus into its list.
        if (!forceUpdate && tabIndex == selectedTab) {
            Fragment child = getChildFragmentManager().findFragmentById(R.id.channelListContainer);
            if (child instanceof ChannelVisibilityListFragment)
                ((ChannelVisibilityListFragment) child).requestListFocus();
            return;
        }

        selectedTab = tabIndex;
        tabAdapter.updateSelection(tabIndex);
        scrollTabTo(tabIndex);

        // The tab's end value becomes the child's arg_group_id; the child reads it in onCreate
        // with -1 as the default when the argument is missing.
        long grouplId = tab.end;
        selectedChannelGroupId    = grouplId;

        // Crée la liste du groupe et la place dans channelListContainer
        ChannelVisibilityListFragment gcl = new ChannelVisibilityListFragment();
        Bundle b = new Bundle(); b.putLong("arg_group_id", grouplId); gcl.setArguments(b);
        // This is a plain field rather than an argument, so a child the system recreates from
        // saved state has it null, which the child's null checks allow for.
        gcl.managementFragment = this;
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // replace removes the previous child list, so only one group's list is attached at a time;
        // commit applies the change asynchronously.
        transaction.replace(R.id.channelListContainer, gcl, null);
        transaction.commit();

        // Réinitialiser l'aide à la sélection d'un onglet
        setHelpText(R.string.help_channel_visibility_default);
    }

    /**
     * Centre l'onglet {@code index} dans la barre ; les deux premiers et les deux
     * derniers sont alignés sur les bords.
     */
    public final void scrollTabTo(int index) {
        RecyclerView.LayoutManager lm =
                tabList.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        LinearLayoutManager llm = (LinearLayoutManager) lm;

        // The first two tabs align with the start edge; with ten tabs, indexes 0 and 1 scroll to
        // offset 0 and 8 and 9 take the end branch below, and this branch wins when a short list
        // meets both tests.
        if (index <= 1) {
            llm.scrollToPositionWithOffset(index, 0);
        } else if (index >= tabs.size() - 2) {
            // An offset equal to the bar width pushes the tab toward the end edge, and the layout
            // manager stops scrolling at the end of the list.
            llm.scrollToPositionWithOffset(index, tabList.getWidth());
        } else {
            // Calculer l'offset pour centrer index dans le parent
            View child = llm.findViewByPosition(index);
            if (child != null) {
                // Déjà au layout → centrage immédiat
                int offset = (tabList.getWidth() - child.getWidth()) / 2;
                llm.scrollToPositionWithOffset(index, offset);
            } else {
                // Pas encore au layout → différer via post
                tabList.post(new o_2(this, llm, index, 5));
            }
        }
    }

}
