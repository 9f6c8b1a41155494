/*
 * Drives the splash screen: it plays a looping logo animation, makes sure a user session exists,
 * may start a background content update, and then opens one screen. That screen comes from a deep
 * link in the launching intent, a one-time Android TV recommendation dialog, or the saved startup
 * preference. Session recovery runs asynchronously, and handleRecoveryResult then routes on, opens
 * onboarding or asks retryRecovery for another try. Background work shares one single-thread
 * executor that several methods recreate when it is shut down. Atomic flags keep recovery, the
 * startup update and activation polling from starting twice. Each launch path records a launch
 * mode and hands its intent to postToUiThread inside a DispatchTask2.
 */
package com.albevo.wave_iptv;

import text.StringFormatter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.os.d_2;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.video.k_2;

import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.cache.SampleCache;

import app.epg.ActionConsumer;
import app.epg.ClickDispatcher2;
import app.epg.DispatchTask;
import app.epg.DispatchTask2;
import app.epg.ErrorLogger;
import app.epg.RemoteActivationListener;
import app.epg.SplashAnimationListener;
import app.epg.SplashLaunchTask;
import app.epg.SplashLoader;
import app.epg.SplashTask;
import app.epg.SplashTask2;
import app.tasks.SweepPivotListener;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.content.RemoteFetchTask;

import app.remotesync.RemoteActivationRepo;

import app.session.ContentRepository;
import app.session.SessionManager;
import app.session.SessionManagerTask;
import app.session.SessionRecoveryResult;
import app.session.UserPlaylistPair;

import app.util.AppUtils;
import app.util.ContentType;
import app.util.GroupSelection;
import app.util.ModeHolder;
import app.util.PlayerRequest;
import app.util.RefreshMode;
import app.util.SearchIndexManager;

import app.deeplink.ChannelItem;

import app.logging.DebugLogger;

import app.jobs.JobTracker;

public class SplashActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;

    /**
     * setLaunchMode ignores MODE_NONE, while MODE_NORMAL and MODE_FAST are picked by the launch
     * paths from their fastTrigger argument; onCreate and fadeLogo use their larger animation
     * values only for MODE_NORMAL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_FAST = 2;

    /**
     * retryRecovery compares recoveryAttempts with this cap, and attemptSessionRecovery increments
     * the counter before each try, so the first try (count 1) is retried after a delay and the
     * second (count 2) takes the other branch.
     */
    private static final int MAX_RECOVERY_ATTEMPTS = 2;

    /**
     * Milliseconds retryRecovery waits on mainHandler before posting the next try while the count
     * is below the cap.
     */
    private static final long RECOVERY_RETRY_DELAY = 250L;

    /**
     * Tracked jobs are cancelled in both onStop and onDestroy.
     */
    public final JobTracker jobTracker = new JobTracker(0);


    /**
     * Single-thread executor for database and routing work. openLivePlayer, openDetailScreen,
     * openResumeScreen, startupUpdate, retryRecovery and the live_channel path create a fresh one
     * when this one is unusable, while refreshPlaylistData just returns in that case.
     */
    public ExecutorService executor;


    /**
     * Concurrent key set that onDestroy empties.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> activeKeys = ConcurrentHashMap.newKeySet();


    public ScheduledExecutorService scheduledExecutor;


    /**
     * onCreate reads this once to pick the amplitudes it hands to the animation listener, so those
     * stay fixed for the animator's life. fadeLogo reads it on every call, so a later switch to
     * MODE_FAST lowers the backdrop's peak alpha from 0.46 to 0.38.
     */
    public int launchMode = MODE_NORMAL;

    public boolean initialized = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemoteActivationRepo activationHelper;


    /**
     * Taken from SystemClock.elapsedRealtime in onCreate, a monotonic clock that wall-clock
     * changes do not move.
     */
    public long startTimeMs = 0L;


    /**
     * Holds started animators so cancelAnimators can stop them; onCreate and onDestroy both go
     * through it.
     */
    public final ArrayList<Animator> runningAnimators = new ArrayList<>();
    /**
     * onDestroy removes this from mainHandler and clears it, so a pending post of it does not run
     * after destruction.
     */
    public d_2 pendingRunnable;

    /**
     * Set while a recovery call is in flight: attemptSessionRecovery claims it with compareAndSet
     * and handleRecoveryResult releases it as its first step.
     */
    public final AtomicBoolean recoveryInProgress = new AtomicBoolean(false);
    /**
     * Keeps startupUpdate from starting a second update while one is being set up or submitted.
     */
    public final AtomicBoolean startupUpdateInProgress = new AtomicBoolean(false);
    /**
     * Counts recovery tries since the last success; handleRecoveryResult resets it to 0 whenever
     * it finds a valid session.
     */
    public final AtomicInteger recoveryAttempts = new AtomicInteger(0);

    /**
     * startRemoteActivation checks bootstrapDisabled first and returns false when it is set. Only
     * after that does a set activationComplete make it return true at once.
     */
    public final AtomicBoolean activationComplete = new AtomicBoolean(false);
    /**
     * Claimed with compareAndSet by startRemoteActivation before it submits the fetch, so only one
     * poll starts while this stays true; this method never clears it.
     */
    public final AtomicBoolean activationPolling = new AtomicBoolean(false);
    public final AtomicBoolean bootstrapDisabled = new AtomicBoolean(false);

    public SessionManager sessionManager;

    public SplashActivity() {
        new AtomicInteger(0);
    }

    /**
     * Builds the splash view and creates both executors. It sets every animated view to its pose
     * for progress 0, then starts one endless animator whose listener receives all the views and
     * amplitudes. Last, it posts a SplashTask to the main looper.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startTimeMs = SystemClock.elapsedRealtime();
        executor = Executors.newSingleThreadExecutor();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        // The logo view is looked up twice. The drawable is set here, the animation block below
        // runs only when the logo exists, and the final post runs either way.
        ImageView splashLogo = findViewById(R.id.ivLogo);
        if (splashLogo != null) {
            splashLogo.setImageResource(R.drawable.splash);
        }
        final TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        if (tvAppVersion != null) {
            tvAppVersion.setText(getString(R.string.splash_app_version_label, "2.0.3"));
        }

        final View logoContainer = findViewById(R.id.logoContainer);
        final ImageView ivLogo = findViewById(R.id.ivLogo);
        final View logoGlow = findViewById(R.id.logoGlow);
        final View haloRing = findViewById(R.id.haloRing);
        final View lightSweep = findViewById(R.id.lightSweep);
        final View splashBackdrop = findViewById(R.id.splashBackdrop);
        final TextView tvLoadingMessage = findViewById(R.id.tvLoadingMessage);

        cancelAnimators();

        if (ivLogo != null) {
            // Each amplitude has a MODE_NORMAL value and a smaller one for any other mode.
            // Example: the logo float is 9 dp or 4 dp, which dpToPx turns into 18 px or 8 px at
            // density 2.0.
            final float floatAmpDp = (launchMode == MODE_NORMAL) ? 9f : 4f;
            final float floatAmplitudePx = dpToPx(floatAmpDp);
            final float logoPulseAmp    = (launchMode == MODE_NORMAL) ? 0.045f : 0.020f;
            final float logoGlowMinA    = (launchMode == MODE_NORMAL) ? 0.20f  : 0.16f;
            final float logoGlowMaxA    = (launchMode == MODE_NORMAL) ? 0.30f  : 0.22f;
            final float logoGlowScaleA  = (launchMode == MODE_NORMAL) ? 0.12f  : 0.08f;
            final float haloMaxScale    = (launchMode == MODE_NORMAL) ? 0.14f  : 0.07f;
            final float haloMinAlpha    = (launchMode == MODE_NORMAL) ? 0.22f  : 0.18f;
            final float haloMaxAlpha    = (launchMode == MODE_NORMAL) ? 0.42f  : 0.30f;
            final float sweepScaleAmp   = (launchMode == MODE_NORMAL) ? 0.06f  : 0.04f;
            final float sweepRotAmp     = (launchMode == MODE_NORMAL) ? 10f    : 7f;
            final float sweepMinAlpha   = (launchMode == MODE_NORMAL) ? 0.24f  : 0.18f;
            final float sweepMaxAlpha   = (launchMode == MODE_NORMAL) ? 0.22f  : 0.18f;
            final float textMinAlpha    = (launchMode == MODE_NORMAL) ? 0.32f  : 0.28f;
            final float textMaxAlpha    = (launchMode == MODE_NORMAL) ? 0.54f  : 0.40f;
            final float textFloatPx     = dpToPx((launchMode == MODE_NORMAL) ? 4.5f : 2f);

            // These calls with progress 0 give each view its starting pose before the animator's
            // first frame; for the logo, sin(0) = 0 leaves translation at 0 and scale at 1.
            bounceImage(ivLogo, 0f, floatAmplitudePx, logoPulseAmp);
            if (logoGlow != null) {
                pulseAlphaScale(logoGlow, 0f, logoGlowMinA, logoGlowMaxA, logoGlowScaleA);
            }
            if (haloRing != null) {
                pulseScaleRotation(haloRing, 0f,
                        haloMaxScale, haloMinAlpha, haloMaxAlpha);
            }
            if (lightSweep != null) {
                // Before the first layout pass a view's width and height are normally 0, so the
                // pivot falls back to half the container's size and then to 160 dp. A
                // SweepPivotListener is registered to handle later layout changes.
                float pivotX = lightSweep.getWidth() > 0 ? lightSweep.getWidth() / 2f : (logoContainer != null ? logoContainer.getWidth() / 2f : 0f);
                float pivotY = lightSweep.getHeight() > 0 ? lightSweep.getHeight() / 2f : (logoContainer != null ? logoContainer.getHeight() / 2f : 0f);
                if (pivotX <= 0f) pivotX = dpToPx(160f);
                if (pivotY <= 0f) pivotY = dpToPx(160f);
                lightSweep.setPivotX(pivotX);
                lightSweep.setPivotY(pivotY);
                lightSweep.addOnLayoutChangeListener(new SweepPivotListener());

                pulseScaleAlphaRotation(lightSweep, 0f,
                        sweepScaleAmp, sweepRotAmp,
                        sweepMinAlpha, sweepMaxAlpha);
            }

            fadeTextWave(tvLoadingMessage, 0f,
                    textMinAlpha, textMaxAlpha, textFloatPx);
            fadeLogo(splashBackdrop, 0f);

            // One linear animator runs progress from 0 to 1 every 5400 ms and repeats forever. It
            // goes into runningAnimators before start, so cancelAnimators in onDestroy stops it.
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(5400);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new SplashAnimationListener(this,
                    ivLogo, floatAmplitudePx, logoPulseAmp,
                    logoGlow, logoGlowMinA, logoGlowMaxA, logoGlowScaleA,
                    haloRing, haloMaxScale, haloMinAlpha, haloMaxAlpha,
                    lightSweep, sweepScaleAmp, sweepRotAmp, sweepMinAlpha, sweepMaxAlpha,
                    tvLoadingMessage, textMinAlpha, textMaxAlpha, textFloatPx,
                    splashBackdrop));
            runningAnimators.add(animator);
            animator.start();
        }

        // Posting instead of running inline makes the SplashTask run in a later main-thread
        // message, after onCreate and the view setup have finished.
        new Handler(Looper.getMainLooper()).post(new SplashTask(this, 3));
    }

    /**
     * Maps progress 0..1 to one full sine cycle. Alpha runs from scaleMin to scaleMin plus
     * scaleMax, because the second value is added to the first. With the glow's 0.20 and 0.30,
     * alpha is 0.50 at progress 0.25 and 0.20 at progress 0.75. Scale leads alpha by a sixth of a
     * cycle (pi/3) and swings by plus or minus scaleBoost.
     */
    public static void pulseAlphaScale(final View view, final float progress,
                                        final float scaleMin, final float scaleMax,
                                        final float scaleBoost) {
        final float rad = progress * 6.2831855F;
        final float wave = (float) Math.sin(rad);
        final float alpha = scaleMin + scaleMax * (0.5f + wave * 0.5f);
        view.setAlpha(alpha);
        final float scale = 1f + scaleBoost * (float) Math.sin(rad + 1.0471976F);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Scale swings by plus or minus scaleBoost, and alpha moves in step with it from alphaMin to
     * alphaMin plus alphaMax. The rotation uses half the angle, so one rotation cycle of plus or
     * minus 2.5 degrees spans two animation cycles. Example: the halo in MODE_NORMAL at progress
     * 0.25 has scale 1.14, alpha 0.22 + 0.42 = 0.64 and rotation about 1.77 degrees.
     */
    public static void pulseScaleRotation(final View view, final float progress,
                                           final float scaleBoost,
                                           final float alphaMin,
                                           final float alphaMax) {
        final float rad = progress * 6.2831855F;
        final float wave = (float) Math.sin(rad);
        final float scale = 1f + scaleBoost * wave;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alphaMin + alphaMax * (0.5f + wave * 0.5f));
        view.setRotation((float) Math.sin(rad / 2f) * 2.5f);
    }

    /**
     * Scale, alpha and rotation all follow one sine wave, with X scaled 2% more than Y. At
     * progress 0.25 with the MODE_NORMAL values, scaleX is 1.06 × 1.02 ≈ 1.081, scaleY is 1.06,
     * alpha is 0.24 + 0.22 = 0.46 and rotation is 10 degrees.
     */
    public static void pulseScaleAlphaRotation(final View view, final float progress,
                                                final float maxScale, final float maxRotation,
                                                final float alphaMin,
                                                final float alphaMax) {
        final float wave = (float) Math.sin(progress * 6.2831855F);
        final float scale = 1f + maxScale * wave;
        view.setScaleX(scale * 1.02f);
        view.setScaleY(scale);
        view.setAlpha(alphaMin + alphaMax * (0.5f + wave * 0.5f));
        view.setRotation(maxRotation * wave);
    }

    /**
     * Returns on a null view, since onCreate passes the loading message without a check. The drift
     * is a quarter cycle ahead of the alpha wave: at progress 0, cos 0 = 1 puts the text at its
     * full offset while alpha sits at its midpoint.
     */
    public static void fadeTextWave(final TextView view, final float progress,
                                     final float minAlpha, final float maxAlpha,
                                     final float translateY) {
        if (view == null) return;
        final float rad = progress * 6.2831855F;
        final float wave = (float) Math.sin(rad);
        view.setAlpha(minAlpha + maxAlpha * (0.5f + wave * 0.5f));
        view.setTranslationY(translateY * (float) Math.sin(rad + 1.5707964F));
    }

    /**
     * Multiplies by the current display density; at density 3.0, the 160 dp pivot fallback becomes
     * 480 px.
     */
    public final float dpToPx(final float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha moves between 0.24 and a peak read from launchMode on every call: 0.46 in MODE_NORMAL,
     * 0.38 otherwise. At progress 0 the sine is 0, giving 0.24 + 0.22 × 0.5 = 0.35 in MODE_NORMAL.
     */
    public final void fadeLogo(final View view, final float n) {
        final float maxAlpha = (launchMode == MODE_NORMAL) ? 0.46f : 0.38f;
        final float alpha = 0.24f + (maxAlpha - 0.24f) * (0.5f + (float) Math.sin(n * 6.2831855F) * 0.5f);
        view.setAlpha(alpha);
    }

    /**
     * The translation is negated because Android's Y axis points down, so positive sine values
     * lift the logo. The scale pulse uses the same phase, so the logo is largest at its highest
     * point (progress 0.25).
     */
    public static void bounceImage(ImageView view, float progress, float translateY, float scaleBoost) {
        float y = -translateY * (float) Math.sin(progress * 6.2831855F);
        view.setTranslationY(y);
        float scale = 1f + scaleBoost * (float) Math.sin(progress * 6.2831855F);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Cancels every stored animator, skipping null entries, then empties the list so no animator
     * is cancelled twice.
     */
    public final void cancelAnimators() {
        for (final Animator animator : runningAnimators) {
            if (animator != null) {
                animator.cancel();
            }
        }
        runningAnimators.clear();
    }

    /**
     * Removes the pending callback, stops the animations, cancels tracked jobs and clears
     * activeKeys. It then schedules a SplashTask on the main looper for 3000 ms later.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        cancelAnimators();

        if (jobTracker != null) jobTracker.cancelAll();

        if (activeKeys != null) {
            activeKeys.clear();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new SplashTask(this, 0), 3000);
    }

    /**
     * Cancels tracked jobs as soon as another screen covers the splash, not only when it is
     * destroyed.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (jobTracker != null) jobTracker.cancelAll();
    }

    /**
     * Builds a one-line summary for a playlist in the form films=A,series=B,channels=C,epg=D,
     * calling getCount once per content type in that fixed order.
     */
    public static String buildCountsSummary(SearchIndexManager indexManager, long playlistId) {
        return "films=" + indexManager.getCount(playlistId, ContentType.FILMS)
                + ",series=" + indexManager.getCount(playlistId, ContentType.SERIES)
                + ",channels=" + indexManager.getCount(playlistId, ContentType.CHANNELS)
                + ",epg=" + indexManager.getCount(playlistId, ContentType.EPG);
    }

    /**
     * Also writes the result to SampleCache.networkConnected, so each call refreshes that shared
     * flag. Without a ConnectivityManager it returns false before that write, leaving the flag as
     * it was.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        SampleCache.networkConnected = connected;
        return connected;
    }

    /**
     * Copies each intent with the Intent copy constructor and adds the flag and the extras only to
     * the copies, so the caller's intents are not changed. isNetworkConnected runs once per
     * intent. The copies go into a DispatchTask2 built with 16, which is wrapped in a second
     * DispatchTask2 built with 15 before postToUiThread.
     */
    public final void launchIntents(Intent[] intents, boolean fastTrigger) {
        final Intent[] safeIntents = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            safeIntents[i] = new Intent(intents[i]);
            safeIntents[i].addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            safeIntents[i].putExtra("networkConnected", isNetworkConnected());
            safeIntents[i].putExtra("fastPath", fastTrigger);
        }
        setLaunchMode(fastTrigger ? MODE_FAST : MODE_NORMAL);
        final DispatchTask2 dispatch = new DispatchTask2(this, safeIntents, 16);
        postToUiThread(fastTrigger ? MODE_FAST : MODE_NORMAL,
                new DispatchTask2(this, dispatch, 15));
    }

    /**
     * Unlike launchIntents, this changes the caller's baseIntent in place. It builds intent1 from
     * baseIntent through AppUtils.buildEpgIntent before the network and fastPath extras are added
     * to baseIntent; both intents go to a DispatchTask built with 24.
     */
    public final void launchIntentWithUpdate(Intent baseIntent, boolean fastTrigger) {
        final Intent intent1 = AppUtils.buildEpgIntent(this, baseIntent);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        baseIntent.putExtra("networkConnected", isNetworkConnected());
        baseIntent.putExtra("fastPath", fastTrigger);

        setLaunchMode(fastTrigger ? MODE_FAST : MODE_NORMAL);
        final DispatchTask dispatch = new DispatchTask(this, intent1, baseIntent, 24);
        postToUiThread(fastTrigger ? MODE_FAST : MODE_NORMAL,
                new DispatchTask2(this, dispatch, 15));
    }

    /**
     * Adds the network and fastPath extras to the given intent in place and dispatches it through
     * a SplashLaunchTask built with 1. Unlike launchIntents and launchIntentWithUpdate, it adds no
     * FLAG_ACTIVITY_NO_ANIMATION.
     */
    public final void launchActivity(Intent baseIntent, boolean fastTrigger) {
        baseIntent.putExtra("networkConnected", isNetworkConnected());
        baseIntent.putExtra("fastPath", fastTrigger);
        setLaunchMode(fastTrigger ? MODE_FAST : MODE_NORMAL);
        final SplashLaunchTask launch = new SplashLaunchTask(this, baseIntent, 1);
        postToUiThread(fastTrigger ? MODE_FAST : MODE_NORMAL,
                new DispatchTask2(this, launch, 15));
    }

    /**
     * runOnUiThread runs the wrapper at once when called on the main thread and posts it
     * otherwise, so executor threads can call this too.
     */
    public final void postToUiThread(final int mode, final DispatchTask2 action) {
        runOnUiThread(new androidx.activity.o_2(this, mode, action, 21));
    }

    /**
     * Runs one recovery at a time: a call that arrives while recoveryInProgress is set only logs,
     * and its reason is dropped. The counter is incremented before the async call, so
     * retryRecovery counts this try. The session check runs on the session manager's own executor,
     * and its result or exception goes to ActionConsumer or ErrorLogger with the reason.
     */
    public final void attemptSessionRecovery(String reason) {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }

        if (!recoveryInProgress.compareAndSet(false, true)) {
            Log.w("SplashActivity", "attemptSessionRecovery: récupération déjà en cours (" + reason + ")");
            return;
        }

        final int attempt = recoveryAttempts.incrementAndGet();
        Log.d("SplashActivity", "attemptSessionRecovery: tentative " + attempt + "/" + MAX_RECOVERY_ATTEMPTS + " (" + reason + ")");

        final SessionManager manager = sessionManager;
        CompletableFuture.supplyAsync(new SessionManagerTask(manager, 1), manager.executor)
                .thenAccept(new ActionConsumer(this, reason, 3))
                .exceptionally(new ErrorLogger(this, 2, reason));
    }

    /**
     * The order of checks matters: a session that is valid now wins even when the result is null
     * or failed. Both success branches reset the counter, refresh live data, switch to MODE_FAST,
     * start the playlist refresh and startup update, and route with fastTrigger true. Failures
     * retry with a reason suffix, and only a result without local playlists opens onboarding.
     * Example: restored=true with the session still invalid, failed=false and
     * hasLocalPlaylists=true ends in the last retry with the suffix _playlists_missing_session.
     */
    public final void handleRecoveryResult(final SessionRecoveryResult recovery, final String reason) {
        // Released first, so a retry scheduled below can claim the flag again.
        recoveryInProgress.set(false);

        final UserPlaylistPair postRecovery = getRecoveryState();
        if (postRecovery.isValid()) {
            recoveryAttempts.set(0);
            releaseSession();
            Log.d("SplashActivity", "handleRecoveryResult: session active détectée (" + reason + ")");
            setLaunchMode(MODE_FAST);
            refreshPlaylistData();
            startupUpdate();
            routeFromIntent(true);
            return;
        }

        if (recovery == null) {
            Log.e("SplashActivity", "handleRecoveryResult: informations nulles (" + reason + ")");
            retryRecovery(reason + "_null");
            return;
        }

        // The state is read again here: restored alone is not enough, and the session must also be
        // valid.
        if (recovery.restored && getRecoveryState().isValid()) {
            recoveryAttempts.set(0);
            releaseSession();
            Log.d("SplashActivity", "handleRecoveryResult: session restaurée avec succès (" + reason + ")");
            setLaunchMode(MODE_FAST);
            refreshPlaylistData();
            startupUpdate();
            routeFromIntent(true);
            return;
        }

        if (recovery.failed) {
            Log.e("SplashActivity", "handleRecoveryResult: erreur lors de la récupération (" + reason + ")");
            retryRecovery(reason + "_error");
            return;
        }

        if (!recovery.hasLocalPlaylists) {
            Log.w("SplashActivity", "handleRecoveryResult: aucune playlist locale disponible (" + reason + ")");
            openOnboarding(false);
            return;
        }

        Log.w("SplashActivity", "handleRecoveryResult: playlists locales détectées mais session introuvable (" + reason + ")");
        retryRecovery(reason + "_playlists_missing_session");
    }

    /**
     * Looks up the SessionManager on first use and caches it in the field. Without an instance it
     * returns the pair (-1, -1), which handleRecoveryResult then tests with isValid.
     */
    public final UserPlaylistPair getRecoveryState() {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionManager == null) {
            return new UserPlaylistPair(-1L, -1L);
        }
        return sessionManager.getSessionState();
    }

    /**
     * Unlike getRecoveryState, this does not store the looked-up manager in the field. It does
     * nothing without an active user (-1) or when the executor is missing or shut down, and it
     * never creates a new executor.
     */
    public final void refreshPlaylistData() {
        SessionManager sessionManager = this.sessionManager;
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionManager == null) {
            return;
        }
        final long userId = sessionManager.getActiveUserId();
        if (userId == -1L || executor == null || executor.isShutdown()) {
            return;
        }
        final SessionManager mgr = sessionManager;
        executor.execute(new k_2(this, mgr, userId, 8));
    }

    /**
     * Every early return clears startupUpdateInProgress so a later call can try again. On the path
     * that submits work the flag stays set here, so further calls return at once until something
     * clears it.
     */
    public final void startupUpdate() {
        if (!startupUpdateInProgress.compareAndSet(false, true)) {
            return;
        }

        {
            SessionManager sessionManager = this.sessionManager;
            if (sessionManager == null) {
                sessionManager = SessionManager.getInstance(getApplicationContext());
            }
            final long playlistId = sessionManager != null ? sessionManager.getActivePlaylistId() : -1L;
            if (playlistId == -1L) {
                Log.d("SplashActivity", "Startup update ignorée: aucune playlist active.");
                startupUpdateInProgress.set(false);
                return;
            }

            // The update is opt-in, because update_on_startup reads as false when the preference
            // was never written.
            final android.content.SharedPreferences prefs = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("update_on_startup", false)) {
                Log.d("SplashActivity", "Startup update désactivée par l'utilisateur.");
                startupUpdateInProgress.set(false);
                return;
            }

            // Either stored in-progress marker, or a refresh mode other than NONE, counts as an
            // update already running.
            final boolean startupUpdating = prefs.getBoolean("is_updating", false)
                    || prefs.getBoolean("is_auto_update_in_progress", false)
                    || ModeHolder.getCurrent() != RefreshMode.NONE;
            if (startupUpdating) {
                Log.d("SplashActivity", "Startup update ignorée: une mise à jour est déjà en cours.");
                startupUpdateInProgress.set(false);
                return;
            }

            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            // The background task receives the playlist id and the same IPTVPrefs instance that
            // was just checked.
            executor.execute(new k_2(this, playlistId, prefs, 9));
        }
    }

    /**
     * Keeps whatever launchMode is current instead of setting one, and adds no fastPath extra,
     * unlike the other launch paths.
     */
    public final void openOnboarding(boolean skipWelcome) {
        final Intent intent = new Intent(this, AppIntroActivity.class);
        intent.putExtra("networkConnected", isNetworkConnected());
        intent.putExtra("skip_welcome_slide", skipWelcome);
        final SplashLaunchTask launch = new SplashLaunchTask(this, intent, 2);
        final DispatchTask2 dispatch = new DispatchTask2(this, launch, 15);
        postToUiThread(launchMode, dispatch);
    }

    /**
     * Only submits the work; the executor is replaced first when it is shut down or terminated.
     */
    public final void openLivePlayer(boolean fastPath) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new androidx.media3.exoplayer.audio.g_2(9, this, fastPath));
    }

    /**
     * Fallback target for deep links: both live actions open the EPG intent, and every other
     * action opens FilmsActivity with openZalriRix set.
     */
    public final Intent createDeepLinkIntent(ChannelItem deepLinkData) {
        final String action = deepLinkData.action;
        if ("open_live".equals(action) || "live_channel".equals(action)) {
            return createEpgIntent();
        }
        final Intent intent = new Intent(this, FilmsActivity.class);
        intent.putExtra("openZalriRix", true);
        return intent;
    }

    /**
     * Same destination and extras that routeFromIntent builds for the "epg" startup screen.
     */
    public final Intent createEpgIntent() {
        final Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("fromSplash", true);
        return intent;
    }

    /**
     * openDetailScreen and openResumeScreen differ only in the last SplashLoader argument (0 here,
     * 1 for resume). Both run on the executor, which is recreated when it is shut down or
     * terminated.
     */
    public final void openDetailScreen(final ChannelItem data, final boolean fastPath) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new SplashLoader(this, data, fastPath, 0));
    }

    public final void openResumeScreen(final ChannelItem data, final boolean fastPath) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new SplashLoader(this, data, fastPath, 1));
    }

    /**
     * Chooses the screen after the splash. A recognised deep link in the launching intent comes
     * first. Otherwise, devices that are not Android TV get the recommendation dialog until the
     * stored flag is set, and then the saved startup_screen preference decides. fastTrigger
     * reaches every launch as the fastPath extra and the launch mode.
     */
    public final void routeFromIntent(boolean fastTrigger) {
        android.content.SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean tvRecommendationShown = prefs.getBoolean("tv_recommendation_shown", false);

        // startupUpdate has its own guard flag, so this returns at once while an update started by
        // handleRecoveryResult still holds it.
        startupUpdate();

        Intent intent = getIntent();
        final ChannelItem deepLinkData = ChannelItem.fromIntent(intent);

        if (deepLinkData != null) {
            // deepLinkData was already parsed from this intent. Removing the extras from the
            // activity's intent object means a later getIntent call no longer sees them.
            if (intent != null) {
                intent.removeExtra("tv_home_destination");
                intent.removeExtra("tv_home_user_id");
                intent.removeExtra("tv_home_playlist_id");
                intent.removeExtra("tv_home_content_id");
                intent.removeExtra("tv_home_preferred_group_id");
                intent.removeExtra("tv_home_prefer_favorites_group");
                intent.removeExtra("tv_home_resume_position_ms");
                intent.removeExtra("tv_home_should_resume");
            }

            final long activeUserId = sessionManager != null
                    ? sessionManager.getActiveUserId()
                    : SessionManager.getInstance(getApplicationContext()).getActiveUserId();
            final long activePlaylistId = sessionManager != null
                    ? sessionManager.getActivePlaylistId()
                    : SessionManager.getInstance(getApplicationContext()).getActivePlaylistId();
            final ContentRepository contentRepository = ContentRepository.getInstance(getApplicationContext());
            // A link without a user (-1) is checked against the active user instead.
            final long deepLinkUserId = deepLinkData.userId > -1 ? deepLinkData.userId : activeUserId;

            // When the repository reports true for this user, routing goes to profile selection
            // before any link action is handled.
            if (contentRepository.isProfileUnlocked(deepLinkUserId)) {
                launchActivity(new Intent(this, ProfileSelectionActivity.class), fastTrigger);
                return;
            }

            final long deepLinkPlaylistId = deepLinkData.playlistId;
            // A link for another user or playlist switches the session only when it is complete
            // and carries both ids; otherwise the generic link target opens. Example: link userId
            // -1 with active user 5 differs, but -1 fails the id check, so createDeepLinkIntent is
            // used. A link matching the session skips the switch.
            if (deepLinkData.userId != activeUserId || deepLinkPlaylistId != activePlaylistId) {
                if (deepLinkData.isComplete() && deepLinkData.userId > -1 && deepLinkPlaylistId > -1) {
                    SessionManager.getInstance(getApplicationContext())
                            .setActiveUserAndPlaylist(deepLinkData.userId, deepLinkPlaylistId);
                } else {
                    launchActivity(createDeepLinkIntent(deepLinkData), fastTrigger);
                    return;
                }
            }

            final String action = deepLinkData.action;
            if ("open_live".equals(action)) {
                openLivePlayer(fastTrigger);
                return;
            }

            // A channel number that does not parse as an int falls back to the generic link target
            // before any background work starts.
            if ("live_channel".equals(action)) {
                int channelId;
                try {
                    channelId = Integer.parseInt(deepLinkData.channelId);
                } catch (Exception e) {
                    launchActivity(createDeepLinkIntent(deepLinkData), fastTrigger);
                    return;
                }

                // The channel is looked up on the executor, as Room refuses the UI thread; with no
                // player intent the routing task opens the EPG screen instead.
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                executor.execute(() -> {
                    Intent playerIntent = null;
                    Context context = getApplicationContext();
                    long userId = deepLinkData.userId;
                    long playlistId = deepLinkData.playlistId;

                    // User, playlist and a positive channel number are all required; without them,
                    // or without a matching channel row, playerIntent stays null.
                    if (userId != -1 && playlistId != -1 && channelId > 0) {
                        final Context appContext = context.getApplicationContext();
                        final AppDatabase db = AppDatabase.getInstance(appContext);
                        final ChaineTVEntity channel = db.chaineTVDao()
                                .findByNumberAndIds(channelId, userId, playlistId);
                        if (channel != null) {
                            GroupSelection selection = null;
                            final ArrayList<GroupEntity> groups = AppUtils.getLiveGroups(userId, playlistId, appContext, db);
                            if (!groups.isEmpty()) {
                                boolean favoritesMatch = false;
                                // With favoritesOnly, the channel counts as a favourite when any
                                // favourite entry has the same channelId. A match selects the
                                // favourites pseudo-group -999 and skips the normal group search.
                                if (deepLinkData.favoritesOnly) {
                                    int targetChannelId = channel.channelId;
                                    for (ChaineTVEntity group : db.chaineFavoriteDao().getFavoriteChaines(userId, playlistId)) {
                                        if (group != null && group.channelId == targetChannelId) {
                                            favoritesMatch = true;
                                            break;
                                        }
                                    }
                                }

                                if (favoritesMatch) {
                                    selection = new GroupSelection(
                                            -999L,
                                            appContext.getString(R.string.favoris),
                                            true,
                                            false
                                    );
                                } else {
                                    // Tries three sources in turn: the group id from the link,
                                    // then the last live group saved for this playlist, then a
                                    // scan of every group's channels that takes the first group
                                    // containing the channel.
                                    GroupEntity matchingGroup = AppUtils.findGroupForChannel(db, userId, playlistId, groups, channel, deepLinkData.groupId);
                                    if (matchingGroup == null) {
                                        long lastLiveGroupId = SessionManager.getInstance(appContext).getLastLiveGroupId(playlistId);
                                        matchingGroup = AppUtils.findGroupForChannel(db, userId, playlistId, groups, channel, lastLiveGroupId);
                                    }

                                    if (matchingGroup == null) {
                                        groupSearch:
                                        for (GroupEntity group : groups) {
                                            if (group != null) {
                                                int targetChannelId = channel.channelId;
                                                for (ChaineTVEntity savedChannel : AppUtils.getGroupChannels(db, userId, playlistId, group)) {
                                                    if (savedChannel != null && savedChannel.channelId == targetChannelId) {
                                                        matchingGroup = group;
                                                        break groupSearch;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (matchingGroup != null) {
                                        // -999 identifie le groupe des favoris
                                        final boolean isFavori = matchingGroup.getId() == -999L;
                                        // Custom is set only for a group that is not favourites,
                                        // so isFavorites and isCustom are never both true.
                                        selection = new GroupSelection(
                                                matchingGroup.getId(),
                                                AppUtils.getGroupDisplayName(appContext, matchingGroup),
                                                isFavori,
                                                !isFavori && matchingGroup.isCustom()
                                        );
                                    }
                                }
                            }

                            // When no group is found, no player intent is built, even though the
                            // channel exists.
                            if (selection != null) {
                                playerIntent = AppUtils.buildPlayerIntent(appContext, new PlayerRequest(
                                        userId,
                                        playlistId,
                                        selection.groupId,
                                        selection.groupName,
                                        selection.isFavorites,
                                        selection.isCustom,
                                        channel,
                                        AppUtils.findCurrentEpg(db, channel)
                                ));
                            }
                        }
                    }

                    // Back on the main thread, the routing task gets whether the player intent is
                    // missing, the fastTrigger flag and the intent itself.
                    runOnUiThread(new app.epg.SplashRoutingTask(this, playerIntent == null, fastTrigger, playerIntent));
                });
                return;
            }
            // The two resume actions share openResumeScreen and the two detail actions share
            // openDetailScreen. Any other action, including an unknown one, falls through to the
            // normal routing below.
            if ("movie_resume".equals(action)) {
                openResumeScreen(deepLinkData, fastTrigger);
                return;
            }

            if ("episode_resume".equals(action)) {
                openResumeScreen(deepLinkData, fastTrigger);
                return;
            }

            if ("movie_detail".equals(action)) {
                openDetailScreen(deepLinkData, fastTrigger);
                return;
            }

            if ("serie_detail".equals(action)) {
                openDetailScreen(deepLinkData, fastTrigger);
                return;
            }

            if ("open_my_wave".equals(action)) {
                final Intent filmsIntent = new Intent(this, FilmsActivity.class);
                filmsIntent.putExtra("openZalriRix", true);
                launchActivity(filmsIntent, fastTrigger);
                return;
            }
        }

        // Détecter si l'appareil n'est pas un décodeur Android TV
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // A device counts as not a TV only when its UI mode is not television and the leanback
        // feature is absent; either signal alone skips the dialog.
        boolean isNotAndroidTv = !(uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        // Back presses and outside taps cannot dismiss this dialog, so its OK button's
        // ClickDispatcher2 is the only way on from it.
        if (isNotAndroidTv && !tvRecommendationShown) {
            // Afficher le dialog de recommandation
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_android_tv_recommendation);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                final Window dialogWindow = window;
                // Forcer la largeur à 90% de l'écran hors Android TV
                final UiModeManager dialogUiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                final boolean isNotAndroidTvForDialog = !(dialogUiModeManager != null && dialogUiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                        && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
                if (isNotAndroidTvForDialog) {
                    final android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Example: on a screen 1080 px wide the dialog is 972 px wide, and its height
                    // wraps its content.
                    final int width = (int) (metrics.widthPixels * 0.9);
                    dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }

            Button btnOk = dialog.findViewById(R.id.btnDialogOk);
            btnOk.setOnClickListener(new ClickDispatcher2(this, dialog, 13));

            dialog.show();
            return; // Ne pas continuer le routage normal
        }

        android.content.SharedPreferences settings = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String startupScreen = settings.getString("startup_screen", "last"); // Default to "last"
        String lastScreen = settings.getString("last_screen", "films");

        // On a fresh install, the default "last" points to last_screen, which defaults to "films",
        // so effectiveScreen becomes "films".
        final String effectiveScreen = "last".equalsIgnoreCase(startupScreen) ? lastScreen : startupScreen;
        DebugLogger.appendAndLog(StringFormatter.concat("Startup routing: startup_screen=", startupScreen, ", last_screen=", lastScreen, ", effective="),
                effectiveScreen, "SplashActivity");

        final SessionManager activeSessionManager = sessionManager == null
                ? SessionManager.getInstance(getApplicationContext())
                : sessionManager;
        final long activeUserId = activeSessionManager.getActiveUserId();
        Intent targetIntent;

        // The profile check comes first and overrides every saved screen. live_player_epg leaves
        // through openLivePlayer without building an intent here.
        if (ContentRepository.getInstance(getApplicationContext()).isProfileUnlocked(activeUserId)
                || "profiles".equalsIgnoreCase(effectiveScreen)) {
            targetIntent = new Intent(this, ProfileSelectionActivity.class);
        } else if ("live_player_epg".equalsIgnoreCase(effectiveScreen)) {
            openLivePlayer(fastTrigger);
            return;
        } else if ("epg".equalsIgnoreCase(effectiveScreen)) {
            targetIntent = new Intent(this, MainActivity2.class);
            targetIntent.putExtra("navigateTo", "epg");
            targetIntent.putExtra("fromSplash", true);
        } else {
            // Any effective screen not matched above, such as films, series or zalririx, opens
            // FilmsActivity.
            targetIntent = new Intent(this, FilmsActivity.class);
            final String screenTarget;
            String screenScreen;
            // openZalriRix follows effectiveScreen, but the content type below follows
            // startupScreen. With startup_screen "last" and last_screen "series", the saved
            // lastContentType decides, and when it is absent neither initialContentType nor
            // initialGroup is sent.
            final boolean openZalriRixView = "zalririx".equalsIgnoreCase(effectiveScreen);

            // For "last" or "zalririx", the content type comes from the last saved one, and may be
            // absent. Series falls back to the generic last group when no series-specific group is
            // saved; the films default does the same.
            if ("last".equalsIgnoreCase(startupScreen)
                    || "zalririx".equalsIgnoreCase(startupScreen)) {
                final android.content.SharedPreferences waveSettings = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE);

                final String lastContentType = waveSettings.getString("lastContentType", null);
                if (lastContentType != null) {
                    screenTarget = lastContentType;
                    if ("films".equalsIgnoreCase(lastContentType)) {
                        screenScreen = waveSettings.getString("lastGroup_films", null);
                    } else if ("series".equalsIgnoreCase(lastContentType)) {
                        screenScreen = waveSettings.getString("lastGroup_series", null);
                    } else {
                        // A saved type other than films or series has no type-specific group key,
                        // so only the generic lastGroup can apply.
                        screenScreen = null;
                    }
                    if (screenScreen == null) {
                        screenScreen = waveSettings.getString("lastGroup", null);
                    }
                } else {
                    screenTarget = null;
                    screenScreen = null;
                }
            } else if ("series".equalsIgnoreCase(startupScreen)) {
                final android.content.SharedPreferences waveSettings = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE);
                screenTarget = "series";
                screenScreen = waveSettings.getString("lastGroup_series", null);
                if (screenScreen == null) {
                    screenScreen = waveSettings.getString("lastGroup", null);
                }
            } else {
                final android.content.SharedPreferences waveSettings = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE);
                screenTarget = "films";
                screenScreen = waveSettings.getString("lastGroup_films", null);
                if (screenScreen == null) {
                    screenScreen = waveSettings.getString("lastGroup", null);
                }
            }

            if (screenTarget != null) {
                targetIntent.putExtra("initialContentType", screenTarget);
            }
            if (screenScreen != null) {
                targetIntent.putExtra("initialGroup", screenScreen);
            }
            if (openZalriRixView) {
                targetIntent.putExtra("openZalriRix", true);
            }

            Log.d("SplashActivity", StringFormatter.concat("Startup routing -> FilmsActivity: type=", screenTarget, ", group=", screenScreen, ", startup=")
                    .append(startupScreen).append(", last_screen=").append(lastScreen).toString());
        }

        // Shared extras for every intent built above; focusTarget is "films" whatever the
        // destination.
        targetIntent.putExtra("networkConnected", isNetworkConnected());
        targetIntent.putExtra("focusTarget", "films");
        targetIntent.putExtra("fastPath", fastTrigger);

        setLaunchMode(fastTrigger ? MODE_FAST : MODE_NORMAL);
        final SplashLaunchTask launch = new SplashLaunchTask(this, targetIntent, 0);
        final DispatchTask2 dispatch = new DispatchTask2(this, launch, 15);
        // Only fast launches schedule an extra SplashTask, built with 4, two seconds after this
        // call, alongside the dispatch.
        if (fastTrigger) {
            new Handler(Looper.getMainLooper()).postDelayed(new SplashTask(this, 4), 2000);
        }
        postToUiThread(fastTrigger ? MODE_FAST : MODE_NORMAL, dispatch);
    }

    /**
     * Below the cap, the next try is posted to the main thread after 250 ms. At or above it, a
     * SplashTask2 built with 2 runs on the executor instead, which is recreated if shut down. In
     * this class only attemptSessionRecovery and handleRecoveryResult change the counter.
     */
    public final void retryRecovery(String reason) {
        if (recoveryAttempts.get() >= MAX_RECOVERY_ATTEMPTS) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(new SplashTask2(this, reason, 2));
            return;
        }

        mainHandler.postDelayed(new SplashTask2(this, reason, 1), RECOVERY_RETRY_DELAY);
    }

    /**
     * Because MODE_NONE is ignored, the mode can switch between normal and fast but never go back
     * to none.
     */
    public final void setLaunchMode(int mode) {
        if (mode == MODE_NONE) return;
        if (launchMode != mode) launchMode = mode;
    }

    /**
     * Looks up the session manager if needed and calls its refreshLiveData; both recovery success
     * branches call this before routing.
     */
    public final void releaseSession() {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionManager != null) {
            sessionManager.refreshLiveData();
        }
    }

    /**
     * Returns false when activation cannot be tried (disabled, offline or no MAC). Returns true
     * when activation is done, the activity is finishing, a poll is already running, or a new poll
     * was just started. The checks run in that order, so a disabled bootstrap returns false even
     * after activation completed.
     */
    public final boolean startRemoteActivation(final String trigger, final SplashTask onSuccessComplete, final boolean fastTrigger) {
        if (bootstrapDisabled.get()) {
            return false;
        }

        if (activationComplete.get() || isFinishing()) {
            return true;
        }

        if (!isNetworkConnected()) {
            return false;
        }

        // The empty check runs on the normalized value. For a 17-character colon-separated MAC,
        // the log keeps substring(0, 5), the first two octets, and substring(15, 17), the last
        // one; anything shorter is logged as unknown.
        final String resolvedMac = AppUtils.normalizeMac(AppUtils.resolveDeviceMac(getApplicationContext()));
        if (TextUtils.isEmpty(resolvedMac)) {
            Log.w("SplashActivity", "Remote activation bootstrap skipped: MAC unavailable");
            return false;
        }

        if (!activationPolling.compareAndSet(false, true)) {
            return true;
        }

        // Seuls le début et la fin de l'adresse MAC sont journalisés
        DebugLogger.appendAndLog(new StringBuilder("Remote activation bootstrap polling started for MAC="),
                !TextUtils.isEmpty(resolvedMac) && resolvedMac.length() >= 17
                        ? resolvedMac.substring(0, 5) + ":**:**:**:" + resolvedMac.substring(15, 17) : "unknown",
                "SplashActivity");

        // Created on the first poll and reused by later ones.
        if (activationHelper == null) {
            activationHelper = new RemoteActivationRepo(this.getApplicationContext());
        }

        // The fetch runs on RemoteActivationRepo's shared executor. Both listeners receive the
        // SplashTask and the trigger, and the success listener also gets the MAC and fastTrigger.
        Tasks.call(RemoteActivationRepo.executor, new RemoteFetchTask(activationHelper, resolvedMac))
                .addOnSuccessListener(new RemoteActivationPollListener(this, onSuccessComplete, trigger, resolvedMac, fastTrigger))
                .addOnFailureListener(new RemoteActivationListener(this, onSuccessComplete, trigger));

        return true;
    }

}
