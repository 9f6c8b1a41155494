package com.albevo.wave_iptv;

import anim.RunnableAnimatorListener;
import anim.ViewAnimatorListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.startup.AnimationUpdateListener;

import com.google.firebase.firestore.remote.g_2;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.AnimatorEndListener;
import app.epg.ClearFilmsListener;
import ui.DismissDialogListener;
import app.epg.DismissListener;
import app.epg.FilmsActivityTask;
import app.epg.FilmsAdapter;
import app.epg.FilmsBroadcastReceiver;
import app.epg.FilmsCallback;
import app.epg.FilmsClickListener;
import app.epg.FilmsGroupTask;
import app.epg.FilmsPollTask;
import app.epg.FocusCallback;
import app.epg.GroupCountTask;
import ui.HeightUpdateListener;
import app.epg.IndexSelectionListener;
import ui.ItemActionListener;
import app.epg.MediaGroupCountCache;
import app.epg.UpdateTask;
import app.epg.WidthAnimationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import observers.ConsumerSingleObserver;
import operators.FromCallableSource;
import rx.Single;
import rxandroid.AndroidSchedulers;
import rxandroid.HandlerScheduler;
import scheduling.ObserveOnSingleObserver;
import schedulers.Schedulers;

import app.session.ContentRepository;
import app.session.SessionManager;

import disposables.CompositeDisposable;

public class FilmsActivity extends BaseActivity implements
        View.OnFocusChangeListener,
        FocusCallback,
        ItemActionListener,
        IndexSelectionListener {

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public int selectedGroupIndex;
    public TextView emptyText;
    public ValueAnimator fadeAnimator;
    public AnimatorSet detailsAnimator;
    public AnimatorSet fadeAnimatorSet;
    public UpdateTask pendingUpdateTask;
    public FilmsPollTask pendingPollTask;
    public TextView titleView;
    public View staticMenu;
    public TextView[] menuLabels;
    public AlertDialog exitDialog;
    public DrawerLayout drawerLayout;
    public AnimatorSet menuAnimator;
    public int expandedMenuWidth;
    public int collapsedMenuWidth;
    public float menuExpandOffset;
    public String historyFilter;
    public View previewView;
    public View menuFocusView;
    public View contentView;
    public FrameLayout overlayContainer;
    public FilmsAdapter adapter;
    public RecyclerView recyclerView;
    public String groupName;
    public boolean lockedPlaceholderShown;
    public boolean allPlaylistsScope;
    public View backView;
    public boolean initialLoadDone;
    public final ArrayList moviesList;
    public boolean pendingLoad;
    public boolean selectionMode;
    public int columnCount;
    public boolean backPressedOnce;
    public int fetchCount;
    public final HashMap countCache;
    public boolean sortTypeExplicit;
    public int groupDepartureIndex;
    public int groupComebackIndex;
    public boolean isGroupsReady;
    public String favoritesFilter;
    public boolean overlayVisible;
    public final ConcurrentHashMap groupCache;
    public boolean hasFocusedMenu;
    public boolean isGeneralCategory;
    public boolean isFilterActive;
    public boolean favToolsMode;
    public volatile boolean countsLoaded;
    public volatile boolean countsLoading;
    public boolean previewExpanded;
    public boolean previewPlaying;
    public ArrayList allGroups;
    public int previewRetryCount;
    public boolean previewStarted;
    public long previewStartTime;
    public long previewPosition;
    public int previewHeight;
    public final Handler delayedHandler;
    public volatile boolean previewPending;
    public boolean previewCollapsing;
    public boolean menuExpanded;
    public final Handler pollHandler;
    public boolean networkAvailable;
    public final FilmsBroadcastReceiver contentWatchedReceiver;
    public final FilmsBroadcastReceiver groupsUpdatedReceiver;
    public final FilmsBroadcastReceiver groupVisibilityReceiver;
    public final CompositeDisposable disposables;

    /**
     * Only series and film entities are checked. For any other item this returns false without
     * showing a message; for a known type with no content it shows the empty-section message and
     * returns false.
     */
    public final boolean hasContentFor(Object item) {
        String type;
        if (item instanceof SerieEntity) {
            type = "SERIE";
        } else if (item instanceof FilmEntity) {
            type = "VOD";
        } else {
            type = null;
        }
        boolean hasContent = false;
        if (type != null) {
            if (!getContentForType(type).isEmpty()) {
                hasContent = true;
            } else {
                showEmptySectionMessage();
            }
        }
        return hasContent;
    }

    public final void saveLastScreen(String screenName) {
        try {
            getSharedPreferences("IPTVPrefs", 0).edit().putString("last_screen", screenName).apply();
        } catch (Exception ignored) {}
    }

    /**
     * Requires both the all-playlists scope and a special list as the current group.
     */
    public final boolean canDisplayGroup() {
        return allPlaylistsScope && isSpecialList(groupName);
    }

    @Override
    public final void onItemSelected(int position) {
        FilmsAdapter adapter = this.adapter;
        if (adapter != null) {
            Object item = adapter.getItem(position);
            if (item != null) {
                onContentSelected(item);
            }
        }
    }

    /**
     * Resets all preview playback state and, if the preview is expanded, cancels pending tasks and
     * animations and shrinks it to zero height over 200 ms; onDone runs once the shrink ends, or
     * at once when there is nothing to animate.
     */
    public final void collapsePreview(Runnable onDone) {
        previewPending = false;
        previewRetryCount = 0;
        previewStarted = false;
        previewStartTime = 0L;
        previewPosition = 0L;
        if (previewPlaying) {
            stopPreviewPlayback(true);
        }
        // A preview that is not expanded has nothing to shrink, so the callback runs straight
        // away.
        if (!previewExpanded) {
            onDone.run();
            return;
        }
        // The pending update task is removed so it cannot expand the preview again while it is
        // collapsing.
        UpdateTask updateTask = pendingUpdateTask;
        if (updateTask != null) {
            delayedHandler.removeCallbacks(updateTask);
            pendingUpdateTask = null;
        }
        ValueAnimator animator = fadeAnimator;
        if (animator != null && animator.isRunning()) {
            fadeAnimator.cancel();
        }
        AnimatorSet set = detailsAnimator;
        if (set != null && set.isRunning()) {
            detailsAnimator.cancel();
        }
        // onDone must run on every path, including when the preview view does not exist.
        if (previewView == null) {
            onDone.run();
        } else {
            FilmsPollTask pollTask = pendingPollTask;
            if (pollTask != null) {
                pollHandler.removeCallbacks(pollTask);
                pendingPollTask = null;
            }
            AnimatorSet runningSet = detailsAnimator;
            if (runningSet != null && runningSet.isRunning()) {
                detailsAnimator.cancel();
            }
            resetPreviewState();
            // Raised before the animation starts and stays set while the height runs down to 0.
            previewCollapsing = true;
            // Shrink the preview to zero height, then run the callback
            fadeAnimator = ValueAnimator.ofInt(previewHeight, 0);
            fadeAnimator.setDuration(200L);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new HeightUpdateListener(this, 2));
            fadeAnimator.addListener(new RunnableAnimatorListener(this, onDone, 4));
            fadeAnimator.start();
        }
    }

    /**
     * The value is written under a scoped key and the old unscoped key is removed in the same
     * edit, so earlier global values do not override the scoped one.
     */
    public final void persistSortOrderPreference(boolean ascending) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", 0).edit();
            editor.putBoolean(scopedKey("vod_sort_ascending"), ascending);
            editor.remove("vod_sort_ascending");
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortOrderPreference: unable to persist sort order", e);
        }
    }

    public final void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AudioOffsetDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
        builder.setView(view);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button confirmButton = view.findViewById(R.id.btnConfirm);
        AlertDialog dialog = builder.create();
        cancelButton.setOnClickListener(new DismissDialogListener(dialog, 2));
        confirmButton.setOnClickListener(new ClearFilmsListener(this, dialog, 1));
        dialog.show();
    }

    /**
     * Checks whether the focused view is one of the side-menu entries; with nothing focused it
     * returns false.
     */
    public final boolean isMenuFocused() {
        int[] menuIds = {R.id.menuProfileClickable,
                R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                R.id.menuZalriRixClickable, R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable, R.id.menuSearchClickable,
                R.id.menuSettingsClickable};
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        for (int menuId : menuIds) {
            if (currentFocus.getId() == menuId) {
                return true;
            }
        }
        return false;
    }

    public final void persistSortTypeExplicitPreference(boolean explicit) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", 0).edit();
            editor.putBoolean(scopedKey("vod_sort_type_explicit"), explicit);
            editor.remove("vod_sort_type_explicit");
            editor.apply();
            // The field changes only after apply() succeeds; if writing throws, the field keeps
            // its previous value.
            this.sortTypeExplicit = explicit;
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypeExplicitPreference: unable to persist flag", e);
        }
    }

    public final void refreshOnUiThread() {
        runOnUiThread(new FilmsActivityTask(this, 17));
    }

    /**
     * Does nothing unless the locked placeholder is shown, so calling it repeatedly is harmless.
     */
    public final void hideLockedPlaceholder() {
        if (!lockedPlaceholderShown) {
            return;
        }
        lockedPlaceholderShown = false;
        TextView emptyText = this.emptyText;
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void persistSortTypePreference(String sortType) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", 0).edit();
            migratePreference(editor, "vod_sort_type", toSortKey(sortType));
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypePreference: unable to persist sort type", e);
        }
    }

    /**
     * For a filter value other than all, films or series, the text is left unchanged but the empty
     * view is still shown and the grid hidden.
     */
    public final void showNoFavoritesMessage() {
        if (favoritesFilter.equals("all")) {
            emptyText.setText(getString(R.string.btn_aucun_favori_trouve));
        } else if (favoritesFilter.equals("films")) {
            emptyText.setText(getString(R.string.btn_aucun_film_favori_trouve));
        } else if (favoritesFilter.equals("series")) {
            emptyText.setText(getString(R.string.btn_aucune_serie_favorite_trouvee));
        }
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Hiding the overlay gives focus back to the grid and points the menu's right focus at the
     * thumbnail list again.
     */
    public final void hideOverlay() {
        if (!overlayVisible) {
            return;
        }
        overlayVisible = false;
        FrameLayout overlayContainer = this.overlayContainer;
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.GONE);
        }
        View contentView = this.contentView;
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        setGridFocusable(true);
        View menuFocusView = this.menuFocusView;
        if (menuFocusView != null) {
            menuFocusView.setNextFocusRightId(R.id.rvFilmThumbnails);
        }
    }

    /**
     * Same migration pattern: the key gets a per-user suffix and the global key is dropped.
     */
    public final void persistVodSpecialSectionScopePreference(boolean allPlaylists) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", 0).edit();
            editor.putBoolean(appendUserSuffix("vod_special_section_scope_all_playlists"), allPlaylists);
            editor.remove("vod_special_section_scope_all_playlists");
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistVodSpecialSectionScopePreference: unable to persist scope", e);
        }
    }

    /**
     * Showing a general empty message replaces a locked placeholder, so that flag is cleared.
     */
    public final void showEmptyMessage(String group) {
        lockedPlaceholderShown = false;
        String message;
        if ("Favoris".equals(group)) {
            message = getString(R.string.btn_vous_navez_pas_de_favoris);
        } else if ("Historique de lecture".equals(group)) {
            if ("series".equals(historyFilter)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_serie);
            } else if ("films".equals(historyFilter)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_film);
            } else {
                message = getString(R.string.text_votre_historique_de_lecture);
            }
        } else if (group == null) {
            message = !networkAvailable
                    ? getString(R.string.btn_vous_netes_pas_connecte_a_internet)
                    : getString(R.string.text_aucun_contenu_disponible);
        } else {
            message = !networkAvailable
                    ? getString(R.string.btn_vous_netes_pas_connecte_a_internet)
                    : getString(R.string.btn_aucun_contenu_dans_le_groupe_format, group);
        }
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void hideMenuLabels() {
        TextView[] views = {(TextView) findViewById(R.id.tvMenuProfileName),
                (TextView) findViewById(R.id.tvMenuFilmsText),
                (TextView) findViewById(R.id.tvMenuSeriesText),
                (TextView) findViewById(R.id.tvMenuZalriRixText),
                (TextView) findViewById(R.id.tvMenuChainesText),
                (TextView) findViewById(R.id.tvMenuFavorisText),
                (TextView) findViewById(R.id.tvMenuHistoryText),
                (TextView) findViewById(R.id.tvMenuSearchText),
                (TextView) findViewById(R.id.tvMenuSettingsText)};
        for (TextView view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public final void animateMenu(boolean expand, TextView[] labels, FilmsGroupTask onEnd) {
        float baseOffset = menuBaseOffset();
        if (this.staticMenu == null) {
            this.staticMenu = findViewById(R.id.static_menu);
        }
        View staticMenu = this.staticMenu;
        if (staticMenu != null && drawerLayout != null) {
            TextView[] menuLabels;
            if (labels == null) {
                menuLabels = this.menuLabels;
            } else {
                menuLabels = labels;
            }
            // A running menu animation is cancelled first so two animators never drive the width
            // and translation at the same time.
            AnimatorSet menuAnimator = this.menuAnimator;
            if (menuAnimator != null) {
                menuAnimator.cancel();
                this.menuAnimator = null;
            }
            ViewGroup.LayoutParams layoutParams = staticMenu.getLayoutParams();
            int startWidth;
            // The width from the layout params is used when present, because a view that has not
            // been laid out yet reports a width of 0.
            if (layoutParams != null) {
                startWidth = layoutParams.width;
            } else {
                startWidth = staticMenu.getWidth();
            }
            int targetWidth;
            if (expand) {
                targetWidth = this.expandedMenuWidth;
            } else {
                targetWidth = collapsedMenuWidth;
            }
            float startTranslation = drawerLayout.getTranslationX();
            // Collapsed sits at the base offset; expanded adds menuExpandOffset on top of it.
            float targetTranslation = baseOffset + (expand ? menuExpandOffset : 0.0F);
            // Already at the target state: apply it without animating
            if (Math.abs(startWidth - targetWidth) < 1 && Math.abs(startTranslation - targetTranslation) < 0.5F) {
                if (expand) {
                    showMenuTexts();
                    if (menuLabels == null) {
                        menuLabels = new TextView[0];
                    }
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            label.setAlpha(1.0F);
                            label.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    hideMenuLabels();
                }
                drawerLayout.setTranslationX(targetTranslation);
                menuExpanded = expand;
                if (onEnd != null) {
                    onEnd.run();
                }
                return;
            }
            // Set before the animation runs, so focus logic sees the new state straight away while
            // the width is still changing.
            menuExpanded = expand;
            ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, targetWidth);
            widthAnimator.setDuration(150L);
            widthAnimator.setInterpolator(expand ? new DecelerateInterpolator(1.5F) : new AccelerateInterpolator(1.5F));
            // Holds the last width applied, which the update listener keeps between frames.
            int[] widthHolder = {startWidth};
            widthAnimator.addUpdateListener(new WidthAnimationListener(staticMenu, 0, widthHolder));
            // When collapsing, the width and slide wait 30 ms, which lets the 80 ms label fade
            // start first.
            if (!expand) {
                widthAnimator.setStartDelay(30L);
            }
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(drawerLayout, "translationX",
                    startTranslation, targetTranslation);
            translationAnimator.setDuration(150L);
            translationAnimator.setInterpolator(expand ? new DecelerateInterpolator(1.5F) : new AccelerateInterpolator(1.5F));
            if (!expand) {
                translationAnimator.setStartDelay(30L);
            }
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(widthAnimator);
            animators.add(translationAnimator);
            if (menuLabels != null) {
                if (expand) {
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                            // Labels already fully visible get no fade, which avoids a flicker
                            // when expanding a menu that is already partly open.
                            if (label.getAlpha() < 1.0F) {
                                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(label, "alpha",
                                        label.getAlpha(), 1.0F);
                                alphaIn.setDuration(100L);
                                alphaIn.setStartDelay(50L);
                                alphaIn.setInterpolator(new LinearInterpolator());
                                animators.add(alphaIn);
                            } else {
                                label.setAlpha(1.0F);
                            }
                        }
                    }
                } else {
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(label, "alpha",
                                    label.getAlpha(), 0.0F);
                            alphaOut.setDuration(80L);
                            alphaOut.setInterpolator(new LinearInterpolator());
                            alphaOut.addListener(new ViewAnimatorListener(label, 9));
                            animators.add(alphaOut);
                        }
                    }
                }
            }
            this.menuAnimator = new AnimatorSet();
            this.menuAnimator.playTogether(animators);
            this.menuAnimator.addListener(new AnimatorEndListener(this, expand, onEnd, 0));
            this.menuAnimator.start();
            return;
        }
        // Without the static menu or the drawer nothing can be animated, so the label visibility
        // and translation are set directly and onEnd runs at once.
        if (expand) {
            showMenuTexts();
        } else {
            hideMenuLabels();
        }
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            drawer.setTranslationX(baseOffset + (expand ? menuExpandOffset : 0.0F));
        }
        if (onEnd != null) {
            onEnd.run();
        }
        menuExpanded = expand;
    }

    /**
     * By default the app exits without confirmation, because the preference defaults to true; the
     * exit dialog is then only dismissed and the repository shut down before finishAffinity.
     */
    public final void showExitDialog() {
        boolean exitWithoutConfirmation = false;
        try {
            exitWithoutConfirmation = getSharedPreferences("IPTVPrefs", 0).getBoolean("exit_without_confirmation", true);
        } catch (Exception ignored) {}
        // Failures reading the preference or shutting down are ignored so that exiting always goes
        // ahead.
        if (exitWithoutConfirmation) {
            AlertDialog exitDialog = this.exitDialog;
            if (exitDialog != null && exitDialog.isShowing()) {
                this.exitDialog.dismiss();
            }
            try {
                ContentRepository.getInstance(getApplicationContext()).shutdown();
            } catch (Exception ignored) {}
            finishAffinity();
            return;
        }
        AlertDialog exitDialog = this.exitDialog;
        // Prevents stacking a second exit dialog on top of one that is already showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        TextView titleText = view.findViewById(R.id.tvExitTitle);
        ImageView iconView = view.findViewById(R.id.ivExitIcon);
        TextView messageText = view.findViewById(R.id.tvExitMessage);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button confirmButton = view.findViewById(R.id.btnConfirm);
        if (titleText != null) {
            titleText.setText(R.string.ui_quitter_lapplication);
        }
        if (messageText != null) {
            messageText.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
        }
        if (iconView != null) {
            iconView.setImageResource(android.R.drawable.ic_lock_power_off);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(view);
        builder.setCancelable(true);
        this.exitDialog = builder.create();
        this.exitDialog.setOnDismissListener(new DismissListener(this, 1));
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new FilmsClickListener(this, 6));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new FilmsClickListener(this, 7));
        }
        this.exitDialog.show();
        // Focus goes to the confirm button only after show(), once the dialog's views are
        // attached.
        if (confirmButton != null) {
            confirmButton.requestFocus();
        }
    }

    /**
     * Fades all menu labels out over 50 ms and then runs onDone; the views are looked up again on
     * each call.
     */
    public final void fadeOutMenuLabels(Runnable onDone) {
        TextView[] views = {(TextView) findViewById(R.id.tvMenuProfileName),
                (TextView) findViewById(R.id.tvMenuFilmsText),
                (TextView) findViewById(R.id.tvMenuSeriesText),
                (TextView) findViewById(R.id.tvMenuZalriRixText),
                (TextView) findViewById(R.id.tvMenuChainesText),
                (TextView) findViewById(R.id.tvMenuFavorisText),
                (TextView) findViewById(R.id.tvMenuHistoryText),
                (TextView) findViewById(R.id.tvMenuSearchText),
                (TextView) findViewById(R.id.tvMenuSettingsText)};
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(50L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateListener(views, 1));
        animator.addListener(new RunnableAnimatorListener(views, onDone, false, 2));
        animator.start();
    }

    public final void preloadMediaGroupCountsIfNeeded() {
        if (!countsLoaded && !countsLoading) {
            SessionManager session = SessionManager.getInstance(getApplicationContext());
            long profileId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();
            // Counts are only fetched once both an active profile and an active playlist exist; -1
            // from the session means none is selected, and then nothing is loaded and
            // countsLoading stays false.
            if (profileId != -1L && playlistId != -1L) {
                AppDatabase database = AppDatabase.getInstance(this);
                // Set before any work starts so a second call made while the load is in flight
                // returns at the guard above instead of starting a duplicate load.
                countsLoading = true;
                // On the main thread the database queries must not block, so the movie and series
                // counts run on the IO scheduler and the result comes back on the main thread; off
                // the main thread they simply run inline.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Load movie and series counts in the background, deliver the result on the main thread
                    CompositeDisposable disposables = this.disposables;
                    ConcurrentHashMap counts = MediaGroupCountCache.filmCounts;
                    GroupCountTask movieCounts = new GroupCountTask(3, profileId, playlistId, database);
                    FromCallableSource movieSource = new FromCallableSource(movieCounts, 1);
                    GroupCountTask seriesCounts = new GroupCountTask(4, profileId, playlistId, database);
                    Single single = Single.zip(movieSource, new FromCallableSource(seriesCounts, 1), new g_2(7))
                            .subscribeOn(Schedulers.IO);
                    HandlerScheduler mainThread = AndroidSchedulers.mainThread();
                    FilmsCallback onSuccess = new FilmsCallback(this, 3);
                    FilmsCallback onError = new FilmsCallback(this, 4);
                    ConsumerSingleObserver observer = new ConsumerSingleObserver(onSuccess, onError);
                    // A NullPointerException is rethrown as is; any other Throwable raised while
                    // subscribing is wrapped in a NullPointerException carrying it as the cause,
                    // so the caller sees a single exception type.
                    try {
                        single.subscribe(new ObserveOnSingleObserver(observer, mainThread));
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        android.support.v4.media.session.h_2.r(e);
                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                        wrapped.initCause(e);
                        throw wrapped;
                    }
                    // The observer is tracked so the pending load can be disposed together with
                    // the activity's other subscriptions.
                    disposables.add(observer);
                    return;
                }
                try {
                    ConcurrentHashMap counts = MediaGroupCountCache.filmCounts;
                    GroupCountTask movieCounts = new GroupCountTask(3, profileId, playlistId, database);
                    // The blocking path runs both count tasks one after the other on the calling
                    // thread, then records whether the counts are now complete.
                    new FromCallableSource(movieCounts, 1).runBlocking();
                    GroupCountTask seriesCounts = new GroupCountTask(4, profileId, playlistId, database);
                    new FromCallableSource(seriesCounts, 1).runBlocking();
                    countsLoaded = computeCountsLoaded();
                } catch (Exception e) {
                    Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", e);
                } finally {
                    countsLoading = false;
                }
            }
        }
    }

    /**
     * Marks the placeholder as shown, so that hideLockedPlaceholder can restore the grid later;
     * the loading indicator is hidden because no items will arrive.
     */
    public final void showLockedGroupPlaceholder(GroupEntity group) {
        String displayName = getGroupDisplayName(group);
        lockedPlaceholderShown = true;
        TextView emptyText = this.emptyText;
        if (emptyText != null) {
            emptyText.setText(getString(R.string.text_group_locked_placeholder, displayName));
            this.emptyText.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        hideLoadingIndicator();
    }
}
