package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.epg.FragmentResultForwarder;
import app.epg.WaveFragmentObserver;
import app.session.SessionManager;
import app.zalririx.ChannelEntry;
import app.zalririx.ZalriRixSection;
import app.zalririx.ZalriRixSectionAdapter;
import app.epg.ZalriRixClickListener;

import com.albevo.wave_iptv.viewmodels.ZalriRixViewModel;

/**
 * "My Wave": a hero card (backdrop, title, watch and options buttons) above rows of TMDB
 * trending, popular, top-rated and upcoming titles matched to the active playlist. It is hosted by
 * FilmsActivity in {@code R.id.my_wave_container}, under the tag "ZalriRixFragment", once the
 * premium check there has passed.
 */
public class ZalriRixFragment extends Fragment {
    /** Time a hero card stays before the next one is shown. */
    public static final long AUTO_ADVANCE_MS = 8000L;

    public final ArrayList<ZalriRixSection> sections = new ArrayList<>();
    public final ArrayList<ChannelEntry> flatItems = new ArrayList<>();
    public final ArrayList<String> playlistNames = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler handler = mainHandler;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public ZalriRixViewModel viewModel;
    public SessionManager userPrefs;
    public AppDatabase database;

    public View heroContainer;
    public ImageView heroBackdrop;
    public ImageView heroTitleLogo;
    public TextView heroTitle;
    public View heroWatchButton;
    public View heroMoreButton;
    public View filmsTab;
    public View seriesTab;
    public TextView playlistNameView;
    public View loadingView;
    public View emptyView;
    public RecyclerView sectionsRecycler;
    public ZalriRixSectionAdapter sectionsAdapter;
    public PopupWindow popupWindow;
    public View lastFocusedView;

    public ChannelEntry currentCard;
    public int selectedIndex;
    public int selectedSectionIndex;
    public int selectedCardIndex;
    public int selectedSectionPosition = -1;
    public int selectedCardPosition = -1;
    public int focusedSectionIndex = -1;
    public int focusedItemIndex = -1;
    public int pendingSection = -1;
    public int pendingOffset = -1;
    public long selectedPlaylistId = -1L;
    public long selectedUserId = -1L;
    public long currentRequestId;
    public long latestRequestId;
    /** Id of the request the options tooltip was opened for. */
    public long statusText;
    public Object pendingLoad;
    public int loadingCount;
    public boolean loadingFinished;
    public boolean sectionsVisible;
    public boolean focusRequested;
    public boolean cardActionPending;
    public boolean navigating;
    public boolean finished;
    public boolean heroFocused;

    /** Moves the hero to the next card while the hero does not hold the focus. */
    public final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || flatItems.isEmpty()) return;
            if (!heroFocused) {
                selectedIndex = (selectedIndex + 1) % flatItems.size();
                showHero(flatItems.get(selectedIndex), false);
            }
            scheduleAutoAdvance();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zalririx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        database = AppDatabase.getInstance(requireContext());
        userPrefs = SessionManager.getInstance(requireContext());
        settings = app.store.ChannelListStore.load(requireContext());
        heroContainer = view.findViewById(R.id.zalririx_hero);
        heroBackdrop = view.findViewById(R.id.ivZalriRixHeroBackdrop);
        heroTitleLogo = view.findViewById(R.id.ivZalriRixHeroTitleLogo);
        heroTitle = view.findViewById(R.id.tvZalriRixHeroTitle);
        heroWatchButton = view.findViewById(R.id.btnZalriRixHeroWatch);
        heroMoreButton = view.findViewById(R.id.btnZalriRixHeroMore);
        filmsTab = view.findViewById(R.id.tabZalriRixFilms);
        seriesTab = view.findViewById(R.id.tabZalriRixSeries);
        playlistNameView = view.findViewById(R.id.tvZalriRixPlaylistName);
        loadingView = view.findViewById(R.id.zalririx_loading);
        emptyView = view.findViewById(R.id.tvZalriRixEmpty);
        sectionsRecycler = view.findViewById(R.id.rvZalriRixSections);

        viewModel = new ViewModelProvider(this).get(ZalriRixViewModel.class);
        FragmentResultForwarder forwarder = new FragmentResultForwarder(this);
        sectionsAdapter = new ZalriRixSectionAdapter(viewModel.filterState, forwarder, forwarder, forwarder);
        sectionsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        sectionsRecycler.setAdapter(sectionsAdapter);

        heroWatchButton.setOnClickListener(new ZalriRixClickListener(this, 4));
        heroMoreButton.setOnClickListener(new ZalriRixClickListener(this, 5));
        filmsTab.setOnClickListener(new ZalriRixClickListener(this, 1));
        seriesTab.setOnClickListener(new ZalriRixClickListener(this, 2));
        View.OnFocusChangeListener heroFocus = (v, hasFocus) -> heroFocused = hasFocus;
        heroWatchButton.setOnFocusChangeListener(heroFocus);
        heroMoreButton.setOnFocusChangeListener(heroFocus);

        viewModel.waveState.observe(getViewLifecycleOwner(), new WaveFragmentObserver(this, 0));
        viewModel.loadWaves();
    }

    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacks(clearRunnable);
        dismissPopup();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        finished = true;
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    public final FilmsActivity getFilmsActivity() {
        return getActivity() instanceof FilmsActivity ? (FilmsActivity) getActivity() : null;
    }

    public static boolean isDescendant(View ancestor, View view) {
        if (ancestor == null || view == null) return false;
        if (view == ancestor) return true;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) return true;
        }
        return false;
    }

    /** Shows a card in the hero: backdrop (or poster), title logo or title text. */
    public final void showHero(ChannelEntry entry, boolean immediate) {
        currentCard = entry;
        if (entry == null || !isAdded()) return;
        heroTitle.setText(entry.title);
        setHeroTitleVisible(true);
        String backdrop = !TextUtils.isEmpty(entry.backdropPath) ? entry.backdropPath
                : !TextUtils.isEmpty(entry.posterUrl) ? entry.posterUrl : entry.backupPosterUrl;
        if (heroBackdrop != null) {
            if (TextUtils.isEmpty(backdrop)) {
                heroBackdrop.setImageResource(R.drawable.default_image);
            } else {
                Glide.with(this).load(backdrop).into(heroBackdrop);
            }
            if (immediate) heroBackdrop.setAlpha(1f);
            else {
                heroBackdrop.setAlpha(0f);
                heroBackdrop.animate().alpha(1f).setDuration(300L).start();
            }
        }
        if (heroTitleLogo != null) {
            if (TextUtils.isEmpty(entry.titleImage)) {
                heroTitleLogo.setImageDrawable(null);
                heroTitleLogo.setVisibility(View.GONE);
            } else {
                heroTitleLogo.setVisibility(View.VISIBLE);
                Glide.with(this).load(entry.titleImage).into(heroTitleLogo);
                setHeroTitleVisible(false);
            }
        }
    }

    /** The title text is the fallback of the title logo: shown while no logo is. */
    public final void setHeroTitleVisible(boolean visible) {
        if (heroTitle != null) heroTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setHeroHeight(boolean expanded) {
        if (heroContainer == null) return;
        ViewGroup.LayoutParams lp = heroContainer.getLayoutParams();
        if (lp == null) return;
        lp.height = expanded ? getResources().getDimensionPixelSize(R.dimen.zalririx_hero_height) : 0;
        heroContainer.setLayoutParams(lp);
    }

    public final void scheduleAutoAdvance() {
        mainHandler.removeCallbacks(clearRunnable);
        if (flatItems.size() > 1) mainHandler.postDelayed(clearRunnable, AUTO_ADVANCE_MS);
    }

    public final void adjustLoadingCount(boolean increment) {
        loadingCount = Math.max(0, loadingCount + (increment ? 1 : -1));
        updateLoadingState();
    }

    /** The spinner shows while waves load or a card load is running; the empty text after. */
    public final void updateLoadingState() {
        if (loadingView == null) return;
        boolean loading = sectionsVisible || loadingCount > 0;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (emptyView != null) {
            emptyView.setVisibility(!loading && sections.isEmpty() && flatItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public final void focusFirstSection() {
        if (sectionsRecycler == null) return;
        sectionsRecycler.scrollToPosition(0);
        sectionsRecycler.post(() -> {
            RecyclerView.ViewHolder holder = sectionsRecycler.findViewHolderForAdapterPosition(0);
            if (holder != null) holder.itemView.requestFocus();
            else focusSectionsOrSearch();
        });
    }

    /** With no section to focus, focus goes to the hero, then the tabs. */
    public final void focusSectionsOrSearch() {
        if (heroWatchButton != null && heroWatchButton.isShown()) heroWatchButton.requestFocus();
        else if (filmsTab != null) filmsTab.requestFocus();
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public final void dismissOptionsPopup() {
        dismissPopup();
        if (lastFocusedView != null) lastFocusedView.requestFocus();
    }

    /** After a dialog or popup closed: reload if the content changed meanwhile. */
    public final void applyPendingUpdate() {
        if (lastFocusedView != null && lastFocusedView.isAttachedToWindow()) lastFocusedView.requestFocus();
        if (pendingLoad != null && viewModel != null) {
            pendingLoad = null;
            viewModel.loadWaves();
        }
    }

    /** A card of a section was clicked (or long-clicked / focused, through the same forwarder). */
    public final void openDetails(Object item) {
        if (item instanceof ChannelEntry) {
            ChannelEntry entry = (ChannelEntry) item;
            if (flatItems.contains(entry)) selectedIndex = flatItems.indexOf(entry);
            openCardOrChooser(entry);
        }
    }

    public final void openCardOrChooser(ChannelEntry entry) {
        if (entry.available && entry.items != null && !entry.items.isEmpty()) openEntry(entry);
        else showUnavailableDialog(entry);
    }

    public final void startPlaybackLoad(ChannelEntry entry, Runnable onLoaded) {
        adjustLoadingCount(true);
        backgroundExecutor.execute(() -> mainHandler.post(() -> {
            adjustLoadingCount(false);
            if (isAdded()) onLoaded.run();
        }));
    }

    /** Opens the playlist title that matched the card: its film or series details page. */
    public final void openEntry(ChannelEntry entry) {
        cardActionPending = false;
        if (!isAdded() || entry.items == null || entry.items.isEmpty()) return;
        Object first = entry.items.get(0);
        Intent intent;
        if (first instanceof FilmEntity) {
            intent = new Intent(requireContext(), FilmDetailsActivity.class);
            intent.putExtra("selected_film", (android.os.Parcelable) first); // the details page reads the film from it
            intent.putExtra("filmId", ((FilmEntity) first).id);
        } else if (first instanceof SerieEntity) {
            intent = new Intent(requireContext(), SerieDetailsActivity.class);
            intent.putExtra("selected_serie", (android.os.Parcelable) first);
            int serieId = ((SerieEntity) first).id;
            intent.putExtra("serieId", String.valueOf(serieId));
            intent.putExtra("serieIdInt", serieId);
        } else {
            return;
        }
        intent.putExtra("userId", userPrefs.getUserId());
        intent.putExtra("playlistId", userPrefs.getActivePlaylistId());
        navigating = true;
        startActivity(intent);
    }

    /** Live entries go straight to the player. */
    public final void playLive(ChannelEntry entry) {
        cardActionPending = false;
        openEntry(entry);
    }

    /**
     * A locked entry opens only after the profile's parental PIN is entered (the check the live
     * guide uses); onUnlocked runs once the PIN is verified, never otherwise.
     */
    public final void checkParentalLock(ChannelEntry entry, Runnable onUnlocked) {
        cardActionPending = false;
        if (!isAdded()) return;
        app.session.ContentRepository.getInstance(requireContext())
                .runInBackground(new app.zalririx.ZalriRixPinHandler(this, entry, onUnlocked));
    }

    public final void showEntryMenu(ChannelEntry entry) {
        FilmsActivity activity = getFilmsActivity();
        if (activity != null) activity.showGroupPicker(heroMoreButton, entry);
    }

    public final void showUnavailableDialog(ChannelEntry entry) {
        cardActionPending = false;
        if (isAdded()) {
            Toast.makeText(requireContext(), getString(R.string.ui_my_wave_not_in_playlist, entry.title), Toast.LENGTH_SHORT).show();
        }
    }

    public final List<ZalriRixSection> getSections() {
        return sections;
    }

    /**
     * Opens the search of the given player app for query; true only when an activity of that
     * package resolves the search intent and was started.
     */
    public final boolean trySearchInApp(String packageName, String query) {
        try {
            android.content.Intent searchIntent = new android.content.Intent(android.content.Intent.ACTION_SEARCH);
            searchIntent.setPackage(packageName);
            searchIntent.putExtra("query", query);
            searchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
                    | android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (searchIntent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(searchIntent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** The hub's options (auto-advance pause on focus and the rest), read when the view is made. */
    public app.zalririx.LookupOptions settings = new app.zalririx.LookupOptions();
    /** Set while a card dialog is open, so key handling leaves it alone. */
    public boolean isDialogShowing;
    /** Poster lookups: the lock and the earliest time of the next request (rate limit). */
    public final Object requestLock = new Object();
    public long requestCounter;
    /** Posters found per channel key ("" when none), and the keys being looked up. */
    public final Object cacheLock = new Object();
    public final java.util.HashMap<String, String> posterCache = new java.util.HashMap<>();
    public final java.util.HashSet<String> pendingPosterKeys = new java.util.HashSet<>();

    /** Scrolls back to the saved section and focuses its saved card once laid out. */
    public final void scrollToSavedPosition() {
        if (sectionsRecycler == null || focusedSectionIndex < 0) return;
        final int section = focusedSectionIndex;
        final int item = focusedItemIndex;
        sectionsRecycler.scrollToPosition(section);
        sectionsRecycler.post(() -> {
            RecyclerView.ViewHolder holder = sectionsRecycler.findViewHolderForAdapterPosition(section);
            if (holder == null) {
                focusSectionsOrSearch();
                return;
            }
            RecyclerView row = holder.itemView.findViewById(R.id.row);
            RecyclerView.ViewHolder card = row != null && item >= 0 ? row.findViewHolderForAdapterPosition(item) : null;
            if (card != null) card.itemView.requestFocus();
            else holder.itemView.requestFocus();
        });
    }

    /** The entry's poster became known: the hero shows it again when the entry is still the current card. */
    public final void loadPoster(ChannelEntry entry) {
        if (entry != null && entry == currentCard) showHero(entry, true);
    }

    public final void showTrailerUnavailableToast() {
        if (isAdded()) app.util.AppUtils.makeToast(requireContext(), getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT).show();
    }

    /** "Title trailer" as a search text, or null without a title. */
    public final String buildTrailerQuery(String title) {
        if (TextUtils.isEmpty(title)) return null;
        return title + " " + getString(R.string.search_trailer);
    }

    /**
     * A saved trailer player is tried with the main link, then the fallback link, then a search;
     * otherwise the only player is used the same way, or the user picks one.
     */
    public final void launchTrailerPlayer(android.net.Uri primaryUri, android.net.Uri fallbackUri, String query) {
        if (!isAdded()) return;
        android.app.Activity activity = requireActivity();
        android.content.ComponentName saved = app.util.AppUtils.getSavedComponent(activity, "pref_trailer_player_package", "pref_trailer_player_activity");
        if (saved != null) {
            boolean launched = app.util.AppUtils.launchVideo(activity, saved, primaryUri, null);
            if (!launched && fallbackUri != null) launched = app.util.AppUtils.launchVideo(activity, saved, fallbackUri, null);
            if (!launched && !TextUtils.isEmpty(query)) launched = trySearchInApp(saved.getPackageName(), query);
            if (launched) return;
            app.util.AppUtils.clearSavedComponent(activity, "pref_trailer_player_package", "pref_trailer_player_activity");
            app.util.AppUtils.makeToast(activity, getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT).show();
        }
        List<android.content.pm.ResolveInfo> players = app.util.AppUtils.getTrailerPlayerCandidates(activity);
        if (players.isEmpty()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, primaryUri));
            } catch (android.content.ActivityNotFoundException e) {
                showTrailerUnavailableToast();
            }
            return;
        }
        if (players.size() == 1) {
            new app.dao.AppDaoImpl(this, primaryUri, fallbackUri, query, 15).onOptionSelected(players.get(0));
            return;
        }
        app.util.AppUtils.showPlayerChooser(activity, players, null, false, (info, remember) -> {
            if (info != null) new app.dao.AppDaoImpl(this, primaryUri, fallbackUri, query, 15).onOptionSelected((android.content.pm.ResolveInfo) info);
            return kotlin.Unit.INSTANCE;
        }, R.string.chooser_title_open_with);
    }

    /** Id of the latest TMDB details lookup for the hero card; an answer of an older lookup is dropped. */
    public long loadRequestId;

    /**
     * The card with the looked-up details laid over it: a non-empty text, rating or artwork of
     * [update] wins; the playlist side (match, poster, items) stays the base card's.
     */
    public static ChannelEntry mergeCards(ChannelEntry base, ChannelEntry update) {
        return new ChannelEntry(base.tmdbId, pick(update.title, base.title), pick(update.overview, base.overview),
                pick(update.releaseDate, base.releaseDate), update.rating > 0 ? update.rating : base.rating,
                pick(update.backupPosterUrl, base.backupPosterUrl), pick(update.backdropPath, base.backdropPath),
                base.posterUrl, base.titleImage, base.available, base.missing, base.pendingCheck, base.type, base.items);
    }

    private static String pick(String preferred, String fallback) {
        return preferred != null && !preferred.trim().isEmpty() ? preferred : fallback;
    }
}
