package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.media3.datasource.cache.a_2;
import androidx.recyclerview.widget.RecyclerView;

import app.async.callbacks.ActionRunnable;

import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ChannelEntry;
import app.epg.ChannelVisibilityClickListener2;
import app.epg.ChannelVisibilityRunnable;
import app.epg.NameOrderComparator;
import app.epg.OrderPersistRunnable;
import app.epg.PendingIdQueue;
import app.epg.SelectionListAdapter;
import app.epg.SortOrder;
import app.epg.StepAction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.remotesync.SyncManager;

import androidx.lifecycle.ViewModelProvider;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import obrafen.ui.DialogStyler;

import app.util.AppUtils;
import app.util.CallbackRouter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ChannelVisibilityListFragment extends Fragment {

    /* ================= ViewModel ================= */

    public ChannelVisibilitySortViewModel sortViewModel;

    /* ================= Views ================= */

    public RecyclerView channelList;
    public Button toggleAllButton;
    public Button resetOrderButton;
    public Button resetNamesButton;
    public Button alphabeticalSortButton;
    public SelectionListAdapter adapter;

    /* ================= Database / Data ================= */

    public AppDatabase database;
    public ChaineTVDao chaineDao;
    public GroupDao groupDao;
    public CustomGroupEntryDao customGroupDao;  // for custom-order groups
    public final ArrayList<ChannelEntry> items = new ArrayList<>();  // unified adapter list
    /** Copie de la liste avant un déplacement en cours ; revertPendingMove(true) la restaure. */
    public java.util.ArrayList<ChannelEntry> backup = null;
    public long groupId;
    public long playlistId = -1;
    /** Identifiant du provider actuellement actif. */
    public long providerId = -1;
    public ExecutorService executor;

    /* ================= Move State (position-based) ================= */

    /** -1 means no ongoing move */
    public int pendingMoveIndex = -1;

    /* ================= Source flag ================= */

    /** While true, the toggle-all button stays disabled. */
    public boolean busy = false;

    /** Set to true when the current group uses a custom order. */
    public boolean customOrderMode = false;

    /**
     * true when this tab shows the "Favoris" list (group id -999).
     * The order is then saved to the `chaine_favorite` table.
     */
    public boolean favoritesMode = false;

    /** DAO de la table chaine_favorite. Initialisé dans onCreate. */
    public ChaineFavoriteDao favoriteDao;

    /* ================= Services ================= */

    public SessionManager repository;
    public SubscriptionManager settings;

    /* ================= Lifecycle ================= */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            groupId = getArguments().getLong("arg_group_id", -1);
        }

        database = AppDatabase.getInstance(requireContext());
        chaineDao       = database.chaineTVDao();
        groupDao        = database.groupDao();
        customGroupDao  = database.customGroupEntryDao();
        favoriteDao     = database.chaineFavoriteDao();
        repository      = SessionManager.getInstance(requireContext());
        settings        = SubscriptionManager.getInstance(requireContext());
        executor        = Executors.newSingleThreadExecutor();

        // ⚡ Résoudre d'abord le ViewModel au niveau parent (stable entre destroy/recreate)
        // puis fallback sur le fragment lui-même si pas de parent
        Fragment parent = getParentFragment();
        if (parent != null) {
            // Scoping to the parent lets sibling tabs share one sort state per group, and that
            // state outlives this fragment being recreated.
            sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(parent)
                    .get(ChannelVisibilitySortViewModel.class);
        } else {
            sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(this)
                    .get(ChannelVisibilitySortViewModel.class);
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_channel_visibility_list, container, false);

        channelList = view.findViewById(R.id.recyclerViewChannels);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllChannels);
        resetOrderButton = view.findViewById(R.id.buttonResetOriginalOrder);
        resetNamesButton = view.findViewById(R.id.buttonResetOriginalNames);
        alphabeticalSortButton = view.findViewById(R.id.buttonAlphabeticalSort);

        if (toggleAllButton     != null) DialogStyler.applyStyle(toggleAllButton);
        if (resetOrderButton    != null) DialogStyler.applyStyle(resetOrderButton);
        if (resetNamesButton    != null) DialogStyler.applyStyle(resetNamesButton);
        if (alphabeticalSortButton != null) DialogStyler.applyStyle(alphabeticalSortButton);

        // ── StickyFocusLinearLayoutManager : le scroll découle du focus ──
        // La sélection reste centrée (50% hauteur RecyclerView).
        requireContext(); // échoue si le fragment n'est pas attaché
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeCount(4);
        layoutManager.setAnchorFraction(0.5f);
        channelList.setLayoutManager(layoutManager);
        channelList.setHasFixedSize(true);
        adapter = new SelectionListAdapter((ArrayList) items, this);
        channelList.setAdapter(adapter);
        final RecyclerView.ItemAnimator anim = channelList.getItemAnimator();
        if (anim != null) {
            // Tunes the item animator timings so moves stay quick during repeated key presses.
            anim.setChangeDuration(0L);
            anim.setMoveDuration(150L);
            if (anim instanceof androidx.recyclerview.widget.SimpleItemAnimator)
                ((androidx.recyclerview.widget.SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        toggleAllButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 0));
        resetOrderButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 1));
        resetNamesButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 2));
        if (alphabeticalSortButton != null)
            alphabeticalSortButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 3));

        repository.activePlaylistIdData.observe(getViewLifecycleOwner(),
                new StepAction(this, 1));

        updateVisibilityButtons();

        // Observer le LiveData de triAlphabétique — survit aux destroy/recreate du fragment
        if (sortViewModel == null) {
            // Fallback si pas de ViewModel
            if (alphabeticalSortButton != null) alphabeticalSortButton.setText(R.string.button_channel_sort_alpha_az);
        } else {
            // Restores the sort chosen earlier for this group when the view is rebuilt.
            sortViewModel.getSortState(groupId).observe(
                    getViewLifecycleOwner(),
                    new StepAction(this, 0));
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts any pending DB work; tasks must not run after the fragment is
        // gone.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }

    /**
     * Loads the channels of groupId in the background.
     * Without a valid group or playlist, the list is cleared instead.
     */
    public final void loadChannels() {
        // -999 : onglet Favoris
        favoritesMode = (groupId == -999L);
        // With no usable group or no playlist chosen yet (-1), the list is cleared and the buttons
        // reset instead of querying.
        if ((groupId <= 0 && !favoritesMode) || playlistId == -1) {
            items.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            customOrderMode = false;
            updateToggleAllButton();
            updateVisibilityButtons();
            updateAlphabeticalButton();
            return;
        }

        executor.execute(new ChannelVisibilityRunnable(this, favoritesMode, 2));
    }

    /* ================= Adapter / UI ================= */

    public final void updateAlphabeticalButton() {
        if (alphabeticalSortButton != null)
            alphabeticalSortButton.setEnabled(!items.isEmpty());
    }

    public final void updateToggleAllButton() {
        if (toggleAllButton == null) return;
        // Label shows the action to take: if any channel is hidden the button shows all, otherwise
        // it hides all.
        boolean anyHidden = hasHiddenChannels();
        // Disabled while busy or empty so a bulk toggle cannot overlap another one.
        toggleAllButton.setEnabled(!busy && !items.isEmpty());
        toggleAllButton.setText(
                anyHidden
                        ? R.string.button_channel_toggle_all_show
                        : R.string.button_channel_toggle_all_hide
        );
    }

    public final boolean hasHiddenChannels() {
        if (items.isEmpty()) return false;
        for (ChannelEntry i : items) if (i.hidden) return true;
        return false;
    }

    /**
     * Trie visuellement les chaînes selon l'ordre demandé.
     *
     * - ALPHA_ASC  : tri A→Z
     * - ALPHA_DESC : tri Z→A
     * - NONE       : restaure l'ordre original
     *
     * @param scrollToTop   Si true, scrolle le RecyclerView en tête de liste
     */
    @SuppressWarnings("unchecked")
    public final void sortChannels(SortOrder order, boolean scrollToTop) {

        // ⚡ Liste vide : rien à trier, juste rafraîchir l'affichage
        if (items.isEmpty()) {
            updateAlphabeticalButton();
            adapter.notifyDataSetChanged();
            return;
        }

        // Annuler tout déplacement en cours avant de modifier l'ordre
        if (pendingMoveIndex != -1) {
            revertPendingMove(false);
        }

        // ── Applique l'ordre alphabétique ────────────────────────
        Comparator cmp;
        if (order == SortOrder.ALPHA_ASC) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            // PRIMARY strength ignores case and accents, so "été" and "Ete" sort together.
            collator.setStrength(Collator.PRIMARY);
            cmp = new NameOrderComparator(collator, 0);
        } else if (order == SortOrder.ALPHA_DESC) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.PRIMARY);
            cmp = new NameOrderComparator(
                    collator,0
            ).reversed();
        } else {
            cmp = ORIGINAL_ORDER;
        }

        Collections.sort(items, cmp);
        if (order == SortOrder.ALPHA_ASC || order == SortOrder.ALPHA_DESC) {
            // Renumérote les positions après un tri alphabétique
            for (int i = 0; i < items.size(); i++) {
                 items.get(i).position = i;
            }
        }

        adapter.notifyDataSetChanged();
        if (scrollToTop && channelList != null) {
            channelList.scrollToPosition(0);
        }
        updateAlphabeticalButton();
        // Only alphabetical sorts are persisted; NONE restores the order held in memory without
        // writing it.
        if ((order == SortOrder.ALPHA_ASC || order == SortOrder.ALPHA_DESC) && !items.isEmpty()) {
            // Persiste l'ordre alphabétique en arrière-plan
            executor.execute(new OrderPersistRunnable(this, false, null, 0));
        }
    }

    /** Vérifie le statut premium. Si actif retourne true, sinon lance le flow premium et retourne false. */
    public final boolean checkPremium() {
        // Reads the cached flag first; only a non-premium user is sent through the premium flow,
        // and the caller must then abort.
        if (settings != null
                && settings.prefs.getBoolean("remotePremiumActive", false)) {
            return true;
        }
        AppUtils.checkPremiumAccess(requireActivity(), getString(R.string.menu_gestion_des_chaines), new CallbackRouter(this, 15));
        return false;
    }

    /**
     * Real-time move (keyboard UP / DOWN).
     * Avoids notifyDataSetChanged() by using adapter.notifyItemMoved().
     */
    public final void moveChannel(int fromIndex, int toIndex) {

        // Out-of-range indexes are ignored, so pressing UP at the top or DOWN at the bottom does
        // nothing.
        if (fromIndex < 0 || fromIndex >= items.size()) return;
        if (toIndex < 0 || toIndex >= items.size()) return;

        ChannelEntry moved = items.remove(fromIndex);
        items.add(toIndex, moved);

        adapter.notifyItemMoved(fromIndex, toIndex);

        // Marks a move as in progress; toggles and sorts stay blocked until revertPendingMove
        // clears it.
        pendingMoveIndex = toIndex;
        adapter.setSelectedPosition(toIndex);
    }

    /**
     * Affiche l'aide premium et met en évidence le conteneur d'aide.
     */
    public final void showPremiumHelp() {
        if (managementFragment != null) {
            managementFragment.setHelpText(R.string.help_channel_visibility_premium);
            if (managementFragment.helpContainer != null)
                managementFragment.helpContainer.setActivated(true);
        }
    }


    /**
     * Cancels any pending move, optionally restoring the list saved before it.
     */
    public final void revertPendingMove(boolean restoreOriginalOrder) {
        // No-op when no move is pending, so it is safe to call repeatedly.
        if (pendingMoveIndex == -1) return;

        if (restoreOriginalOrder && backup != null) {
            // Restaurer depuis le backup complet (état avant tout le batch de déplacements)
            items.clear();
            items.addAll(backup);
            adapter.notifyDataSetChanged();
        } else {
            // Keeps the moved order and only refreshes the rows to drop the move highlight.
            adapter.notifyDataSetChanged();
        }

        backup           = null;
        pendingMoveIndex = -1;
        adapter.setSelectedPosition(-1);
        if (managementFragment != null) {
            managementFragment.setHelpText(R.string.help_channel_visibility_default);
            if (managementFragment.helpContainer != null)
                managementFragment.helpContainer.setActivated(false);
        }
        updateVisibilityButtons();
    }

    /**
     * Moves focus to the first available action button.
     */
    public final void requestDefaultFocus() {
        // Priorité : resetOrderButton si visible, sinon sortAlphaButton si activé, sinon resetNamesButton si visible, sinon toggleAllButton
        if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE) {
            resetOrderButton.requestFocus();
        } else if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled()) {
            alphabeticalSortButton.requestFocus();
        } else if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE) {
            resetNamesButton.requestFocus();
        } else if (toggleAllButton != null) {
            toggleAllButton.requestFocus();
        }
    }

    /**
     * Donne le focus à la liste, sauf si le focus est déjà dans la barre de navigation.
     */
    public final void requestListFocus() {
        if (isAdded()) {
            View current = requireActivity().getCurrentFocus();
            View nav = requireActivity().findViewById(R.id.nav_view);

            // If focus is inside the navigation bar, the user left the list on purpose, so focus
            // is not taken back.
            if (current != null && nav != null) {
                View v = current;
                while (v != null) {
                    if (v == nav) {
                        return;
                    }
                    // Stops at the view root, whose parent is not a View.
                    if (!(v.getParent() instanceof View)) break;
                    v = (View) v.getParent();
                }
            }
        }

        if (channelList != null && channelList.getChildCount() != 0) {
            channelList.getChildAt(0).requestFocus();
        } else {
            // The list itself takes focus when it has no attached rows yet.
            channelList.requestFocus();
        }
    }

    /** Hide the IME (soft keyboard) attached to the given view. */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* ================= Visibility toggle ================= */

    public final void toggleChannelVisibility(int position, boolean currentlyVisible) {

        if (position < 0 || position >= items.size()) return;

        if (!checkPremium()) {
            showPremiumHelp();
            adapter.notifyItemChanged(position);
            return;
        }

        // Visibility changes are refused during a move; the row is refreshed to undo the visual
        // toggle.
        if (pendingMoveIndex != -1) {
            adapter.notifyItemChanged(position);
            return;
        }

        ChannelEntry entry = items.get(position);
        boolean newVisible = !currentlyVisible;

        // The UI is updated first, then the DB write is queued on the executor.
        entry.hidden = !newVisible;
        adapter.notifyItemChanged(position);
        updateToggleAllButton();
        updateVisibilityButtons();
        clearHelpHighlight();

        executor.execute(new ActionRunnable(this, entry, newVisible, 3));

        AppUtils.makeToast(
                requireContext(),
                newVisible
                        ? R.string.toast_channel_shown_single
                        : R.string.toast_channel_hidden_single,
                0
        ).show();
    }

    /**
     * Writes the current in-memory order back into the DB.
     * Trois branches :
     *  - favoritesMode   : order in `chaine_favorite`, then a sync is requested.
     *  - customOrderMode : order in the custom group entries.
     *  - normal mode     : order in `chaines_tv`.
     *
     * DOIT être appelé depuis executor (blocking database operation). */
    public final void saveOrder() {
        // Position is updated alongside each write so updateVisibilityButtons compares against the
        // saved order; index i becomes the stored rank, e.g. the third row gets 2.
        if (favoritesMode) {
            // ── Mode Favoris ──────────────────────────────────────────────
            if (favoriteDao != null) {
                for (int i = 0; i < items.size(); i++) {
                    ChannelEntry c = items.get(i);
                    favoriteDao.updateCategory(c.channelId, i, providerId, playlistId);
                    c.position = i;
                }
                SyncManager.getInstance(
                        requireContext().getApplicationContext()).requestSync();
            }
        } else if (customOrderMode) {
            // ── Mode Custom sort ──────────────────────────────────────────
            if (customGroupDao != null) {
                for (int i = 0; i < items.size(); i++) {
                    ChannelEntry c = items.get(i);
                    // Channels without a custom entry are renumbered in memory only.
                    if (c.customEntryId != null) {
                        customGroupDao.updatePosition(i, c.customEntryId);
                    }
                    c.position = i;
                }}
            else {
                for (int i = 0; i < items.size(); i++) items.get(i).position = i;
            }
        } else {
            // ── Mode normal ──────────────────────────────────────
            for (int i = 0; i < items.size(); i++) {
                ChannelEntry c = items.get(i);
                chaineDao.updateNumbers(c.channelId, i, providerId, playlistId);
                c.position = i;
            }
        }
    }

    /**
     * Diffuse le changement de métadonnées des chaînes du groupe courant.
     */
    public final void broadcastMetadataChanged() {
        // Skipped when detached because requireContext would throw.
        if (!isAdded()) return;
        PendingIdQueue.queueId(groupId);
        Intent reload = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
        // Receivers can ignore changes for other playlists or groups through these extras.
        reload.putExtra("extra_playlist_id", playlistId);  // scope la notification au playlist actif
        reload.putExtra("extra_group_id", groupId);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(reload);
    }

    public final void updateVisibilityButtons() {
        if (resetOrderButton == null || resetNamesButton == null) return;

        boolean orderModified = false;
        boolean namesModified = false;

        // Une seule passe sur items (même liste que le RecyclerView).
        for (ChannelEntry item : items) {
            // A channel counts as moved when its current position differs from originalPosition.
            if (!orderModified && item.position != item.originalOrder) orderModified = true;
            if (!namesModified && !java.util.Objects.equals(item.displayName, item.originalName)) namesModified = true;
            if (orderModified && namesModified) break; // court-circuit dès que les deux sont trouvés
        }

        resetOrderButton.setVisibility(orderModified ? View.VISIBLE : View.GONE);
        resetNamesButton.setVisibility(namesModified ? View.VISIBLE : View.GONE);

        // Si un bouton devient GONE alors que le focus y est encore,
        // on redirige vers un bouton existant.
        View focused = getActivity() != null
                ? getActivity().getCurrentFocus() : null;
        // Focus on a button that is about to be hidden would be lost, so it moves to another
        // button.
        if (!orderModified && focused == resetOrderButton) {
            requestDefaultFocus();
        } else if (!namesModified && focused == resetNamesButton) {
            requestDefaultFocus();
        }

    updateAlphabeticalButton();
    }


    /** Comparateur de l'ordre d'origine. */
    public static final a_2 ORIGINAL_ORDER =
            new a_2(11);

    // ── Gestion onglets (géré par le parent) ─────────────────────────────────
    public ChannelVisibilityManagementFragment managementFragment;

    // ── Mise en évidence aide "activé" ───────────────────────────────────────
    /** Supprime l'état activated du helpContainer et remet l'aide par défaut. */
    public final void clearHelpHighlight() {
        if (managementFragment == null) return;
        if (managementFragment.helpContainer != null)
            managementFragment.helpContainer.setActivated(false);
        managementFragment.setHelpText(R.string.help_channel_visibility_default);
    }

    // --- leaf-epg (app.epg.ConfirmClickListener, rename dialog) ---

    /** Saves entry's new shown name (the channel's custom name) for this user and playlist. */
    public final void persistCustomTitle(ChannelEntry entry, String title) {
        try {
            chaineDao.updateByKey(title, providerId, entry.channelId, playlistId);
            broadcastMetadataChanged();
        } catch (Exception e) {
            android.util.Log.w("ChannelVisibilityList", "persistCustomTitle: unable to save the name", e);
        }
    }
}
