/*
 * Drives the general settings screen for the active playlist: content counts, playlist expiry and
 * status, the subscription plan label, network and server status, and the manual and scheduled
 * update controls. Counts and expiry are kept in static fields, so they outlive this fragment and
 * are reused when the view is rebuilt for the same user and playlist key. Background work goes
 * through one single-thread executor, and public methods such as displayStats, onProgressUpdate
 * and onSubscriptionChanged refresh the views and caches when results arrive. Update state is
 * mirrored in the IPTVPrefs shared preferences and through a broadcast receiver that is registered
 * between onResume and onPause.
 */
package com.albevo.wave_iptv;

import app.epg.UpdateStatePoller;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.source.preload.i_2;

import com.android.billingclient.api.ProductDetails;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.epg.PlaylistInfoRunnable;
import app.epg.PlaylistObserver;
import app.epg.AutoUpdateTimeListener;
import app.epg.TimePickerClickListener;
import app.epg.DialogShowListener4;
import app.epg.ProgressUpdateReceiver;
import app.epg.TimeRange2;
import app.epg.ExpiryTextUpdater;
import app.epg.UpdateClickListener;
import app.epg.SettingsToggleListener;

import app.dialog.AppDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.content.AccessPolicy;
import app.content.ContentPolicyRepository;

import app.api.IptvApi;

import app.theme.ThemeColors;


import androidx.lifecycle.ViewModelProvider;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import app.dialog.AlertBuilder;


import obrafen.ui.DialogStyler;

import app.theme.ThemeStyler;

import sync.state.UpdateState;

import text.StringFormatter;

/**
 * Fragment de gestion générale de la playlist et des paramètres généraux.
 * Gère la fourniture d'informations de statut, l'affichage des statistiques de contenu (nombre de films, séries, chaînes TV, programmes TV), l'état du programme premium et les contrôles de mise à jour automatique/manuelle.
 * Les statistiques de contenu sont mises en cache.
 */
public class PlaylistGeneralFragment extends Fragment {

    // Cache des statistiques de contenu
    public static int cachedFilmsCount = -1;
    /**
     * Like the films count above it, -1 means not loaded yet. Because these counts are static,
     * every instance of this fragment in the process shares them, and they survive view
     * recreation.
     */
    public static int cachedSeriesCount = -1;
    public static int cachedChannelsCount = -1;
    public static int cachedEpgCount = -1;
    /**
     * This key pair records which stats key from getStatsKey the cached counts belong to. If it
     * differs from the current key, onCreateView calls fetchStats.
     */
    public static long cachedStatsKeyA = -1L;
    public static long cachedStatsKeyB = -1L;

    /**
     * Static guard that keeps stats loads to one queued task at a time. fetchStats sets it.
     * displayStats clears it, and so do an executor rejection and a call made while detached.
     */
    public static boolean loadingStats = false;
    /**
     * Guard for loadPlaylistInfo: while it is true, further calls return without queueing another
     * task.
     */
    public static boolean loadingSubscription = false;

    /**
     * Holds the last is_updating value applied to the buttons. syncUpdatingState redraws only when
     * the preference differs from it, and showUpdatingState and showIdleState keep it in step.
     */
    public boolean released = false;
    /**
     * Main-thread handler created in onCreateView. onDestroy drops all of its pending callbacks.
     */
    public Handler uiHandler;
    public View rootView;

    public SubscriptionManager subscriptionManager;
    /** UpdateViewModel pour surveiller l'état de la mise à jour */
    public UpdateViewModel updateViewModel;


    /** Affiche la date d'expiration et le statut de la playlist */
    public TextView expirationDateView;
    /**
     * Expiry text and its epoch millis are static caches. showExpirationInfo draws only when both
     * are set and the millis are above zero, and resetStats clears them to force a reload.
     */
    public static String expirationText = null;
    public static long expirationMillis = -1L;

    /** Statuts de connexion API */
    public TextView serverStatusView;
    public TextView networkStatusView;
    public TextView authStatusView;
    public TextView serverSpeedView;


    /** Types de mise à jour automatique - Films, Séries, Chaînes TV et EPG */
    public CheckBox autoUpdateFilmsBox;
    public CheckBox autoUpdateSeriesBox;
    public CheckBox autoUpdateChannelsBox;
    public CheckBox autoUpdateEpgBox;


    /** Affichage du programme premium */
    public TextView subscriptionStatusView;
    public TextView remainingDaysView;
    public TextView subscriptionTypeView;
    public String playlistStatusText;
    public String playlistSubText;
    public TextView autoUpdateTimeView;

    public Button updateContentButton;
    public Button stopUpdateButton;
    public Switch autoUpdateSwitch;
    public Switch keepFavoritesSwitch;
    public TextView lastUpdateView;
    public ProgressBar updateProgressBar;
    public TextView updateStatusView;


    public TextView filmsCountView, seriesCountView, channelsCountView, epgCountView;

    public ProgressBar statsProgressBar;

    /**
     * A single-thread executor, so stats, last-update and playlist-info tasks run one at a time in
     * the order queued. onCreateView creates it when it is absent or shut down, and onDestroy
     * shuts it down.
     */
    public ExecutorService executor;
    public AppDatabase appDatabase;

    /** Référence à la configuration/statut actuel de l'API playlist */
    public IptvApi playlistConfig;


    // Réinitialise le cache et recharge les statistiques
    public final void resetStats() {
        // Returns early when not attached, because every reload below needs a context.
        if (!isAdded() || getContext() == null || isDetached())
            return;
        try {
            // Setting every count and both key fields to -1 invalidates the cache, so both
            // fetchStats and the next onCreateView treat the stats as missing.
            cachedFilmsCount = -1;
            cachedSeriesCount = -1;
            cachedChannelsCount = -1;
            cachedEpgCount = -1;
            cachedStatsKeyA = -1;
            cachedStatsKeyB = -1;
            fetchStats();

            // Forcer le rechargement de la date d'expiration
            expirationText = null;
            expirationMillis = -1;

            // Recharger les infos playlist pour mettre à jour la date d'expiration
            if (playlistConfig != null) {
                loadPlaylistInfo(playlistConfig);

            } else {
                // Without a config, only the loading placeholders are shown.
                showExpirationLoading();
            }

            // Queues the last-update task for the current key. On the single-thread executor it
            // runs after any stats task that fetchStats queued above.
            loadStats();

        } catch (IllegalStateException e) {
        }
    }

    // Enregistre la progression de la mise à jour dans les préférences partagées
    public final void saveUpdateProgress(int progress, String status) {
        // No-op when detached, since requireContext would throw.
        if (!isAdded())
            return;
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // apply writes asynchronously. onResume and syncUpdatingState read these keys back to
        // restore the progress bar after the screen is reopened.
        prefs.edit()
                .putInt("last_update_progress", progress)
                .putString("last_update_status", status)
                .apply();
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
     * fragment is resumed.
     */
    public final ProgressUpdateReceiver progressReceiver = new ProgressUpdateReceiver(this, 0);

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();


        // Update status broadcasts and update completion broadcasts both go to the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.albevo.wave_iptv.UPDATE_STATUS");
        filter.addAction("com.albevo.wave_iptv.UPDATE_COMPLETE");

        // From Android 13 (API 33) the flags overload of registerReceiver is called directly.
        // Older versions go through ContextCompat with the same not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), progressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);


        // While an update is flagged as running, the last saved progress and status are read and
        // passed to saveUpdateProgress, which stores the same values again. Otherwise the stats
        // are fetched.
        if (prefs.getBoolean("is_updating", false)) {
            String savedStatus = prefs.getString("last_update_status", "");
            int savedProgress = prefs.getInt("last_update_progress", 0);
            saveUpdateProgress(savedProgress, savedStatus);
        } else {
            fetchStats();
        }


        // Redraws from the static expiry cache without starting a new load.
        if (expirationText != null && expirationMillis > 0) {
            showExpirationInfo();

        }


        // Brings the buttons in line with is_updating, which may have changed while the fragment
        // was paused.
        syncUpdatingState();


        if (rootView != null) {
            rootView.requestFocus(); // Donne le focus au contenu principal
        }


        // When the activity-scoped UpdateViewModel reports a running update, the spinner is shown
        // and the counts are replaced by bare category labels. Otherwise fetchStats runs, and it
        // returns at once if the earlier call in this method already set loadingStats.
        if (updateViewModel != null && updateViewModel.repository.getUpdateState().getValue() != null
            && ((UpdateState) updateViewModel.repository.getUpdateState().getValue()).isRunning()) {

            if (statsProgressBar != null)
                statsProgressBar.setVisibility(View.VISIBLE);
            if (filmsCountView != null)
                filmsCountView.setText(getString(R.string.btn_films));
            if (seriesCountView != null)
                seriesCountView.setText(getString(R.string.btn_sries));
            if (channelsCountView != null)
                channelsCountView.setText(getString(R.string.btn_chanes_tv));
            if (epgCountView != null)
                epgCountView.setText(getString(R.string.btn_programmes_tv));
        } else {
            fetchStats();
        }

        // A new poller is posted on every resume, in addition to the one posted in onViewCreated.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UpdateStatePoller(this, handler));
    }

    // Synchronise l'état de l'interface utilisateur avec le statut de la mise à jour
    public final void syncUpdatingState() {
        // requireContext throws when detached. This method is called from onResume and
        // onCreateView, where the fragment is attached.
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

        boolean isUpdatingNow = prefs.getBoolean("is_updating", false);

        // Acts only on a change. Example: released is false and is_updating is true, so the
        // updating state is shown and the saved progress is restored. When the values are equal,
        // the views are left untouched.
        if (isUpdatingNow != released) {
            released = isUpdatingNow;


            if (isUpdatingNow) {
                showUpdatingState();
                // Charger la progression sauvegardée
                int savedProgress = prefs.getInt("last_update_progress", 0);
                // Falls back to the in-progress text when no status was saved.
                String savedStatus = prefs.getString("last_update_status", getString(R.string.text_mise_a_jour_en_cours));

                if (updateProgressBar != null)
                    updateProgressBar.setProgress(savedProgress);
                if (updateStatusView != null)
                    updateStatusView.setText(savedStatus);
            } else {
                showIdleState();
            }
        }
    }

    // Affiche l'état "mise à jour en cours" dans l'interface utilisateur
    public final void showUpdatingState() {
        // Vérifier si le fragment est attaché à l'activité
        if (!isAdded() || isDetached() || getContext() == null) {
            return;
        }

        // Records the state so that syncUpdatingState does not redraw it again for the same
        // preference value.
        released = true;


        // Disables the start button during an update and shows the stop button.
        if (updateContentButton != null) {
            updateContentButton.setEnabled(false);
            updateContentButton.setText(getString(R.string.btn_mise_a_jour_en_cours));
        }
        if (stopUpdateButton != null) {
            stopUpdateButton.setEnabled(true);
            stopUpdateButton.setVisibility(View.VISIBLE);
        }

    }

    // Affiche l'état "aucune mise à jour en cours" dans l'interface utilisateur
    public final void showIdleState() {
        // Same attachment guard as showUpdatingState, because getString needs a context.
        if (!isAdded() || isDetached() || getContext() == null) {
            return;
        }

        released = false;

        if (updateContentButton != null) {
            updateContentButton.setEnabled(true);
            updateContentButton.setText(getString(R.string.btn_mettre_a_jour_le_contenu));
        }
        if (stopUpdateButton != null) {
            stopUpdateButton.setEnabled(false);
            stopUpdateButton.setVisibility(View.GONE);
        }
        // The progress bar and status line are hidden, not reset. showUpdatingState does not
        // change their visibility.
        if (updateProgressBar != null) {
            updateProgressBar.setVisibility(View.GONE);
        }
        if (updateStatusView != null) {
            updateStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            requireContext().unregisterReceiver(progressReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    // Initialise et configure la vue du fragment
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds it.
        rootView = inflater.inflate(R.layout.fragment_playlist_general, container, false);

        appDatabase = AppDatabase.getInstance(requireContext());


        lastUpdateView = rootView.findViewById(R.id.tvLastUpdate);

        filmsCountView = rootView.findViewById(R.id.tvFilmsCount);
        seriesCountView = rootView.findViewById(R.id.tvSeriesCount);
        channelsCountView = rootView.findViewById(R.id.tvChannelsCount);
        epgCountView = rootView.findViewById(R.id.tvEPGCount);

        updateStatusView = rootView.findViewById(R.id.tvUpdateStatus);

        expirationDateView = rootView.findViewById(R.id.tvExpirationDate);

        updateProgressBar = rootView.findViewById(R.id.progressUpdate);

        statsProgressBar = rootView.findViewById(R.id.progressStats);

        updateContentButton = rootView.findViewById(R.id.btnUpdateContent);
        stopUpdateButton = rootView.findViewById(R.id.btnStopUpdate);
        autoUpdateSwitch = rootView.findViewById(R.id.switchAutoUpdate);
        keepFavoritesSwitch = rootView.findViewById(R.id.switchKeepFavorites);

        autoUpdateTimeView = rootView.findViewById(R.id.tvAutoUpdateTime);

        autoUpdateFilmsBox = rootView.findViewById(R.id.cbAutoUpdateFilms);
        autoUpdateSeriesBox = rootView.findViewById(R.id.cbAutoUpdateSeries);
        autoUpdateChannelsBox = rootView.findViewById(R.id.cbAutoUpdateChannels);
        autoUpdateEpgBox = rootView.findViewById(R.id.cbAutoUpdateEPG);

        subscriptionStatusView = rootView.findViewById(R.id.tvSubscriptionStatus);
        remainingDaysView = rootView.findViewById(R.id.tvRemainingDays);
        serverStatusView = rootView.findViewById(R.id.tvServerStatus);
        networkStatusView = rootView.findViewById(R.id.tvNetworkStatus);
        authStatusView = rootView.findViewById(R.id.tvAuthStatus);
        serverSpeedView = rootView.findViewById(R.id.tvServerSpeed);

        ImageView subscriptionIcon = rootView.findViewById(R.id.ivSubscriptionStatus);
        subscriptionTypeView = rootView.findViewById(R.id.tvAppSubscriptionType);
        playlistStatusText = null;

        // A shut-down executor (for example after onDestroy) rejects tasks, so a fresh one is
        // created when the view is rebuilt.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        uiHandler = new Handler(Looper.getMainLooper());

        // Built from the session's user id and playlist id. It is null when detached or when
        // either id is -1.
        TimeRange2 statsKey = getStatsKey();
        // Cached counts are shown immediately only when they belong to the same key. Any count
        // still at -1 keeps its layout text.
        if (statsKey != null && cachedStatsKeyA == statsKey.start && cachedStatsKeyB == statsKey.end) {


            if (cachedFilmsCount >= 0)
                filmsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_films_format), cachedFilmsCount));
            if (cachedSeriesCount >= 0)
                seriesCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_series_format), cachedSeriesCount));
            if (cachedChannelsCount >= 0)
                channelsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_chaines_tv_format), cachedChannelsCount));
            if (cachedEpgCount >= 0)
                epgCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_programmes_tv_format), cachedEpgCount));
        }


        // Fetches when the key changed or any count is missing. Example: cached key pair for
        // playlist 7 while the session now holds playlist 9 leads to a refetch. With a null key
        // nothing is shown or fetched here.
        if (statsKey != null &&
                (cachedStatsKeyA != statsKey.start || cachedStatsKeyB != statsKey.end ||
                        cachedFilmsCount == -1 || cachedSeriesCount == -1 ||
                        cachedChannelsCount == -1 || cachedEpgCount == -1)) {
            fetchStats();
        }


        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // The switches are set before their listeners are attached further down, so loading the
        // saved values does not write them back.
        autoUpdateSwitch.setChecked(prefs.getBoolean("auto_update", true));
        keepFavoritesSwitch.setChecked(prefs.getBoolean("keep_favorites", true));
        // The checkboxes are also filled before any listener exists, for the same reason.
        loadUpdateTypeCheckboxes();

        // Initialiser les préférences par défaut au premier lancement
        if (!prefs.contains("first_run")) {
            // Runs once per install data: first_run is only ever written as true, so contains()
            // stays true afterwards.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("auto_update", true);
            editor.putBoolean("keep_favorites", true);
            editor.putBoolean("first_run", true);
            editor.apply();
            // Enregistrer également le type de mise à jour par défaut pour la playlist actuelle
            long playlistId = SessionManager.getInstance(requireContext()).getPlaylistId();
            new ContentPolicyRepository(requireContext()).saveDefaultUpdatePolicy(playlistId);
            Log.d("PlaylistGeneralFragment", getString(R.string.text_premier_demarrage_parametres_par_defaut_enregistres));
        }



        SharedPreferences globalPrefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);


        // Loaded a second time so the boxes reflect a default policy just written on first run.
        loadUpdateTypeCheckboxes();


        // When the static expiry cache is empty, the info is loaded from the host activity's
        // config. This assumes the host is SettingsActivity; any other host makes the cast throw
        // ClassCastException.
        if (expirationText == null) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity != null) {

                IptvApi config = activity.syncState;
                if (config != null) {
                    // Kept so that resetStats can reload the same config later.
                    playlistConfig = config;
                    loadPlaylistInfo(config);
                } else {
                    showExpirationLoading();

                }
            } else {
                showExpirationLoading();
            }
        } else {
            showExpirationInfo();
        }

        // Queues the last-update task. lastUpdateView is hidden instead when there is no key.
        loadStats();

        if (isAdded()) {
            // Bound to the view lifecycle owner, so the observer is removed when the view is
            // destroyed.
            SessionManager.getInstance(requireContext()).activePlaylistData.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 3));
        }

        if (rootView != null) {
            ThemeStyler.styleCard(rootView.findViewById(R.id.statsFilms));
            ThemeStyler.styleCard(rootView.findViewById(R.id.statsChannels));
            ThemeStyler.styleCard(rootView.findViewById(R.id.statsSeries));
            ThemeStyler.styleCard(rootView.findViewById(R.id.statsEPG));
        }

        if (updateContentButton != null) {
            updateContentButton.setOnClickListener(new UpdateClickListener(this, 0));
        }

        if (stopUpdateButton != null) {
            stopUpdateButton.setOnClickListener(new UpdateClickListener(this, 1));
        }

        if (autoUpdateSwitch != null) {
            autoUpdateSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
        }


        if (keepFavoritesSwitch != null) {
            keepFavoritesSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));
        }

        // One listener instance serves all four update-type boxes.
        SettingsToggleListener updateTypeListener = new SettingsToggleListener(this, 2);
        if (autoUpdateFilmsBox != null) {
            autoUpdateFilmsBox.setOnCheckedChangeListener(updateTypeListener);
        }
        if (autoUpdateSeriesBox != null) {
            autoUpdateSeriesBox.setOnCheckedChangeListener(updateTypeListener);
        }
        if (autoUpdateChannelsBox != null) {
            autoUpdateChannelsBox.setOnCheckedChangeListener(updateTypeListener);
        }
        if (autoUpdateEpgBox != null) {
            autoUpdateEpgBox.setOnCheckedChangeListener(updateTypeListener);
        }

        // The row listener is attached only when both the row and the time text exist.
        View autoUpdateTimeLayout = rootView.findViewById(R.id.layoutAutoUpdateTime);
        if (autoUpdateTimeLayout != null && autoUpdateTimeView != null) {

            // Quand on clique sur le LAYOUT (ligne entière)
            View timeRow = rootView.findViewById(R.id.layoutAutoUpdateTime);
            if (timeRow != null) {
                timeRow.setOnClickListener(new UpdateClickListener(this, 2));

                // Quand on clique directement sur le texte de l'heure
                TextView timeTextView = autoUpdateTimeView;
                if (timeTextView != null) {
                    // This listener on the time text is replaced further down by a
                    // TimePickerClickListener, because a view keeps only its last click listener.
                    timeTextView.setOnClickListener(new UpdateClickListener(this, 3));
                }
            }
        }

        // Applied after the buttons are wired, so the running or idle state shows on first
        // display.
        syncUpdatingState();


        autoUpdateTimeView = rootView.findViewById(R.id.tvAutoUpdateTime);

        SharedPreferences prefsTime = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Defaults to 04:00 when nothing is saved, the same default refreshAutoUpdateTime uses.
        int hour = prefsTime.getInt("auto_update_hour", 4);
        int minute = prefsTime.getInt("auto_update_minute", 0);
        autoUpdateTimeView.setText(String.format(getString(R.string.text_02d02d), hour, minute));

        // Replaces the click listener set on this view earlier. The new listener gets the
        // preferences and the hour and minute read here.
        autoUpdateTimeView.setOnClickListener(new TimePickerClickListener(this, prefsTime, hour, minute));

        // Placeholder statuses, shown until the network check below decides between online and
        // offline texts.
        setServerStatus(getString(R.string.text_test_en_cours), "#FFA500");
        networkStatusView.setText(getString(R.string.text_verification));
        authStatusView.setText(getString(R.string.text_verification));
        serverSpeedView.setText("-");

        ConnectivityManager cm = null;
        NetworkCapabilities caps = null;
        // When detached, cm and caps stay null, and that is treated as offline.
        if (isAdded() && getContext() != null) {
            cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            }
        }

        // Online here means only that the active network has a cellular, Wi-Fi or ethernet
        // transport. Any other transport, or no active network, takes the offline branch.
        // Reachability of the server is not tested at this point.
        boolean hasInternet = caps != null && (
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        );

        if (hasInternet) {
            String networkName = currentNetworkName();
            networkStatusView.setText(networkName);

            // A further PlaylistObserver on the active playlist data is registered only when
            // online.
            SessionManager.getInstance(requireContext()).activePlaylistData.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 2));

        } else {
            setServerStatus(getString(R.string.text_hors_ligne), "#F44336");
            networkStatusView.setText(getString(R.string.text_non_connecte));
            authStatusView.setText(getString(R.string.text_non_teste));
            serverSpeedView.setText(getString(R.string.text_na));

        }


        // Both guards are cleared after the loads above were started, so a later fetchStats or
        // loadPlaylistInfo can queue another task even while the first is still running.
        loadingStats = false;
        loadingSubscription = false;




        return rootView;
    }

    public final void loadPlaylistInfo(IptvApi config) {
        // Allows only one playlist-info load at a time.
        if (loadingSubscription) return;

        loadingSubscription = true;


        // Loading placeholders appear on the main thread right away, before the background task
        // runs.
        if (expirationDateView != null) {
            expirationDateView.setText(getString(R.string.btn_chargement_de_la_date_dexpiration));
            expirationDateView.setVisibility(View.VISIBLE);
        }
        if (remainingDaysView != null) {
            remainingDaysView.setText(getString(R.string.ui_chargement));
            remainingDaysView.setVisibility(View.VISIBLE);
            remainingDaysView.setTextColor(getThemeColor(R.color.Settings_accent_color));
        }
        setPlaylistStatus(getString(R.string.ui_chargement));

        try {
            // If the executor is already shut down, the guard is reset so that a later call can
            // try again.
            executor.execute(new PlaylistInfoRunnable(this, config, 1));
        } catch (RejectedExecutionException e) {
            loadingSubscription = false;
        }
    }

    // Affiche une boîte de dialogue d'erreur
    public final void showErrorDialog(String message) {
        // requireContext throws when detached, so this must be called while attached.
        AlertBuilder builder = DialogStyler.newBuilder(requireContext())
                .title(getString(R.string.text_erreur));
        builder.params.message = message;
        builder.positiveButton(getString(R.string.text_ok), null);

        AppDialog dialog = builder.create();
        DialogStyler.styleDialog(dialog, null);
        dialog.show();
    }

    // Affiche les informations d'expiration de la playlist
    public final void showExpirationInfo() {
        // Both static caches must be set, otherwise nothing changes on screen.
        if (expirationText != null && expirationMillis > 0) {
            String text = getString(R.string.ui_date_dexpiration_playlist) + " " + expirationText;
            expirationDateView.setText(text);
            expirationDateView.setVisibility(View.VISIBLE);

            // Calculer les jours restants
            long now = System.currentTimeMillis();
            long diff = expirationMillis - now;
            // Integer division truncates toward zero. 36 hours left gives 1 day, and 20 hours left
            // gives 0 (expires today). 12 hours past expiry also gives 0, and only a full day or
            // more past gives a negative value.
            long days = diff / (1000L * 60 * 60 * 24);

            String statusText;
            if (days > 0) {
                statusText = days + " " + getString(R.string.ui_jours_restants);
            } else if (days == 0) {
                statusText = getString(R.string.ui_expire_aujourd_hui);
            } else {
                statusText = getString(R.string.ui_expire);
            }

            if (remainingDaysView != null) {
                remainingDaysView.setText(statusText);
                remainingDaysView.setVisibility(View.VISIBLE);

                // Colour by day count: 0 or less is red, 1 to 7 (for example 5) is orange, and
                // above 7 is the theme accent.
                if (days <= 0) {
                    int red = ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark);
                    remainingDaysView.setTextColor(red);

                } else if (days <= 7) {
                    int orange = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark);
                    remainingDaysView.setTextColor(orange);
                } else {
                    remainingDaysView.setTextColor(getThemeColor(R.color.Settings_accent_color));
                }
            }

            // Status follows the same day count: a positive count is active, and anything else is
            // expired.
            if (days > 0) {
                setPlaylistStatus(getString(R.string.ui_playlist_active));
            } else {
                setPlaylistStatus(getString(R.string.ui_playlist_expiree));
            }

        }
    }

    // Enregistre le type de mise à jour (films, séries, chaînes TV, EPG)
    public final void saveUpdateTypes() {
        // All four boxes must exist, because the policy takes every flag.
        if (autoUpdateFilmsBox == null || autoUpdateSeriesBox == null ||
                autoUpdateChannelsBox == null || autoUpdateEpgBox == null) return;
        long playlistId = SessionManager.getInstance(requireContext()).getPlaylistId();
        ContentPolicyRepository prefs = new ContentPolicyRepository(requireContext());
        // Built from the current state of all four boxes, so any single box change rewrites the
        // whole policy for the playlist.
        AccessPolicy resolved = new AccessPolicy(
                autoUpdateFilmsBox.isChecked(),
                autoUpdateSeriesBox.isChecked(),
                autoUpdateChannelsBox.isChecked(),
                autoUpdateEpgBox.isChecked()
        );
        prefs.writeUpdatePolicy(playlistId, resolved);
        prefs.saveDefaultUpdatePolicy(playlistId);
    }

    // Enregistre une préférence boolean générique
    public final void savePreference(String key, boolean value) {
        // Pour les types de mise à jour, toujours sauvegarder via saveUpdateTypes()
        if ("update_films".equals(key) || "update_series".equals(key) ||
                "update_channels".equals(key) || "update_epg".equals(key)) {
            // The passed value is ignored here; saveUpdateTypes reads all four boxes instead.
            saveUpdateTypes();
            return;
        }

        // Pour les autres préférences globales (auto_update, keep_favorites)
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Other keys, such as auto_update and keep_favorites, go straight into IPTVPrefs.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Affiche l'heure de mise à jour automatique et replanifie la mise à jour
    public final void refreshAutoUpdateTime() {
        // Returns quietly when detached or before the view exists.
        Context context = getContext();
        if (context == null) return;
        if (autoUpdateTimeView == null) return;

        try {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);
            autoUpdateTimeView.setText(String.format(Locale.getDefault(), getString(R.string.text_02d02d), hour, minute));
            // Schedules using the same preferences just read.
            UpdateService.scheduleAutoUpdate(context);

            // Calcule la prochaine exécution (le résultat n'est pas affiché)
            Calendar next = Calendar.getInstance();
            // Example: at 10:00 with 04:00 saved, today's 04:00 has passed, so one day is added.
            // Seconds are zeroed, but milliseconds keep the current value.
            next.set(Calendar.HOUR_OF_DAY, hour);
            next.set(Calendar.MINUTE, minute);
            next.set(Calendar.SECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(next.getTime());
        } catch (Exception e) {
        }
    }

    // Affiche le sélecteur de temps pour la mise à jour automatique
    public final void showAutoUpdateTimePicker() {
        if (autoUpdateTimeView == null) return;

        // The time is read back from the displayed text rather than from the preferences.
        String currentTime = autoUpdateTimeView.getText().toString();
        int hour = 4, minute = 0;

        // Example: "07:30" gives 7 and 30. A text without a colon, such as "7", parses hour 7,
        // then parts[1] throws, and the catch resets hour to 4 with minute still 0.
        try {
            String[] parts = currentTime.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            // Revient à l'heure par défaut
            hour = 4;
        }

        // The final true selects 24-hour mode.
        TimePickerDialog timePicker = new TimePickerDialog(
                requireContext(),
                new AutoUpdateTimeListener(this),
                hour,
                minute,
                true
        );
        DialogStyler.styleTimePicker(timePicker, new DialogShowListener4(this, timePicker, 3));
        timePicker.show();
    }

    // Charge les types de mise à jour enregistrés
    public final void loadUpdateTypeCheckboxes() {
        // The policy is stored per playlist id from the session.
        long playlistId = SessionManager.getInstance(requireContext()).getPlaylistId();
        ContentPolicyRepository prefs = new ContentPolicyRepository(requireContext());
        // limits decides whether each box is enabled, and resolved decides whether it is checked,
        // so a box can be checked yet disabled.
        AccessPolicy limits = prefs.getPolicy(playlistId);
        AccessPolicy resolved = prefs.getUpdatePolicy(playlistId);

        setCheckBoxState(autoUpdateFilmsBox, limits.getFilms(), resolved.getFilms());
        setCheckBoxState(autoUpdateSeriesBox, limits.getSeries(), resolved.getSeries());
        setCheckBoxState(autoUpdateChannelsBox, limits.getChannels(), resolved.getChannels());
        setCheckBoxState(autoUpdateEpgBox, limits.getEpg(), resolved.getEpg());

        prefs.refreshIfActivePlaylist(playlistId);
    }

    // Définit l'état d'une case à cocher
    public final void setCheckBoxState(CheckBox box, boolean allowed, boolean checked) {
        if (box == null) return;

        // The first call stores the box's own label in its tag, and later calls reuse it. This way
        // a locked label is always built from the original text, instead of wrapping text that was
        // already decorated.
        Object tag = box.getTag();
        CharSequence baseText = tag instanceof CharSequence ? (CharSequence) tag : box.getText();
        if (!(tag instanceof CharSequence)) {
            box.setTag(baseText);
        }

        box.setChecked(checked);
        box.setEnabled(allowed);
        // Locked boxes are dimmed to 55% opacity.
        box.setAlpha(allowed ? 1f : 0.55f);
        if (allowed) {
            box.setText(baseText);
        } else {
            box.setText(getString(R.string.content_management_update_type_locked_format,
                    baseText,
                    getString(R.string.content_management_locked_reason_short)));
        }
    }

    // Charge la date de dernière mise à jour de la playlist
    public final void loadStats() {
        // Without a key, the last-update line is hidden and no task is queued.
        final TimeRange2 statsKey = getStatsKey();
        if (statsKey == null) {
            if (lastUpdateView != null) {
                lastUpdateView.setVisibility(View.GONE);
            }
            return;
        }
        // The key's end value is used as the playlist id.
        final long playlistId = statsKey.end;
        try {
            // A rejection after shutdown is ignored, leaving the line as it was.
            executor.execute(new ExpiryTextUpdater(this, playlistId, 0));
        } catch (RejectedExecutionException e) {
        }
    }

    public final String currentNetworkName() {
        if (!isAdded() || getContext() == null) return getString(R.string.text_inconnu);

        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return getString(R.string.text_aucun);

        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) return getString(R.string.text_aucun);

        // Transports are checked in the order cellular, Wi-Fi, ethernet, so a network with several
        // transports is named by the first match.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return getString(R.string.validation_donnes_mobiles);
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return getString(R.string.text_wi_fi);
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return getString(R.string.text_ethernet);

        return getString(R.string.text_aucun);
    }

    // Affiche l'état "playlist non configurée"
    public final void showPlaylistNotConfigured() {
        if (expirationDateView != null) {
            expirationDateView.setText(getString(R.string.ui_playlist_non_configuree));
            expirationDateView.setVisibility(View.VISIBLE);
        }
        if (remainingDaysView != null) {
            remainingDaysView.setVisibility(View.GONE);
        }
        setPlaylistStatus(getString(R.string.ui_statut_inconnu));
    }

    // Affiche l'état "chargement de l'expiration" pour les informations d'abonnement
    public final void showExpirationLoading() {
        if (expirationDateView != null) {
            expirationDateView.setText(getString(R.string.btn_chargement_de_la_date_dexpiration));
            expirationDateView.setVisibility(View.VISIBLE);
        }
        if (remainingDaysView != null) {
            remainingDaysView.setText(getString(R.string.ui_chargement));
            remainingDaysView.setVisibility(View.VISIBLE);
            remainingDaysView.setTextColor(getThemeColor(R.color.Settings_accent_color));
        }

        setPlaylistStatus(getString(R.string.ui_chargement));

    }

    /** Charge les statistiques de contenu en arrière-plan */
    public final void fetchStats() {
        // When detached, the guard is cleared so that a later attached call is not blocked.
        if (!isAdded() || getContext() == null || isDetached()) {
            loadingStats = false;
            return;
        }

        // Returns without queueing a second task while one is pending.
        if (loadingStats) return;

        final TimeRange2 statsKey = getStatsKey();
        if (statsKey == null) {

            // With no user or playlist, zeros are shown and cached under the key pair -1 and -1.
            displayStats(0, 0, 0, 0, -1, -1);
            return;
        }



        // Set before queueing. displayStats or the rejection branch below clears it.
        loadingStats = true;

        if (statsProgressBar != null)
            statsProgressBar.setVisibility(View.VISIBLE);

        final long playlistId = statsKey.end;

        try {
            executor.execute(new i_2(5, statsKey.start, playlistId, this));
        } catch (RejectedExecutionException e) {
            // On rejection, the guard and spinner are reset so the screen does not stay in the
            // loading state.
            loadingStats = false;
            if (statsProgressBar != null)
                statsProgressBar.setVisibility(View.GONE);
        }
    }

    public final void setPlaylistStatus(String status) {
        // A blank or whitespace-only status becomes null, which hides the status line. Any other
        // text is trimmed.
        String normalizedStatus = status == null || status.trim().isEmpty() ? null : status.trim();
        playlistStatusText = normalizedStatus;
        refreshPlaylistInfo();
    }

    /**
     * Redraws the status line from playlistStatusText, then refreshes the plan label from the
     * manager's current premium value, or with null (the loading label) when there is no manager.
     */
    public final void refreshSubscriptionState(String status) {
        String normalizedInfo = status == null || status.trim().isEmpty() ? null : status.trim();
        refreshPlaylistInfo();
        updateSubscriptionType(subscriptionManager != null
            ? (Boolean) subscriptionManager.premiumStatus.getValue()
            : null);
    }

    public final void refreshPlaylistInfo() {
        if (subscriptionStatusView == null) return;

        // An empty status hides the line and clears its text.
        if (playlistStatusText == null || playlistStatusText.isEmpty()) {
            subscriptionStatusView.setText("");
            subscriptionStatusView.setVisibility(View.GONE);
            return;
        }

        String text = playlistStatusText;
        // Example: status "Active" with sub text "x" is shown as "Active: x".
        if (playlistSubText != null && !playlistSubText.isEmpty()) {
            text = playlistStatusText + ": " + playlistSubText;
        }

        subscriptionStatusView.setText(text);
        subscriptionStatusView.setVisibility(View.VISIBLE);
    }

    public final void updateSubscriptionType(Boolean premium) {
        // Does nothing when detached or before the view exists.
        if (!isAdded() || subscriptionTypeView == null) {
            return;
        }

        // An unknown premium value shows the loading label.
        if (premium == null) {
            subscriptionTypeView.setText(getString(R.string.ui_chargement));
            subscriptionTypeView.setVisibility(View.VISIBLE);
            return;
        }

        String planType = null;

        // The plan is chosen by precedence: the remote premium flag gives lifetime, otherwise a
        // valid free access gives free_trial, otherwise free. Without a manager, planType stays
        // null.
        if (subscriptionManager != null) {
            boolean remoteActive = subscriptionManager.prefs.getBoolean("remotePremiumActive", false);
            if (remoteActive) {
                planType = "lifetime";
            } else if (subscriptionManager.isFreeAccessValid()) {
                planType = "free_trial";
            } else {
                planType = "free";
            }

            String activeSku = (String) subscriptionManager.activeSku.getValue();
            SharedPreferences prefs = subscriptionManager.prefs;
            String activeOfferId = prefs.getString("activeOfferId", null);

            // If no offer id is stored but an offer token is, the id is looked up in the product
            // list of the other SubscriptionManager class. It is cached in prefs once found.
            if (TextUtils.isEmpty(activeOfferId)) {
                String activeOfferToken = prefs.getString("activeOfferToken", null);
                if (!TextUtils.isEmpty(activeOfferToken)) {
                    List<ProductDetails> productDetails = (List<ProductDetails>) com.albevo.wave_iptv.managers.SubscriptionManager.getInstance(requireContext()).availableProducts.getValue();
                    if (productDetails != null && !productDetails.isEmpty()) {
                        search:
                        for (ProductDetails details : productDetails) {
                            // Only this product id is searched.
                            if ("wave_iptv_monthly_25".equals(details.getProductId())) {
                                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                                if (offers != null && !offers.isEmpty()) {
                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        if (activeOfferToken.equals(offer.getOfferToken())) {
                                            // The offer id is resolved in order: from the offer id
                                            // itself, then from each offer tag until one resolves,
                                            // then from the first pricing phase.
                                            activeOfferId = SubscriptionManager.resolvePlanType(offer.getOfferId());
                                            if (TextUtils.isEmpty(activeOfferId) && offer.getOfferTags() != null) {
                                                for (String tag : offer.getOfferTags()) {
                                                    activeOfferId = SubscriptionManager.resolvePlanType(tag);
                                                    if (!TextUtils.isEmpty(activeOfferId)) break;
                                                }
                                            }
                                            if (TextUtils.isEmpty(activeOfferId) && offer.getPricingPhases() != null && offer.getPricingPhases().getPricingPhaseList() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                                                ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                                                String billingPeriod = phase.getBillingPeriod();
                                                // A free first phase is matched by its ISO 8601
                                                // billing period: seven days or one week maps to
                                                // yearly, and three days maps to the other literal.
                                                if (phase.getPriceAmountMicros() == 0L && billingPeriod != null) {
                                                    if (billingPeriod.contains("P7D") || billingPeriod.contains("P1W")) {
                                                        activeOfferId = "yearly";
                                                    } else if (billingPeriod.contains("P3D")) {
                                                        activeOfferId = "finabo";
                                                    }
                                                }
                                            }
                                            // The labelled break leaves both loops at the first
                                            // resolved id.
                                            if (!TextUtils.isEmpty(activeOfferId)) break search;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Persisted so that later calls skip the search.
                    if (!TextUtils.isEmpty(activeOfferId)) {
                        prefs.edit().putString("activeOfferId", activeOfferId).apply();
                    }
                }
            }

            // For the monthly product with no known offer id and a monthly plan, planType is
            // cleared, so the fallback below picks the premium or free label from the flag.
            if ("wave_iptv_monthly_25".equals(activeSku) && TextUtils.isEmpty(activeOfferId) && "monthly".equals(planType)) {
                planType = null;
            }
        }

        int typeResId;
        // Fallback when there is no plan: the premium label when the flag is true, otherwise the
        // free label.
        if (planType == null || planType.isEmpty()) {
            typeResId = premium ? R.string.ui_type_abonnement_premium : R.string.ui_type_abonnement_gratuit;
        } else {
            // Example: remote flag off and free access invalid give free, so the free label is
            // shown even when premium is true.
            switch (planType) {
                case "lifetime":
                    typeResId = R.string.ui_type_abonnement_lifetime;
                    break;
                case "yearly":
                    typeResId = R.string.ui_type_abonnement_annuel;
                    break;
                case "monthly":
                    typeResId = R.string.ui_type_abonnement_mensuel;
                    break;
                case "free_trial":
                case "free":
                    typeResId = R.string.ui_type_abonnement_gratuit;
                    break;
                default:
                    typeResId = premium ? R.string.ui_type_abonnement_premium : R.string.ui_type_abonnement_gratuit;
                    break;
            }
        }

        String typeLabel = getString(typeResId);
        // The premium prefix is added only when premium is true and the plan is monthly or yearly,
        // giving text such as the premium label, " - ", then the yearly label.
        boolean showPremiumPrefix = Boolean.TRUE.equals(premium)
            && !TextUtils.isEmpty(planType)
            && ("monthly".equals(planType) || "yearly".equals(planType));
        String finalText = showPremiumPrefix
            ? getString(R.string.ui_type_abonnement_premium) + " - " + typeLabel
            : typeLabel;

        subscriptionTypeView.setText(finalText);
        subscriptionTypeView.setVisibility(View.VISIBLE);
    }

    // Affiche les statistiques et met à jour le cache
    public final void displayStats(int filmsCount, int seriesCount, int channelsCount, int epgCount, long statsKeyA, long statsKeyB) {
        // Results that arrive after detach are dropped, and loadingStats stays set until
        // onCreateView clears it.
        if (!isAdded())
            return;


        filmsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_films_format), filmsCount));
        seriesCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_series_format), seriesCount));
        channelsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_chaines_tv_format), channelsCount));
        epgCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_programmes_tv_format), epgCount));


        // The cache is stored with the key the counts belong to, so the next onCreateView for the
        // same key can show them without a query.
        cachedFilmsCount = filmsCount;
        cachedSeriesCount = seriesCount;
        cachedChannelsCount = channelsCount;
        cachedEpgCount = epgCount;
        cachedStatsKeyA = statsKeyA;
        cachedStatsKeyB = statsKeyB;

        if (statsProgressBar != null)
            statsProgressBar.setVisibility(View.GONE);

        loadingStats = false;
    }

    // Réagit au changement d'état premium
    public final void onSubscriptionChanged(@Nullable Boolean premium) {
        if (!isAdded()) return;

        // Maps the flag to a plan text. refreshSubscriptionState already refreshes the plan label,
        // and the call below refreshes it again with the same value.
        if (premium == null) {
            refreshSubscriptionState(getString(R.string.ui_chargement));
        } else if (premium) {
            refreshSubscriptionState(getString(R.string.ui_formule_premium));
        } else {
            refreshSubscriptionState(getString(R.string.ui_formule_gratuite));
        }

        updateSubscriptionType(premium);
    }

    // Met à jour le statut du serveur
    public final void setServerStatus(String status, String statusColor) {
        if (!isAdded())
            return;
        // Assumes the status view's background is a GradientDrawable. The colour must be in a form
        // Color.parseColor accepts, such as #RRGGBB, otherwise it throws IllegalArgumentException.
        serverStatusView.setText(status);

        GradientDrawable shape = (GradientDrawable) serverStatusView.getBackground();
        if (shape != null) {
            shape.setColor(Color.parseColor(statusColor));
        }

    }

    /**
     * Same construction as showErrorDialog, with a success title. It also needs the fragment
     * attached.
     */
    public final void showSuccessDialog(String message) {
        AlertBuilder builder = DialogStyler.newBuilder(requireContext())
                .title(getString(R.string.text_succes));
        builder.params.message = message;
        builder.positiveButton(getString(R.string.text_ok), null);

        AppDialog dialog = builder.create();
        DialogStyler.styleDialog(dialog, null);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but refuses new ones. The execute calls in this class
        // catch that rejection.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // A null token removes every pending callback and message on this handler.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    // Obtient la couleur du thème
    public final int getThemeColor(int colorResId) {
        return ThemeColors.resolveColor(colorResId, requireContext());
    }

    /** Obtient une clé pour les statistiques basée sur l'ID utilisateur et playlist */
    public final TimeRange2 getStatsKey() {
        // Returns null when detached, because the session lookup needs a context.
        if (!isAdded()) {
            return null;
        }
        SessionManager sessionManager = SessionManager.getInstance(requireContext());
        long userId = sessionManager.getUserId();
        long playlistId = sessionManager.getPlaylistId();
        // -1 from the session means the id is unset. Either one missing yields null, which callers
        // treat as no stats.
        if (userId == -1 || playlistId == -1) {
            return null;
        }
        // Constructed as (userId, playlistId). Callers read end as the playlist id and compare
        // start with cachedStatsKeyA.
        return new TimeRange2(userId, playlistId);
    }

    // Initialise le fragment avec le SubscriptionManager
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the same instance is shared with that activity's other
        // fragments and outlives this fragment.
        updateViewModel = (UpdateViewModel) new ViewModelProvider(requireActivity()).get(UpdateViewModel.class);

        // Posted before the attach check below; onResume posts another.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UpdateStatePoller(this, handler));



        if (!isAdded()) {
            return;
        }

        // If the manager cannot be obtained, the screen falls back to the unknown plan label and
        // unknown status.
        try {
            subscriptionManager = SubscriptionManager.getInstance(requireContext());
        } catch (Exception e) {
            Log.e("PlaylistGeneralFragment", "Impossible d'initialiser SubscriptionManager", e);
            if (subscriptionTypeView != null) {
                subscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            }
            refreshSubscriptionState(getString(R.string.ui_statut_inconnu));
            return;
        }

        if (subscriptionManager == null) {
            if (subscriptionTypeView != null) {
                subscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            }
            refreshSubscriptionState(getString(R.string.ui_statut_inconnu));
            return;
        }

        // Both observers are tied to the view lifecycle. The explicit calls after them draw the
        // current values right away, without waiting for a change.
        subscriptionManager.premiumStatus.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 0));
        subscriptionManager.activeSku.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 1));
        onSubscriptionChanged((Boolean) subscriptionManager.premiumStatus.getValue());
        updateSubscriptionType((Boolean) subscriptionManager.premiumStatus.getValue());
    }

    /** A progress broadcast (or the saved state on open): shown in the bar and status line, and kept for the next open. */
    public final void onProgressUpdate(int progress, String status) {
        // A null status leaves the status text as it is, but it is still saved along with the
        // progress.
        if (updateProgressBar != null)
            updateProgressBar.setProgress(progress);
        if (updateStatusView != null && status != null)
            updateStatusView.setText(status);
        saveUpdateProgress(progress, status);
    }
}
