/*
 * Drives the TV onboarding on top of AppIntro2: it decides whether this is a first launch, adds a
 * welcome slide (unless told to skip it) and a connection slide, and reports each step to Firebase
 * Analytics. A scanned or typed playlist address goes through processUrlConnection, which
 * validates it and resolves link shorteners. From there Xtream credentials go to connectXtream,
 * which starts the foreground import service and the import task, while a direct M3U link is
 * checked asynchronously. URL checks, EPG work and backup restore share one single-thread
 * executor, so they run one after another. The guide download, started from navigateToNextScreen,
 * is spooled to a temp file and parsed in batches, optionally into a staging table swapped in at
 * the end, while broadcastEpgUpdateStatus mirrors progress to preferences and local broadcasts.
 * State lives in public fields and static accessors, which the task and callback objects created
 * with this activity can reach.
 */
package com.albevo.wave_iptv.onboarding;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.leanback.widget.c0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.appintro.AppIntro2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.remote.g_2;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;

import androidx.activity.result.ActivityResultLauncher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.adapters.AvatarAdapter;
import app.epg.CancelListener;
import callbacks.CapturedRunnable;
import callbacks.DialogShowListener;
import callbacks.LoadingProgressTask;
import callbacks.PremiumActionListener;
import callbacks.ResolvedUrlConsumer;
import app.epg.TaskRunnable;
import app.epg.ResultConsumer;
import callbacks.SetTextTask;
import callbacks.TvgIdRemapTask;


import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import app.remotesync.DeviceAckTask;
import app.remotesync.RemoteActivationRepo;

import app.theme.ThemeColors;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.customgroups.DismissDialogListener;



import tasks.AckSuccessListener;
import app.onboarding.tasks.AppIntroCallbacks;
import app.onboarding.tasks.AppIntroTask;
import app.onboarding.tasks.ContentCounts;
import app.onboarding.tasks.DialogClickListener;
import app.onboarding.tasks.DialogDismissListener;
import app.onboarding.tasks.DismissListener;
import app.onboarding.tasks.EpgStreamSupplier;
import app.onboarding.tasks.ErrorHandler;
import app.onboarding.tasks.M3uLoadTask;
import app.onboarding.tasks.PlaylistImportRunnable;
import app.onboarding.tasks.PlaylistLoadRequest;
import app.onboarding.tasks.ValidatedUrlSupplier;
import tasks.ValidationDismissListener;
import app.onboarding.tasks.ValidationException;

import app.util.AppUtils;
import app.util.ChannelNameIndex;
import app.util.ContentType;
import app.util.EpgTimeUtils;
import app.util.HttpStreams;
import app.util.SearchIndexManager;
import app.util.UrlValidationUtils;
import app.util.XtreamUrls;

import app.model.ParseResult;

import app.xtream.LoginResult;

import epg.SmbClient;


import text.StringFormatter;

import app.logging.DebugLogger;

import compat.ServiceStarter;


import app.api.IptvApi;
import app.api.ResultHandler;

import app.zalvolin.ClickHandler;

import errors.ErrorOkListener;

import focus.FocusOnShowListener;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;








public class AppIntroActivity extends AppIntro2 {

    /**
     * Matches a standalone three-digit number from 100 to 599, the range of HTTP status codes. The
     * \b anchors stop it from matching inside longer digit runs, so "404" in "error 404" matches
     * but "4040" does not.
     */
    public static final Pattern threeDigitCodePattern = Pattern.compile("\\b[1-5][0-9]{2}\\b");
    public static final String[] supportedMimeTypes = {
            "application/zip",
            "application/x-zip-compressed",
            "application/json",
            "application/octet-stream",
            "text/plain",
            "*/*"
    };

    /**
     * Wall-clock time taken in onCreate; onDestroy subtracts it to report how long the user stayed
     * when the activity is destroyed without finishing.
     */
    public long startTimeMillis;
    public OnboardingAnalytics analyticsTracker;
    public PlaylistDao playlistDao;
    public AppDatabase database;
    /**
     * Cached loading overlay, either found in the activity layout or created by showLoadingDialog.
     * updateLoadingMessage, updateLoadingProgress and hideLoadingModal look it up by id instead of
     * reading this field.
     */
    public FrameLayout loadingModal;
    public TextView messageText;
    public ProgressBar progressBar;
    public AnimatorSet pulseAnimator;
    /**
     * Single worker thread shared by URL checks, short-link resolution, EPG download and parsing,
     * and backup restore, so these jobs run strictly in submission order. getExecutorService
     * replaces it after onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public c0_2 slideHelper;
    public View remoteActivationFooter;
    public TextView remoteActivationHintText;
    public TextView remoteActivationMacText;
    /**
     * scheduleLoadingHide acts only while this view exists and is visible; it is a different view
     * from loadingModal.
     */
    public FrameLayout loadingOverlay;
    public View loadingContent;
    public ImageView loadingLogo;
    public TextView loadingStatusText;
    /**
     * EPG background message view inside the loading modal, looked up again whenever the modal is
     * found or created.
     */
    public TextView epgBackgroundMessage;
    public AvatarAdapter avatarAdapter;
    /**
     * Position in the avatar list of the first-profile dialog; showFirstUserSetupDialog resets it
     * to 0 each time that dialog opens.
     */
    public int selectedAvatarIndex = 0;
    /**
     * The first-profile dialog currently on screen, kept so a new one can dismiss the old one and
     * onDestroy can close it.
     */
    public AppDialog firstSetupDialog;
 
    public int delayMs = 2000; 
    /**
     * Written by onPageSelected and read by onBackPressed to decide whether Back steps to the
     * previous slide or closes the activity.
     */
    public int currentSlideIndex = 0; 
 
    /**
     * Set by onQrCodeReceived before the URL is validated, and used by connectXtream as the EPG
     * source when no explicit EPG URL is passed in.
     */
    public String customEpgUrl = null; // URL EPG personnalisée lors d'un scan QR non filtré 
    
    // Référence au ConnectionMenuSlideFragment pour réactiver le QR code listener après une erreur
    public ConnectionMenuSlideFragment connectionMenuFragment;
 
    /**
     * Processed count from the last progress update that got past the 500 ms throttle in
     * broadcastEpgUpdateStatus.
     */
    public int lastProgressCount = 0; 
 
    /**
     * Uptime of the last progress update. SystemClock.uptimeMillis is used so wall-clock changes
     * cannot shorten or stretch the throttle.
     */
    public long lastProgressUpdateMs = 0L;
 
     /**
      * Main-thread handler that runs the delayed overlay hide posted by scheduleLoadingHide.
      */
     public final Handler mainHandler = new Handler(Looper.getMainLooper()); 
     /**
      * Uptime reference from which scheduleLoadingHide measures the 900 ms minimum display time.
      */
     public long lastTouchTime = 0L; 
     /**
      * Second main-thread handler, used for the 8-second premium-check timeout so that callback
      * can be removed by reference in onDestroy.
      */
     public final Handler uiHandler = new Handler(Looper.getMainLooper()); 
    /**
     * Pending premium-check timeout posted on uiHandler; kept so onDestroy can cancel it.
     */
    public AppIntroTask timeoutRunnable;
 
     /**
      * Registered as a field initializer, which meets the rule that registerForActivityResult must
      * be called before the activity reaches STARTED. It uses the OpenDocument contract, so it
      * opens the system document picker, and the picked Uri goes to an AppIntroCallbacks of kind
      * 0.
      */
     public final ActivityResultLauncher qrScanLauncher = 
             registerForActivityResult( 
                     new ActivityResultContracts.OpenDocument(), 
                     new AppIntroCallbacks(this, 0)
             ); 
 
     /**
      * Uses GetContent, which returns a content Uri picked from any app offering the requested
      * type. Its result goes to an AppIntroCallbacks of the same kind 0 as qrScanLauncher, so both
      * pickers end in the same handling.
      */
     public final ActivityResultLauncher galleryPickerLauncher = 
             registerForActivityResult(
                     new ActivityResultContracts.GetContent(),
                     new AppIntroCallbacks(this, 0)
             );

     // Manager pour le chargement de playlists
    public SessionManager playlistSession;
    /**
     * Premium-status manager obtained in onCreate; runWithPremiumCheck falls back to the singleton
     * if this is still null.
     */
    public SubscriptionManager cloudSyncManager;
    /**
     * Created lazily by sendRemoteActivationAck on first use.
     */
    public RemoteActivationRepo remoteActivationRepo;
    /**
     * Progress dialog shown by runWithPremiumCheck while entitlements refresh;
     * dismissLoadingDialog closes and clears it. It is separate from the loadingModal overlay.
     */
    public AppDialog loadingDialog;
    /**
     * Pending delayed overlay hide. scheduleLoadingHide removes the previous one before posting a
     * new one, so at most one is queued.
     */
    public AppIntroTask hideFooterRunnable;

     /**
      * Cleared by reactivateQrListener and set through markFinishRequested.
      */
     public boolean finishRequested = false; 
     /**
      * Volatile so that writes from the executor thread and the main thread are seen by both;
      * startEpgProcessingInBackground resets both flags to false at the start of each attempt.
      */
     public volatile boolean epgLoadingFlag = false;
     public volatile boolean epgDoneFlag = false; 

    // Flags pour la logique d'onboarding intelligent
    public boolean isAdditionalPlaylist = false;
    /**
     * When true the welcome slide is not added, so the connection slide sits at position 0 and
     * every position-based branch shifts by one.
     */
    public boolean skipWelcomeSlide = false;
    /**
     * -1 means no user id was supplied; onBackPressed and applyEpgChannelRemaps treat any other
     * value as a real user id.
     */
    public long providedUserId = -1L;

    public boolean navigationPending = false;
    /**
     * -1 means no EPG progress has been seen yet.
     */
    public long lastEpgProgressSeen = -1L; 
     public long lastEpgUpdateTime = -1L;

    /**
     * Reset to false by reactivateQrListener when the error state is cleared.
     */
    public boolean errorStateReset = false; 

    // Remote activation
    public String remoteActivationJobId;
    /**
     * MAC address sent with the remote-activation intent, normalized once in onCreate; the other
     * remote-activation extras are kept as given.
     */
    public String remoteActivationMacAddress;
    public String remoteActivationSourceType;
    public String remoteActivationPlaylistName;
    public String remoteActivationM3uUrl;
    public String remoteActivationServerUrl;
    public String remoteActivationUsername;
    public String remoteActivationPassword;
    public String remoteActivationEpgUrl;
    /**
     * Device MAC resolved by updateRemoteActivationMac, falling back to the intent's MAC. It is
     * shown in the footer and used for the acknowledgement when the intent gave none.
     */
    public String remoteActivationMac;
    /**
     * Guards onCreate so the remote-activation job is scheduled at most once per activity
     * instance.
     */
    public boolean remoteActivationHandled = false;
    /**
     * Set before the acknowledgement is dispatched, so sendRemoteActivationAck sends at most one
     * per activity, even if that send fails.
     */
    public boolean remoteActivationAcked = false; 

    /**
     * Wraps the base context in a configuration with the chosen locale before the activity is
     * attached, so resources resolve in that language from the first inflation. "sys_def" leaves
     * the device configuration as it is. Locale.setDefault also changes the process-wide default
     * used by formatting calls.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        String lang = getSelectedLanguage(newBase);
        if (!lang.equals("sys_def")) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Sets the activity up in a fixed order: the theme before super.onCreate so views are created
     * with it, and the locale re-applied right after. Then come the database and session
     * singletons, intent extras, the first-launch decision, slides, button tweaks and the
     * remote-activation footer. The slide order depends on skipWelcomeSlide, and every later
     * position check relies on it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) { 
        ThemeColors.applyTheme(this, getTheme());
        super.onCreate(savedInstanceState); 
        applyLocaleConfiguration();

        // Locks the screen to landscape whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        startTimeMillis = System.currentTimeMillis();
        analyticsTracker = new OnboardingAnalytics(this);
        // Static context holders read by the URL helpers; the application context is used so they
        // do not keep this activity alive.
        UrlValidationUtils.appContext = getApplicationContext();
        XtreamUrls.appContext = getApplicationContext();
        database = AppDatabase.getInstance(getApplicationContext());
        playlistDao = database.playlistDao(); 
        playlistSession = SessionManager.getInstance(this); 
        cloudSyncManager = SubscriptionManager.getInstance(this);
        slideHelper = new c0_2(getApplicationContext(), 4);
 
        // Récupérer les paramètres de l'Intent pour la logique d'onboarding intelligent 
        Intent intent = getIntent();
        if (intent != null) { 
            isAdditionalPlaylist = intent.getBooleanExtra("is_additional_playlist", false);
            skipWelcomeSlide = intent.getBooleanExtra("skip_welcome_slide", false);
            providedUserId = intent.getLongExtra("user_id", -1L);
            remoteActivationJobId = intent.getStringExtra("remote_activation_job_id");
            remoteActivationMacAddress = AppUtils.normalizeMac(intent.getStringExtra("remote_activation_mac_address"));
            remoteActivationSourceType = intent.getStringExtra("remote_activation_source_type");
            remoteActivationPlaylistName = intent.getStringExtra("remote_activation_playlist_name");
            remoteActivationM3uUrl = intent.getStringExtra("remote_activation_m3u_url");
            remoteActivationServerUrl = intent.getStringExtra("remote_activation_server_url");
            remoteActivationUsername = intent.getStringExtra("remote_activation_username");
            remoteActivationPassword = intent.getStringExtra("remote_activation_password");
            remoteActivationEpgUrl = intent.getStringExtra("remote_activation_epg_url");
            Log.d("AppIntroActivity", new StringBuilder("Intent parameters - isAdditionalPlaylist: ")
                    .append(isAdditionalPlaylist)
                    .append(", skipWelcomeSlide: ").append(skipWelcomeSlide)
                    .append(", providedUserId: ").append(providedUserId).toString());
            // Only the job id, source type and playlist name are logged; the credentials and URLs
            // from the payload stay out of the log.
            if (!TextUtils.isEmpty(remoteActivationJobId)) {
                DebugLogger.appendAndLog(new StringBuilder("Remote activation payload detected for jobId=")
                        .append(remoteActivationJobId)
                        .append(", sourceType=").append(remoteActivationSourceType)
                        .append(", playlistName="), remoteActivationPlaylistName, "AppIntroActivity");
            }
        } 
 
         // --- VÉRIFICATION OPTIMISÉE AVEC SHAREDPREFERENCES ---
 
         SharedPreferences pref = getSharedPreferences(
                 "wave_onboarding",
                 MODE_PRIVATE
         );
 
         // 1. Vérifier si l'onboarding est marqué comme complété
         boolean isOnboardingCompleted = pref.getBoolean("onboarding_completed", false);
         // Onboarding counts as done for this build only when the completed flag is set and the
         // stored version is at least 1; a completed flag stored with version 0 does not count.
         int onboardingVersion = pref.getInt("onboarding_version", 0);
 
         boolean completedCurrentVersion = isOnboardingCompleted && onboardingVersion >= 1;
 
         // 2. Vérifier si la base contient déjà des données
         boolean hasPlaylistData = pref.getBoolean("database_populated", false);
         long lastCheckTime = pref.getLong("database_last_check", 0L);
         // The cached "database populated" answer is re-checked when it is missing or older than
         // 43,200,000 ms, which is 12 hours. Example: a last check 13 hours ago makes needsRefresh
         // true even when the flag is already true.
         boolean needsRefresh = System.currentTimeMillis() - lastCheckTime > 43200000L;
 
         if (!hasPlaylistData || needsRefresh) {
             // Fallback task, queued on Room's query executor whenever the synchronous count below
             // cannot finish here.
             Runnable countPlaylists = new AppIntroTask(this, 14);
 
             // On the main thread the count runs on Room's query executor while this thread waits
             // on a latch, because Room rejects main-thread queries by default. The wait is capped
             // at 400 ms so launch is not held up for long.
             if (Looper.myLooper() == Looper.getMainLooper()) {
                 try {
                     AppDatabase db = AppDatabase.getInstance(this);
                     CountDownLatch latch = new CountDownLatch(1); 
                     // Starts with the cached flag, so a count that never reports back leaves the
                     // earlier answer in place.
                     AtomicBoolean dbPopulated = new AtomicBoolean(hasPlaylistData); 
                     db.getQueryExecutor().execute(
                             new CapturedRunnable(db, dbPopulated, latch, 25)
                     );

                     // True only when the query task counted down within 400 ms; only then does
                     // the value left in dbPopulated replace the cached flag.
                     boolean completed = latch.await(400L, TimeUnit.MILLISECONDS);
                     if (completed) {
                         hasPlaylistData = dbPopulated.get();
                         if (hasPlaylistData) {
                             // A positive result is cached together with the check time. A
                             // negative one only stamps the time, leaving database_populated
                             // false, so the next launch counts again.
                             pref.edit()
                                     .putBoolean("database_populated", true)
                                     .putLong("database_last_check", System.currentTimeMillis())
                                     .apply();
                         } else {
                             pref.edit()
                                     .putLong("database_last_check", System.currentTimeMillis())
                                     .apply();
                         }
                     } else {
                         // On timeout the count is handed to the background task, and
                         // hasPlaylistData keeps its cached value for this launch.
                         Log.w("OnboardingPreferences", "Playlist count timed out, scheduling async follow-up");
                         AppDatabase.getInstance(this).getQueryExecutor().execute(countPlaylists);
                     }
                 } catch (InterruptedException e) {
                     // Restores the interrupt flag that latch.await cleared, so code further up
                     // can still see the interruption.
                     Thread.currentThread().interrupt();
                     Log.w("OnboardingPreferences", "Playlist count interrupted", e);
                     AppDatabase.getInstance(this).getQueryExecutor().execute(countPlaylists);
                 } catch (Exception e) {
                     Log.w("OnboardingPreferences", "Unable to perform playlist count synchronously", e);
                     AppDatabase.getInstance(this).getQueryExecutor().execute(countPlaylists);
                 }
             } else {
                 // Off the main thread the task runs inline, then the flag is read back from
                 // preferences, keeping the current value when the key is absent.
                 countPlaylists.run();
                 hasPlaylistData = pref.getBoolean("database_populated", hasPlaylistData);
             }
         }

         // Onboarding counts as already seen when this version was completed or playlists exist.
         // In the code here the result only feeds the first-launch user property and the log.
         boolean shouldSkip = completedCurrentVersion || hasPlaylistData;

         Log.d("OnboardingPreferences", "Onboarding decision: completed=" + isOnboardingCompleted +
                 ", version=" + onboardingVersion + "/1" +
                 ", hasData=" + hasPlaylistData + ", shouldSkip=" + shouldSkip);

         boolean isFirstLaunch = !shouldSkip;
         String languageCode = getResources().getConfiguration().getLocales().get(0).getLanguage();
 
         FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics;
         // User properties are set before onboarding_started is logged, so that event already
         // carries them.
         firebaseAnalytics.setUserProperty("is_first_launch", String.valueOf(isFirstLaunch));
         firebaseAnalytics.setUserProperty("app_language", languageCode);
         Log.d("OnboardingAnalytics", "User properties set: first_launch=" + isFirstLaunch + ", language=" + languageCode);
         // onboardingStartTime is the reference that the slide, skip and completion events measure
         // elapsed time against.
         analyticsTracker.onboardingStartTime = System.currentTimeMillis();
         Bundle startBundle = new Bundle();
         startBundle.putLong("start_timestamp", analyticsTracker.onboardingStartTime);
         ((FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics).logEvent("onboarding_started", startBundle);
         Log.d("OnboardingAnalytics", "Onboarding started");
 
        Log.d("AppIntroActivity", "AppIntro started - First launch: " + isFirstLaunch + ", Language: " + languageCode);
 
        // Ajouter les slides d'introduction seulement si ce n'est pas un onboarding supplémentaire
        if (!skipWelcomeSlide) {
            addSlide(new WelcomeSlideFragment());
            Log.d("AppIntroActivity", "WelcomeSlide added for first onboarding");
        }
        
        // Ajouter le slide de connexion TV avec QR code
        connectionMenuFragment = new ConnectionMenuSlideFragment();
        // The fragment receives this activity before it is added. The field keeps it, so
        // resetFieldErrorStates and reactivateQrListener can reach it later.
        connectionMenuFragment.introActivity = this;
        addSlide(connectionMenuFragment);
 
        // Reports 1 or 2 slides to match whether the welcome slide was added.
        Log.d("AppIntroActivity", new StringBuilder("Slides configured: ").append(skipWelcomeSlide ? 1 : 2).append(
                " slides added (skipWelcomeSlide: ").append(skipWelcomeSlide).append(")").toString());
 
         // Swiping and the system Back button stay enabled, while vibration and the skip button
         // are turned off; onPageSelected disables skip again on every page change.
         setSwipeLock(false); 
         setSystemBackButtonLocked(false); 
         setVibrate(false); 
         setSkipButtonEnabled(false); 
         
         // Optimiser les indicateurs de slides pour TV 
         findViewById(com.github.appintro.R.id.skip).post(new AppIntroTask(this, 6));

         // Active and inactive page indicators use the accent and secondary-text colors.
         setIndicatorColor(
                 ThemeColors.resolveColor(R.color.colorAccent, this),
                 ThemeColors.resolveColor(R.color.text_secondary, this)
         );
 
         // Optimiser les boutons pour TV 
         findViewById(com.github.appintro.R.id.next).post(new AppIntroTask(this, 4));
 
         // The next, done and skip button tweaks are posted to each view, so they run once the
         // AppIntro2 layout is attached.
         findViewById(com.github.appintro.R.id.done).post(new AppIntroTask(this, 5));
 
         Log.d("AppIntroActivity", "AppIntro configuration completed - TV optimized");

        try {
            // Wrapped so a failure here leaves onboarding usable. The footer must exist first,
            // because it creates the hint and MAC text views that the next calls write to.
            showRemoteActivationFooter();
            if (remoteActivationHintText != null) {
                remoteActivationHintText.setText(R.string.onboarding_remote_activation_hint);
            }
            updateRemoteActivationMac();
            if (TextUtils.isEmpty(remoteActivationMac)) {
                // When no MAC is resolved yet, an AppIntroTask is posted to run 1200 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new AppIntroTask(this, 0), 1200L);
            }
        } catch (Exception e) {
            Log.w("AppIntroActivity", "Unable to setup onboarding remote activation footer", e);
        }

        // A remote job from the intent starts at most once. Its MAC falls back to the resolved
        // device MAC, and the work is posted rather than run inline, so it starts after onCreate
        // returns.
        if (!remoteActivationHandled && !TextUtils.isEmpty(remoteActivationJobId)) {
            remoteActivationHandled = true;
            if (TextUtils.isEmpty(remoteActivationMacAddress)) {
                remoteActivationMacAddress = AppUtils.normalizeMac(remoteActivationMac);
            }
            new Handler(Looper.getMainLooper()).post(new AppIntroTask(this, 9));
        }
     }

    /**
     * Inflates the footer once; the early return on a non-null field makes repeated calls cheap.
     * The field and text views are set before the content root is looked up, so with no root they
     * exist but the footer is never attached.
     */
    public final void showRemoteActivationFooter() {
        if (remoteActivationFooter != null) {
            return;
        }
        View footer = getLayoutInflater().inflate(
                R.layout.onboarding_remote_activation_footer,
                null
        );
        remoteActivationFooter = footer;

        remoteActivationHintText = footer.findViewById(R.id.onboardingRemoteActivationHint);
        remoteActivationMacText = footer.findViewById(R.id.onboardingRemoteActivationMac);

        ViewGroup root = findViewById(android.R.id.content);
        if (root == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Margins of 12 dp on the right and 18 dp at the bottom, converted for the current
        // density; at density 2.0 that is 24 px and 36 px.
        params.setMargins(
                0,
                0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12,
                        getResources().getDisplayMetrics()
                ),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        18,
                        getResources().getDisplayMetrics()
                )
        );
        // Not clickable or focusable, so D-pad focus never lands on the footer.
        footer.setClickable(false);
        footer.setFocusable(false);
        root.addView(footer, params);
    }

    /**
     * Prefers the MAC read from the device, normalized. If that is empty, it uses the intent's
     * MAC. The result is stored even when empty, and the footer then shows the "unavailable"
     * string instead.
     */
    public final void updateRemoteActivationMac() {
        String resolvedMac = AppUtils.resolveDeviceMac(getApplicationContext());
        resolvedMac = AppUtils.normalizeMac(resolvedMac);
        if (TextUtils.isEmpty(resolvedMac)) {
            resolvedMac = AppUtils.normalizeMac(remoteActivationMacAddress);
        }
        remoteActivationMac = resolvedMac;
        String macToDisplay = TextUtils.isEmpty(resolvedMac)
                ? getString(R.string.onboarding_remote_activation_mac_unavailable)
                : remoteActivationMac;
        if (remoteActivationMacText != null) {
            remoteActivationMacText.setText(
                    getString(R.string.onboarding_remote_activation_mac, macToDisplay)
            );
        }
    }

    /**
     * Re-applies the chosen locale after any configuration change, so resources keep the chosen
     * language instead of the incoming configuration's.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocaleConfiguration();
    }

     // -----------------------------------------------------------
 
     @Override 
     public final void onPageSelected(int position) { 
         // Runs after AppIntro2's own page handling, so the index, analytics and button states
         // below reflect the new page.
         super.onPageSelected(position); 

        currentSlideIndex = position;
        
        // Analytics pour chaque slide viewed
        String slideName = skipWelcomeSlide 
                ? (position == 0 ? getString(R.string.slide_connection_menu_name) : getString(R.string.slide_unknown_name))
                : (position == 0 ? getString(R.string.slide_welcome_name)
                : position == 1 ? getString(R.string.slide_connection_menu_name)
                : getString(R.string.slide_unknown_name));
        // Slide names depend on skipWelcomeSlide. With it, position 0 is the connection slide;
        // without it, 0 is welcome and 1 is connection. Any other position is "unknown". The
        // reported number is 1-based.
        int slideNumber = position + 1;
        // slideStartTime is reset on each page, and time_since_start counts from onboarding start,
        // not from the previous slide.
        analyticsTracker.slideStartTime = System.currentTimeMillis();
        Bundle slideBundle = new Bundle();
        slideBundle.putInt("slide_number", slideNumber);
        slideBundle.putString("slide_name", slideName);
        slideBundle.putLong("time_since_start", analyticsTracker.slideStartTime - analyticsTracker.onboardingStartTime);
        ((FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics).logEvent("slide_viewed", slideBundle);
        Log.d("OnboardingAnalytics", "Slide viewed: " + slideNumber + " (" + slideName + ")");
 
        // Skip is disabled and hidden on every page change. The done button is hidden on both
        // known slides, and the next button takes focus on the welcome slide so a remote can
        // advance.
        setSkipButtonEnabled(false); 
         View btn = findViewById(com.github.appintro.R.id.next); 
         View done = findViewById(com.github.appintro.R.id.done); 
         View skip = findViewById(com.github.appintro.R.id.skip); 
         
         if (skip != null) { 
             skip.setVisibility(View.GONE); 
         } 
         
        boolean isFirstSlide = !skipWelcomeSlide && position == 0;
        // Example: with skipWelcomeSlide false, position 1 is the connection slide; with it true,
        // position 0 is.
        boolean isConnectionSlide = (skipWelcomeSlide && position == 0) || (!skipWelcomeSlide && position == 1);
 
         if (isFirstSlide) { 
             if (btn != null) { 
                 btn.requestFocus(); 
             } 
             if (done != null) { 
                 done.setVisibility(View.GONE); 
             } 
         } else if (isConnectionSlide) { 
             if (done != null) {
                 done.setVisibility(View.GONE);
             }
         } 
        Log.d("AppIntroActivity", "Slide viewed: " + slideNumber + " (" + slideName + ")");
     } 

    /**
     * A non-null, uncancelled import task means loading is in progress, so Back asks for
     * confirmation instead of navigating. Otherwise, with the welcome slide skipped, Back closes
     * with RESULT_CANCELED only for an additional playlist or a supplied user id. In the full flow
     * it steps from slide 2 to slide 1, or closes from slide 1.
     */
    @Override
     public final void onBackPressed() { 
         if (m3uLoadTask != null && !m3uLoadTask.isCancelled()) {
             Log.d("AppIntroActivity", "Back button pressed during loading - triggering stop confirmation");
             showStopLoadingConfirmation();
             return;
         }
         
        int currentPos = currentSlideIndex;
         
         if (skipWelcomeSlide) {
             // Neither an additional playlist nor a supplied user: Back does nothing here.
             if (!isAdditionalPlaylist && providedUserId == -1L) {
                 // Pour les autres cas, ne pas fermer l'onboarding
                 Log.d("AppIntroActivity", "Back button pressed but ignored on connection slide");
             } else {
                 // Fermer l'onboarding et retourner à l'activité précédente 
                 if (isAdditionalPlaylist) {
                     Log.d("AppIntroActivity", "Back button: returning to previous activity (additional playlist)");
                 } else {
                     Log.d("AppIntroActivity", "Back button: returning to previous activity (new profile)");
                 }
                 setResult(RESULT_CANCELED);
                 finish();
             }
         } else if (currentPos == 1) {
            // Sinon, aller au premier slide
            goToPreviousSlide();
            Log.d("AppIntroActivity", "Back button: returning to slide 1");
        } else {
            Log.d("AppIntroActivity", "Back button: closing onboarding from welcome slide");
             setResult(RESULT_CANCELED);
             finish();
        }
     }

    /**
     * Logs skip analytics, increments the stored skip counter, marks the main interface reached,
     * then opens M3ULoadingActivity and finishes. The skip position is always recorded as slide 1,
     * whatever page is showing.
     */
    @Override 
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
 
        // Analytics onboarding_skipped
        long timeSpent = System.currentTimeMillis() - analyticsTracker.onboardingStartTime;
        Bundle skipBundle = new Bundle();
        skipBundle.putInt("skipped_at_slide", 1);
        skipBundle.putString("skip_reason", "skip_button");
        skipBundle.putLong("time_spent_ms", timeSpent);
        // Seconds are stored as a double, so 2500 ms reports 2.5, while the log line uses integer
        // division and prints 2.
        skipBundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
        ((FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics).logEvent("onboarding_skipped", skipBundle);
        Log.w("OnboardingAnalytics", "Onboarding SKIPPED at slide 1 after " + timeSpent / 1000L + "s");
        
        // Incrémenter le compteur de skips
        SharedPreferences pref = getSharedPreferences(
                "wave_onboarding",
                MODE_PRIVATE
        );
        // Read-modify-write with apply(): each skip adds one, so a stored 3 becomes 4.
        int skipCount = pref.getInt("skip_count", 0);
        pref.edit()
                .putInt("skip_count", skipCount + 1)
                .putString("last_skip_at_slide", String.valueOf(1))
                .putLong("last_skip_timestamp", System.currentTimeMillis())
                .apply();
        Log.w("OnboardingPreferences", "Skip count incremented to: " + (skipCount + 1) + " at slide: 1");
 
        Log.w("AppIntroActivity", "Onboarding SKIPPED at slide 1");
 
        analyticsTracker.trackMainInterfaceReached();
    
        Intent intent = new Intent(this, M3ULoadingActivity.class);
        startActivity(intent);
        finish();
    
        // Called after startActivity and finish, so the fade replaces the default transition for
        // this switch.
        overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );
    
     }

    /**
     * Logs completion time and marks onboarding completed in preferences. Unlike onSkipPressed, it
     * neither starts another activity nor finishes here.
     */
    @Override 
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment); 
 
        // Track onboarding_completed
        long completionTime = System.currentTimeMillis() - analyticsTracker.onboardingStartTime;
        Bundle completionBundle = new Bundle();
        completionBundle.putLong("completion_time_ms", completionTime);
        completionBundle.putDouble("completion_time_seconds", completionTime / 1000.0);
        completionBundle.putString("completion_status", "success");
        ((FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics).logEvent("onboarding_completed", completionBundle);
        Log.d("OnboardingAnalytics", "Onboarding COMPLETED successfully in " + completionTime / 1000L + "s");
 
        OnboardingPreferences.setOnboardingCompleted(this, null);
        
        Log.d("AppIntroActivity", "Onboarding COMPLETED successfully");
     }

    /**
     * Publishes EPG progress twice: into IPTVPrefs so later readers see the latest status, and as
     * a local UPDATE_STATUS broadcast for live listeners. Non-final updates are dropped when less
     * than 500 ms have passed since the last one. The final update is never throttled; it also
     * sends UPDATE_COMPLETE and may request EPG search indexing.
     */
    public final void broadcastEpgUpdateStatus(String message, int processed, int total, boolean completed) {
        Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        if (!completed && now - lastProgressUpdateMs < 500L) {
             return;
         }
         lastProgressUpdateMs = now;
 
         lastProgressCount = processed;
 
         // A total of 0 or less is stored as -1. While running, progress stays within 80..99,
         // leaving 100 for completion. Known total: 50 of 200 gives 80 + min(19, 5) = 85. Unknown
         // total: 12,000 processed gives 80 + 12000/5000 = 82, and it stays at 99 from 95,000 on.
         int safeTotal = total > 0 ? total : -1;
         int progress;
         if (completed) {
             progress = 100;
         } else if (safeTotal > 0) {
            progress = 80 + Math.min(19, (int) (processed * 20f / safeTotal));
         } else { 
            progress = Math.min(99, processed / 5000 + 80); 
        }

        SharedPreferences prefs = appContext.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        prefs.edit()
                .putBoolean("is_updating", !completed)
                .putString("last_update_status", message)
                .putInt("last_update_progress", progress)
                .putString("last_update_content_type", "epg")
                .putInt("last_update_content_progress", progress)
                .putInt("last_update_content_current", Math.max(0, processed))
                .putInt("last_update_content_total", safeTotal)
                .putBoolean("last_update_content_completed", completed)
                .putString("last_update_content_status", message)
                .apply();

        Intent intent = new Intent("com.albevo.wave_iptv.UPDATE_STATUS");
        intent.putExtra("status", message);
        intent.putExtra("progress", progress);
        intent.putExtra("content_type", "epg");
        intent.putExtra("content_progress", progress);
        intent.putExtra("content_current", Math.max(0, processed));
        intent.putExtra("content_total", safeTotal);
        intent.putExtra("content_completed", completed);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        if (completed) {
            Intent completeIntent = new Intent("com.albevo.wave_iptv.UPDATE_COMPLETE");
            completeIntent.putExtra("success", true);
            completeIntent.putExtra("message", message);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(completeIntent);

            // Indexing is requested only when both the active user and the active playlist are
            // known; otherwise completion is broadcast without it.
            long userId = playlistSession.getActiveUserId();
            long playlistId = playlistSession.getActivePlaylistId();
            if (userId != -1L && playlistId != -1L) {
                SearchIndexManager.getInstance(appContext)
                        .requestIndexing(userId, playlistId, EnumSet.of(ContentType.EPG), "onboarding_epg");
            }
        }
    }

    /**
     * Synchronized, so two threads asking at once after shutdown cannot each create an executor.
     * Once onDestroy has shut the old one down, the next caller gets a fresh single-thread
     * executor.
     */
    public final synchronized ExecutorService getExecutorService() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Also used as an Executor method reference by startEpgProcessingInBackground, so its
     * continuation is queued on the same worker.
     */
    public final void runOnExecutor(Runnable task) {
        getExecutorService().execute(task);
    }

    public static String getCustomEpgUrl(AppIntroActivity activity) {
        return activity.customEpgUrl;
     }

    public static SessionManager getPlaylistSession(AppIntroActivity activity) {
        return activity.playlistSession;
    }

    /**
     * Static setter so helper objects holding this activity can flag a finish;
     * reactivateQrListener clears the flag again.
     */
    public static void markFinishRequested(AppIntroActivity activity) {
        activity.finishRequested = true;
    }
 
    /**
     * Starts the first EPG attempt (retry count 1) on the shared executor before the navigation
     * work. That work runs on RxJava's io scheduler, and its completion and error callbacks are
     * delivered on the main thread.
     */
    public final void navigateToNextScreen() { 
        Log.d("AppIntroActivity", "navigateToNextScreen() appel\u00e9e");
        startEpgProcessingInBackground(1);
        AppIntroCallbacks backgroundAction = new AppIntroCallbacks(this, 6);
        // Travail en arrière-plan, résultat livré sur le thread principal
        Completable.fromRunnable(backgroundAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new g_2(24), new AppIntroCallbacks(this, 7));
    }
 
    /**
     * Posts the overlay hide only while loadingOverlay is visible, keeping it up at least 900 ms
     * counted from lastTouchTime. Example: lastTouchTime 300 ms ago gives a 600 ms delay; 1,200 ms
     * ago gives 0, so the hide runs at once. Any earlier pending hide is removed first, so only
     * the latest one runs.
     */
    public final void scheduleLoadingHide() {
        View overlay = loadingOverlay;
        if (overlay == null || overlay.getVisibility() != View.VISIBLE) {
            return;
        }
        // Garder le chargement visible au moins 900 ms
        long delay = Math.max(0L, 900L - (SystemClock.uptimeMillis() - lastTouchTime));
        if (hideFooterRunnable != null) {
            mainHandler.removeCallbacks(hideFooterRunnable);
        }
        hideFooterRunnable = new AppIntroTask(this, 10);
        mainHandler.postDelayed(hideFooterRunnable, delay);
    }

    public final void handleRestoreResult(Uri uri) {
        // A null Uri is ignored.
        if (uri == null) {
            return;
        }
        try {
            // Persistable read permission lets the Uri be opened again after the process restarts.
            // Providers that do not offer it throw; that is ignored, so a one-time read still goes
            // ahead.
            getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            );
        } catch (Exception ignored) {
        }
        showLoadingDialog();
        updateLoadingMessage(getString(R.string.restore_loading_message));
        // The modal is shown before the restore is queued. The restore runs on the shared
        // executor, so it waits behind any EPG work already queued there.
        runOnExecutor(new TaskRunnable(this, uri, 26));
     }

     /**
      * Takes a scanned QR payload: stores the optional EPG URL, rejects a blank URL with an error
      * dialog, then hands off to processUrlConnection. Only exceptions thrown synchronously by
      * processUrlConnection reach this catch; its asynchronous branches report through their own
      * handlers.
      */
     public final void onQrCodeReceived(String scannedUrl, String qrEpgUrl) { 
         Log.d("AppIntroActivity", "[QR CODE] ========== QR Code data received in AppIntroActivity =========="); 
         // Credentials inside URLs are masked before anything is logged.
         Log.d("AppIntroActivity", "[QR CODE] URL received: " + UrlValidationUtils.maskCredentials(scannedUrl));
         Log.d("AppIntroActivity", "[QR CODE] URL is null: " + (scannedUrl == null));
         Log.d("AppIntroActivity", "[QR CODE] URL is empty: " + scannedUrl.trim().isEmpty());
         Log.d("AppIntroActivity", "[QR CODE] URL length: " + scannedUrl.length());
         Log.d("AppIntroActivity", "[QR CODE] Current thread: " + Thread.currentThread().getName()); 
         Log.d("AppIntroActivity", "[QR CODE] Provided EPG URL: " + (qrEpgUrl == null ? "null" : UrlValidationUtils.maskCredentials(qrEpgUrl)));
 
         // Stocker l'EPG fourni (peut être null)
         customEpgUrl = trimToNull(qrEpgUrl);
             
         // Valider l'URL avant de procéder
        if (scannedUrl.trim().isEmpty()) { 
             Log.e("AppIntroActivity", "[QR CODE] Invalid URL received - null or empty"); 
             showErrorDialog( 
                    getString(R.string.qr_code_error_title),
                    getString(R.string.error_url_invalide_qr_code) 
             ); 
             return; 
         } 
             
        Log.d("AppIntroActivity", "[QR CODE] About to call processUrlConnection with: " + UrlValidationUtils.maskCredentials(scannedUrl));
         try { 
            processUrlConnection(scannedUrl, customEpgUrl); 
             Log.d("AppIntroActivity", "[QR CODE] processUrlConnection completed successfully"); 
         } catch (Exception e) { 
             Log.e("AppIntroActivity", "[QR CODE] Error in processUrlConnection", e); 
             showErrorDialog( 
                getString(R.string.qr_code_error_title), 
                String.format(getString(R.string.error_traitement_url), e.getMessage()) 
             ); 
         } 
     } 
 
     /**
      * All three ways out of this dialog (correct, cancel, or Back and outside cancel) share one
      * AppIntroTask of kind 11, each through its own listener.
      */
     public final void showQrCodeError(String errorMessage) { 
         Log.e("AppIntroActivity", "========== QR CODE ERROR RECEIVED =========="); 
         Log.e("AppIntroActivity", "QR Code error: " + errorMessage);
         Log.e("AppIntroActivity", "connectionMenuFragment is null: " + (connectionMenuFragment == null)); 
         String title = getString(R.string.qr_code_error_title);
 
         final AppIntroTask action = new AppIntroTask(this, 11);
 
         new AlertBuilder(this) 
                 .setTitle(title) 
                 .setMessage(errorMessage) 
                .setPositiveButton(getString(R.string.btn_corriger),
                         new DialogDismissListener(action, 0)
                 )
                .setNegativeButton(getString(R.string.btn_annuler),
                         new DialogDismissListener(action, 1)
                 )
                .setOnCancelListener(new CancelListener(action, 2)) 
                .show(); 
     }

     /**
      * Applies the same locale rule as attachBaseContext to the activity's existing Resources. It
      * is called after super.onCreate and after every configuration change, and "sys_def" leaves
      * resources untouched.
      */
     public final void applyLocaleConfiguration() {
        String lang = getSelectedLanguage(this);
        if (lang.equals("sys_def")) {
            return;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // Méthodes pour le chargement de playlists
    public M3uLoadTask m3uLoadTask;
    
    /**
     * Validates and routes one playlist URL. A link shortener is resolved asynchronously and this
     * method returns, continuing in ResolvedUrlConsumer with the EPG URL. Otherwise the URL is
     * validated again and its output parameter sets the stream format. Type 1 is parsed as Xtream;
     * anything else is normalized and checked asynchronously as a direct M3U link. Each validation
     * failure found here is tracked and shown with fromQrCode true.
     */
    public final void processUrlConnection(String url, String epgUrl) { 
         Log.d("AppIntroActivity", "[PROCESS URL] ========== Processing URL connection directly =========="); 
        Log.d("AppIntroActivity", "[PROCESS URL] Input URL: " + UrlValidationUtils.maskCredentials(url));
        String normalizedEpgUrl = trimToNull(epgUrl);
        Log.d("AppIntroActivity", "[PROCESS URL] Provided custom EPG URL: " + (normalizedEpgUrl == null ? "null" : UrlValidationUtils.maskCredentials(normalizedEpgUrl)));
 
         // Reset des états d'erreur avant traitement 
         resetFieldErrorStates(); 
 
         // Validation directe de l'URL 
        ParseResult validation = UrlValidationUtils.validateUrl(url);
        if (!validation.valid) {
            String error = (String) validation.error;
            Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed: " + error);
            analyticsTracker.trackConnectionFailure("url", "validation_error", error);
             showValidationErrorDialog(error, true); 
             return; 
         } 
         
         // Si c'est un URL raccourci, le résoudre d'abord
        String validatedUrl = (String) validation.url;
        // Detected shorteners skip the rest of this method. Resolution runs on the shared
        // executor, its continuation runs on the thread that completes it, and exceptions land in
        // ErrorHandler kind 0.
        if (UrlValidationUtils.SHORTENER_PATTERN.matcher(validatedUrl).find()) {
             // Montrer le modal de chargement 
             showLoadingDialog(); 
             updateLoadingMessage(getString(R.string.ui_resolving_short_url));
             
            // Résoudre l'URL raccourcie
             CompletableFuture.supplyAsync( 
                    new ValidatedUrlSupplier(this, validatedUrl, 0), 
                     getExecutorService() 
            ).thenAccept(new ResolvedUrlConsumer(this, normalizedEpgUrl, 4)) 
                 .exceptionally(new ErrorHandler(this, 0)); 
              
             return; // La suite est traitée dans thenAccept 
         } 
          
        // Validation supplémentaire après résolution potentielle 
        validation = UrlValidationUtils.validateUrl(validatedUrl); 
        if (!validation.valid) { 
            String error = (String) validation.error; 
             Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed after resolution: " + error); 
             analyticsTracker.trackConnectionFailure("url", "validation_error_post_resolution", error); 
             showValidationErrorDialog(error, true); 
             return; 
         } 
 
             // URL valide - traiter selon le type 
        String finalUrl = (String) validation.url;
             Log.d("AppIntroActivity", "[PROCESS URL] Cleaned URL: " + UrlValidationUtils.maskCredentials(finalUrl));

        // Applied before routing, so an output=m3u8 or output=ts parameter sets the delivery
        // format for both Xtream and M3U URLs.
        applyStreamFormatFromUrl(finalUrl);

        if (validation.type == 1) {
                 Log.d("AppIntroActivity", "[PROCESS URL] URL detected as Xtream format"); 
                 
            LoginResult parseResult = XtreamUrls.parseUrl(finalUrl);
            // On a successful parse the server, username and password go to connectXtream with
            // fromQrCode true.
            if (parseResult.success) {
                 DebugLogger.appendAndLog(new StringBuilder("[PROCESS URL] Valid Xtream URL parsed - Server: "),
                         (String) parseResult.server, "AppIntroActivity"); 
                
                 connectXtream( 
                        (String) parseResult.server, 
                        (String) parseResult.username, 
                        (String) parseResult.password,
                         normalizedEpgUrl,
                         true
                 ); 
            } else {
                String error = (String) parseResult.error;
                 Log.e("AppIntroActivity", "[PROCESS URL] Xtream URL parsing failed: " + error);
                 analyticsTracker.trackConnectionFailure("xtream", "parsing_error", error);
                 showValidationErrorDialog(error, true);
            }
             
         } else { 
             Log.d("AppIntroActivity", "[PROCESS URL] Processing as M3U direct URL"); 
             
            // Known hosting links are rewritten to direct-download forms before the network check,
            // and the rewritten URL is what gets checked and handed to ResultConsumer.
            String normalizedUrl = normalizeUrl(finalUrl);
            if (!normalizedUrl.equals(finalUrl)) {
                Log.d("AppIntroActivity", "[PROCESS URL] Normalized direct URL: " + UrlValidationUtils.maskCredentials(normalizedUrl));
            }

            String directEpgUrl = trimToNull(normalizedEpgUrl);

             CompletableFuture.supplyAsync( 
                    new ValidatedUrlSupplier(this, normalizedUrl, 1),
                 getExecutorService() 
            ).thenAccept(new ResultConsumer(this, normalizedUrl, directEpgUrl, 9))
             .exceptionally(new ErrorHandler(this, 1)); 
         } 
     } 

     /**
      * Turns Xtream credentials into an import. It validates them, shows the loading modal, picks
      * the EPG source, builds the playlist URL and request, starts the foreground import service,
      * then executes a new M3uLoadTask. The task is kept in m3uLoadTask, which onBackPressed and
      * reactivateQrListener use to detect and cancel a running import. Exceptions while creating
      * or executing the task are logged and not rethrown.
      */
     public final void connectXtream(String server, String username, String password, String epgUrl, boolean fromQrCode) {
         Log.d("AppIntroActivity", "Processing Xtream connection directly: " + server + " (fromQRCode: " + fromQrCode + ")");
         
         // Reset error states
         resetFieldErrorStates();

        String preferredEpg = trimToNull(epgUrl);
        LoginResult result = XtreamUrls.fromCredentials(server, username, password);

        if (!result.success) {
            String error = (String) result.error;
             analyticsTracker.trackConnectionFailure("xtream", "validation_error", error);
            showValidationErrorDialog(error, fromQrCode);
             return;
         }
 
         showLoadingDialog();

        // EPG precedence: the explicit argument wins, then the URL kept from the last QR scan,
        // then none. Example: an epgUrl of "  " trims to null, so customEpgUrl is used.
        String epgForTask = preferredEpg == null ? trimToNull(customEpgUrl) : preferredEpg;
        String serverUrl = (String) result.server;
        // Trailing slashes are stripped from the server URL; if stripping leaves nothing, the raw
        // server value is kept.
        String safeUrl = UrlValidationUtils.stripTrailingSlashes(serverUrl);
        if (safeUrl == null || safeUrl.isEmpty()) {
            safeUrl = serverUrl;
        }
        String m3uUrl = UrlValidationUtils.buildXtreamPlaylistUrl(safeUrl, (String) result.username, (String) result.password);
        // The playlist name is the text_id_prefix string formatted with the username.
        String xtreamPlaylistName = getString(R.string.text_id_prefix, (String) result.username);

        // Argument order: name, the literal "id", playlist URL, server URL, username, password,
        // EPG URL.
        PlaylistLoadRequest request = new PlaylistLoadRequest(
                xtreamPlaylistName,
                "id",
                m3uUrl,
                safeUrl,  // Server URL
                (String) result.username,  // Username
                (String) result.password,  // Password
                epgForTask
        );
        
        Log.d("AppIntroActivity", "[XTREAM] Starting LoadM3UTask...");
        try {
            // The task is stored before the service starts and before execute, so m3uLoadTask is
            // non-null as soon as the import can begin.
            m3uLoadTask = new M3uLoadTask(this);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask instance created");

            // Démarrer explicitement le service de foreground via un Intent
            startPlaylistImportService(xtreamPlaylistName);

            m3uLoadTask.execute(request);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask.execute() called");
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask status: " + m3uLoadTask.getStatus());
        } catch (Exception e) {
            Log.e("AppIntroActivity", "[XTREAM] ERROR creating or executing LoadM3UTask", e);
         }
     }

    /**
     * Counts channels, films and series for the active user and playlist when both are known; if
     * either id is -1, it counts across the whole database. The DAO calls are synchronous, so
     * callers should run this off the main thread, where Room rejects queries by default.
     */
    public final ContentCounts countContent() {
        ContentCounts counts = new ContentCounts();
        long userId = playlistSession.getActiveUserId();
        long playlistId = playlistSession.getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            counts.channelCount = database.chaineTVDao().countForPlaylist(userId, playlistId);
            counts.filmCount = database.filmDao().countForPlaylist(userId, playlistId);
            counts.seriesCount = database.serieDao().countForPlaylist(userId, playlistId);
        } else {
            counts.channelCount = database.chaineTVDao().getCount();
            counts.filmCount = database.filmDao().getCount();
            counts.seriesCount = database.serieDao().getCount();
        }
        return counts;
    }

    /**
     * Sends the START_IMPORT_FOREGROUND action with the playlist name through
     * ServiceStarter.startForegroundService.
     */
    public final void startPlaylistImportService(String playlistName) {
        Intent serviceIntent = new Intent(this, PlaylistImportForegroundService.class);
        serviceIntent.setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND");
        serviceIntent.putExtra("extra_playlist_name", playlistName);
        ServiceStarter.startForegroundService(this, serviceIntent);
    }

    /**
     * Whitespace-only input counts as blank: "  " returns false.
     */
    public static boolean isNotBlank(String value) {
         return value != null && !value.trim().isEmpty();
     }

    /**
     * Returns the trimmed value, or null for null, empty or whitespace-only input; "  x " gives
     * "x" and "   " gives null.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Reads the first query parameter named output (name matched ignoring case) and stores a
     * delivery format in IPTVPrefs. Values starting with m3u8 or hls give hls; anything else, such
     * as ts, mpegts or an unknown word, gives ts. A missing or blank parameter leaves the
     * preference as it was. Example: ?output=M3U8 stores hls.
     */
    public final void applyStreamFormatFromUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String outputValue = null;
            for (String name : uri.getQueryParameterNames()) {
                if ("output".equalsIgnoreCase(name)) {
                    outputValue = uri.getQueryParameter(name);
                    break;
                }
            }
            if (outputValue == null || outputValue.trim().isEmpty()) {
                return;
            }
            String normalized = outputValue.trim().toLowerCase(Locale.ROOT);
            String format = "ts";
            if (normalized.startsWith("m3u8") || normalized.startsWith("hls")) {
                format = "hls";
            } else if (normalized.startsWith("ts")) {
                format = "ts";
            }
            getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                    .edit()
                    .putString("stream_delivery_format", format)
                    .apply();
            Log.d("AppIntroActivity", "Stream format preference set from URL output parameter: " + format);
        } catch (Exception ex) {
            Log.w("AppIntroActivity", "Unable to apply stream format from URL", ex);
        }
    }

     /**
      * Clears the connection fragment's field errors before a new attempt. A missing fragment is
      * only logged, and any exception is swallowed, so the caller goes on either way.
      */
     public final void resetFieldErrorStates() {
         try {
            ConnectionMenuSlideFragment fragment = connectionMenuFragment;
            if (fragment != null) {
                fragment.resetFieldErrors();
                Log.d("AppIntroActivity", "Field error states reset after dialog dismissal");
                
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reset error states");
            }
         } catch (Exception e) {
             Log.e("AppIntroActivity", "Error resetting field error states", e);
         }
     }

    /**
     * Plain title-and-message alert with a single OK button wired to DismissDialogListener kind 1.
     */
    public final void showErrorDialog(String title, String message) {
        new AlertBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), new DismissDialogListener(1))
                .show();
    }

    /**
     * Shows the full-screen loading modal, creating it once if needed. The activity layout is
     * searched first; failing that, m3u_loading_screen is inflated and its loadingModal is moved
     * into the content root. The modal is cached, so later calls go straight to resetting title,
     * progress bar, message and stop button, and the stop button takes focus so a remote's OK key
     * reaches it first.
     */
    public final void showLoadingDialog() {
        Log.d("AppIntroActivity", "[LOADING] ========== Showing loading dialog ==========");
        
        // Called before the modal is set up; it acts on loadingOverlay, a separate view, and only
        // when that view is visible.
        scheduleLoadingHide();
        
        // Chercher le modal de chargement intégré au layout 
        if (loadingModal == null) {
            loadingModal =  findViewById(R.id.loadingModal);
            Log.d("AppIntroActivity", "[LOADING] LoadingModal found in layout: " + (loadingModal != null));
        }
        
        // Si le modal n'existe pas, le créer dynamiquement
        if (loadingModal == null) {
            Log.d("AppIntroActivity", "[LOADING] LoadingModal not found, creating dynamically...");
            
            // Inflater le layout du modal de chargement
            LayoutInflater inflater = getLayoutInflater();
            View loadingView = inflater.inflate(R.layout.m3u_loading_screen, null);
            
            // Debug: Chercher l'élément dans loadingView
            TextView found = loadingView.findViewById(R.id.tvEpgBackgroundMessage);
            Log.d("AppIntroActivity", "inflated has tvEpgBackgroundMessage = " + (found != null));
            
            loadingModal = loadingView.findViewById(R.id.loadingModal);
            epgBackgroundMessage = loadingModal.findViewById(R.id.tvEpgBackgroundMessage);
            Log.d("AppIntroActivity", "tvEpgBackgroundMessage found in loadingModal = " + (epgBackgroundMessage != null));
            if (loadingModal != null) {
                // S'assurer qu'il n'est pas déjà attaché à une autre vue
                if (loadingModal.getParent() != null) {
                    ((ViewGroup) loadingModal.getParent()).removeView(loadingModal);
                    Log.d("AppIntroActivity", "[LOADING] Removed loadingModal from parent view");
                }
                // Ajouter le modal à la vue racine
                ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                // Added last to the content root, so it draws above the onboarding slides.
                rootView.addView(loadingModal);
                Log.d("AppIntroActivity", "[LOADING] Added loadingModal to root view");
            } else {
                Log.e("AppIntroActivity", "[LOADING] ERROR: Could not find loadingModal in m3u_loading_screen layout");
                return;
            }
        }
        
        
        // Configurer le modal
        if (epgBackgroundMessage == null) {
             epgBackgroundMessage = loadingModal.findViewById(R.id.tvEpgBackgroundMessage);
            Log.d("AppIntroActivity", "tvEpgBackgroundMessage found (second try) = " + (epgBackgroundMessage != null));
        }
        TextView loadingTitle = loadingModal.findViewById(R.id.loadingTitle);
        ProgressBar progressBar = loadingModal.findViewById(R.id.progressBar);
        TextView loadingMessage = loadingModal.findViewById(R.id.loadingMessage);
        Button btnStopLoading = loadingModal.findViewById(R.id.btnStopLoading);
        
        // Debug des vues trouvées
        Log.d("AppIntroActivity", "[LOADING] Loading views found - Title: " + (loadingTitle != null) +
              ", ProgressBar: " + (progressBar != null) +
              ", Message: " + (loadingMessage != null) +
              ", StopButton: " + (btnStopLoading != null));

        if (loadingTitle != null) {
            loadingTitle.setText(R.string.ui_loading_in_progress);
            Log.d("AppIntroActivity", "[LOADING] Loading title configured");
        }

        if (progressBar != null) {
            // Every call resets the bar to indeterminate mode with the accent tint.
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(
                    ThemeColors.resolveColorStateList(R.color.colorAccent, this)
            );
            Log.d("AppIntroActivity", "[LOADING] Progress bar configured");
        }
        
        if (loadingMessage != null) {
            loadingMessage.setText(R.string.ui_retrieving_channels);
            Log.d("AppIntroActivity", "[LOADING] Loading message configured");
        }
        
        if (btnStopLoading != null) {
            btnStopLoading.setOnClickListener(new ClickHandler(this, 5));
            btnStopLoading.requestFocus();
            Log.d("AppIntroActivity", "[LOADING] Stop button configured and focused");
        }
        
        loadingModal.setVisibility(View.VISIBLE);
        Log.d("AppIntroActivity", "[LOADING] Loading dialog is now visible");
    }

    /**
     * met à jour le message du modal de chargement
     * @param message Nouveau message à afficher
     */
    public final void updateLoadingMessage(String message) {
        // Looks the modal up by id on every call instead of using the cached field; a modal added
        // to the content root is found this way too. Nothing happens while it is hidden, and the
        // text change goes through runOnUiThread, which runs it at once when already on the main
        // thread.
        FrameLayout loadingModal =  findViewById(R.id.loadingModal);
        if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
            TextView loadingMessage = loadingModal.findViewById(R.id.loadingMessage);
            if (loadingMessage != null) {
                runOnUiThread(new SetTextTask(loadingMessage, message, 6));
            }
        }
    }

    /**
     * Met à jour la progression de chargement dans le modal, s'il est visible
     * @param progress Texte de progression
     * @param current Compteur actuel
     * @param total Total
     */
    public static void updateLoadingProgress(AppIntroActivity activity,
                                              String progress,
                                              int current,
                                              int total,
                                              boolean isEpg) {
        // Same visibility rule as updateLoadingMessage; the text, counts and EPG flag go to a
        // LoadingProgressTask of kind 1 run on the UI thread.
        FrameLayout loadingModal = activity.findViewById(R.id.loadingModal);
        if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(new LoadingProgressTask(activity, progress, loadingModal, total, current, isEpg, 1));
        }
    }

    /**
     * Applies the tvgId renames collected from channel display names during parsing. The owner id
     * is taken from the session, then from the id passed in the intent, then from the playlist
     * row's owner; with none found nothing changes. Renames run in one database transaction
     * through TvgIdRemapTask, and the one-element array passed in is read afterwards to log how
     * many were applied.
     */
    public final void applyEpgChannelRemaps(ChannelNameIndex index, long playlistId) {
        // Stops with no database or a playlist id of 0 or below.
        if (database == null || playlistId <= 0) {
            return;
        }
        long userId;
        try {
            if (playlistSession != null) {
                userId = playlistSession.getActiveUserId();
            } else {
                userId = -1L;
            }
        } catch (Exception ignored) {
            userId = -1L;
        }
        if (userId == -1L) {
            userId = providedUserId;
        }
        if (userId == -1L) {
            try {
                PlaylistEntity playlist = database.playlistDao().findById(playlistId);
                if (playlist != null && playlist.getUserOwnerId() != -1L) {
                    userId = playlist.getUserOwnerId();
                }
            } catch (Exception ignored) {
            }
        }
        if (userId == -1L) {
            return;
        }

        // The pending renames come from the index; an empty map ends the method without opening a
        // transaction.
        Map pendingRenames = index.drainPending();
        if (pendingRenames.isEmpty()) {
            return;
        }

        final int[] applied = new int[]{0};
        database.runInTransaction(new TvgIdRemapTask(this, pendingRenames, userId, playlistId, applied));
        if (applied[0] > 0) {
            Log.d("AppIntroActivity", "[EPG][Onboarding] Applied " + applied[0] + " channel tvgId remaps for playlist=" + playlistId);
        }
    }

    /**
     * Ferme le dialogue de chargement
     */
    public final void dismissLoadingDialog() {
        // Closes the premium-check progress dialog if it is showing and always clears the
        // reference, so runWithPremiumCheck builds a fresh one next time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Walks the exception and its chain of causes looking for a broken compressed or chunked
     * transfer: a ZipException, a ProtocolException, or a message containing gzip or chunk in any
     * letter case. Example: an IOException caused by one saying "unexpected end of chunked body"
     * returns true; a bare UnknownHostException returns false.
     */
    public static boolean isRetryableNetworkError(Throwable t) {
        Throwable current = t;
        while (current != null) {
            if (current instanceof ZipException) {
                return true;
            }
            if (current instanceof ProtocolException) {
                return true;
            }
            String msg = current.getMessage();
            if (msg != null) {
                String lower = msg.toLowerCase(Locale.ROOT);
                if (lower.contains("gzip") || lower.contains("chunk")) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Ferme le dialogue de création du premier utilisateur s'il est ouvert.
     */
    public final void dismissFirstUserSetupDialog() {
        // Dismiss errors are logged and the field is cleared regardless, so onDestroy and
        // showFirstUserSetupDialog can call this at any point.
        if (firstSetupDialog != null) {
            if (firstSetupDialog.isShowing()) {
                try {
                    firstSetupDialog.dismiss();
                } catch (Exception e) {
                    Log.w("AppIntroActivity", "Unable to dismiss first user setup dialog cleanly", e);
                }
              }
            firstSetupDialog = null;
        }
    }

    /**
     * Posts a PlaylistImportRunnable on the main thread after a delay picked from the two flags:
     * 500 ms when the user interacted, 1000 ms for a last call without interaction, 3000 ms
     * otherwise. Example: lastCall true and userInteracted true gives 500, because the first test
     * fails and the userInteracted test comes next.
     */
    public final void scheduleFirstUserSetup(boolean lastCall, boolean userInteracted, PlaylistEntity entity, long playlistIdHint, boolean hasUserLoadedPlaylistFromProfileLogic) {
        long delay;
        if (lastCall && !userInteracted) {
            delay = 1000;
        } else if (userInteracted) {
            delay = 500;
        } else {
            delay = 3000;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new PlaylistImportRunnable(playlistIdHint, entity, this, lastCall, userInteracted, hasUserLoadedPlaylistFromProfileLogic);
        handler.postDelayed(task, delay);
    }

    /**
     * Opens the first-profile dialog with the name pre-filled with the main-profile label and a
     * horizontal avatar strip. If the activity is finishing or destroyed it shows nothing and
     * passes the same arguments back to scheduleFirstUserSetup, with the playlist id from entity
     * or -1. An earlier dialog is dismissed first, and the new one cannot be cancelled, so it
     * closes through its listeners.
     */
    public static void showFirstUserSetupDialog(long ownerUserId, PlaylistEntity entity, AppIntroActivity activity,
                                                boolean lastCall, boolean userInteracted,
                                                boolean hasUserLoadedPlaylistFromProfileLogic) {
        long playlistId;
        if (entity != null) {
            playlistId = entity.getPlaylistId();
        } else {
            playlistId = -1L;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("AppIntroActivity", "Activity not ready to show first user setup dialog, finishing sequence directly");
            activity.scheduleFirstUserSetup(lastCall, userInteracted, entity, playlistId, hasUserLoadedPlaylistFromProfileLogic);
        } else {
            activity.dismissFirstUserSetupDialog();
            AlertBuilder builder = new AlertBuilder(activity);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_first_user_setup, null);
            builder.setView(dialogView);
            TextInputEditText nameInput = dialogView.findViewById(R.id.etFirstProfileName);
            TextInputLayout nameLayout = dialogView.findViewById(R.id.tilFirstProfileName);
            RecyclerView avatarList = dialogView.findViewById(R.id.rvFirstAvatars);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirmFirstSetup);
            nameInput.setText(activity.getString(R.string.btn_profil_principal));
            // Index 0 is the first drawable in the list below, profil6.
            activity.selectedAvatarIndex = 0;
            // 32 drawables in this order, copied into a new ArrayList for the adapter; reordering
            // them changes which image an index points to.
            List<Integer> avatars = Arrays.asList(R.drawable.profil6, R.drawable.profil8, R.drawable.profil9,
                    R.drawable.profil10, R.drawable.profil11, R.drawable.profil12, R.drawable.profil13,
                    R.drawable.profil14, R.drawable.profil15, R.drawable.profil16, R.drawable.profil17,
                    R.drawable.profil18, R.drawable.profil20, R.drawable.profil21, R.drawable.profil22,
                    R.drawable.profil23, R.drawable.profil24, R.drawable.profil25, R.drawable.profil26,
                    R.drawable.profil27, R.drawable.profil28, R.drawable.profil29, R.drawable.profil30,
                    R.drawable.profil31, R.drawable.profil32, R.drawable.profil33, R.drawable.profil34,
                    R.drawable.profil1, R.drawable.profil2, R.drawable.profil3, R.drawable.profil4, R.drawable.profil5);
            activity.avatarAdapter = new AvatarAdapter(new ArrayList<>(avatars), new AppIntroCallbacks(activity, 3));
            avatarList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            avatarList.setAdapter(activity.avatarAdapter);
            avatarList.setHasFixedSize(true);
            AppDialog dialog = builder.create();
            activity.firstSetupDialog = dialog;
            if (dialog.getWindow() != null) {
                // Clears the window background so only the inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            btnConfirm.setOnClickListener(new app.onboarding.tasks.PlaylistNameClickListener(activity, nameInput, nameLayout, ownerUserId,
                    dialog, entity, lastCall, userInteracted, hasUserLoadedPlaylistFromProfileLogic));
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DismissListener(activity, 1));
            dialog.show();
            nameInput.requestFocus();
        }
    }

    /**
     * Bulk-writes films and their content hashes in one transaction, with two compiled statements
     * reused for every row. Foreign-key checks and synchronous writes are switched off first and
     * restored in finally, whether the insert succeeds or fails. Rows that hit an existing key
     * replace it. Any exception, including a ClassCastException from a list item of the wrong
     * type, leaves the transaction unmarked, so endTransaction rolls everything back.
     */
    public static void insertFilmsAndHashes(AppIntroActivity activity, ArrayList films, ArrayList hashes) throws IOException {
        SupportSQLiteDatabase db = activity.database.getOpenHelper().getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = OFF");
        // synchronous = OFF skips waiting for the disk to confirm writes, which speeds up the bulk
        // insert; finally sets it back to NORMAL.
        db.execSQL("PRAGMA synchronous = OFF");
        db.beginTransaction();
        try {
            // 31 placeholders in column order; the bind indexes below follow this list, so adding
            // a column means shifting every later index.
            SupportSQLiteStatement filmStatement = db.compileStatement("INSERT OR REPLACE INTO films (id, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, tmdb_id, userId, playlistId, groupId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                for (Object item : films) {
                    FilmEntity entity = (FilmEntity) item;
                    filmStatement.bindLong(1, entity.id);
                    filmStatement.bindLong(2, entity.idGroupe);
                    // Null text is stored as an empty string, except note, which defaults to "0",
                    // and groupe, which defaults to "Autres".
                    filmStatement.bindString(3, entity.nom != null ? entity.nom : "");
                    filmStatement.bindString(4, entity.urlStream != null ? entity.urlStream : "");
                    filmStatement.bindString(5, entity.logoUrl != null ? entity.logoUrl : "");
                    filmStatement.bindString(6, entity.description != null ? entity.description : "");
                    filmStatement.bindString(7, entity.note != null ? entity.note : "0");
                    filmStatement.bindString(8, entity.getGroupe() != null ? entity.getGroupe() : "Autres");
                    // category_id is bound as the string form of the number.
                    filmStatement.bindString(9, String.valueOf(entity.categoryId));
                    filmStatement.bindString(10, entity.type != null ? entity.type : "");
                    filmStatement.bindString(11, entity.tvgId != null ? entity.tvgId : "");
                    filmStatement.bindString(12, entity.qualite != null ? entity.qualite : "");
                    filmStatement.bindString(13, entity.langue != null ? entity.langue : "");
                    // Year, tmdb_id and groupId bind SQL NULL when absent; for tmdb_id an empty
                    // string also counts as absent.
                    Integer annee = entity.annee;
                    if (annee != null) {
                        filmStatement.bindLong(14, annee.intValue());
                    } else {
                        filmStatement.bindNull(14);
                    }
                    filmStatement.bindString(15, entity.backdropUrl != null ? entity.backdropUrl : "");
                    filmStatement.bindString(16, entity.realisateur != null ? entity.realisateur : "");
                    filmStatement.bindString(17, entity.acteurs != null ? entity.acteurs : "");
                    filmStatement.bindString(18, entity.genres != null ? entity.genres : "");
                    filmStatement.bindString(19, entity.duree != null ? entity.duree : "");
                    filmStatement.bindString(20, entity.dateSortie != null ? entity.dateSortie : "");
                    filmStatement.bindString(21, entity.trailerUrl != null ? entity.trailerUrl : "");
                    filmStatement.bindLong(22, entity.dateAjout);
                    filmStatement.bindString(23, entity.extension != null ? entity.extension : "");
                    // Progression et durée remises à zéro
                    filmStatement.bindLong(24, 0L);
                    filmStatement.bindLong(25, 0L);
                    filmStatement.bindLong(26, entity.isWatched() ? 1L : 0L);
                    filmStatement.bindLong(27, entity.groupOrder);
                    String tmdbId = entity.tmdbId;
                    if (tmdbId != null && !tmdbId.isEmpty()) {
                        filmStatement.bindString(28, entity.tmdbId);
                    } else {
                        filmStatement.bindNull(28);
                    }
                    filmStatement.bindLong(29, entity.userId);
                    filmStatement.bindLong(30, entity.playlistId);
                    Long groupId = entity.groupId;
                    if (groupId != null) {
                        filmStatement.bindLong(31, groupId);
                    } else {
                        filmStatement.bindNull(31);
                    }
                    filmStatement.executeInsert();
                    // clearBindings resets every parameter, so no value carries over to the next
                    // row.
                    filmStatement.clearBindings();
                }
            } finally {
                filmStatement.close();
            }
            // The hash statement is compiled only when there is at least one hash.
            if (!hashes.isEmpty()) {
                SupportSQLiteStatement hashStatement = db.compileStatement("INSERT OR REPLACE INTO content_hashes (content_type, content_id, user_id, playlist_id, hash, last_checked) VALUES (?,?,?,?,?,?)");
                try {
                    for (Object item : hashes) {
                        ContentHashEntity entity = (ContentHashEntity) item;
                        hashStatement.bindString(1, entity.contentType != null ? entity.contentType : "");
                        hashStatement.bindLong(2, entity.contentId);
                        hashStatement.bindLong(3, entity.userId);
                        hashStatement.bindLong(4, entity.playlistId);
                        hashStatement.bindString(5, entity.hash != null ? entity.hash : "");
                        // A missing lastChecked is stamped with the current time in milliseconds.
                        Date lastChecked = entity.lastChecked;
                        if (lastChecked != null) {
                            hashStatement.bindLong(6, lastChecked.getTime());
                        } else {
                            hashStatement.bindLong(6, System.currentTimeMillis());
                        }
                        hashStatement.executeInsert();
                        hashStatement.clearBindings();
                    }
                } finally {
                    hashStatement.close();
                }
            }
            // Success is marked only after both loops complete; without it endTransaction rolls
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // These restore fixed values, not whatever was in force before the call.
            db.execSQL("PRAGMA foreign_keys = ON");
            db.execSQL("PRAGMA synchronous = NORMAL");
        }
    }

    /**
     * Starts one EPG attempt: resets both EPG flags, stops quietly if no playlist is active, posts
     * an initial "downloading" status, then opens the guide stream on the shared executor. The
     * stream goes to app.epg.ResultHandler, queued on the same executor through runOnExecutor, and
     * any failure goes to app.api.ResultHandler. Both receive retryCount, which the log shows out
     * of 3.
     */
    public final void startEpgProcessingInBackground(int retryCount) {
        StringFormatter.logWithIndex(retryCount, "startEPGProcessingInBackground() - D\u00e9marrage du traitement EPG en arri\u00e8re-plan (tentative ", "/3)", "AppIntroActivity");
        
        // Reset les flags EPG
        epgLoadingFlag = false;
        epgDoneFlag = false;
        
        long activePlaylistId = playlistSession.getActivePlaylistId();
        if (activePlaylistId == -1L) {
            Log.w("AppIntroActivity", "Aucune playlist active trouv\u00e9e pour l'EPG");
            return;
        }
        // With 0 processed and total -1 this reports 80; the 500 ms throttle drops it if another
        // update went out just before.
        broadcastEpgUpdateStatus(getString(R.string.update_epg_downloading), 0, -1, false);
        CompletableFuture.supplyAsync(
                new EpgStreamSupplier(this, activePlaylistId, retryCount),
                getExecutorService()
        ).thenAcceptAsync(new app.epg.ResultHandler(this, retryCount, 1), this::runOnExecutor)
         .exceptionally(new ResultHandler(this, retryCount));
     }
 
     /**
      * Spools the downloaded guide to a temp file in the cache directory, reopens it, strips gzip
      * layers and parses it. When the playlist already has EPG rows, parsing writes to a staging
      * table that is swapped in only after a complete parse, so a failed parse leaves the old
      * guide in place. Streams are closed and the temp file deleted on every path, and any
      * exception is rethrown.
      */
     public final void processEpgInBackground(InputStream epgStream) throws IOException {
         if (epgStream == null) { 
             Log.w("AppIntroActivity", "processEPGInBackground - Stream EPG null");
             return; 
         }
         
         long playlistId = playlistSession.getActivePlaylistId();
         // A playlist id of -1, or no live rows, means the rows are written straight to the live
         // table.
         boolean replaceExisting = playlistId > -1L && AppUtils.hasLiveEpgRows(database, playlistId);
         boolean stagingPrepared = false;
         boolean stagingSwapped = false;
         File tempFile = null;
         InputStream rawInput = null;
         InputStream bufferedInput = null;
         
         try {
             if (replaceExisting) { 
                 AppUtils.resetEpgStagingTable(database);
                 stagingPrepared = true;
             } 
             
             // The source stream is fully drained to disk and closed before parsing starts, so the
             // download is finished before the slower database work begins.
             tempFile = File.createTempFile("epg_cache_", ".xml", getCacheDir());
             Log.d("AppIntroActivity", "processEPGInBackground - Stockage temporaire du flux EPG dans " + tempFile.getAbsolutePath());
             try {
                 try (BufferedOutputStream bufferedOutput = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                     // 64 KiB copy buffer.
                     byte[] buffer = new byte[65536];
                     int read;
                     while ((read = epgStream.read(buffer)) != -1) {
                         bufferedOutput.write(buffer, 0, read);
                     }
                     bufferedOutput.flush();
                 }
             } finally {
                 try {
                     epgStream.close();
                 } catch (IOException closeEx) {
                     Log.w("AppIntroActivity", "processEPGInBackground - Erreur lors de la fermeture du flux source EPG", closeEx);
                 }
             }
             
             rawInput = new BufferedInputStream(new FileInputStream(tempFile));
             // unwrapGzipLayers returns a PushbackInputStream; parseEpgStream calls it once more
             // on this stream.
             PushbackInputStream pushbackStream = HttpStreams.unwrapGzipLayers(rawInput, "AppIntroActivity");
             bufferedInput = pushbackStream;
             
             Log.d("AppIntroActivity", "processEPGInBackground - D\u00e9but du parsing optimis\u00e9 avec transactions non-exclusives");
            
             // Parser le flux EPG en utilisant des transactions non-exclusives
             parseEpgStream(pushbackStream, replaceExisting);
             if (replaceExisting) {
                 AppUtils.swapEpgStaging(database, playlistId, null);
                 stagingSwapped = true;
             }
 
             // Runs whether or not staging was used, after the swap when there was one.
             AppUtils.removeOverlappingDummyEpg(database, playlistId);
         } catch (Exception e) {
             Log.e("AppIntroActivity", "Erreur lors du traitement EPG en arri\u00e8re-plan", e);
             throw e;
         } finally {
             // Vider la table de staging si elle n'a pas été basculée
             if (replaceExisting && stagingPrepared && !stagingSwapped) {
                 // Example: parsing throws halfway through; stagingPrepared is true and
                 // stagingSwapped false, so the half-filled staging table is emptied here.
                 AppUtils.resetEpgStagingTable(database);
             }
 
             // The pushback stream wraps rawInput, so closing it also closes the file stream;
             // rawInput is closed directly only when the wrapper was never created.
             if (bufferedInput != null) {
                 try {
                     bufferedInput.close();
                 } catch (IOException e) {
                     Log.w("AppIntroActivity", "Erreur lors de la fermeture du stream EPG", e);
                 }
             } else if (rawInput != null) {
                 try {
                     rawInput.close();
                 } catch (IOException e) {
                     Log.w("AppIntroActivity", "Erreur lors de la fermeture du flux EPG brut", e);
                 }
             }
             
             if (tempFile != null && tempFile.exists()) {
                 boolean deleted = tempFile.delete();
                 if (!deleted) {
                     Log.w("AppIntroActivity", "processEPGInBackground - Impossible de supprimer le fichier temporaire EPG: " + tempFile.getAbsolutePath());
                 }
             }
         }
     }

     /**
      * Streams XMLTV with a pull parser. Channel display names feed a ChannelNameIndex. Each
      * programme's channel attribute is resolved to a playlist channel key, through the index's
      * aliases first and then the playlist resolver, and unresolved programmes are skipped whole.
      * Valid programmes are written in batches to staging or live rows per useStagingTable.
      * Afterwards remaps are applied, the last batch is written, and completion plus
      * ACTION_EPG_UPDATED are broadcast.
      */
     public final void parseEpgStream(PushbackInputStream epgStream, boolean useStagingTable) {
         try { 
             Log.d("AppIntroActivity", "parseEpgStreamWithNonExclusiveTransactions - Configuration du parser XML");
             XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
             factory.setNamespaceAware(true); 
             XmlPullParser parser = factory.newPullParser(); 
             try {
                 // Relaxed mode makes the parser more tolerant of malformed XML; parsers without
                 // the feature throw here and parsing continues in strict mode.
                 parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
             } catch (Exception ignored) {
                 Log.w("AppIntroActivity", "Parser relaxed feature not available, continuing with strict mode");
             }
             
            // The encoding is given as UTF-8 instead of being detected from the stream.
            parser.setInput(HttpStreams.unwrapGzipLayers(epgStream, "AppIntroActivity"), "UTF-8");
             
             // Batch size is half the memory-based cache size, with a floor of 1200. A cache size
             // of 2000 gives 1000, raised to 1200; 8000 gives 4000.
             int batchSize = AppUtils.computeCacheSizeForMemory(this) / 2;
             if (batchSize < 1200) {
                 batchSize = 1200;
             }
            ArrayList<EPGEntity> batch = new ArrayList<>(batchSize);
             long defaultPlaylistId = playlistSession.getActivePlaylistId();
             SmbClient resolver = SmbClient.forPlaylist(database, defaultPlaylistId);
             ChannelNameIndex channelNameIndex = ChannelNameIndex.load(database, defaultPlaylistId);
             Log.d("AppIntroActivity", "EPG Background - Parsing pour playlist ID: " + defaultPlaylistId);
             int eventType = parser.getEventType();
             EPGEntity currentEntity = null;
            String currentChannelId = null;
             boolean inChannel = false;
             int totalProgrammes = 0;
 
             while (eventType != XmlPullParser.END_DOCUMENT) {
                 // Read once per event; for text and other non-tag events it is null, so none of
                 // the name checks match.
                 String name = parser.getName();
                 if (eventType == XmlPullParser.START_TAG) {
                     if ("channel".equals(name)) {
                        // Display names are recorded only between a channel start and end tag;
                        // both inChannel and currentChannelId are cleared at the channel's end
                        // tag.
                        currentChannelId = parser.getAttributeValue(null, "id");
                         inChannel = true;
                     } else if (inChannel && "display-name".equals(name)) {
                        // readTextSafely leaves the parser on the element's end tag, which the
                        // parser.next() at the bottom of the loop then steps past.
                        channelNameIndex.record(currentChannelId, readTextSafely(parser, "display-name"));
                     } else if ("programme".equals(name)) {
                         String rawId = parser.getAttributeValue(null, "channel");
                         // lookupKey rules: a missing attribute gives null, a blank one the marker
                         // __empty__, otherwise the cleaned value, or null if cleaning leaves
                         // nothing.
                         String lookupKey = null;
                         if (rawId != null) {
                             String trimmed = rawId.trim();
                             if (trimmed.isEmpty()) {
                                 lookupKey = "__empty__";
                             } else {
                                 String normalized = AppUtils.cleanValue(trimmed);
                                 if (!normalized.isEmpty()) {
                                     lookupKey = normalized;
                                 }
                             }
                         }
                         // An alias is used only when the key exists and is not listed as
                         // ambiguous. Otherwise, or when the alias map has no entry, the resolver
                         // is given the raw attribute.
                         String resolved = (lookupKey == null || channelNameIndex.ambiguousNumbers.contains(lookupKey)) ? null : (String) channelNameIndex.aliases.get(lookupKey);
                         if (resolved == null) {
                             resolved = resolver.resolveChannel(rawId);
                         }
                         // The skip loop counts nested start and end tags from depth 1 and stops
                         // on the programme's own end tag. Example:
                         // <programme><title/></programme> goes to 2, back to 1, then 0.
                         if (resolved == null) {
                             // Ignorer le programme entier ; l'événement de fin est traité au tour suivant
                             int depth = 1;
                             while (depth > 0) {
                                 eventType = parser.next();
                                 if (eventType == XmlPullParser.START_TAG) depth++;
                                 else if (eventType == XmlPullParser.END_TAG) depth--;
                             }
                             continue;
                         }

                        currentEntity = new EPGEntity();
                        currentEntity.setChannelKey(resolved);
                        // Start and stop go through EpgTimeUtils.normalize. If either ends up
                        // null, or the channel key is null, the entity is dropped; its child tags
                        // are then ignored because currentEntity is null.
                        currentEntity.startTime = EpgTimeUtils.normalize(parser.getAttributeValue(null, "start"));
                        currentEntity.stopTime = EpgTimeUtils.normalize(parser.getAttributeValue(null, "stop"));

                         if (currentEntity.channelKey == null || currentEntity.startTime == null || currentEntity.stopTime == null) {
                             currentEntity = null;
                         }
                     } else if (currentEntity != null) {
                         if ("title".equals(name)) {
                             currentEntity.title = readTextSafely(parser, "title");
                         } else if ("desc".equals(name)) {
                             currentEntity.description = readTextSafely(parser, "desc");
                         } else if ("icon".equals(name)) {
                            // Only the first non-blank icon src is kept; later icons are ignored.
                            String existingIcon = currentEntity.imageUrl;
                             if (existingIcon == null || existingIcon.isEmpty()) {
                                 String icon = parser.getAttributeValue(null, "src");
                                 if (icon != null && !icon.trim().isEmpty()) {
                                     currentEntity.imageUrl = icon;
                                 }
                             }
                         }
                     }
                 } else if (eventType == XmlPullParser.END_TAG) {
                     if ("programme".equals(name) && currentEntity != null) {
                        // Each kept programme gets the active playlist id at its end tag, and
                        // isValid decides whether it is counted and batched.
                        currentEntity.playlistId = defaultPlaylistId;
                         if (currentEntity.isValid()) {
                             batch.add(currentEntity);
                             totalProgrammes++;
                            // Progress goes out every max(2000, batchSize) programmes: with a
                            // batch size of 1200 that is every 2,000; with 4,000 it is every
                            // 4,000.
                            int progressInterval = Math.max(2000, batchSize);
                             if (totalProgrammes % progressInterval == 0) {
                                 broadcastEpgUpdateStatus(
                                         getString(R.string.update_epg_processing_progress, totalProgrammes),
                                         totalProgrammes,
                                         -1,
                                         false
                                 );
                             }
                             if (batch.size() >= batchSize) {
                                // A copy is written, so batch can be cleared right after the call.
                                List<EPGEntity> snapshot = new ArrayList<>(batch);
                                 if (!snapshot.isEmpty()) {
                                     AppUtils.importEpgEntries( 
                                             database, 
                                            snapshot, 
                                             useStagingTable, 
                                             true 
                                     ); 
                                 }
                                batch.clear();

                                // A 1 ms pause after each flush briefly yields the worker thread
                                // between large writes; an interrupt here ends parsing through the
                                // catch below.
                                Thread.sleep(1L);

                                 // This log fires only when a flush happens to land on a multiple
                                 // of 5000, since it sits inside the flush branch.
                                 if (totalProgrammes % 5000 == 0) { 
                                     Log.d("AppIntroActivity", "EPG Background - Programmes trait\u00e9s: " + totalProgrammes); 
                                 } 
                             } 
                         } 
                         currentEntity = null; 
                     } else if ("channel".equals(name)) {
                        currentChannelId = null;
                         inChannel = false;
                     }
                 }
                 eventType = parser.next();
             }

             // Remaps run after the whole document, so every display name has been recorded, and
             // before the last partial batch is written.
             applyEpgChannelRemaps(channelNameIndex, defaultPlaylistId); 
 
             if (!batch.isEmpty()) {
                if (!batch.isEmpty()) {
                    AppUtils.importEpgEntries(
                            database,
                            batch,
                            useStagingTable,
                            true
                    );
                }
             }
             
             Log.i("AppIntroActivity", "EPG Background - Traitement termin\u00e9. Total programmes: " + totalProgrammes);
             // processed equals total and completed is true, so this update skips the throttle and
             // reports 100.
             broadcastEpgUpdateStatus( 
                     getString(R.string.update_epg_completed, totalProgrammes), 
                     totalProgrammes, 
                     totalProgrammes, 
                     true 
             ); 
 
             try {
                 // The active playlist id is read again at broadcast time, and the date is today's
                 // in ISO yyyy-MM-dd form. A broadcast failure is logged and does not fail the
                 // parse.
                 long activePlaylistIdBroadcast = playlistSession.getActivePlaylistId();
                 Intent epgUpdated = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
                 epgUpdated.putExtra("extra_epg_playlist_id", activePlaylistIdBroadcast);
                 epgUpdated.putExtra("extra_epg_date", java.time.LocalDate.now().toString());
                 LocalBroadcastManager.getInstance(this).sendBroadcast(epgUpdated);
                 Log.d("AppIntroActivity", "EPG Background - Broadcast ACTION_EPG_UPDATED envoy\u00e9");
             } catch (Exception be) {
                 Log.w("AppIntroActivity", "EPG Background - Impossible d'envoyer le broadcast ACTION_EPG_UPDATED", be);
             }

         } catch (Exception e) {
             Log.e("AppIntroActivity", "Erreur lors du parsing EPG avec transactions non-exclusives", e);
             // Parser errors, I/O errors and interrupts all surface as RuntimeException, so the
             // caller receives them unchecked.
             throw new RuntimeException(e);
         }
     }
 
    /**
     * Returns the element's text through nextText. If the element holds something other than plain
     * text, such as a nested tag, nextText throws; the warning is logged, one token is skipped and
     * "" is returned, so the programme is still kept. I/O errors are not caught.
     */
    public static String readTextSafely(XmlPullParser parser, String tag) throws IOException {
        try {
            return parser.nextText();
        } catch (XmlPullParserException primaryException) {
            Log.w("AppIntroActivity", "EPG Parsing - Texte invalide dans <" + tag + ">, contenu ignor\u00e9.", primaryException);
            try {
                parser.nextToken();
            } catch (Exception ignored) {
            }
            return "";
        }
    }

     public final String verifyM3uUrl(String url) throws ValidationException {
         if (url == null || url.trim().isEmpty()) {
            throw new ValidationException(
                    getString(R.string.text_url_vide),
                    getString(R.string.text_url_ne_peut_pas_etre_vide)
            );
         }
         
         if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ValidationException(
                    getString(R.string.text_url_invalide),
                    getString(R.string.text_url_doit_commencer_par_http_ou_https)
            );
         }
 
         String normalizedUrl = normalizeUrl(url);
         if (!normalizedUrl.equals(url)) {
            Log.d("AppIntroActivity", "verifyM3uUrl - URL normalis\u00e9e: " + UrlValidationUtils.maskCredentials(url) + " -> " + UrlValidationUtils.maskCredentials(normalizedUrl));
         }
         
         try {
             // Parsed only to check the host; the network probe works from the string.
             URL parsedUrl = new URL(normalizedUrl);
             String host = parsedUrl.getHost();
 
             if (host == null || host.trim().isEmpty()) {
                throw new ValidationException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_nom_dhote_invalide)
                );
             }

            String validatedUrl = validateM3uUrlWithFallback(normalizedUrl);
            if (!validatedUrl.equals(normalizedUrl)) {
                Log.i("AppIntroActivity", "Fallback HTTPS\u2192HTTP appliqu\u00e9: " + UrlValidationUtils.maskCredentials(normalizedUrl) + " \u2192 " + UrlValidationUtils.maskCredentials(validatedUrl));
            }
            return validatedUrl;
         } catch (ValidationException e) {
             throw e;
         } catch (Exception e) {
            throw new ValidationException(
                    getString(R.string.text_erreur_inattendue),
                    getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage())
            );
         }
    }

    /**
     * Valide une URL M3U avec fallback HTTPS→HTTP si nécessaire.
     */
    public final String validateM3uUrlWithFallback(String url) throws ValidationException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ValidationException(
                    getString(R.string.text_url_invalide),
                    getString(R.string.text_url_doit_commencer_par_http_ou_https)
            );
        }

        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new ValidationException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_nom_dhote_invalide)
                );
            }

            validateUrlConnection(url);
            return url;

        } catch (ValidationException e) {
            // Fallback HTTPS→HTTP si échec réseau et URL commence par https://
            if (url.startsWith("https://")) {
                // No retry when errorKey contains 401/403 or 404, or equals the
                // text_erreur_technique string with an empty argument followed by a code from 100
                // to 599; a null errorKey is retried.
                String errorKey = e.errorKey;

                // Pour les erreurs réseau (host, timeout, etc., pas 401/403/404)
                if (errorKey == null || (!errorKey.toLowerCase(Locale.ROOT).contains("401/403") &&
                        !errorKey.toLowerCase(Locale.ROOT).contains("404") &&
                        !errorKey.matches(Pattern.quote(getString(R.string.text_erreur_technique, "")) + "[1-5][0-9]{2}"))) {

                    String httpUrl = UrlValidationUtils.downgradeToHttp(url);
                    // No retry when downgrading gives null or the same string; the first error is
                    // rethrown.
                    if (httpUrl == null || httpUrl.equals(url)) {
                        throw e;
                    }

                    Log.w("AppIntroActivity", "HTTPS validation failed, retrying with HTTP: " +
                        UrlValidationUtils.maskCredentials(url) + " -> " + UrlValidationUtils.maskCredentials(httpUrl));

                    try {
                        validateUrlConnection(httpUrl);
                        Log.i("AppIntroActivity", "HTTP fallback validation successful for: " +
                                UrlValidationUtils.maskCredentials(httpUrl));
                        return httpUrl; // Retourner l'URL HTTP valide
                    } catch (ValidationException e2) {
                        Log.w("AppIntroActivity", "HTTP fallback validation failed: " + e2.errorKey);
                        // When the retry also fails, the http error replaces the https one.
                        throw e2;
                    }
                }
            }
            throw e;
        } catch (MalformedURLException e) {
            throw new ValidationException(
                    getString(R.string.text_url_invalide),
                    "Format d'URL invalide: " + e.getMessage()
            );
        }
    }

    /**
     * Checks that a URL answers like a playlist source. XMLTV URLs get a plain GET with redirects
     * followed automatically. Others are probed with HEAD, falling back to a ranged GET when HEAD
     * throws or gets 400/405, and 3xx responses are followed here by hand. A 2xx passes; 401/403,
     * 404, 5xx and other codes map to distinct ValidationExceptions.
     */
    public final void validateUrlConnection(String url) throws ValidationException {
        String hostForError = url;
        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new ValidationException(getString(R.string.text_url_invalide),
                        getString(R.string.text_nom_dhote_invalide));
            }

            if (HttpStreams.isXmltvUrl(parsedUrl)) {
                validateGetResponse(parsedUrl);
                return;
            }

            // Requête HEAD, en suivant au plus 5 redirections
            for (int redirects = 0; redirects <= 5; redirects++) {
                // redirects runs from 0 to 5, six requests in all, so up to five redirects are
                // followed; a sixth 3xx leaves the loop with "Too many redirects".
                HttpURLConnection conn = null;
                try {
                    conn = createConnection(parsedUrl, "HEAD", false);
                    int responseCode;
                    try {
                        responseCode = conn.getResponseCode();
                    } catch (IOException headEx) {
                        Log.w("AppIntroActivity", "HEAD probe failed, retrying with GET: "
                                + UrlValidationUtils.maskCredentials(parsedUrl.toString()), headEx);
                        conn.disconnect();
                        // The failed HEAD is dropped and a GET asking for byte 0 only takes its
                        // place, so very little body is transferred.
                        conn = createConnection(parsedUrl, "GET", true);
                        responseCode = conn.getResponseCode();
                    }
                    // Si HEAD est refusé (405/400), fallback en GET Range
                    if (responseCode == 405 || responseCode == 400) {
                        conn.disconnect();
                        conn = createConnection(parsedUrl, "GET", true);
                        responseCode = conn.getResponseCode();
                    }

                    // Location may be relative; it is resolved against the current URL before the
                    // next pass.
                    if (responseCode >= 300 && responseCode < 400) {
                        String location = conn.getHeaderField("Location");
                        if (location == null || location.trim().isEmpty()) {
                            throw new ValidationException(
                                    getString(R.string.text_erreur_de_connexion),
                                    getString(R.string.text_erreur_technique, "Redirect sans destination")
                            );
                        }
                        parsedUrl = new URL(parsedUrl, location);
                        continue;
                    }

                    // 1xx codes also land here and get the generic connection error.
                    if (responseCode < 200 || responseCode >= 400) {
                        if (responseCode == 401 || responseCode == 403) {
                            throw new ValidationException(
                                    getString(R.string.text_acces_refuse_par_le_serveur),
                                    getString(R.string.text_erreur_technique, "401/403")
                            );
                        } else if (responseCode == 404) {
                            throw new ValidationException(
                                    getString(R.string.text_url_invalide),
                                    getString(R.string.text_erreur_technique, "404")
                            );
                        } else if (responseCode >= 500) {
                            throw new ValidationException(
                                    getString(R.string.text_serveur_introuvable),
                                    getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                            );
                        }
                        throw new ValidationException(
                                getString(R.string.text_erreur_de_connexion),
                                getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                        );
                    }

                    // Reaching here means a 2xx status, including 206 for the ranged GET. The
                    // content-type check only logs: text types, octet-stream and the two mpegurl
                    // types are expected, and anything else still passes.
                    String contentType = conn.getContentType();
                    String lowerContentType = contentType != null ? contentType.toLowerCase(Locale.ROOT) : null;
                    if (lowerContentType != null &&
                            !lowerContentType.contains("text") &&
                            !lowerContentType.contains("application/octet-stream") &&
                            !lowerContentType.contains("video/x-mpegurl") &&
                            !lowerContentType.contains("application/x-mpegurl")) {
                        Log.w("M3UValidation", "Type de contenu inattendu: " + contentType);
                    }
                    return;
                } finally {
                    // Each pass disconnects its connection in finally, including when a redirect
                    // continues the loop.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_technique, "Too many redirects")
            );
        } catch (ValidationException e) {
            // ValidationExceptions thrown above pass through unchanged. The catches below must
            // stay in this order, because MalformedURLException, UnknownHostException,
            // ConnectException and SocketTimeoutException are all IOException subclasses and would
            // otherwise be reported as generic I/O errors.
            throw e;
        } catch (MalformedURLException e) {
            throw new ValidationException(
                    getString(R.string.text_url_mal_formee),
                    getString(R.string.text_format_url_invalide, e.getMessage())
            );
        } catch (UnknownHostException e) {
            try {
                // The host in the message comes from the original URL string; if that cannot be
                // parsed, the whole URL is shown.
                hostForError = new URL(url).getHost();
            } catch (Exception ignored) {
            }
            throw new ValidationException(
                    getString(R.string.text_serveur_introuvable),
                    getString(R.string.text_impossible_de_resoudre_le_nom_dhote, hostForError)
            );
        } catch (ConnectException e) {
            throw new ValidationException(
                    getString(R.string.text_connexion_refusee),
                    getString(R.string.text_impossible_de_se_connecter_au_serveur, e.getMessage())
            );
        } catch (SocketTimeoutException e) {
            throw new ValidationException(
                    getString(R.string.text_delai_depasse),
                    getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
            );
        } catch (IOException e) {
            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
            );
        } catch (Exception e) {
            String message = e.getMessage();
            String detail = (message == null || message.trim().isEmpty())
                    ? e.getClass().getSimpleName()
                    : message;
            throw new ValidationException(
                    getString(R.string.text_erreur_inattendue),
                    getString(R.string.text_erreur_technique_lors_de_la_validation, detail)
            );
        }
     }

    /**
     * Builds an unconnected HttpURLConnection with redirects off, so validateUrlConnection sees
     * each 3xx itself. It uses 5-second connect and read timeouts, Connection: close, and
     * Accept-Encoding: identity so no compressed body is negotiated. With useRange the request
     * asks only for bytes 0-0; a server that ignores Range sends the full body.
     */
    public static HttpURLConnection createConnection(URL url, String method, boolean useRange) throws IOException {
         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setInstanceFollowRedirects(false);
         conn.setRequestMethod(method);
         
         // Timeouts plus courts pour détecter rapidement les URLs invalides
         conn.setConnectTimeout(5000);  // 5 secondes
         conn.setReadTimeout(5000);    
         
         // User-Agent mobile
         conn.setRequestProperty("User-Agent", 
             "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
         
         // Forcer une connexion Close sans compression
         conn.setRequestProperty("Connection", "close");
         conn.setRequestProperty("Accept-Encoding", "identity");
         
         if (useRange) {
             conn.setRequestProperty("Range", "bytes=0-0");
         }
         
         return conn;
    }

    /**
     * Used for XMLTV URLs: one GET with redirects followed by HttpURLConnection itself (which does
     * not switch between http and https), 5-second timeouts, and the same status mapping as
     * validateUrlConnection. Unlike createConnection it sets no Range or Accept-Encoding header.
     * Content types other than xml, text or octet-stream are only logged.
     */
    public final void validateGetResponse(URL url) throws ValidationException {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            
            int timeoutConnection = 5000;
            int timeoutSocket = 5000;
            connection.setConnectTimeout(timeoutConnection);
            connection.setReadTimeout(timeoutSocket);
            
            // Ajouter des headers pour simuler un navigateur
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            
            int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 400) {
                // Vérifier le content-type si disponible
                String contentType = connection.getContentType();
                if (contentType != null && 
                    !contentType.toLowerCase(Locale.ROOT).contains("xml") && 
                    !contentType.toLowerCase(Locale.ROOT).contains("text") &&
                    !contentType.toLowerCase(Locale.ROOT).contains("application/octet-stream")) {
                    Log.w("M3UValidation", "Type de contenu inattendu: " + contentType);
                 }
                connection.disconnect();
                return;
            }

            connection.disconnect();

            if (responseCode == 401 || responseCode == 403) {
                throw new ValidationException(
                        getString(R.string.text_acces_refuse_par_le_serveur),
                        getString(R.string.text_erreur_technique, "401/403")
                );
            } else if (responseCode == 404) {
                throw new ValidationException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_erreur_technique, "404")
                );
            } else if (responseCode >= 500) {
                throw new ValidationException(
                        getString(R.string.text_serveur_introuvable),
                        getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                );
            }

            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_technique, String.valueOf(responseCode))
            );

        } catch (UnknownHostException e) {
            throw new ValidationException(
                    getString(R.string.text_serveur_introuvable),
                    getString(R.string.text_impossible_de_resoudre_le_nom_dhote, url.getHost())
            );
        } catch (SocketTimeoutException e) {
            throw new ValidationException(
                    getString(R.string.text_delai_depasse),
                    getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
            );
        } catch (IOException e) {
            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
            );
        }
    }

    /**
     * Follows a short link's redirects by hand with HEAD, up to 10 requests, and returns the first
     * URL that does not redirect, whatever its status. Codes 300, 301, 302, 303, 307 and 308 move
     * on to the Location, resolved against the current URL. A 400 or 405 is retried once as GET,
     * where 300 does not count as a redirect. Example: short link, then 301, then 200 returns the
     * 301's target.
     */
    public final String resolveShortUrl(String url) throws ValidationException {
        try {
            String currentUrl = url;
            // Suivre au plus 10 redirections
            for (int i = 0; i < 10; i++) {
                URL parsedUrl = new URL(currentUrl);
                HttpURLConnection connection = (HttpURLConnection) parsedUrl.openConnection();
                connection.setInstanceFollowRedirects(false);
                try {
                    // If HEAD cannot be set, the request stays a GET, the HttpURLConnection
                    // default.
                    connection.setRequestMethod("HEAD");
                } catch (ProtocolException ignored) {
                }
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                int responseCode = connection.getResponseCode();
                if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307
                        || responseCode == 308 || responseCode == 300) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null || location.trim().isEmpty()) {
                        throw new ValidationException(getString(R.string.error_short_url_resolution_failed),
                                "Missing Location header");
                    }
                    currentUrl = new URL(parsedUrl, location).toString();
                    continue;
                }
                if (responseCode == 405 || responseCode == 400) {
                    // HEAD refusé : réessayer en GET
                    connection.disconnect();
                    HttpURLConnection getConnection = (HttpURLConnection) parsedUrl.openConnection();
                    getConnection.setInstanceFollowRedirects(false);
                    getConnection.setRequestMethod("GET");
                    getConnection.setConnectTimeout(5000);
                    getConnection.setReadTimeout(5000);
                    getConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                    int getResponseCode = getConnection.getResponseCode();
                    if (getResponseCode == 301 || getResponseCode == 302 || getResponseCode == 303
                            || getResponseCode == 307 || getResponseCode == 308) {
                        String location = getConnection.getHeaderField("Location");
                        getConnection.disconnect();
                        if (location == null || location.trim().isEmpty()) {
                            throw new ValidationException(getString(R.string.error_short_url_resolution_failed),
                                    "Missing Location header (GET)");
                        }
                        currentUrl = new URL(parsedUrl, location).toString();
                        continue;
                    }
                    getConnection.disconnect();
                } else {
                    connection.disconnect();
                }
                return currentUrl;
            }
            throw new ValidationException(getString(R.string.error_short_url_resolution_failed), "Too many redirects");
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            throw new ValidationException(getString(R.string.error_short_url_resolution_failed), e.getMessage());
        }
    }
 
    /**
     * Rewrites share links from known file hosts into direct-download URLs and returns anything
     * else unchanged, including input that fails to parse. The checks run in order: a Drive-style
     * id first, then GitHub blob pages, gists and Dropbox.
     */
    public static String normalizeUrl(String url) {
         try {
             URL parsedUrl = new URL(url);
             String host = parsedUrl.getHost();
             String path = parsedUrl.getPath();
             String query = parsedUrl.getQuery();

            String driveId = extractIdFromUri(Uri.parse(url));
            if (driveId != null
                    && (host.equalsIgnoreCase("drive.usercontent.google.com")
                    || host.equalsIgnoreCase("drive.google.com")
                    || host.equalsIgnoreCase("www.drive.google.com")
                    || host.equalsIgnoreCase("docs.google.com"))) {
                return "https://docs.google.com/uc?export=download&id=" + Uri.encode(driveId);
            }

             if (host.equalsIgnoreCase("github.com") && path.contains("/blob/")) {
                 return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
             }
 
             if (host.equalsIgnoreCase("github.com") && query != null && query.contains("raw=1") && path.contains("/blob/")) {
                 return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
             }
 
             if (host.equalsIgnoreCase("gist.github.com")) {
                 // Replaces the host text wherever it appears in the string, keeping path and
                 // query.
                 return url.replace("gist.github.com", "gist.githubusercontent.com");
             }
 
             if (host.equalsIgnoreCase("www.dropbox.com") || host.equalsIgnoreCase("dropbox.com")) {
                 String dropboxUrl = url.replace("www.dropbox.com", "dl.dropboxusercontent.com")
                                      .replace("dropbox.com", "dl.dropboxusercontent.com");
                 if (dropboxUrl.contains("dl=0")) {
                     dropboxUrl = dropboxUrl.replace("dl=0", "dl=1");
                 }
                 return dropboxUrl;
             }
 
         } catch (Exception e) {
             return url;
         }
         return url;
     }

    /**
     * Extrait l'identifiant de fichier d'une URL de partage (paramètre "id", ".../file/d/{id}" ou ".../d/{id}").
     */
    public static String extractIdFromUri(Uri uri) {
        // Loop bounds keep i + 1 and i + 2 within the list, so a trailing d segment with nothing
        // after it is skipped. Example: /file/d/{id}/view and ?id={id} both give {id}; a path with
        // no d segment and no id parameter gives null.
        if (uri == null) {
            return null;
        }
        String idParam = trimToNull(uri.getQueryParameter("id"));
        if (idParam != null) {
            return idParam;
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        for (int i = 0; i + 2 < segments.size(); i++) {
            if ("file".equalsIgnoreCase(segments.get(i)) && "d".equalsIgnoreCase(segments.get(i + 1))) {
                return trimToNull(segments.get(i + 2));
            }
        }
        for (int i = 0; i + 1 < segments.size(); i++) {
            if ("d".equalsIgnoreCase(segments.get(i))) {
                return trimToNull(segments.get(i + 1));
            }
        }
        return null;
    }

    /**
     * A saved choice is returned as stored, including the sys_def marker. Without one, the device
     * language is used if it is fr, en, es, it, pt, de or pl; any other, such as nl, falls back to
     * en. So sys_def only comes from a saved preference.
     */
    public static String getSelectedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        String saved = prefs.getString("selected_language", "");
        if (!saved.isEmpty()) {
            return saved;
        }
        String deviceLang = Locale.getDefault().getLanguage();
        if (deviceLang.equals("fr") || deviceLang.equals("en") || deviceLang.equals("es")
                || deviceLang.equals("it") || deviceLang.equals("pt")
                || deviceLang.equals("de") || deviceLang.equals("pl")) {
            return deviceLang;
        }
        return "en";
    }

    /**
     * Réactive le QR code listener quand l'utilisateur clique sur "Corriger"
     */
    public final void reactivateQrListener() {
        // Order: cancel and clear any import task, so onBackPressed no longer sees loading in
        // progress; hide the modal; reset the flags; then re-arm the fragment's QR listener. The
        // task's cancelled field is set, and its API client shut down, only when the task was not
        // already cancelled.
        Log.d("AppIntroActivity", "========== REACTIVATE QR CODE LISTENER AFTER ERROR ==========");
        
        // Nettoyer complètement l'état d'erreur
        Log.d("AppIntroActivity", "Cleaning up error state...");
        
        // Réinitialiser la tâche d'importation
        if (m3uLoadTask != null) {
            if (!m3uLoadTask.isCancelled()) {
                m3uLoadTask.cancel(true);
                m3uLoadTask.cancelled = true;
                
                // Nettoyer l'ApiClient si nécessaire
                IptvApi apiClient = m3uLoadTask.apiClient;
                if (apiClient != null) {
                    try {
                        apiClient.shutdown();
                        Log.d("AppIntroActivity", "Previous IdAPI cleaned up");
                    } catch (Exception e) {
                        Log.w("AppIntroActivity", "Error cleaning up IdAPI", e);
                    }
                }
            }
            m3uLoadTask = null;
            Log.d("AppIntroActivity", "Previous LoadM3UTask cleaned up");
        }
        
        hideLoadingModal();
        
        // S'assurer que tous les flags sont réinitialisés
        finishRequested = false;
        errorStateReset = false;
        
        Log.d("AppIntroActivity", "Error state cleanup completed");
        
        // Réactiver le QR code listener
        try {
            if (connectionMenuFragment != null) {
                Log.d("AppIntroActivity", "ConnectionMenuSlideFragment found - calling reactivateQRCodeListener()");
                connectionMenuFragment.reactivateQrListener();
                Log.d("AppIntroActivity", "QR code listener reactivated after error dialog");
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reactivate QR code listener");
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Error reactivating QR code listener after error", e);
        }
    }

    /**
     * Exécute l'action si l'utilisateur est premium, après rafraîchissement des droits si nécessaire.
     */
    public final void runWithPremiumCheck(Runnable action) {
        // An available subscription runs the action at once on the calling thread. Otherwise,
        // while the activity is alive and no progress dialog is showing, a non-cancelable one is
        // shown. An 8-second timeout task is posted and stored so onDestroy can remove it, and the
        // entitlement refresh starts with a CapturedRunnable holding the manager and the action.
        SubscriptionManager manager = cloudSyncManager;
        if (manager == null) {
            manager = SubscriptionManager.getInstance(this);
        }
        if (manager == null) {
            AppUtils.makeToast(this, R.string.cloud_sync_error_generic, 0).show();
            return;
        }
        if (manager.isSubscriptionAvailable()) {
            action.run();
            return;
        }
        Log.d("AppIntroActivity", "Cloud sync premium check: refreshing remote entitlement");
        if (!isFinishing() && !isDestroyed()) {
            Dialog dialog = loadingDialog;
            if (dialog == null || !dialog.isShowing()) {
                ProgressBar bar = new ProgressBar(this);
                bar.setIndeterminate(true);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
                bar.setPadding(padding, padding, padding, padding);
                AlertBuilder builder = new AlertBuilder(this, R.style.CustomDialogTheme);
                builder.setTitle(R.string.cloud_sync_loading);
                loadingDialog = builder.setView(bar).setCancelable(false).create();
                loadingDialog.show();
            }
        }
        AppIntroTask timeout = new AppIntroTask(this, 7);
        timeoutRunnable = timeout;
        uiHandler.postDelayed(timeout, 8000L);
        manager.refreshRemotePremiumAndRun(new CapturedRunnable(this, manager, action, 23));
    }

    /**
     * The message is set directly on the builder's params, read through the builder's context. The
     * action button goes to PremiumActionListener kind 8, and cancel has no listener.
     */
    public final void showPremiumRequiredDialog() {
        AlertBuilder builder = new AlertBuilder(this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.cloud_sync_premium_required_title);
        AlertBuilder.Params params = builder.params;
        params.message = builder.getContext().getText(R.string.cloud_sync_premium_required_message);
        builder.setPositiveButton(R.string.cloud_sync_premium_required_action, new PremiumActionListener(this, 8))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Pre-fills the playlist's current name with the cursor at its end. Cancel and confirm both
     * receive the same entity and flags, and the dialog cannot be cancelled with Back or by
     * tapping outside.
     */
    public final void showRenamePlaylistDialog(PlaylistEntity entity, boolean lastCall, boolean userInteracted,
                                               boolean hasUserLoadedPlaylistFromProfileLogic) {
        AlertBuilder builder = new AlertBuilder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_playlist, null);
        EditText nameInput = dialogView.findViewById(R.id.etRenamePlaylistName);
        Button btnCancel = dialogView.findViewById(R.id.btnCancelRename);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirmRename);
        builder.setView(dialogView);
        nameInput.setText(entity.getName());
        nameInput.setSelection(nameInput.getText().length());
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        btnCancel.setOnClickListener(new app.onboarding.tasks.DialogContinuation(this, dialog, lastCall, userInteracted, entity,
                hasUserLoadedPlaylistFromProfileLogic));
        btnConfirm.setOnClickListener(new app.epg.PlaylistNameClickListener(this, nameInput, entity, dialog, lastCall,
                userInteracted, hasUserLoadedPlaylistFromProfileLogic));
        dialog.setCancelable(false);
        dialog.show();
        nameInput.requestFocus();
    }
    
    /**
     * Affiche une boîte de dialogue de confirmation avec selecteurs moderne pour arrêter le chargement
     */
    public final void showStopLoadingConfirmation() {
        // Back and outside taps do not close this dialog. Cancel and confirm go to
        // DialogClickListener kinds 2 and 3, dismissal to DismissListener kind 2, and the show
        // listener receives the confirm button.
        AlertBuilder builder = new AlertBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_stop_loading_confirmation, null); 
        builder.setView(dialogView);

        // Récupérer les boutons
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        AppDialog dialog = builder.create();

        // Configurer le fond transparent
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            );
            dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        // Actions des boutons
        btnCancel.setOnClickListener(new DialogClickListener(this, dialog, 2));

        btnConfirm.setOnClickListener(new DialogClickListener(this, dialog, 3));

        dialog.setOnShowListener(new DialogShowListener(this, btnConfirm, 14));

        dialog.setOnDismissListener(new DismissListener(this, 2));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the message in a custom layout. fromQrCode is passed to both the OK handler and the
     * dismiss handler, and the show listener receives the OK button.
     */
    public final void showValidationErrorDialog(String message, boolean fromQrCode) {
        AlertBuilder builder = new AlertBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        builder.setView(dialogView);
        TextView errorMessage = dialogView.findViewById(R.id.tvErrorMessage);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        errorMessage.setText(message);
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        btnOk.setOnClickListener(new ErrorOkListener(this, dialog, fromQrCode));
        dialog.setOnDismissListener(new ValidationDismissListener(this, fromQrCode));
        dialog.setOnShowListener(new FocusOnShowListener(btnOk, 8));
        dialog.show();
    }

    /**
     * Cache le modal de chargement
     */
    public final void hideLoadingModal() {
        // Found by id rather than through the cached field; if no modal exists, nothing happens.
        FrameLayout loadingModal = findViewById(R.id.loadingModal);
        if (loadingModal != null) {
            loadingModal.setVisibility(View.GONE);
        }
    }

    /**
     * Confirme au serveur le résultat d'une activation à distance (une seule fois).
     */
    public final void sendRemoteActivationAck(String errorMessage, boolean success) {
        // Skips when an acknowledgement was already sent or when no job id came with the intent.
        if (remoteActivationAcked || TextUtils.isEmpty(remoteActivationJobId)) {
            return;
        }
        // The intent's MAC is preferred over the one resolved from the device.
        String mac = AppUtils.normalizeMac(!TextUtils.isEmpty(remoteActivationMacAddress)
                ? remoteActivationMacAddress : remoteActivationMac);
        if (TextUtils.isEmpty(mac)) {
            Log.w("AppIntroActivity", "Remote activation ack skipped: MAC unavailable.");
            return;
        }
        if (remoteActivationRepo == null) {
            remoteActivationRepo = new RemoteActivationRepo(getApplicationContext());
        }
        remoteActivationAcked = true;
        String ackMessage;
        if (success) {
            ackMessage = "Playlist imported successfully.";
        } else {
            ackMessage = "Playlist import failed on TV device.";
            if (errorMessage != null) {
                // Failure text is flattened to one line and cut to 220 characters, so a
                // 300-character error keeps its first 220. If nothing remains, the generic failure
                // text is kept.
                String sanitized = errorMessage.replace('\n', ' ').replace('\r', ' ').trim();
                if (sanitized.length() > 220) {
                    sanitized = sanitized.substring(0, 220);
                }
                if (!sanitized.isEmpty()) {
                    ackMessage = sanitized;
                }
            }
        }
        DeviceAckTask ackTask = new DeviceAckTask(remoteActivationRepo, mac, remoteActivationJobId, success, ackMessage);
        // DeviceAckTask runs on RemoteActivationRepo.ackExecutor through Tasks.call, and the
        // success listener is given the success flag.
        Tasks.call(RemoteActivationRepo.ackExecutor, ackTask)
                .addOnSuccessListener(new AckSuccessListener(success))
                .addOnFailureListener(new g_2(22));
    }

    /**
     * Releases what the activity owns: the setup dialog, the premium timeout, the progress dialog
     * and the executor. shutdown lets queued work finish but accepts no new tasks, and a later
     * getExecutorService call creates a new executor. When the activity is destroyed without
     * finishing, a user_abandoned event records the time since onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissFirstUserSetupDialog(); 
        // Annuler le délai d'attente de la vérification premium
        if (timeoutRunnable != null) {
            uiHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        } 
        dismissLoadingDialog(); 
 
         // Nettoyer le thread si l'activité est détruite
        if (executor != null && !executor.isShutdown()) {
             executor.shutdown();
         }
 
        if (!isFinishing()) {
            long timeSpent = System.currentTimeMillis() - startTimeMillis;
            Bundle abandonBundle = new Bundle();
            abandonBundle.putString("abandonment_screen", "onboarding");
            abandonBundle.putLong("time_spent_ms", timeSpent);
            abandonBundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
            abandonBundle.putString("last_user_action", "activity_destroyed");
            abandonBundle.putLong("abandonment_timestamp", System.currentTimeMillis());
            ((FirebaseAnalytics) analyticsTracker.mFirebaseAnalytics).logEvent("user_abandoned", abandonBundle);
            Log.w("OnboardingAnalytics", "User ABANDONED at onboarding after " + timeSpent / 1000L + "s, last action: activity_destroyed");
            Log.w("AppIntroActivity", "Onboarding activity destroyed unexpectedly");
        }
     }

    /**
     * Depth-first: children are changed before their parent. A view whose class name contains
     * "Dialog" keeps its own focus state, but its children are still changed. Both focusable and
     * focusable-in-touch-mode follow the flag.
     */
    public static void setFocusableRecursive(View v, boolean focusable) { 
         if (v instanceof ViewGroup) { 
             ViewGroup vg = (ViewGroup) v; 
             for (int i = 0; i < vg.getChildCount(); i++) { 
                 setFocusableRecursive(vg.getChildAt(i), focusable); 
             } 
         } 

        if (!v.getClass().getSimpleName().contains("Dialog")) {
             v.setFocusable(focusable); 
             v.setFocusableInTouchMode(focusable); 
         } 
     }
    

    /*
     * The cloud-sync transition overlay (CloudSyncStarter kind 0 inflates it once and keeps its
     * views here; AppIntroTask and AnimationEndHandler fade it out): its container, card, logo and
     * title, and the animator set that runs its fade.
     */
    public FrameLayout slideContainer;
    public View progressOverlay;
    public ImageView logoImage;
    public TextView titleText;
    public AnimatorSet fadeAnimator;

    // --- app-live: state of the onboarding's EPG download (app.onboarding.tasks.EpgStreamSupplier) ---
    /** Set once the playlist's own EPG URL is tried. */
    public boolean usingEpgUrl;
    /** Set when that URL failed and the download fell back to the server's XMLTV. */
    public boolean epgUrlFailed;
}
