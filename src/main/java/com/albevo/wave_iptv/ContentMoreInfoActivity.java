/*
 * Shows a detail screen for one film or series: it reads title, image URLs, release date, genres,
 * duration, rating and a remote id from the launching Intent, fills a header, and shows one
 * horizontal list that three tab buttons switch between credits, recommendations and similar
 * titles. In onCreate, once the id passes its checks, four asynchronous loads start on the view
 * model's loader executor, all tagged with one request generation number, and four LiveData
 * streams are observed through MoreInfoObserver instances of kinds 0 to 3. refreshSection copies
 * the activity's list for the selected tab into that tab's adapter and toggles the empty message.
 * A picked film or series goes through openContentItem to a two-thread executor that onDestroy
 * shuts down. The static dialog helper opens a single match, offers a chooser for several, or
 * shows an "unavailable" card, and openTrailer picks an external player for a trailer.
 */
package com.albevo.wave_iptv;

import tasks.ViewRunnable;
import app.epg.DialogShowHandler;
import app.epg.DialogShowListener;
import app.epg.MoreInfoHolder;
import app.epg.MultiTypeAdapter;
import app.remotesync.TmdbCredits;
import app.ui.adapter.MoreInfoAdapter;
import app.zalririx.ChannelEntry;
import app.content.SearchHelper;
import app.session.SessionManager;
import helpers.ThemeColors;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import fetchers.FallbackFunction;
import fetchers.PlaylistMatchSupplier;
import fetchers.RemoteDataSupplier;

import handlers.BackgroundTask;
import handlers.MoreInfoObserver;
import handlers.TitleListAdapter;
import handlers.ChoiceClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.request.RequestOptions;


import moreinfo.TrailerResult;


import helpers.UiUtils;
import app.util.AppUtils;

import callbacks.EmptyFallback;
import callbacks.ResultConsumer;

/**
 * Its views, lists and helper methods are public, and many listener and task objects are built
 * with this activity as their first argument.
 */
public class ContentMoreInfoActivity extends BaseActivity {

    /**
     * Header image; it loads the backdrop URL, or the poster URL when there is no backdrop.
     */
    public ImageView backdropImage;
    public ImageView posterImage;
    public TextView titleText;
    public TextView ratingText;
    public TextView votesText;
    public TextView yearText;
    public TextView genresText;
    public TextView durationText;
    /**
     * Hidden whenever rating is null or not above zero.
     */
    public View ratingContainer;
    /**
     * Each divider is shown only when the items on both sides of it are shown; see updateMetaInfo.
     */
    public View yearDivider;
    public View genresDivider;
    public View durationDivider;

    /**
     * Tab buttons; each one gets focus and click handlers that carry its tab id (1 to 3). Any of
     * them may be null, and every use checks for that.
     */
    public Button creditsTab;
    public Button recommendationsTab;
    public Button similarTab;
    public HorizontalScrollView tabScroll;

    public TextView sectionTitle;
    public TextView sectionEmpty;
    public RecyclerView sectionContent;
    /**
     * Horizontal manager for sectionContent; it is created only when that list exists and is used
     * to jump back to position 0 on a tab change.
     */
    public StickyLinearLayoutManager layoutManager;

    public ContentMoreInfoViewModel viewModel;

    // 1 = films, 2 = séries
    public int contentType = 1;
    /**
     * Remote id as given in the Intent, not passed through cleanText; loads start only when it is
     * non-blank and not "0" or "null".
     */
    public String tmdbId;
    public String title;
    /**
     * Like the other text extras, this holds null instead of an empty, "null" or "[]" value.
     */
    public String posterUrl;
    public String backdropUrl;
    public String releaseDate;
    public String genres;
    public String duration;
    /**
     * Stays null unless the extra parses to a number above zero.
     */
    public Double rating;

    public static final int NO_TAB = 0;
    private static final int TAB_CREDITS = 1;
    private static final int TAB_RECOMMENDATIONS = 2;
    private static final int TAB_SIMILAR = 3;

    /**
     * Chooses which list and adapter refreshSection shows; any value other than 2 or 3 is treated
     * as credits.
     */
    public int selectedTab = TAB_CREDITS;

    /**
     * Each adapter pairs with the list field of the same tab, and refreshSection refills the
     * adapter's items from that list.
     */
    public MultiTypeAdapter creditsAdapter;
    public MoreInfoAdapter recommendationsAdapter;
    public MoreInfoAdapter similarAdapter;

    public ArrayList credits = new ArrayList<>();
    public List recommendations = new ArrayList<>();
    public List similar = new ArrayList<>();

    /**
     * -1 means unknown. onCreate falls back to the session's active ids, and openContentItem
     * refuses to open anything while either id is still -1.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public AppDatabase database;

    /**
     * Runs the BackgroundTask work started by openContentItem; onDestroy shuts it down.
     */
    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_more_info);

        database = AppDatabase.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            // "MOVIE" sets contentType to 1 and "TV" sets it to 2; any other text throws inside
            // the try, and the catch keeps the default of 1.
            String typeRaw = intent.getStringExtra("extra_content_type");
            if (!TextUtils.isEmpty(typeRaw)) {
                try {
                    int type;
                    if (typeRaw.equals("MOVIE")) {
                        type = 1;
                    } else {
                        if (!typeRaw.equals("TV")) {
                            throw new IllegalArgumentException("No enum constant com.albevo.wave_iptv.zalririx.ZalriRixContentType."
                                    .concat(typeRaw));
                        }
                        type = 2;
                    }
                    contentType = type;
                } catch (IllegalArgumentException ignored) {
                    // Conserver la valeur par défaut (films)
                }
            }
            tmdbId = intent.getStringExtra("extra_tmdb_id");
            title = cleanText(intent.getStringExtra("extra_title"));
            posterUrl = cleanText(intent.getStringExtra("extra_poster_url"));
            backdropUrl = cleanText(intent.getStringExtra("extra_backdrop_url"));
            releaseDate = cleanText(intent.getStringExtra("extra_release_date"));
            genres = cleanText(intent.getStringExtra("extra_genres"));
            duration = cleanText(intent.getStringExtra("extra_duration"));
            // For example "7.25" gives 7.25, while "0", "-3" or "abc" leave rating null, so the
            // rating row is hidden.
            String ratingRaw = intent.getStringExtra("extra_rating");
            if (!TextUtils.isEmpty(ratingRaw)) {
                try {
                    double val = Double.parseDouble(ratingRaw);
                    if (val > 0) {
                        rating = val;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // A missing extra gives -1 through the default value, and that triggers the session
            // lookup below.
            userId = intent.getLongExtra("extra_user_id", -1);
            playlistId = intent.getLongExtra("extra_playlist_id", -1);
            if (userId == -1) {
                userId = SessionManager.getInstance(this).getActiveUserId();
            }
            if (playlistId == -1) {
                playlistId = SessionManager.getInstance(this).getActivePlaylistId();
            }
        }

        backdropImage = findViewById(R.id.ivMoreInfoBackdrop);
        posterImage = findViewById(R.id.ivMoreInfoPoster);
        titleText = findViewById(R.id.tvMoreInfoTitle);
        ratingText = findViewById(R.id.tvMoreInfoRating);
        votesText = findViewById(R.id.tvMoreInfoVotes);
        yearText = findViewById(R.id.tvMoreInfoYear);
        genresText = findViewById(R.id.tvMoreInfoGenres);
        durationText = findViewById(R.id.tvMoreInfoDuration);
        ratingContainer = findViewById(R.id.ratingContainer);
        yearDivider = findViewById(R.id.metaDividerYear);
        genresDivider = findViewById(R.id.metaDividerGenres);
        durationDivider = findViewById(R.id.metaDividerDuration);

        creditsTab = findViewById(R.id.tabCredits);
        recommendationsTab = findViewById(R.id.tabRecommendations);
        similarTab = findViewById(R.id.tabSimilar);
        tabScroll = findViewById(R.id.tabScroll);

        sectionTitle = findViewById(R.id.tvSectionTitle);
        sectionEmpty = findViewById(R.id.tvSectionEmpty);
        sectionContent = findViewById(R.id.rvSectionContent);

        // The title view is cleared rather than left with layout text when no title came in.
        if (titleText != null) {
            titleText.setText(!TextUtils.isEmpty(title) ? title : "");
        }

        // One option set serves both images, with the default drawable used as both placeholder
        // and error image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);

        // The backdrop is preferred. With no backdrop but poster "p.jpg", both the header image
        // and the poster load "p.jpg".
        String heroImage = !TextUtils.isEmpty(backdropUrl) ? backdropUrl : posterUrl;
        if (backdropImage != null) {
            if (!TextUtils.isEmpty(heroImage)) {
                com.bumptech.glide.Glide.with(this).load(heroImage).apply(requestOptions).into(backdropImage);
            } else {
                com.bumptech.glide.Glide.with(this).load(R.drawable.default_image).apply(requestOptions).into(backdropImage);
            }
        }

        // The order is poster URL, then heroImage (which can only be the backdrop here), then the
        // default drawable.
        if (posterImage != null) {
            if (!TextUtils.isEmpty(posterUrl)) {
                com.bumptech.glide.Glide.with(this).load(posterUrl).apply(requestOptions).into(posterImage);
            } else if (!TextUtils.isEmpty(heroImage)) {
                com.bumptech.glide.Glide.with(this).load(heroImage).apply(requestOptions).into(posterImage);
            } else {
                com.bumptech.glide.Glide.with(this).load(R.drawable.default_image).apply(requestOptions).into(posterImage);
            }
        }

        // Runs after every extra has been read, because it decides what to show from those fields
        // alone.
        updateMetaInfo();

        // Null buttons are skipped inside bindTabListeners.
        bindTabListeners(TAB_CREDITS, creditsTab);
        bindTabListeners(TAB_RECOMMENDATIONS, recommendationsTab);
        bindTabListeners(TAB_SIMILAR, similarTab);

        // Credits use MultiTypeAdapter, while recommendations and similar share the
        // MoreInfoAdapter type; each adapter gets two MoreInfoHolder instances bound to this
        // activity.
        creditsAdapter = new MultiTypeAdapter(new MoreInfoHolder(this), new MoreInfoHolder(this));
        recommendationsAdapter = new MoreInfoAdapter(new MoreInfoHolder(this), new MoreInfoHolder(this));
        similarAdapter = new MoreInfoAdapter(new MoreInfoHolder(this), new MoreInfoHolder(this));

        // The list starts on the credits adapter. Item animations are turned off and the size is
        // fixed, so full refreshes with notifyDataSetChanged do not animate.
        if (sectionContent != null) {
            layoutManager = new StickyLinearLayoutManager(RecyclerView.HORIZONTAL);
            sectionContent.setLayoutManager(layoutManager);
            sectionContent.setAdapter(creditsAdapter);
            sectionContent.setNestedScrollingEnabled(false);
            sectionContent.setItemAnimator(null);
            sectionContent.setHasFixedSize(true);
            // Pointing focus-down at the list itself keeps D-pad "down" inside the row instead of
            // leaving the screen.
            sectionContent.setNextFocusDownId(R.id.rvSectionContent);
            // At this point every list is still empty, so the credits empty message shows until
            // data arrives.
            refreshSection();
        }

        // ViewModelProvider hands back the same view model across configuration changes for this
        // activity.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(ContentMoreInfoViewModel.class);
        // Observer kinds 0 to 3 match cast, recommendations, similar titles and trailer. Observing
        // with this activity as owner ties each observer to its lifecycle.
        viewModel.castState.observe(this, new MoreInfoObserver(this, 0));
        viewModel.recommendations.observe(this, new MoreInfoObserver(this, 1));
        viewModel.similarState.observe(this, new MoreInfoObserver(this, 2));
        viewModel.trailerState.observe(this, new MoreInfoObserver(this, 3));

        // Lancer le chargement des données
        // IMPORTANT: Vérifier que tmdbId est présent
        if (!TextUtils.isEmpty(tmdbId) && !tmdbId.trim().isEmpty() && !"0".equals(tmdbId.trim()) && !"null".equalsIgnoreCase(tmdbId.trim())) {
            // The first configured locale gives the language tag passed to every load, for example
            // "fr-FR".
            java.util.Locale locale = currentLocale();
            String language = locale.toLanguageTag();
            // Numéro de la requête en cours
            long requestId = viewModel.requestGeneration.incrementAndGet();
            // Kept as a local so it can be reset to an empty list once the loads are queued.
            MutableLiveData videosData = viewModel.videos;
            if (TextUtils.isEmpty(tmdbId)) {
                viewModel.castState.postValue(new TmdbCredits(Collections.emptyList(), Collections.emptyList()));
                viewModel.recommendations.postValue(Collections.emptyList());
                viewModel.similarState.postValue(Collections.emptyList());
                videosData.postValue(Collections.emptyList());
                viewModel.trailerState.postValue(new TrailerResult(null, null));
            } else {
                if (language == null) {
                    language = Locale.getDefault().toLanguageTag();
                }
                // Four chains share the repository's executor: two RemoteDataSupplier calls (flag
                // 1 then 0) and two PlaylistMatchSupplier calls (flag 1 then 0). exceptionally
                // replaces a thrown error with its fallback value, so each ResultConsumer runs,
                // with requestId and its slot 0 to 3, whether or not the supplier fails.
                SearchHelper repository = viewModel.contentLoader;
                ExecutorService executor = repository.executor;
                CompletableFuture.supplyAsync(new RemoteDataSupplier(tmdbId, language, contentType, 1), executor)
                        .exceptionally(new FallbackFunction(28))
                        .thenAccept(new ResultConsumer(viewModel, requestId, 0));
                CompletableFuture.supplyAsync(new RemoteDataSupplier(tmdbId, language, contentType, 0), executor)
                        .exceptionally(new FallbackFunction(29))
                        .thenAccept(new ResultConsumer(viewModel, requestId, 1));
                CompletableFuture.supplyAsync(new PlaylistMatchSupplier(repository, contentType, tmdbId, userId, playlistId, language, 1), executor)
                        .exceptionally(new EmptyFallback(0))
                        .thenAccept(new ResultConsumer(viewModel, requestId, 2));
                CompletableFuture.supplyAsync(new PlaylistMatchSupplier(repository, contentType, tmdbId, userId, playlistId, language, 0), executor)
                        .exceptionally(new EmptyFallback(1))
                        .thenAccept(new ResultConsumer(viewModel, requestId, 3));
                // Video data is not fetched here; it is only reset to an empty list.
                videosData.postValue(Collections.emptyList());
            }
        }

        // post delays the ViewRunnable until the current UI message finishes, after the views
        // above are laid out.
        if (creditsTab != null) {
            creditsTab.post(new ViewRunnable(1, creditsTab));
        }
    }

    /**
     * LocaleList is ordered by preference, so index 0 is the user's first choice. The legacy
     * locale field and then the JVM default are used only when the list is missing or empty.
     */
    public final java.util.Locale currentLocale() {
        android.os.LocaleList localeList = getResources().getConfiguration().getLocales();
        if (localeList != null && !localeList.isEmpty()) {
            return localeList.get(0);
        }
        java.util.Locale legacy = getResources().getConfiguration().locale;
        return legacy != null ? legacy : java.util.Locale.getDefault();
    }

    /**
     * Does nothing for a null button. The tab id given here is the one the focus and click
     * handlers carry.
     */
    public final void bindTabListeners(int tab, Button button) {
        if (button == null) {
            return;
        }
        button.setOnFocusChangeListener(new app.epg.FocusChangeHandler(this, button, tab));
        button.setOnClickListener(new app.epg.DeleteFavoriteAction(this, button, tab, 1));
    }

    /**
     * Sets the selected tab first, because refreshSection reads it. Focus-up from the list then
     * returns to this button, and the list scrolls back to its first item.
     */
    public final void selectTab(int tab, Button button) {
        selectedTab = tab;
        if (sectionContent != null) {
            sectionContent.setNextFocusUpId(button.getId());
        }
        refreshSection();
        // Remettre la liste au début quand on change d'onglet
        if (sectionContent != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionSticky(sectionContent, 0);
            } else {
                sectionContent.scrollToPosition(0);
            }
        }
    }

    /**
     * Compares by reference, so only the matching button is marked selected; passing null clears
     * all three.
     */
    public final void updateTabSelection(Button selected) {
        if (creditsTab != null) {
            creditsTab.setSelected(creditsTab == selected);
        }
        if (recommendationsTab != null) {
            recommendationsTab.setSelected(recommendationsTab == selected);
        }
        if (similarTab != null) {
            similarTab.setSelected(similarTab == selected);
        }
    }

    /**
     * Returns without change unless all three section views exist. Each branch swaps the adapter
     * only when a different one is attached, which keeps the RecyclerView from resetting
     * needlessly, then clears and refills adapter.items from the tab's list and shows or hides the
     * empty message.
     */
    public final void refreshSection() {
        if (sectionContent == null || sectionTitle == null || sectionEmpty == null) {
            return;
        }
        switch (selectedTab) {
            case TAB_RECOMMENDATIONS:
                sectionTitle.setText(R.string.ui_section_recommendations);
                if (sectionContent.getAdapter() != recommendationsAdapter) {
                    sectionContent.setAdapter(recommendationsAdapter);
                }
                recommendationsAdapter.items.clear();
                if (recommendations != null) {
                    recommendationsAdapter.items.addAll(recommendations);
                }
                recommendationsAdapter.notifyDataSetChanged();
                showEmptyState(R.string.ui_recommendations_empty, recommendations.isEmpty());
                break;
            case TAB_SIMILAR:
                sectionTitle.setText(R.string.ui_section_similar);
                if (sectionContent.getAdapter() != similarAdapter) {
                    sectionContent.setAdapter(similarAdapter);
                }
                similarAdapter.items.clear();
                if (similar != null) {
                    similarAdapter.items.addAll(similar);
                }
                similarAdapter.notifyDataSetChanged();
                showEmptyState(R.string.ui_similar_empty, similar.isEmpty());
                break;
            case TAB_CREDITS:
            default:
                sectionTitle.setText(R.string.ui_section_credits);
                if (sectionContent.getAdapter() != creditsAdapter) {
                    sectionContent.setAdapter(creditsAdapter);
                }
                creditsAdapter.items.clear();
                if (credits != null) {
                    creditsAdapter.items.addAll(credits);
                }
                creditsAdapter.notifyDataSetChanged();
                showEmptyState(R.string.ui_credits_empty, credits.isEmpty());
                break;
        }
    }

    /**
     * The message and the list are never visible together; for example isEmpty true shows the
     * message and hides the list.
     */
    public final void showEmptyState(int messageResId, boolean isEmpty) {
        if (sectionEmpty != null) {
            sectionEmpty.setText(messageResId);
            sectionEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (sectionContent != null) {
            sectionContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The rating uses one decimal in the default locale, so 7.25 shows as "7.3", or "7,3" in a
     * French locale. The votes view is always hidden. Each divider needs both neighbours: with a
     * rating and genres but no year, the year and genres dividers both stay hidden.
     */
    public final void updateMetaInfo() {
        boolean hasRating = rating != null && rating > 0;
        if (ratingContainer != null) {
            ratingContainer.setVisibility(hasRating ? View.VISIBLE : View.GONE);
        }
        if (ratingText != null) {
            if (hasRating) {
                ratingText.setText(String.format(Locale.getDefault(), "%.1f", rating));
                ratingText.setVisibility(View.VISIBLE);
            } else {
                ratingText.setVisibility(View.GONE);
            }
        }
        if (votesText != null) {
            votesText.setVisibility(View.GONE);
        }

        String year = extractYear(releaseDate);
        boolean hasYear = !TextUtils.isEmpty(year);
        if (yearText != null) {
            yearText.setVisibility(hasYear ? View.VISIBLE : View.GONE);
            if (hasYear) {
                yearText.setText(year);
            }
        }
        if (yearDivider != null) {
            yearDivider.setVisibility(hasRating && hasYear ? View.VISIBLE : View.GONE);
        }

        boolean hasGenres = !TextUtils.isEmpty(genres);
        if (genresText != null) {
            genresText.setVisibility(hasGenres ? View.VISIBLE : View.GONE);
            if (hasGenres) {
                genresText.setText(genres);
            }
        }
        if (genresDivider != null) {
            genresDivider.setVisibility(hasYear && hasGenres ? View.VISIBLE : View.GONE);
        }

        boolean hasDuration = !TextUtils.isEmpty(duration);
        if (durationText != null) {
            durationText.setVisibility(hasDuration ? View.VISIBLE : View.GONE);
            if (hasDuration) {
                durationText.setText(duration);
            }
        }
        if (durationDivider != null) {
            durationDivider.setVisibility(hasGenres && hasDuration ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes the first four characters after trimming, so "2019-05-03" gives "2019", " 98 " gives
     * "98", and null or "" gives "".
     */
    public static String extractYear(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.length() >= 4) {
            return trimmed.substring(0, 4);
        }
        return trimmed;
    }

    /**
     * Turns null, blank, "null" in any case and "[]" into null, and otherwise returns the trimmed
     * text, so "  Drama " becomes "Drama".
     */
    public static String cleanText(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String s = value.trim();
        if (s.isEmpty()) {
            return null;
        }
        if ("null".equalsIgnoreCase(s)) {
            return null;
        }
        if ("[]".equals(s)) {
            return null;
        }
        return s;
    }

    /**
     * Only FilmEntity and SerieEntity are handled, and any other object is ignored without
     * feedback. The work runs off the main thread as BackgroundTask kind 4 for films and kind 5
     * for series, and only when both session ids are known; otherwise a session error toast
     * appears.
     */
    public final void openContentItem(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            if (userId != -1 && playlistId != -1) {
                CompletableFuture.runAsync(new BackgroundTask(this, film, 4), ioExecutor);
            } else {
                AppUtils.makeToast(this, getString(R.string.text_erreur_session_utilisateur), 0).show();
            }
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            if (userId != -1 && playlistId != -1) {
                CompletableFuture.runAsync(new BackgroundTask(this, serie, 5), ioExecutor);
            } else {
                AppUtils.makeToast(this, getString(R.string.text_erreur_session_utilisateur), 0).show();
            }
        }
    }

    /**
     * There are three outcomes. With one available item it opens that item at once. With several
     * items it builds a titled chooser list. With nothing available, or with an empty list, it
     * shows the unavailable card below.
     */
    public static void showZalriRixDialog(ContentMoreInfoActivity activity, ChannelEntry info) {
        if (info.available && !info.items.isEmpty()) {
            if (info.items.size() == 1) {
                activity.openContentItem(info.items.get(0));
                return;
            }
            MoreInfoHolder labelFactory = new MoreInfoHolder(activity);
            ArrayList<String> itemTitles = new ArrayList<>();
            List<Object> items = info.items;
            // Film labels use name. Series labels prefer nom and fall back to name. Both get the
            // year appended when one exists, and any other object uses toString.
            for (Object item : items) {
                String displayTitle;
                if (item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    displayTitle = formatTitleWithYear(film.name, film.getDateSortie());
                } else if (item instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) item;
                    String baseTitle = !TextUtils.isEmpty(serie.nom) ? serie.nom : serie.name;
                    displayTitle = formatTitleWithYear(baseTitle, serie.getDateSortie());
                } else {
                    displayTitle = item.toString();
                }
                itemTitles.add(displayTitle);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SubtitlesDialogTheme);
            // 16 dp turned into pixels: at density 2.0 this gives 32 px on three sides and 16 px
            // at the bottom.
            int paddingPx = (int) (16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout headerLayout = new LinearLayout(activity);
            headerLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx / 2);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            TextView headerTitle = new TextView(activity);
            headerTitle.setText(activity.getString(R.string.ui_my_wave_choose_title));
            headerTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
            headerTitle.setTextSize(18f);
            headerTitle.setTypeface(headerTitle.getTypeface(), android.graphics.Typeface.BOLD);
            TextView headerSubtitle = new TextView(activity);
            headerSubtitle.setText(activity.getString(R.string.ui_my_wave_choose_title_subtitle));
            headerSubtitle.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
            headerSubtitle.setTextSize(13f);
            headerLayout.addView(headerTitle);
            headerLayout.addView(headerSubtitle);
            builder.setCustomTitle(headerLayout);

            // The chooser's click listener gets the same item list the titles were built from, so
            // the row position matches the item.
            builder.setAdapter(new TitleListAdapter(activity, itemTitles), new ChoiceClickListener(items, labelFactory));

            Dialog dialog = builder.create();
            dialog.setOnShowListener(new DialogShowListener(activity, 0L, items, labelFactory));
            dialog.show();
            // The width is set only after show(). Without a window the dialog keeps its themed
            // size.
            if (dialog.getWindow() == null) {
                return;
            }
            float widthRatio = 0.64f;
            // 64% of the screen width; a 1920 px screen gives 1228 px after truncation.
            int desiredWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthRatio);
            dialog.getWindow().setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }

        // The fallback card shows whatever metadata the info object holds, and its window
        // background is made transparent so only the layout's own views are drawn.
        Dialog dialog = new Dialog(activity, R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_wave_unavailable);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ImageView poster = dialog.findViewById(R.id.ivZalriRixUnavailablePoster);
        TextView titleView = dialog.findViewById(R.id.zalvoLinUnavailableTitle);
        TextView ratingViewDialog = dialog.findViewById(R.id.zalvoLinUnavailableRating);
        TextView yearView = dialog.findViewById(R.id.zalvoLinUnavailableYear);
        View ratingIcon = dialog.findViewById(R.id.ivZalriRixUnavailableRatingIcon);
        View metaDivider = dialog.findViewById(R.id.viewZalriRixUnavailableMetaDivider);
        View metaRow = dialog.findViewById(R.id.zalriRixUnavailableMetaRow);
        TextView messageView = dialog.findViewById(R.id.zalvoLinUnavailableMessage);
        TextView overviewView = dialog.findViewById(R.id.zalvoLinUnavailableOverview);
        Button trailerButton = dialog.findViewById(R.id.btnZalriRixUnavailableTrailer);
        Button closeButton = dialog.findViewById(R.id.btnZalriRixUnavailableClose);

        if (titleView != null) {
            titleView.setText(info.title);
        }
        if (messageView != null) {
            messageView.setText(activity.getString(R.string.ui_my_wave_no_available_title));
        }

        // The year is hidden when the release date yields nothing.
        String year = extractYear(info.releaseDate);
        if (yearView != null) {
            if (TextUtils.isEmpty(year)) {
                yearView.setVisibility(View.GONE);
            } else {
                yearView.setVisibility(View.VISIBLE);
                yearView.setText(year);
            }
        }

        // The rating text, its icon and the divider all depend on a rating above zero. The whole
        // meta row hides only when both the rating and the year are missing.
        boolean hasRating = info.rating > 0.0;
        if (ratingViewDialog != null) {
            if (hasRating) {
                ratingViewDialog.setText(String.format(java.util.Locale.getDefault(), "%.1f", info.rating));
                ratingViewDialog.setVisibility(View.VISIBLE);
            } else {
                ratingViewDialog.setVisibility(View.GONE);
            }
        }
        if (ratingIcon != null) {
            ratingIcon.setVisibility(hasRating ? View.VISIBLE : View.GONE);
        }
        if (metaDivider != null) {
            metaDivider.setVisibility(hasRating ? View.VISIBLE : View.GONE);
        }
        if (metaRow != null) {
            metaRow.setVisibility((hasRating || !TextUtils.isEmpty(year)) ? View.VISIBLE : View.GONE);
        }
        // An empty synopsis is replaced by a localized "unavailable" text.
        if (overviewView != null) {
            String synopsis = info.overview;
            if (TextUtils.isEmpty(synopsis)) {
                synopsis = activity.getString(R.string.btn_resume_indisponible);
            }
            overviewView.setText(synopsis);
        }

        // Image order: poster URL, then backdropPath, then backupPosterUrl, then the default
        // drawable.
        if (poster != null) {
            String imageUrl = info.posterUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = info.backdropPath;
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = info.backupPosterUrl;
                }
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .centerCrop();
            if (!TextUtils.isEmpty(imageUrl)) {
                com.bumptech.glide.Glide.with(activity).load(imageUrl).apply(options).into(poster);
            } else {
                com.bumptech.glide.Glide.with(activity).load(R.drawable.default_image).apply(options).into(poster);
            }
        }

        if (trailerButton != null) {
            trailerButton.setOnClickListener(new handlers.DialogClickListener(activity, dialog, info, 0));
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new app.epg.DismissClickListener(new boolean[1], dialog, 0));
        }

        // Set before show() so the handler is in place when the dialog first appears.
        dialog.setOnShowListener(new DialogShowHandler(activity, dialog, trailerButton, 0));
        dialog.show();
    }

    /**
     * A saved player is tried first, with the primary URI, then the fallback URI, then a search
     * inside its package. If all of them fail, the saved choice is cleared, a toast is shown and
     * the general lookup runs. With no video apps, a plain VIEW intent is started. With exactly
     * one, the same three tries are made. With several, a chooser runs whose callback carries both
     * URIs and the query.
     */
    public final void openTrailer(Uri primaryUri, Uri fallbackUri, String query) {
        ComponentName defaultPlayer = AppUtils.getSavedComponent(this, "pref_trailer_player_package", "pref_trailer_player_activity");
        if (defaultPlayer != null) {
            boolean launched = AppUtils.launchComponent(this, defaultPlayer, primaryUri, null);
            if (!launched && fallbackUri != null) {
                launched = AppUtils.launchComponent(this, defaultPlayer, fallbackUri, null);
            }
            if (!launched && !TextUtils.isEmpty(query)) {
                launched = launchSearchIntent(defaultPlayer.getPackageName(), query);
            }
            if (launched) {
                return;
            }
            AppUtils.clearSavedComponent(this, "pref_trailer_player_package", "pref_trailer_player_activity");
            AppUtils.makeToast(this, getString(R.string.toast_external_player_unavailable), 0).show();
        }

        java.util.List<android.content.pm.ResolveInfo> playerOptions = AppUtils.queryVideoApps(this);
        if (playerOptions.isEmpty()) {
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, primaryUri);
            // These flags start the viewer in a fresh task that is not kept in history.
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(fallbackIntent);
            return;
        }

        if (playerOptions.size() == 1) {
            android.content.pm.ResolveInfo resolveInfo = playerOptions.get(0);
            boolean launched = AppUtils.launchWithResolveInfo(this, resolveInfo, primaryUri);
            if (!launched && fallbackUri != null) {
                launched = AppUtils.launchWithResolveInfo(this, resolveInfo, fallbackUri);
            }
            if (!launched && !TextUtils.isEmpty(query) && resolveInfo.activityInfo != null) {
                launched = launchSearchIntent(resolveInfo.activityInfo.packageName, query);
            }
            if (!launched) {
                AppUtils.makeToast(this, getString(R.string.toast_video_player_not_available), 0).show();
            }
            return;
        }

        AppUtils.showPlayerChooser(
                this,
                playerOptions,
                null,
                false,
                new app.util.PlayerChoiceCallback(new app.dao.AppDaoImpl(this, primaryUri, fallbackUri, query, 12)),
                R.string.chooser_title_open_with);
    }

    public final void showTrailerUnavailable() {
        AppUtils.makeToast(this, getString(R.string.toast_trailer_not_available), 0).show();
    }

    /**
     * ("Dune", "2021-10-22") gives "Dune (2021)". A null title becomes "", and a missing year
     * leaves the title alone.
     */
    public static String formatTitleWithYear(String title, String releaseDate) {
        String safeTitle = title != null ? title : "";
        String year = extractYear(releaseDate);
        if (TextUtils.isEmpty(year)) {
            return safeTitle;
        }
        return safeTitle + " (" + year + ")";
    }

    /**
     * Sends a SEARCH intent limited to one package, with the text in the "query" extra, and starts
     * it only if that package resolves it. Any exception gives false, so the caller falls through
     * to its next option.
     */
    public final boolean launchSearchIntent(String packageName, String query) {
        try {
            Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
            searchIntent.setPackage(packageName);
            searchIntent.putExtra("query", query);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (searchIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(searchIntent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Appends the localized trailer word after a space, for example "Dune" plus that word; an
     * empty title gives null so no search is tried.
     */
    public final String buildTrailerQuery(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return title + " " + getString(R.string.search_trailer);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running background tasks and drops queued ones, so an item being
        // opened can be abandoned when the screen closes.
        ioExecutor.shutdownNow();
    }

    /**
     * Applies the theme with a role number for each text view: 1 for the title, 2 for the section
     * title, 3 for secondary text and 4 for the rating and votes. The menu views are looked up by
     * id here.
     */
    public final void applyThemeColors() {
        ThemeColors theme = UiUtils.loadTheme(this);
        
        // Colorer les textes principaux de la vue hero
        UiUtils.applyTextColor(titleText, theme, 1);
        UiUtils.applyTextColor(ratingText, theme, 4);
        UiUtils.applyTextColor(votesText, theme, 4);
        UiUtils.applyTextColor(yearText, theme, 3);
        UiUtils.applyTextColor(genresText, theme, 3);
        UiUtils.applyTextColor(durationText, theme, 3);
        
        // Colorer les titres de section
        UiUtils.applyTextColor(sectionTitle, theme, 2);
        UiUtils.applyTextColor(sectionEmpty, theme, 3);
        
        // Colorer les boutons TopBar
        UiUtils.applyMenuStyle(findViewById(R.id.tvMenuFilms), theme);
        UiUtils.applyMenuStyle(findViewById(R.id.tvMenuSeries), theme);
        UiUtils.applyMenuStyle(findViewById(R.id.tvMenuChaines), theme);
    }

    /**
     * Up from a card of the section list (app.zalvolin.KeyHandler kinds 1-3): the selected tab
     * takes the focus back.
     */
    public final void refreshPlaybackSource() {
        // Picks the button of the selected tab, with credits for any other value, matching the
        // fallback in refreshSection.
        Button tab = selectedTab == TAB_RECOMMENDATIONS ? recommendationsTab
                : selectedTab == TAB_SIMILAR ? similarTab : creditsTab;
        if (tab != null) {
            tab.requestFocus();
        }
    }

    // --- w2-vod: members the more-info helpers use ---
    /** Last trailer result published by the view model (MoreInfoObserver kind 3). */
    public moreinfo.TrailerResult trailer;
    /** Set while a refresh is posted (MoreInfoTask kind 0 clears it). */
    public boolean refreshPending;

    /** A row picked in the chooser dialog opens that item. */
    public final void onOptionSelected(Object item) {
        // Goes through the same type and session-id checks as any other opened item.
        openContentItem(item);
    }
}
