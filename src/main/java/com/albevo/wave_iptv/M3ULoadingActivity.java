/*
 * Drives the screen where a user picks or adds an IPTV playlist and then loads its content, and
 * checks playlist URLs over HTTP before they are loaded. onCreate either starts a load for the
 * session's active playlist right away, or builds a three-tab pager (QR code, ID, direct URL) for
 * choosing a source. startLoading runs an M3uLoadTask on the shared ioExecutor, and onStop,
 * onBackPressed and onDestroy check that task's status to stop, confirm or shut down. The URL
 * helpers work as a chain: validateUrl checks the format, validateUrlWithFallback probes the URL
 * and may retry over plain HTTP, and probeUrl sends HEAD or ranged GET requests and follows
 * redirects by hand. openPlaylistStream follows redirects in the same way when it opens the real
 * download stream.
 */
package com.albevo.wave_iptv;


import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import app.analytics.DialogCancelListener;
import focus.FocusOnShowListener;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import app.epg.PlaylistEntitySupplier;
import app.epg.QrUrlLoadTask;
import app.epg.LoadingDialogClickListener;
import app.epg.DialogKeyListener;
import app.epg.M3UClickListener;
import app.epg.M3uLoadKeyListener;
import app.epg.KeyHandler;
import app.epg.ActivityResultConsumer;
import app.epg.PlaylistAdapter;
import epg.M3uLoadListener;
import app.epg.M3uLoadTask;
import app.epg.PlaylistInfo;
import app.epg.M3uLoadingCallback;
import app.epg.DetailedException;
import app.epg.M3ULoadingTask;
import app.epg.M3ULoadingPagerAdapter;


import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.session.SessionManager;

import com.albevo.wave_iptv.onboarding.OnboardingAnalytics;


import app.util.UrlValidationUtils;
import app.util.AppUtils;


import com.google.android.material.tabs.TabLayoutMediator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;





/**
 * Besides the usual activity lifecycle, this class is the M3uLoadListener handed to M3uLoadTask,
 * and it is the host that the pager adapter, tab callbacks and listeners receive as their first
 * argument.
 */
public class M3ULoadingActivity extends BaseActivity implements M3uLoadListener, app.epg.Marker5 {

    /**
     * Matches any standalone three-digit number from 100 to 599, for example "404" in "error 404".
     * isHttpStatusDetail uses it to find candidate status codes inside an error detail.
     */
    public static final java.util.regex.Pattern HTTP_CODE_PATTERN = Pattern.compile("\\b[1-5][0-9]{2}\\b");

    // Instance members
    public AppDatabase database;
    /**
     * Holds the most recent load task, or null before any load has started. onStop, onBackPressed
     * and onDestroy all check its status, so it has to be replaced each time startLoading runs.
     */
    public M3uLoadTask loadTask;
    public SessionManager session;
    public PlaylistAdapter loadingState;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public OnboardingAnalytics analytics;
    public Button stopButton;
    /**
     * A value of -1 means the intent carried no "user_id_for_playlist" extra. In that case
     * onCreate chooses a background callback based on the session.
     */
    public long userId = -1;
    public final Handler uiHandler = new Handler();
    /**
     * A single worker thread, so the work that M3uLoadTask posts here runs one job at a time in
     * the order it was submitted. onDestroy shuts it down only when no load is still running.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    
    // Fragments pour le ViewPager
    public QRConnectionFragment qrConnectionFragment;
    public IdFragment idFragment;
    public DirectUrlFragment directUrlFragment;
    public int selectedTab = 0;

    /**
     * Sets up the common UI first, then picks a mode from the LOAD_CONTENT_FOR_ACTIVE_PLAYLIST
     * extra. In mode 1 the selection UI is hidden and the active playlist is loaded straight away.
     * In mode 2 the tabs, buttons and key handling are rebuilt for choosing or adding a playlist.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3u_loading_screen);

        // Initialisation commune
        session = SessionManager.getInstance(this);
        analytics = new OnboardingAnalytics(this);

        // Initialisation des onglets
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Création des fragments
        qrConnectionFragment = new QRConnectionFragment();
        idFragment = new IdFragment();
        directUrlFragment = new DirectUrlFragment();

        // Configuration du ViewPager2
        M3ULoadingPagerAdapter pagerAdapter = new M3ULoadingPagerAdapter(this, this);
        // Attaching the adapter before TabLayoutMediator.attach lets the mediator create one tab
        // for each page the adapter reports.
        viewPager.setAdapter(pagerAdapter);

        // Liaison des onglets au ViewPager
        TabLayoutMediator initialMediator = new TabLayoutMediator(tabLayout, viewPager,
                new M3uLoadingCallback(this, 2)
        );
        initialMediator.attach();

        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView loadingMessage = findViewById(R.id.loadingMessage);
        Button loadButton = findViewById(R.id.btnLoad);
        stopButton = findViewById(R.id.btnStopLoading);

        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("m3uLinks");

        // Initialiser la base de données
        database = AppDatabase.getInstance(getApplicationContext());

        // Déterminer le mode de fonctionnement en fonction de l'intent de lancement.

        boolean loadActiveContent = getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

        // Mode 1 needs both a valid active user and a valid active playlist in the session. If
        // either one is -1, the activity shows a toast and closes itself instead of loading.
        if (loadActiveContent) {
            // MODE 1 : Lancement direct du chargement du contenu de la playlist active
            // On cache l'interface de sélection des playlists
            findViewById(R.id.mainCard).setVisibility(View.GONE);
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
            findViewById(R.id.viewPager).setVisibility(View.GONE);
            findViewById(R.id.btnLoad).setVisibility(View.GONE);

            long activeUserId = session.getActiveUserId();
            long activePlaylistId = session.getActivePlaylistId();

            if (activeUserId != -1 && activePlaylistId != -1) {
                // The supplier runs on the common ForkJoinPool, because no executor is given.
                // Since thenAccept is not the async variant, the consumer usually runs on that
                // same pool thread and not on the main thread.
                CompletableFuture.supplyAsync(new PlaylistEntitySupplier(this, activePlaylistId, 1))
                        .thenAccept(new ActivityResultConsumer(this, activePlaylistId, 1));
            } else {
                // Cas d'erreur où la session est invalide au lancement
                AppUtils.makeCustomToast(this, getString(R.string.toast_erreur_session_invalide_veuillez_relancer_lapplica), Toast.LENGTH_LONG).show();
                // finish() is called here, in onCreate, so the activity closes without ever
                // showing the hidden selection screen.
                finish();
            }

        } else {
            // MODE 2 : sélection ou ajout d'une playlist
            Log.i("FadeMove", "Démarrage en mode normal (sélection ou ajout).");
            // Récupérer l'user_id marqué dans l'intent
            userId = getIntent().getLongExtra("user_id_for_playlist", -1);
            // Only a missing user id triggers the background callback. The two branches differ
            // only in the mode number passed to M3uLoadingCallback and in the handlers given to
            // subscribe. In both, the work runs on the io scheduler and completes on the main
            // thread.
            if (userId == -1) {
                // Exécute la tâche en arrière-plan puis revient sur le thread principal
                if (session.getActiveUserId() != -1 && session.getActivePlaylistId() != -1) {
                    M3uLoadingCallback loadCallback = new M3uLoadingCallback(this, 1);
                    Completable.fromRunnable(loadCallback)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                } else {
                    M3uLoadingCallback loadCallback = new M3uLoadingCallback(this, 0);
                    Completable.fromRunnable(loadCallback)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new com.google.firebase.firestore.remote.g_2(9), new com.google.firebase.firestore.remote.g_2(10));
                }
            }

            // This skips the whole selection UI setup if finish() has already been called by this
            // point.
            if (!isFinishing()) {
                // On s'assure que les vues principales sont visibles
                findViewById(R.id.mainCard).setVisibility(View.VISIBLE);

                // Mise à jour des références aux vues
                tabLayout = findViewById(R.id.tabLayout);
                viewPager = findViewById(R.id.viewPager);

                // Initialisation des fragments
                if (qrConnectionFragment == null) {
                    qrConnectionFragment = new QRConnectionFragment();
                }
                if (idFragment == null) {
                    idFragment = new IdFragment();
                }
                if (directUrlFragment == null) {
                    directUrlFragment = new DirectUrlFragment();
                }

                // Configuration du ViewPager2
                initialMediator.detach();
                // The first mediator was detached just above, and now a new adapter and a new
                // mediator with a different strategy value replace it. Otherwise two mediators
                // would both drive the same TabLayout.
                M3ULoadingPagerAdapter modePagerAdapter = new M3ULoadingPagerAdapter(this, this);
                viewPager.setAdapter(modePagerAdapter);

                // Configuration des onglets
                new TabLayoutMediator(tabLayout, viewPager,
                        new M3uLoadingCallback(this, 4)
                ).attach();

                // Écouteur de changement de page
                pageController = new androidx.viewpager2.adapter.LoadingPageChangeCallback(this, 2);
                // The callback is kept in the pageController field, and not only registered, so
                // that other code can reach the same instance later.
                viewPager.registerOnPageChangeCallback(pageController);

                // Mettre à jour le texte du bouton initial
                updateLoadButton(0);

                // Initialiser les éléments UI
                progressBar = findViewById(R.id.progressBar);
                loadingMessage = findViewById(R.id.loadingMessage);
                loadButton = findViewById(R.id.btnLoad);
                if (loadButton != null) {
                    // The load button is hidden here, but it still gets its click and key
                    // listeners below, so showing it later needs no extra setup.
                    loadButton.setVisibility(View.GONE);
                }
                stopButton = findViewById(R.id.btnStopLoading);

                // Écouteurs de clic et de touches
                if (loadButton != null) {
                    loadButton.setOnClickListener(new M3UClickListener(this, 1));
                    loadButton.setOnKeyListener(new KeyHandler(this, 15));
                }
                if (stopButton != null) {
                    stopButton.setOnClickListener(new M3UClickListener(this, 2));
                }

                // Positionner le focus initial sur les onglets
                viewPager.post(new M3ULoadingTask(this, 3));

                // Ajouter un écouteur de touches sur chaque onglet
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // This runs after the mediator is attached, so tabLayout already holds one tab
                    // per page. Each tab's view is taken from the TabLayout's first child at the
                    // tab's index, and a tab is skipped if that strip is missing or too short.
                    // Each listener is given the tab's own index through the final copy, position.
                    final int position = i;
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    View tabView = null;
                    if (tab != null) {
                        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
                        if (slidingTabStrip != null && tab.getPosition() < slidingTabStrip.getChildCount()) {
                            tabView = slidingTabStrip.getChildAt(tab.getPosition());
                        }
                    }
                    if (tabView != null) {
                        tabView.setOnKeyListener(new M3uLoadKeyListener(this, position));
                    }
                }

            }
        }
    }

        @Override
        public final void onDestroy () {
            // A running load still hands its last steps to ioExecutor; LoadFinishRunnable shuts it down then.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                // Android does not allow a new task to be submitted to a shut-down executor; it
                // rejects it. That is why shutdown waits while a load may still post work here.
                ioExecutor.shutdown();
            }
            super.onDestroy();
        }

        @Override
        public final void onStop () {
            super.onStop();
            // Signaler l'arrêt à la tâche de chargement si elle est en cours
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancelled = true;
            }
        }

        /**
         * Shows the loading modal and the stop button, then starts a fresh M3uLoadTask. An
         * AsyncTask can only be executed once, so each load needs a new instance, and the old
         * reference in loadTask is overwritten.
         */
        public final void startLoading (final String url, final String username,
        final String password,
        final String type,
        final String name,
        final String originalUrl,
        final long lastUpdated){
            View loadingModal = findViewById(R.id.loadingModal);
            ProgressBar progressBar = findViewById(R.id.progressBar);
            TextView loadingMessage = findViewById(R.id.loadingMessage);
            stopButton = findViewById(R.id.btnStopLoading);

            if (loadingModal != null) {
                loadingModal.setVisibility(View.VISIBLE);
            }
            if (stopButton != null) {
                stopButton.setVisibility(View.VISIBLE);
                // The post runs its task after the stop button has become visible and been laid
                // out.
                stopButton.post(new M3ULoadingTask(this, 4));
            }

            loadTask = new M3uLoadTask(this, database, session, progressBar, loadingMessage, this, ioExecutor);
            // PlaylistInfo takes its arguments in the order username, password, url, type, name,
            // originalUrl, which is not the same as this method's parameter order.
            PlaylistInfo playlistInfo = new PlaylistInfo(username, password, url, type, name, originalUrl);
            playlistInfo.targetUserId = lastUpdated;
            // execute() hands playlistInfo to the task. The task also keeps ioExecutor, which it
            // received in its constructor.
            loadTask.execute(playlistInfo);
        }

        /**
         * Builds a custom, non-cancelable dialog for stopping a load that is in progress. Back and
         * taps outside the dialog do nothing, so the user has to press one of the two buttons. The
         * confirm button's listener gets this activity and the dialog.
         */
        public final void showStopConfirmation () {
            AlertBuilder builder = new AlertBuilder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_stop_loading_confirmation, null);
            builder.setView(dialogView);

            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
            AppDialog dialog = builder.create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            btnCancel.setOnClickListener(new DialogCancelListener(dialog, 5));
            btnConfirm.setOnClickListener(new LoadingDialogClickListener(this, dialog, 0));
            dialog.setOnShowListener(new FocusOnShowListener(btnCancel, 4));
            // With cancelable set to false, the back key cannot dismiss the dialog while a load is
            // running.
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Shows the given message in a dialog with an OK button. Every view lookup is
         * null-checked, so a layout without tvErrorMessage or btnOk still shows the dialog, just
         * without that text or button wiring.
         */
        public final void showValidationError (String errorMessage){
            AlertBuilder builder = new AlertBuilder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
            builder.setView(dialogView);

            TextView tvErrorMessage = dialogView.findViewById(R.id.tvErrorMessage);
            Button btnOk = dialogView.findViewById(R.id.btnOk);


            if (tvErrorMessage != null) {
                tvErrorMessage.setText(errorMessage);
            }

            AppDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            if (btnOk != null) {
                btnOk.setOnClickListener(new DialogCancelListener(dialog, 6));
                dialog.setOnShowListener(new FocusOnShowListener(btnOk, 3));
            }

            // Permet la fermeture avec la touche retour
            dialog.setCancelable(true);
            // A tap outside the dialog does not close it, so a stray touch cannot dismiss the
            // error before the user has read it.
            dialog.setCanceledOnTouchOutside(false);

            // Définit un écouteur de touches pour le dialogue
            dialog.setOnKeyListener(new DialogKeyListener(dialog, 0));

            dialog.show();
        }

        /**
         * Any position other than 0 gets the "load playlist" text. That covers the ID tab at 1 and
         * the URL tab at 2, and any other index as well.
         */
        public final void updateLoadButton ( int position){
            Button loadButton = findViewById(R.id.btnLoad);
            if (loadButton != null) {
                if (position == 0) { // Onglet QR Code
                    loadButton.setText(getString(R.string.btn_generate_code));
                } else { // Autres onglets (ID et URL)
                    loadButton.setText(getString(R.string.ui_load_playlist));
                }
            }
        }

        public final void checkUrlFormat (String urlString) throws DetailedException {
            // Vérifier que l'URL n'est pas vide
            if (urlString == null || urlString.trim().isEmpty()) {
                throw new DetailedException(
                        getString(R.string.text_url_vide),
                        getString(R.string.text_url_ne_peut_pas_etre_vide)
                );
            }

            // Vérifier que l'URL commence par http:// ou https://
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                throw new DetailedException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_url_doit_commencer_par_http_ou_https)
                );
            }

            // The host check throws DetailedException inside this try. It is not a
            // MalformedURLException, so it passes straight out instead of being rewrapped as a
            // malformed-URL error.
            try {
                // Vérifier le format de l'URL
                URL url = new URL(urlString);

                // Vérifier que l'hôte n'est pas vide
                String host = url.getHost();
                if (host == null || host.trim().isEmpty()) {
                    throw new DetailedException(
                            getString(R.string.text_url_invalide),
                            getString(R.string.text_nom_dhote_invalide)
                    );
                }

            } catch (MalformedURLException e) {
                throw new DetailedException(
                        getString(R.string.text_url_mal_formee),
                        getString(R.string.text_format_url_invalide, e.getMessage())
                );
            }
        }

        /**
         * Vérifie si l'URL est accessible (avec timeout)
         */
        public final void checkUrlReachable (URL url) throws DetailedException {
            // Sends a blocking GET with 5-second connect and read timeouts and follows redirects
            // automatically. Callers must run it off the main thread, because Android refuses
            // network access there.
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000); // 5 secondes de timeout
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

                // Tenter de récupérer le code de réponse
                int responseCode = connection.getResponseCode();

                // Vérifier si la connexion a réussi (codes 2xx et 3xx)
                if (responseCode >= 200 && responseCode < 400) {
                    // Vérifier le type de contenu si possible
                    String contentType = connection.getContentType();
                    // The content type only causes a warning in the log and never fails the check.
                    // An unexpected type such as "image/png" still counts as reachable.
                    if (contentType != null) {
                        if (!contentType.toLowerCase(Locale.ROOT).contains("xml") &&
                                !contentType.toLowerCase(Locale.ROOT).contains("text") &&
                                !contentType.toLowerCase(Locale.ROOT).contains("application/octet-stream")) {
                            Log.w("FadeMove", "Type de contenu inattendu: " + contentType);
                        }
                    }

                    connection.disconnect();
                    return; // Succès !
                } else {
                    connection.disconnect();

                    // Analyser le code de réponse pour des messages plus précis
                    if (responseCode == 401 || responseCode == 403) {
                        // The detail strings built here with "401/403" or "404" are what
                        // validateUrlWithFallback looks for when it decides not to retry over
                        // HTTP.
                        throw new DetailedException(
                                getString(R.string.text_acces_refuse_par_le_serveur),
                                getString(R.string.text_erreur_technique, "401/403")
                        );
                    } else if (responseCode == 404) {
                        throw new DetailedException(
                                getString(R.string.text_url_invalide),
                                getString(R.string.text_erreur_technique, "404")
                        );
                    } else if (responseCode >= 500) {
                        // Any code of 500 or above lands here. Codes such as 1xx or 4xx other than
                        // 401, 403 and 404 fall through to the generic connection error below.
                        throw new DetailedException(
                                getString(R.string.text_serveur_introuvable),
                                getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                        );
                    } else {
                        throw new DetailedException(
                                getString(R.string.text_erreur_de_connexion),
                                getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                        );
                    }
                }

            } catch (UnknownHostException e) {
                // Each network exception is turned into a DetailedException with a title and a
                // detail. UnknownHostException reports the host taken from the URL, while the
                // other two report the exception's message.
                throw new DetailedException(
                        getString(R.string.text_serveur_introuvable),
                        getString(R.string.text_impossible_de_resoudre_le_nom_dhote, url.getHost())
                );
            } catch (java.net.SocketTimeoutException e) {
                throw new DetailedException(
                        getString(R.string.text_delai_depasse),
                        getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
                );
            } catch (IOException e) {
                throw new DetailedException(
                        getString(R.string.text_erreur_de_connexion),
                        getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
                );
            }
        }

        /**
         * This may be called from a background thread. Logging and analytics happen on the calling
         * thread, and the UI work is handed to runOnUiThread.
         */
        public final void handleQrError (String errorMessage){
            Log.e("FadeMove", "QR Code error: " + errorMessage);

            // Analytics
            analytics.trackConnectionFailure("qr", "qr_error", errorMessage);
          runOnUiThread(new QrUrlLoadTask(this, errorMessage, 0));
        }



        /**
         * Handles D-pad down when focus is on the TabLayout or on any view nested inside it. On
         * tab 1 or tab 2 the key moves focus into that fragment's first field and is consumed. On
         * tab 0, and for all other keys, the event goes to the default dispatch.
         */
        @Override
        public final boolean dispatchKeyEvent (KeyEvent event){
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Vérifier si le focus est sur le TabLayout lui-même ou sur un de ses onglets
                    View focusedView = getCurrentFocus();
                    boolean isTab = focusedView == tabLayout;
                    // Walks up the parents of the focused view until it reaches tabLayout or a
                    // parent that is not a ViewGroup. That is how a focused tab view, which sits
                    // inside the tab strip, still counts as a tab.
                    if (!isTab && tabLayout != null && focusedView != null) {
                        // Doit être un enfant direct ou indirect du TabLayout pour être considéré comme un "onglet"
                        ViewGroup parent = (ViewGroup) focusedView.getParent();
                        while (parent != null) {
                            if (parent == tabLayout) {
                                isTab = true;
                                break;
                            }
                            if (parent.getParent() instanceof ViewGroup) {
                                parent = (ViewGroup) parent.getParent();
                            } else {
                                break;
                            }
                        }
                    }

                    if (isTab) {
                        int currentPosition = viewPager.getCurrentItem();

                        // Sur l'onglet QR Code, pas de navigation vers un champ
                        if (currentPosition == 0) {
                            Log.d("FadeMove", "dispatchKeyEvent: Fragment QR - pas de navigation vers champ");
                        }

                        // Pour les autres onglets, donner focus au premier champ
                        if (currentPosition == 1 && idFragment != null) {
                            Log.d("FadeMove", "dispatchKeyEvent: Tentative de focus sur IdFragment (premier champ)");
                            // Returning true consumes the key, so the default focus search does
                            // not also move focus.
                            idFragment.requestUrlFocus();
                            return true;
                        }
                        else if (currentPosition == 2 && directUrlFragment != null) {
                            Log.d("FadeMove", "dispatchKeyEvent: Tentative de focus sur DirectUrlFragment (premier champ)");
                            directUrlFragment.requestUrlFocus();
                            return true;
                        }
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }

        /**
         * While a load is running, back opens the stop confirmation instead of leaving the screen.
         * After the task has finished, or if none was ever started, back behaves normally.
         */
        @Override
        public final void onBackPressed () {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                showStopConfirmation();
            } else {
                super.onBackPressed();
            }
        }

        /**
         * Uses the tab's public view field, not a child index into the tab strip as onCreate does.
         * It assumes viewPager is set whenever tabLayout is.
         */
        public final void focusCurrentTab () {
            if (tabLayout != null) {
                int position = viewPager.getCurrentItem();
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    View tabView = tab.view;
                    if (tabView != null) {
                        tabView.requestFocus();
                        Log.d("FadeMove", "Focus donné à l'onglet " + position);
                    }
                }
            }
        }

        // Méthode pour obtenir un nom personnalisé pour la playlist à partir de l'URL
        public final String extractPlaylistName (String url){
            // Takes the part of the path after the last "/" and removes the last extension. For
            // example, "/lists/my.list.m3u" gives "my.list". If that leaves an empty string, as
            // with "/" or "/.m3u", or if the URL does not parse, the localized default name is
            // returned.
            try {
                URL parsedUrl = new URL(url);
                String path = parsedUrl.getPath();

                // Essayer d'extraire un nom significatif du chemin
                if (path != null && path.contains("/")) {
                    String lastSegment = path.substring(path.lastIndexOf("/") + 1);
                    if (lastSegment.contains(".")) {
                        // Si c'est un fichier, prendre le nom sans l'extension
                        lastSegment = lastSegment.substring(0, lastSegment.lastIndexOf("."));
                    }
                    if (!lastSegment.isEmpty()) {
                        return lastSegment;
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged. Control then falls through to the default name, so
                // this method never throws.
                Log.w("M3ULoadingActivity", "Erreur lors de l'extraction du nom de playlist depuis l'URL", e);
            }

            // Nom par défaut localisé
            return getString(R.string.text_playlist_m3u_default);
        }

        // Nombre maximal de redirections suivies manuellement
        private static final int MAX_REDIRECTS = 5;

        // Détection simple d'un XMLTV via le chemin ou la query
        public static boolean isXmltvUrl(URL url)
        {
            // The test is a case-insensitive substring match on the path and then on the query,
            // and the host is ignored. For example, a path "/XMLTV.php" or a query "type=xmltv"
            // both return true.
            String path = url.getPath();
            if (path != null && path.toLowerCase(Locale.ROOT).contains("xmltv"))
            {
                return true;
            }
            String query = url.getQuery();
            if (query != null && query.toLowerCase(Locale.ROOT).contains("xmltv"))
            {
                return true;
            }
            return false;
        }

        // User-Agent envoyé avec chaque requête
        private static final String UA =
                "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0";

        // Ouvre une connexion HTTP configurée avec la méthode donnée
        public static HttpURLConnection openConfiguredConnection(
                URL url, String method, boolean withRange) throws IOException
        {
            // The connection is returned unopened, so the caller's first getResponseCode sends the
            // request. Redirects are not followed automatically, because probeUrl handles them
            // itself.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Ne pas suivre les redirections automatiquement
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", UA);
            conn.setRequestProperty("Connection", "close");
            // Demande une réponse non compressée
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Ne demande que le premier octet si Range est activé
            if (withRange)
            {
                // "bytes=0-0" asks for only the first byte. A server that honors it answers 206,
                // which still falls in the 2xx range that probeUrl accepts.
                conn.setRequestProperty("Range", "bytes=0-0");
            }
            return conn;
        }

        // Vérifie le format de l'URL puis la valide avec repli HTTPS -> HTTP
        public static String validateUrl(M3ULoadingActivity activity, String urlString) throws DetailedException
        {
            // Repeats the format checks of checkUrlFormat and then probes over the network,
            // returning either the original URL or its HTTP downgrade. This is blocking network
            // work, so callers must stay off the main thread.
            if (urlString == null || urlString.trim().isEmpty())
            {
                throw new DetailedException(
                        activity.getString(R.string.text_url_vide),
                        activity.getString(R.string.text_url_ne_peut_pas_etre_vide)
                );
            }
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://"))
            {
                throw new DetailedException(
                        activity.getString(R.string.text_url_invalide),
                        activity.getString(R.string.text_url_doit_commencer_par_http_ou_https)
                );
            }

            try
            {
                // A MalformedURLException from this parse is not caught as malformed here. It
                // reaches the generic Exception handler below and is reported as an unexpected
                // error.
                String host = new URL(urlString).getHost();
                if (host == null || host.trim().isEmpty())
                {
                    throw new DetailedException(
                            activity.getString(R.string.text_url_invalide),
                            activity.getString(R.string.text_nom_dhote_invalide)
                    );
                }
                String validatedUrl = activity.validateUrlWithFallback(urlString);
                // A result that differs from the input means the HTTPS-to-HTTP fallback was used.
                // Credentials are masked before either URL is written to the log.
                if (!validatedUrl.equals(urlString))
                {
                    Log.i("FadeMove", "Fallback HTTPS→HTTP appliqué: "
                            + UrlValidationUtils.maskCredentials(urlString) + " → "
                            + UrlValidationUtils.maskCredentials(validatedUrl));
                }
                return validatedUrl;
            }
            catch (DetailedException e)
            {
                // DetailedException is rethrown as it is, so that the generic handler below does
                // not replace its specific title and detail.
                throw e;
            }
            catch (Exception e)
            {
                throw new DetailedException(
                        activity.getString(R.string.text_erreur_inattendue),
                        activity.getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage())
                );
            }
        }

        // Indique si le détail correspond à un message portant un code HTTP
        private boolean isHttpStatusDetail(String detail)
        {
            // Returns true only when some three-digit number in the detail, formatted into either
            // error resource and lowercased, reproduces the whole detail exactly. A detail that
            // merely contains a number, such as a host name with "500" in it, does not match.
            Matcher m = HTTP_CODE_PATTERN.matcher(detail);
            while (m.find())
            {
                String code = m.group();
                // The caller has already lowercased the detail, so the rebuilt strings are
                // lowercased too before comparing. text_code_reponse_http is formatted with an int
                // and text_erreur_technique with a string, matching how they are built elsewhere.
                if (detail.equals(getString(R.string.text_code_reponse_http, Integer.parseInt(code)).toLowerCase(Locale.ROOT))
                        || detail.equals(getString(R.string.text_erreur_technique, code).toLowerCase(Locale.ROOT)))
                {
                    return true;
                }
            }
            return false;
        }

        // Valide l'URL avec repli automatique HTTPS -> HTTP
        public final String validateUrlWithFallback(String urlString) throws DetailedException
        {
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://"))
            {
                throw new DetailedException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_url_doit_commencer_par_http_ou_https)
                );
            }

            try
            {
                probeUrl(urlString); // même URL, même protocole
                return urlString;
            }
            catch (DetailedException mve)
            {
                // Pas de repli HTTP pour les erreurs qui portent un code HTTP
                // (URL joignable mais contenu/credentials invalide)
                String detail = mve.detail != null ? mve.detail.toLowerCase(Locale.ROOT) : "";
                // A server that answered with a status code was reachable, so switching protocol
                // would not help. Details from probeUrl's redirect errors ("Redirect sans
                // destination", "Too many redirects") carry no code and still allow the fallback.
                // Because this uses contains, any detail with "404" anywhere in it blocks the
                // fallback.
                boolean credentialOrNotFound =
                        detail.contains("401/403") ||
                                detail.contains("404") ||
                                isHttpStatusDetail(detail);

                if (urlString.startsWith("https://") && !credentialOrNotFound)
                {
                    String httpUrl = UrlValidationUtils.downgradeToHttp(urlString);
                    // The fallback is tried only when the downgrade produced a different, non-null
                    // URL. Otherwise the original HTTPS error is rethrown.
                    if (httpUrl != null && !httpUrl.equals(urlString))
                    {
                        Log.w("FadeMove", "HTTPS validation failed, retrying with HTTP: "
                                + UrlValidationUtils.maskCredentials(urlString) + " -> "
                                + UrlValidationUtils.maskCredentials(httpUrl));
                        // If the HTTP probe also fails, its exception, not the original HTTPS one,
                        // is what reaches the caller.
                        probeUrl(httpUrl);
                        Log.i("FadeMove", "HTTP fallback validation successful for: "
                                + UrlValidationUtils.maskCredentials(httpUrl));
                        return httpUrl;
                    }
                    throw mve;
                }
                throw mve;
            }
        }

        // Probing : HEAD d’abord, repli GET avec Range si HEAD échoue ou est refusé.
        // Suit les redirections manuellement.
        public final void probeUrl(String urlString) throws DetailedException
        {
            // Probes the URL with as little data as possible. XMLTV URLs get a full GET through
            // checkUrlReachable. Other URLs get a HEAD request, with a fallback to a one-byte
            // ranged GET, and redirects are followed by hand. The method returns normally on a
            // final 2xx response and throws DetailedException in every other case.
            try
            {
                URL url = new URL(urlString);
                String host = url.getHost();
                if (host == null || host.trim().isEmpty())
                {
                    throw new DetailedException(
                            getString(R.string.text_url_invalide),
                            getString(R.string.text_nom_dhote_invalide)
                    );
                }

                // Pour XMLTV on vérifie directement en GET
                if (isXmltvUrl(url))
                {
                    // The XMLTV branch skips the manual redirect loop, because checkUrlReachable
                    // lets the connection follow redirects itself.
                    checkUrlReachable(url);
                    return;
                }

                // Suivi manuel des redirections
                int redirects = 0;
                URL current = url;
                // The counter starts at 0 and the loop allows values up to MAX_REDIRECTS, so up to
                // six responses are examined, which means five redirects are followed. If the
                // sixth response is also a 3xx, the counter reaches 6, the loop ends and the "Too
                // many redirects" error is thrown. Each hop can take a HEAD and a GET request.
                while (redirects <= MAX_REDIRECTS)
                {
                    HttpURLConnection conn = null;
                    try
                    {
                        // D’abord HEAD
                        conn = openConfiguredConnection(current, "HEAD", false);

                        int code;
                        try
                        {
                            // An IOException on HEAD, such as a server dropping the connection for
                            // that method, triggers one ranged GET on the same URL. If that GET
                            // also fails, its IOException goes to the outer handlers.
                            code = conn.getResponseCode();
                        }
                        catch (IOException headFail)
                        {
                            // HEAD en échec -> repli GET avec Range
                            Log.w("FadeMove", "HEAD probe failed, retrying with GET: "
                                    + UrlValidationUtils.maskCredentials(current.toString()), headFail);
                            // The failed HEAD connection is closed before the variable is pointed
                            // at the new GET. The finally block only closes whichever connection
                            // conn holds at the end.
                            conn.disconnect();
                            conn = openConfiguredConnection(current, "GET", true);
                            code = conn.getResponseCode();
                        }

                        // Si HEAD refuse par méthode
                        if (code == 405 || code == 400)
                        {
                            // Servers that reject HEAD with 405 or 400 get a ranged GET instead.
                            // The GET's code then replaces the HEAD result for every check below.
                            conn.disconnect();
                            conn = openConfiguredConnection(current, "GET", true);
                            code = conn.getResponseCode();
                        }

                        // Redirections ? suivre manuellement
                        if (code >= 300 && code < 400)
                        {
                            String loc = conn.getHeaderField("Location");
                            if (loc == null || loc.trim().isEmpty())
                            {
                                throw new DetailedException(
                                        getString(R.string.text_erreur_de_connexion),
                                        getString(R.string.text_erreur_technique, "Redirect sans destination")
                                );
                            }
                            // Résolution relative comme un navigateur
                            URL next = new URL(current, loc);
                            // new URL(current, loc) resolves a relative Location against the
                            // current URL. For example, "/list.m3u" keeps the current scheme and
                            // host.
                            current = next;
                            redirects++;
                            continue;
                        }

                        // 2xx/3xx attendu pour le probing
                        if (code < 200 || code >= 400)
                        {
                            // A 3xx has already looped back above, so only codes below 200 or from
                            // 400 up arrive here. The detail comes from text_code_reponse_http,
                            // which is the form isHttpStatusDetail recognizes in order to block
                            // the HTTP fallback.
                            throw new DetailedException(
                                    getString(R.string.text_url_non_accessible, code),
                                    getString(R.string.text_code_reponse_http, code)
                            );
                        }

                        // Type de contenu plausible (non bloquant)
                        String ct = conn.getContentType();
                        // As in checkUrlReachable, an unexpected content type is only logged. Here
                        // the accepted set also includes the two mpegurl types used for M3U
                        // playlists.
                        if (ct != null)
                        {
                            String low = ct.toLowerCase(Locale.ROOT);
                            if (!(low.contains("text")
                                    || low.contains("application/octet-stream")
                                    || low.contains("video/x-mpegurl")
                                    || low.contains("application/x-mpegurl")))
                            {
                                Log.w("M3UValidation", "Type de contenu inattendu: " + ct);
                            }
                        }

                        return; // OK
                    }
                    finally
                    {
                        // This runs on every path through the loop body, including continue and
                        // throw, so each hop's connection is closed before the next one opens.
                        if (conn != null)
                        {
                            conn.disconnect();
                        }
                    }
                }

                // The loop only ends this way once the redirect limit is exceeded. Every other
                // path either returns or throws inside the loop.
                throw new DetailedException(
                        getString(R.string.text_erreur_de_connexion),
                        getString(R.string.text_erreur_technique, "Too many redirects")
                );
            }
            catch (MalformedURLException e)
            {
                // The more specific exception types are caught before the general IOException, so
                // each one keeps its own title. The UnknownHostException detail uses the exception
                // message, not the URL's host as checkUrlReachable does.
                throw new DetailedException(
                        getString(R.string.text_url_mal_formee),
                        getString(R.string.text_format_url_invalide, e.getMessage())
                );
            }
            catch (UnknownHostException e)
            {
                throw new DetailedException(
                        getString(R.string.text_serveur_introuvable),
                        getString(R.string.text_impossible_de_resoudre_le_nom_dhote, e.getMessage())
                );
            }
            catch (ConnectException e)
            {
                throw new DetailedException(
                        getString(R.string.text_connexion_refusee),
                        getString(R.string.text_impossible_de_se_connecter_au_serveur, e.getMessage())
                );
            }
            catch (java.net.SocketTimeoutException e)
            {
                throw new DetailedException(
                        getString(R.string.text_delai_depasse),
                        getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
                );
            }
            catch (IOException e)
            {
                throw new DetailedException(
                        getString(R.string.text_erreur_de_connexion),
                        getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
                );
            }
            catch (DetailedException e)
            {
                // The DetailedException instances thrown inside the try are passed through
                // unchanged, instead of being caught by the generic Exception handler that
                // follows.
                throw e;
            }
            catch (Exception e)
            {
                // Anything else, such as a runtime exception from the connection code, is reported
                // as an unexpected validation error with its message included.
                throw new DetailedException(
                        getString(R.string.text_erreur_inattendue),
                        getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage())
                );
            }
        }

        // Ouvre le flux de la playlist : suivi automatique des redirections pour XMLTV,
        // sinon suivi manuel des 3xx et ouverture du InputStream sur la réponse finale.
        public static InputStream openPlaylistStream(M3ULoadingActivity activity, URL url) throws IOException
        {
            // XMLTV URLs get a plain GET with automatic redirects and the raw input stream. Other
            // URLs use the manual redirect loop and may get a gzip-aware stream. Errors come out
            // as plain IOException, not DetailedException.
            if (isXmltvUrl(url))
            {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true); // autorise suivi auto pour XMLTV
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", UA);
                // On an HTTP error status, getInputStream throws an IOException, so the XMLTV path
                // also fails on 4xx and 5xx responses.
                return conn.getInputStream();
            }

            int redirects = 0;
            URL current = url;
            // The redirect limit works as in probeUrl: at most five redirects are followed, and a
            // sixth 3xx ends in the "Too many redirects" exception.
            while (redirects <= MAX_REDIRECTS)
            {
                HttpURLConnection conn = (HttpURLConnection) current.openConnection();
                conn.setInstanceFollowRedirects(false); // on gère nous-mêmes
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", UA);
                // Because gzip is requested explicitly, the response body may arrive compressed.
                // That is why the final stream goes through HttpStreams.wrapGzipIfNeeded together
                // with the connection.
                conn.setRequestProperty("Accept-Encoding", "gzip");

                int code = conn.getResponseCode();
                if (code >= 300 && code < 400)
                {
                    String loc = conn.getHeaderField("Location");
                    // The Location header is read before the connection is closed, and each
                    // redirect hop is closed before the next connection opens.
                    conn.disconnect();
                    if (loc == null || loc.trim().isEmpty())
                    {
                        throw new IOException("Redirect without Location header when fetching " + current);
                    }
                    // Relative Location values are resolved against the current URL, as in
                    // probeUrl.
                    current = new URL(current, loc); // résolution relative incluse
                    redirects++;
                    continue;
                }
                if (code >= 400)
                {
                    // On laisse remonter l’erreur HTTP
                    conn.disconnect();
                    // Any code of 400 or above fails here with the code and the URL that was being
                    // fetched. A code below 300, including a 1xx, falls through and is treated as
                    // success.
                    throw new IOException("HTTP " + code + " while fetching " + current);
                }
                // On success the connection is left open, because the returned stream reads from
                // it. Closing the stream is the caller's job.
                return app.util.HttpStreams.wrapGzipIfNeeded(conn, conn.getInputStream());
            }
            // The message names the URL the caller first passed in, not the last redirect target.
            throw new IOException("Too many redirects while fetching " + url);
        }

    // --- app-start: the pager's page callback, kept for ModalActionRunnable ---
    public androidx.viewpager2.adapter.LoadingPageChangeCallback pageController;
}
