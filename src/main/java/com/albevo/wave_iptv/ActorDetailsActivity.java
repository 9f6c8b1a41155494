/*
 * Shows the details screen for one actor, identified by the "extra_actor_id" intent extra. The
 * name and photo passed in the intent are shown at once, while a TmdbFetcher runs on the
 * repository's executor and hands its result to an ActorResultConsumer. The search scope comes
 * from intent extras, with SessionManager filling any gaps: the user, a single playlist or all
 * playlists, and a deduplicated playlistIds list. An ActionRunnable is then started for the same
 * actor. Credits appear in a vertical RecyclerView backed by GlobalSearchAdapter; setLoading and
 * showEmpty switch between the loading, empty and list states, and refreshHighlight pushes the
 * scope flags and hint maps into the adapter.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ActionRunnable;
import app.epg.ActorResultConsumer;
import app.epg.BindableHolder;
import app.epg.FocusHandler;
import app.epg.GlobalSearchAdapter;
import app.epg.SideKeyHandler;
import app.epg.KeyHandler;
import app.epg.TmdbFetcher;

import app.content.SearchHelper;

import app.session.SessionManager;

import app.util.AppUtils;

import com.google.android.material.datepicker.l_2;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class ActorDetailsActivity extends BaseActivity {
    /**
     * When true, the scope is every playlist: playlistId is not filled from the session, nothing
     * is added to playlistIds, and the adapter is put in compact mode.
     */
    public boolean allPlaylists = false;
    public long playlistId = -1;
    /**
     * Stays -1 only if neither the intent nor the session supplies a user, in which case onCreate
     * finishes the activity.
     */
    public long userId = -1;
    /**
     * Holds only positive ids, each once, in the order the intent gave them, possibly followed by
     * the single resolved playlistId.
     */
    public final ArrayList<Long> playlistIds = new ArrayList<>();
    public AppDatabase database;
    public LinearLayout headerLayout;
    public ImageView profileImage;
    public TextView nameView;
    public LinearLayout birthdayRow;
    public TextView birthdayView;
    public LinearLayout alsoKnownAsRow;
    public TextView alsoKnownAsView;
    public LinearLayout popularityRow;
    public TextView popularityView;
    public TextView bioLabelView;
    public TextView bioView;
    public RecyclerView creditsList;
    public LinearLayout loadingContainer;
    public LinearLayout emptyContainer;
    public TextView emptyMessageView;
    /**
     * Both hint maps are created once and handed to the adapter by reference on every
     * refreshHighlight call.
     */
    public final HashMap navigationHints = new HashMap<>();
    public final HashMap playbackHints = new HashMap<>();
    public SearchHelper repository;
    public GlobalSearchAdapter searchAdapter;
    public String profileUrl;
    public BindableHolder creditsHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_details);

        repository = new SearchHelper(getApplication());
        database = AppDatabase.getInstance(this);
        profileImage = findViewById(R.id.ivActorProfile);
        headerLayout = findViewById(R.id.actorHeader);
        nameView = findViewById(R.id.tvActorName);
        birthdayRow = findViewById(R.id.rowActorBirthday);
        birthdayView = findViewById(R.id.tvActorBirthday);
        alsoKnownAsRow = findViewById(R.id.rowActorAlsoKnownAs);
        alsoKnownAsView = findViewById(R.id.tvActorAlsoKnownAs);
        popularityRow = findViewById(R.id.rowActorPopularity);
        popularityView = findViewById(R.id.tvActorPopularityValue);
        bioLabelView = findViewById(R.id.tvActorBioLabel);
        bioView = findViewById(R.id.tvActorBio);
        creditsList = findViewById(R.id.rvActorCredits);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyContainer = findViewById(R.id.emptyStateContainer);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);

        LinearLayoutManager layoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
        creditsList.setLayoutManager(layoutManager);
        creditsList.setFocusable(true);
        creditsList.setFocusableInTouchMode(true);
        // Lets a child card take focus first; the list itself gets focus only when no child
        // accepts it.
        creditsList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        creditsList.setHasFixedSize(false);
        // With no item animator, section updates are applied without change animations.
        creditsList.setItemAnimator(null);
        creditsList.setPreserveFocusAfterLayout(true);
        creditsHolder = new BindableHolder(this);
        // The holder is set to an idle state: disabled, no queued keys, zero active requests, not
        // fetching and no further pages.
        creditsHolder.enabled = false;
        creditsHolder.pendingKeys.clear();
        creditsHolder.pendingQueue.clear();
        creditsHolder.activeRequests = 0;
        creditsHolder.fetching = false;
        creditsHolder.hasMore = false;
        searchAdapter = new GlobalSearchAdapter(this, new SideKeyHandler(this, 12));
        searchAdapter.setScrollEnabled(true);
        // Row and card sizes are read from dimension resources as pixel values, so they follow the
        // device density.
        searchAdapter.setRowHeightPx(getResources().getDimensionPixelSize(R.dimen.actor_details_section_row_height));
        searchAdapter.setCardWidthPx(getResources().getDimensionPixelSize(R.dimen.actor_details_card_width));
        searchAdapter.setCardHeightPx(getResources().getDimensionPixelSize(R.dimen.actor_details_card_height));
        creditsList.setAdapter(searchAdapter);
        refreshHighlight();
        if (creditsList != null) {
            creditsList.setOnFocusChangeListener(new FocusHandler(this, 0));
            creditsList.setOnKeyListener(new KeyHandler(this, 0));
        }

        if (bioView != null) {
            bioView.setOnClickListener(new l_2(this, 1));
        }

        final String actorId = getIntent().getStringExtra("extra_actor_id");
        // Without an actor id nothing can be fetched, so the screen closes before any request
        // starts.
        if (TextUtils.isEmpty(actorId)) {
            finish();
            return;
        }

        String intentName = getIntent().getStringExtra("extra_actor_name");
        String intentProfile = getIntent().getStringExtra("extra_actor_profile_url");
        if (!TextUtils.isEmpty(intentName)) nameView.setText(intentName);
        if (!TextUtils.isEmpty(intentProfile)) {
            profileUrl = intentProfile;
            loadProfileImage(intentProfile);
        }

        // The language tag of the preferred locale, for example "fr-FR", tells the fetcher which
        // language to request details in.
        String lang = currentLocale().toLanguageTag();
        // The fetch runs on the repository's executor, and the consumer receives the fetcher's
        // result when it completes.
        CompletableFuture.supplyAsync(new TmdbFetcher(repository, actorId, lang), repository.executor)
                .thenAccept(new ActorResultConsumer(this, 1));

        long intentUserId = getIntent().getLongExtra("extra_search_user_id", -1);
        // An explicit user id in the intent takes precedence over the session's active user.
        userId = (intentUserId != -1) ? intentUserId
                : SessionManager.getInstance(this).getActiveUserId();

// si toujours -1 → abandon
        if (userId == -1) {
            finish();
            return;
        }
        allPlaylists = getIntent().getBooleanExtra("extra_search_all_playlists", false);

        playlistId = getIntent().getLongExtra("extra_search_playlist_id", -1);
        long[] ids = getIntent().getLongArrayExtra("extra_search_playlist_ids");
        playlistIds.clear();
        if (ids != null) {
            for (long id : ids) {
                // Ids of zero or below and repeats are dropped; for example, an intent array of
                // {3, 0, 3, 7} gives [3, 7].
                if (id > 0 && !playlistIds.contains(id)) {
                    playlistIds.add(id);
                }
            }
        }
        if (!allPlaylists) {
            // In single-playlist mode a missing playlist extra falls back to the session's active
            // playlist. For example, with ids [3, 7] and active playlist 5 the list becomes [3, 7,
            // 5].
            if (playlistId == -1) playlistId = SessionManager.getInstance(this).getActivePlaylistId();
            if (playlistId != -1 && !playlistIds.contains(playlistId)) {
                playlistIds.add(playlistId);
            }
        }
        refreshHighlight();
        CompletableFuture.runAsync(new ActionRunnable(this, actorId, 0));
    }

    public final Locale currentLocale() {
        // On API 24+ the first entry of the configuration's locale list is the user's top
        // preference.
        android.os.LocaleList locales = getResources().getConfiguration().getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        // Fallback si la liste est vide
        Locale current = getResources().getConfiguration().locale;
        return current != null ? current : Locale.getDefault();
    }

    /**
     * Checks the session's active user and playlist, not this activity's fields; both must be set,
     * otherwise a toast is shown and false is returned.
     */
    public final boolean ensureSession() {
        SessionManager session = SessionManager.getInstance(this);
        long currentUserId = session.getActiveUserId();
        long currentPlaylistId = session.getActivePlaylistId();
        if (currentUserId != -1 && currentPlaylistId != -1) {
            return true;
        }
        AppUtils.makeCustomToast(this,
                getString(R.string.text_erreur_session_utilisateur),
                Toast.LENGTH_SHORT).show();
        return false;
    }

    // Remonte le focus : vue au-dessus, sinon la bio, sinon l'en-tête
    public final void moveFocusUp() {
        View current = getCurrentFocus();
        if (current == null) {
            // When nothing holds focus, the upward search starts from the credits list.
            current = creditsList;
        }
        View next = current != null ? current.focusSearch(View.FOCUS_UP) : null;
        // focusSearch can return the view it started from, which is not a real move, so that case
        // falls through to the bio and header fallbacks.
        if (next != null && next != current) {
            next.requestFocus();
            return;
        }
        if (bioView != null && bioView.getVisibility() == View.VISIBLE && bioView.isFocusable()) {
            bioView.requestFocus();
            return;
        }
        if (headerLayout != null && headerLayout.isFocusable()) {
            headerLayout.requestFocus();
        }
    }

    @Override
    public final void onDestroy() {
        // Detaching the adapter before super.onDestroy releases the list's view holders and the
        // adapter's hold on them.
        if (creditsList != null) creditsList.setAdapter(null);
        super.onDestroy();
    }

    public final void setLoading(boolean loading) {
        // Hiding the loader does not bring back the list or the empty state; the caller must make
        // one of them visible.
        loadingContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            creditsList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    public final void showEmpty(String message) {
        emptyContainer.setVisibility(View.VISIBLE);
        emptyMessageView.setText(message);
        creditsList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        if (searchAdapter != null) {
            // Clearing the sections stops stale credits from showing if the list is made visible
            // again.
            searchAdapter.setSections(java.util.Collections.emptyList());
        }
    }

    public final void loadProfileImage(String url) {
        if (profileImage == null) return;
        // Circle-cropped, with the same person icon as placeholder and error image;
        // Glide.with(this) ties the request to this activity's lifecycle.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_person_outline)
                .error(R.drawable.ic_person_outline)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .apply(options)
                .into(profileImage);
    }

    public final void refreshHighlight() {
        if (searchAdapter == null) return;

        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();

        // vrai seulement si la playlist ciblée est la playlist active
        final boolean preferPlaylistMode =
                (!allPlaylists && playlistId != -1 && playlistId == activePlaylistId);

        final boolean compact = allPlaylists;

        searchAdapter.setNavigationHints(navigationHints);
        searchAdapter.setPlaybackHints(playbackHints);

        searchAdapter.setCompact(compact);

        searchAdapter.setMuted(preferPlaylistMode);
    }

    /** Most films, and most series, listed for the actor (PersonCreditsLoader). */
    public int contentLimit = 60;

    /** False once the activity is finishing or destroyed: async results must not touch its views then. */
    public final boolean canUpdateUi() {
        // isDestroyed is checked as well as isFinishing, because an activity can be destroyed
        // without having been asked to finish.
        return !isFinishing() && !isDestroyed();
    }
}
