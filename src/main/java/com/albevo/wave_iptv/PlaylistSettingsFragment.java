/*
 * Drives the playlist update settings screen, using the "IPTVPrefs" shared preferences as the
 * store for auto-update options. Stored values are copied into switches, checkboxes and labels,
 * user choices are written back, and WorkManager jobs are scheduled or cancelled through
 * UpdateService and WorkManager. Content-type checkboxes follow the active playlist's access
 * policy, and a D-pad focus chain is rebuilt whenever their visibility or the update and stop
 * buttons change. Update progress flows from UpdateViewModel state into applyUiState, which locks
 * the controls with disableUi while a run is active and unlocks them with enableUi when it ends.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.epg.AppHelpers;
import app.epg.DaoBatchTarget;
import app.epg.DelayedUiAction;
import app.epg.DialogShowListener3;
import app.epg.DispatchTask2;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.epg.EpgActionClickListener;
import app.epg.KeyHandler;
import app.epg.PlaylistDialogClickListener2;
import app.epg.PlaylistSettingsCheckListener;
import app.epg.PlaylistSettingsObserver;
import app.epg.ProgressUpdateReceiver;
import app.epg.SessionObserver;
import app.epg.SettingsClickListener2;
import app.epg.TimeZoneSelectListener;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.content.AccessPolicy;
import app.content.ContentPolicyRepository;

import app.theme.ThemeColors;

import app.session.SessionManager;

import obrafen.ui.DialogStyler;

import com.albevo.wave_iptv.update.model.ContentType;
import sync.state.SyncError;
import com.albevo.wave_iptv.update.model.UpdateStep;
import sync.state.UpdateState;

import update.coroutines.UpdateViewModelFactory;

import app.util.AppUtils;

import app.dialog.DispatchingClickListener;

public class PlaylistSettingsFragment extends Fragment {

    /**
     * Obtained from the host activity's ViewModelStore, so it outlives view recreation; it is
     * created in onCreate and again in onCreateView if it is still null there.
     */
    public UpdateViewModel updateViewModel;
    public View rootView;
    public ViewGroup connectionHeader, updateHeader, optionsHeader;
    public ViewGroup connectionContent, updateContent, optionsContent;
    public ImageView connectionArrow, updateArrow, optionsArrow;

    public Button updateContentButton;
    public Button stopUpdateButton;
    public Switch activeOnlySwitch, multiAutoUpdateSwitch, updateOnStartupSwitch, keepFavoritesSwitch;
    public TextView autoUpdateTimeText, autoUpdateIntervalText;
    public CheckBox autoUpdateFilmsCheckBox, autoUpdateSeriesCheckBox,
            autoUpdateChannelsCheckBox, autoUpdateEpgCheckBox;
    public TextView updateContentTypesLabel;
    public View updateCheckBoxGrid;
    public ViewGroup updateCheckBoxColumnLeft;
    public ViewGroup updateCheckBoxColumnRight;
    public ImageView filmsDoneIcon, seriesDoneIcon, channelsDoneIcon;
    public ProgressBar updateProgressBar;
    public TextView updateStatusText;

    public View autoUpdateTimeRow;
    public View autoUpdateIntervalRow;
    public View multiSettingsLayout;

    public ViewGroup contentProgressLayout;
    public View filmsProgressRow, seriesProgressRow, channelsProgressRow;
    public TextView filmsProgressText, seriesProgressText, channelsProgressText;

    public Button managePlaylistsButton, manageUsersButton, manageContentButton;

    public AppDatabase database;
    public ExecutorService executor;
    public Handler mainHandler;

    /**
     * Tracks whether the controls are locked for a running update. Only disableUi and enableUi
     * change it, and applyUiState compares it with UpdateState.isRunning to decide whether a lock
     * or unlock transition is needed.
     */
    public boolean updateInProgress = false;
    /**
     * Gate for the next-run toast in scheduleAutoUpdate; that method clears it whenever the toast
     * is not posted or scheduling throws.
     */
    public boolean pendingUpdateToast = false;
    /**
     * Raised while refresh code calls setChecked on the two auto-update mode switches, so code
     * reading this flag can tell programmatic changes from user input.
     */
    public boolean suppressSwitchEvents = false;
    public boolean suppressCheckBoxEvents = false;
    public boolean isUiLocked = false;
    /**
     * lastToastTime and lastToastKey debounce showUpdateResult; disableUi resets both at the start
     * of each run.
     */
    public long lastToastTime = 0L;
    public String lastToastKey = "";
    public final HashMap cachedValues = new HashMap<>();

    /**
     * Window, in elapsed-realtime milliseconds, during which showUpdateResult drops a repeat of
     * the same outcome and text.
     */
    private static final long UPDATE_TOAST_COOLDOWN_MS = 4000L;

    public PlaylistSettingsFragment() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialiser le ViewModel via la Factory
        UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
        // Scoped to requireActivity(), so every fragment of the same activity that asks through
        // this factory gets the same UpdateViewModel instance.
        updateViewModel = new ViewModelProvider(requireActivity(), factory).get(UpdateViewModel.class);
    }
    /**
     * Unregistered in onPause and onDestroy; the IllegalArgumentException catches there cover the
     * case where it was never registered.
     */
    public final ProgressUpdateReceiver updateReceiver = new ProgressUpdateReceiver(this, 1);
    /**
     * Stays true until onViewCreated has finished its setup refreshes; scheduleAutoUpdate will not
     * post the next-run toast while it is true, so refreshes during view creation stay silent.
     */
    public boolean firstUiState = true;
    /**
     * Copies stored preferences into the views and observes the session's playlist id through
     * getViewLifecycleOwner, so it must run once a view exists. It is called from both
     * onCreateView and onViewCreated, and each call adds another SessionObserver.
     */
    public final void refreshSettings() {
        SessionManager sessionManager = SessionManager.getInstance(requireContext());
        sessionManager.playlistIdTransformed.observe(getViewLifecycleOwner(),
                new SessionObserver(this, sessionManager, 0));
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        ensureKeepFavorites();

        // Multi-playlist mode wins: when "auto_update_multi" is set (default true), the
        // active-only flag is forced off. Example: stored multi=true and active=true gives
        // active=false, which saveAutoUpdateFlags then writes back, so the two modes never remain
        // both on after a refresh.
        boolean multi = prefs.getBoolean("auto_update_multi", true);
        boolean active = prefs.getBoolean("auto_update_active_only", false);
        if (multi) {
            active = false;
        }
        boolean startup = prefs.getBoolean("update_on_startup", false);

        // Suppression wraps only the two mutually exclusive switches; the startup switch is set
        // outside it, so any listener already attached to that switch is not told to ignore this
        // change.
        if (activeOnlySwitch != null || multiAutoUpdateSwitch != null) {
            suppressSwitchEvents = true;
            if (activeOnlySwitch != null) {
                activeOnlySwitch.setChecked(active);
            }
            if (multiAutoUpdateSwitch != null) {
                multiAutoUpdateSwitch.setChecked(multi);
            }
            suppressSwitchEvents = false;
        }
        if (updateOnStartupSwitch != null) {
            updateOnStartupSwitch.setChecked(startup);
        }

        // Persists the normalised pair and sets the visibility of the time, multi-settings and
        // interval rows to match.
        saveAutoUpdateFlags(active, multi);

        // Programmer la mise à jour automatique si l'option « playlist active » est cochée
        if (active) {
            scheduleAutoUpdate(false); // false : pas de notification
        }

        // Starts a background playlist load with a null callback.
        loadPlaylistsAsync(null);

        // With no saved time the defaults give 04:00.
        int h = prefs.getInt("auto_update_hour", 4);
        int m = prefs.getInt("auto_update_minute", 0);
        updateTimeLabel(h, m);
        updateIntervalLabel(loadUpdateIntervalHours(prefs));
        applyContentTypeCheckBoxes();
    }

    /**
     * Does the same preference-to-view sync as refreshSettings, but without the session observer
     * or auto-update scheduling, and returns early without a context. Called from onViewCreated
     * and onResume.
     */
    public final void refreshGeneralSettings() {
        if (getContext() == null) {
            return;
        }
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        applyContentTypeCheckBoxes();

        boolean multi = prefs.getBoolean("auto_update_multi", true);
        boolean active = prefs.getBoolean("auto_update_active_only", false);
        if (multi) {
            active = false;
        }
        boolean startup = prefs.getBoolean("update_on_startup", false);

        // Unlike refreshSettings, all three switches, including the startup switch, are set while
        // suppression is raised.
        suppressSwitchEvents = true;
        if (activeOnlySwitch != null) {
            activeOnlySwitch.setChecked(active);
        }
        if (multiAutoUpdateSwitch != null) {
            multiAutoUpdateSwitch.setChecked(multi);
        }
        if (updateOnStartupSwitch != null) {
            updateOnStartupSwitch.setChecked(startup);
        }

        suppressSwitchEvents = false;

        saveAutoUpdateFlags(active, multi);

        loadPlaylistsAsync(null);

        ensureKeepFavorites();

        // Labels are refreshed only when their views are bound; this also skips the write-back
        // that loadUpdateIntervalHours may perform.
        if (autoUpdateTimeText != null) {
            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);
            updateTimeLabel(hour, minute);
        }
        if (autoUpdateIntervalText != null) {
            updateIntervalLabel(loadUpdateIntervalHours(prefs));
        }
    }

    /**
     * Queues a playlist load, DispatchTask2 in mode 0, on the single-thread executor. Without a
     * context, the callback, if there is one, receives an empty list synchronously on the calling
     * thread. The executor and main handler are recreated lazily, so a load requested after
     * onDestroy shut the executor down still gets a fresh one.
     */
    public final void loadPlaylistsAsync(DaoBatchTarget callback) {
        if (getContext() == null) {
            if (callback != null) {
                callback.accept(Collections.emptyList());
            }
            return;
        }

        if (getContext() == null) {
            if (callback != null) {
                callback.accept(Collections.emptyList());
            }
        } else {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            // Tasks queue on one thread, so loads run one at a time in submission order.
            executor.execute(new DispatchTask2(this, callback, 0));
        }
    }

    /**
     * Reads the on-screen switches rather than preferences; with no switches bound it reports
     * false.
     */
    public final boolean isAutoUpdateEnabled() {
        boolean active = activeOnlySwitch != null && activeOnlySwitch.isChecked();
        boolean multi = multiAutoUpdateSwitch != null && multiAutoUpdateSwitch.isChecked();
        return active || multi;
    }

    /**
     * Blocking DAO query for the active user's playlists, run on the calling thread. A missing
     * context or any exception yields an empty list, the latter with a log warning. The database
     * handle is fetched again if onDestroy dropped it.
     */
    public final List<PlaylistEntity> getMultiAutoUpdatePlaylists() {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }
        if (database == null) {
            database = AppDatabase.getInstance(context.getApplicationContext());
        }
        long activeUserId = SessionManager.getInstance(context).getActiveUserId();
        try {
            return database.playlistDao().listByUser(activeUserId);
        } catch (Exception e) {
            Log.w("PlaylistSettings", "Impossible de charger les playlists pour l'auto-update multi", e);
            return Collections.emptyList();
        }
    }

    /**
     * Keeps the fixed order films, series, channels, EPG, filtered by isInteractable;
     * updateFocusChain uses the last entry as the target above the buttons.
     */
    public final ArrayList<CheckBox> getEnabledCheckBoxes() {
        ArrayList<CheckBox> list = new ArrayList<>();
        if (isInteractable(autoUpdateFilmsCheckBox)) list.add(autoUpdateFilmsCheckBox);
        if (isInteractable(autoUpdateSeriesCheckBox)) list.add(autoUpdateSeriesCheckBox);
        if (isInteractable(autoUpdateChannelsCheckBox)) list.add(autoUpdateChannelsCheckBox);
        if (isInteractable(autoUpdateEpgCheckBox)) list.add(autoUpdateEpgCheckBox);
        return list;
    }

    /**
     * A view qualifies only if it is non-null, shown (it and every ancestor visible and attached
     * to a window), enabled and focusable; configureCheckBox sets the last two from the policy.
     */
    public static boolean isInteractable(View v) {
        return v != null && v.isShown() && v.isEnabled() && v.isFocusable();
    }

    /**
     * Assigns a generated id when the view has none, so it can be used as a setNextFocus*Id
     * target; an existing id is returned unchanged.
     */
    public static int ensureViewId(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        return view.getId();
    }

    /**
     * Shows an update outcome as a popup dialog or a toast, replacing an empty message with a
     * localized success or failure default. The key joins outcome and text, for example "S|" plus
     * the message; the same key shown less than 4000 ms earlier is dropped. Failures get a long
     * toast and successes a short one.
     */
    public final void showUpdateResult(String message, boolean isSuccess, boolean showPopup) {
        // Éviter les toasts si le fragment n'est pas attaché
        if (!isAdded()) {
            return;
        }
        String fallback = isSuccess ? getString(R.string.update_completed_success)
                : getString(R.string.toast_echec_de_la_mise_a_jour);
        String text = TextUtils.isEmpty(message) ? fallback : message;

        long now = SystemClock.elapsedRealtime();
        String key = (isSuccess ? "S|" : "F|") + (text != null ? text : "");
        if (key.equals(lastToastKey) && (now - lastToastTime) < UPDATE_TOAST_COOLDOWN_MS) {
            return;
        }
        lastToastKey = key;
        lastToastTime = now;

        if (showPopup) {
            if (isSuccess) {
                showSuccessDialog(text);
            } else {
                showErrorDialog(text);
            }
        } else {
            if (getContext() != null) {
                AppUtils.makeToast(getContext(), text, isSuccess ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Maps zero or negative values to 24 and clamps the rest to 1..168 hours (one week). Example:
     * stored 500 becomes 168 and stored -3 becomes 24. A value that differs from storage, or a
     * missing key, is written back, so this read can also write preferences.
     */
    public static int loadUpdateIntervalHours(SharedPreferences prefs) {
        int hours = prefs.getInt("auto_update_interval_hours", 24);
        if (hours <= 0) {
            hours = 24;
        }
        hours = Math.max(1, Math.min(24 * 7, hours));
        // getInt returns the default 24 for a missing key, so the contains check is what persists
        // the default on first read.
        if (prefs.getInt("auto_update_interval_hours", 24) != hours
                || !prefs.contains("auto_update_interval_hours")) {
            prefs.edit().putInt("auto_update_interval_hours", hours).apply();
        }
        return hours;
    }

    /**
     * The first call saves the checkbox text in its tag, and later calls restore the label from
     * that tag. A disallowed box is hidden, disabled, unfocusable and unchecked whatever checked
     * says; an allowed box is checked only if checked is true. A null box is ignored.
     */
    public static void configureCheckBox(CheckBox checkBox, boolean allowed, boolean checked) {
        if (checkBox == null) {
            return;
        }
        CharSequence baseLabel;
        Object storedLabel = checkBox.getTag();
        if (storedLabel instanceof CharSequence) {
            baseLabel = (CharSequence) storedLabel;
        } else {
            baseLabel = checkBox.getText();
            checkBox.setTag(baseLabel);
        }
        checkBox.setText(baseLabel);

        checkBox.setVisibility(allowed ? View.VISIBLE : View.GONE);
        checkBox.setEnabled(allowed);
        checkBox.setFocusable(allowed);
        checkBox.setFocusableInTouchMode(allowed);
        checkBox.setAlpha(1f);

        // applyContentTypeCheckBoxes raises suppressCheckBoxEvents around these calls so that code
        // reading the flag can tell this setChecked from a user tap.
        checkBox.setChecked(allowed && checked);
    }

    /**
     * Only an explicit TRUE in the enabled map counts; a null state, null map, missing key or
     * FALSE all mean disabled.
     */
    public static boolean isContentEnabled(UpdateState state, ContentType type) {
        return state != null
                && state.getContentTypeEnabled() != null
                && Boolean.TRUE.equals(state.getContentTypeEnabled().get(type));
    }

    /**
     * Fills one per-type progress row. A disabled type hides the row, clears the text and hides
     * the done icon. Otherwise the text is picked in this order: a non-negative current count,
     * formatted with grouping for the first configuration locale (12345 becomes "12,345" in
     * English); then the status label; then the idle string.
     */
    public final void updateProgressRow(UpdateState state,
                                        ContentType type,
                                        View rowView,
                                        TextView valueView,
                                        ImageView doneIcon) {
        boolean enabled = isContentEnabled(state, type);
        if (rowView != null) {
            rowView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (!enabled) {
            if (valueView != null) {
                valueView.setText("");
            }
            if (doneIcon != null) {
                doneIcon.setVisibility(View.GONE);
            }
            return;
        }
        Context context = getContext();
        if (valueView == null || context == null) {
            return;
        }
        // -1 means no count is known, which sends the text choice on to the status label or the
        // idle string.
        int current = -1;
        if (state.getContentTypeCurrent() != null) {
            Integer value = state.getContentTypeCurrent().get(type);
            if (value != null) {
                current = value;
            }
        }
        String statusLabel = state.getContentTypeStatus() != null ? state.getContentTypeStatus().get(type) : null;
        boolean completed = Boolean.TRUE.equals(state.getContentTypeCompleted().get(type));
        String textValue;
        if (current >= 0) {
            // Vérifier que le fragment est attaché avant d'accéder aux ressources
            if (!isAdded()) {
                // Repli sans formatage si le fragment n'est pas attaché
                textValue = String.valueOf(Math.max(0, current));
            } else {
                NumberFormat numberFormat = NumberFormat.getIntegerInstance(getResources().getConfiguration().getLocales().get(0));
                numberFormat.setGroupingUsed(true);
                textValue = numberFormat.format(Math.max(0, current));
            }
        } else if (!TextUtils.isEmpty(statusLabel)) {
            textValue = statusLabel;
        } else {
            textValue = getString(R.string.update_content_row_idle);
        }
        // The colour is reset to secondary on every call, so a row that once showed an error goes
        // back to normal once its status no longer contains the error word.
        int secondary = ThemeColors.resolveColor(R.color.Settings_text_secondary, context);
        int errorColor = ThemeColors.resolveColor(R.color.error_color, context);
        valueView.setTextColor(secondary);
        if (!TextUtils.isEmpty(statusLabel)) {
            // The status is lower-cased with the default locale and searched for the localized
            // error word as a substring, so any status containing it anywhere is coloured as an
            // error.
            String normalizedStatus = statusLabel.toLowerCase(Locale.getDefault());
            String errorKeyword = getString(R.string.text_erreur_lowercase);
            if (normalizedStatus.contains(errorKeyword)) {
                valueView.setTextColor(errorColor);
            }
        }
        valueView.setText(textValue);
        if (doneIcon != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not change
            // when a type completes.
            doneIcon.setVisibility(completed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Derives container visibility from the checkboxes' own visibility, which configureCheckBox
     * set from the policy. Films and channels form the left column, series and EPG the right; with
     * only series allowed, only the right column shows. With no box visible, the label and grid
     * are hidden and the update button is disabled and dimmed to 0.55 alpha, but the button is
     * left alone while an update runs so disableUi's state stands.
     */
    public final void updateCheckBoxVisibility() {
        boolean filmsVisible = autoUpdateFilmsCheckBox != null
                && autoUpdateFilmsCheckBox.getVisibility() == View.VISIBLE;
        boolean seriesVisible = autoUpdateSeriesCheckBox != null
                && autoUpdateSeriesCheckBox.getVisibility() == View.VISIBLE;
        boolean channelsVisible = autoUpdateChannelsCheckBox != null
                && autoUpdateChannelsCheckBox.getVisibility() == View.VISIBLE;
        boolean epgVisible = autoUpdateEpgCheckBox != null
                && autoUpdateEpgCheckBox.getVisibility() == View.VISIBLE;

        boolean showLeftColumn = filmsVisible || channelsVisible;
        boolean showRightColumn = seriesVisible || epgVisible;
        boolean anyVisible = showLeftColumn || showRightColumn;

        // Afficher les colonnes uniquement si elles contiennent au moins 1 checkbox
        if (updateCheckBoxColumnLeft != null) {
            updateCheckBoxColumnLeft.setVisibility(showLeftColumn ? View.VISIBLE : View.GONE);
        }
        if (updateCheckBoxColumnRight != null) {
            updateCheckBoxColumnRight.setVisibility(showRightColumn ? View.VISIBLE : View.GONE);
        }

        if (updateContentTypesLabel != null) {
            updateContentTypesLabel.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        }
        if (updateCheckBoxGrid != null) {
            updateCheckBoxGrid.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        }
        if (updateContentButton != null && !updateInProgress) {
            updateContentButton.setEnabled(anyVisible);
            updateContentButton.setAlpha(anyVisible ? 1f : 0.55f);
        }
    }

    /**
     * Fetches two policies for the active playlist: getPolicy decides whether each type is
     * offered, getEffectivePolicy whether it starts checked. Example: films allowed by policy but
     * off in the effective policy gives a visible, unchecked films box. Returns early when the
     * fragment is not added. Column visibility and the focus chain are recomputed afterwards
     * because both depend on the new box states.
     */
    public final void applyContentTypeCheckBoxes() {
        if (!isAdded()) {
            return;
        }
        long activeProfileId = SessionManager.getInstance(requireContext()).getActivePlaylistId();
        ContentPolicyRepository contentStore = new ContentPolicyRepository(requireContext());
        AccessPolicy policy = contentStore.getPolicy(activeProfileId);
        AccessPolicy effectivePolicy = contentStore.getEffectivePolicy(activeProfileId);

        suppressCheckBoxEvents = true;
        configureCheckBox(autoUpdateFilmsCheckBox, policy.getFilms(), effectivePolicy.getFilms());
        configureCheckBox(autoUpdateSeriesCheckBox, policy.getSeries(), effectivePolicy.getSeries());
        configureCheckBox(autoUpdateChannelsCheckBox, policy.getChannels(), effectivePolicy.getChannels());
        configureCheckBox(autoUpdateEpgCheckBox, policy.getEpg(), effectivePolicy.getEpg());
        suppressCheckBoxEvents = false;

        contentStore.getUpdatePolicy(activeProfileId);

        updateCheckBoxVisibility();
        updateFocusChain();
    }

    /**
     * Rebuilds explicit D-pad focus targets for the checkbox grid, the update and stop buttons and
     * the options header. The grid has two columns: films above channels on the left, series above
     * EPG on the right; a missing top falls back to the bottom box and a missing bottom to the
     * top. Returns early when the update button, stop button or update header is missing.
     */
    public final void updateFocusChain() {
        if (updateContentButton == null || stopUpdateButton == null || updateHeader == null) return;

        boolean updateVisible = isInteractable(updateContentButton);
        boolean stopVisible = isInteractable(stopUpdateButton);

        ArrayList<CheckBox> enabled = getEnabledCheckBoxes();
        CheckBox lastEnabled = enabled.isEmpty() ? null : enabled.get(enabled.size() - 1);

        View leftColumnTop = isInteractable(autoUpdateFilmsCheckBox) ? autoUpdateFilmsCheckBox
                : isInteractable(autoUpdateChannelsCheckBox) ? autoUpdateChannelsCheckBox : null;
        // When channels is the only left box, top and bottom are the same view, and the identity
        // checks below then send up to the header and down to the buttons.
        View leftColumnBottom = isInteractable(autoUpdateChannelsCheckBox) ? autoUpdateChannelsCheckBox : leftColumnTop;
        View rightColumnTop = isInteractable(autoUpdateSeriesCheckBox) ? autoUpdateSeriesCheckBox
                : isInteractable(autoUpdateEpgCheckBox) ? autoUpdateEpgCheckBox : null;
        View rightColumnBottom = isInteractable(autoUpdateEpgCheckBox) ? autoUpdateEpgCheckBox : rightColumnTop;

        int headerId = updateHeader.getId();
        int updateBtnId = updateContentButton.getId();
        int stopBtnId = stopUpdateButton.getId();
        int optionsId = optionsHeader != null ? optionsHeader.getId() : View.NO_ID;
        if (optionsId == View.NO_ID) optionsId = View.NO_ID;

        // Below the grid, focus goes to the update button, else stop, else the options header.
        // Example: during an update the update button stays visible but disabled, so
        // isInteractable rejects it and stop becomes the target.
        int targetDownFromUpdate = updateVisible ? updateBtnId
                : stopVisible ? stopBtnId
                : optionsId;

        CheckBox[] checkBoxes = {
                autoUpdateFilmsCheckBox,
                autoUpdateSeriesCheckBox,
                autoUpdateChannelsCheckBox,
                autoUpdateEpgCheckBox
        };
        // All four boxes are cleared first so hidden boxes keep no targets from an earlier layout.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox == null) {
                continue;
            }
            checkBox.setNextFocusUpId(View.NO_ID);
            checkBox.setNextFocusDownId(View.NO_ID);
            checkBox.setNextFocusLeftId(View.NO_ID);
            checkBox.setNextFocusRightId(View.NO_ID);
        }
        // Left from the left column, or from the right column when the left one is empty, leads to
        // the navigation drawer view.
        final int NAV_DRAWER_ID = com.albevo.wave_iptv.R.id.nav_view;
        if (leftColumnTop != null) {
            leftColumnTop.setNextFocusUpId(headerId);
            leftColumnTop.setNextFocusLeftId(NAV_DRAWER_ID);
            int rightTarget = rightColumnTop != null ? rightColumnTop.getId() : View.NO_ID;
            leftColumnTop.setNextFocusRightId(rightTarget);
            int downTarget = (leftColumnBottom != null && leftColumnBottom != leftColumnTop)
                    ? leftColumnBottom.getId()
                    : targetDownFromUpdate;
            leftColumnTop.setNextFocusDownId(downTarget);
        }
        if (leftColumnBottom != null) {
            int upTarget = (leftColumnTop != null && leftColumnTop != leftColumnBottom) ? leftColumnTop.getId() : headerId;
            leftColumnBottom.setNextFocusUpId(upTarget);
            leftColumnBottom.setNextFocusLeftId(NAV_DRAWER_ID);
            int rightTargetBottom;
            if (rightColumnBottom != null) {
                rightTargetBottom = rightColumnBottom.getId();
            } else if (rightColumnTop != null) {
                rightTargetBottom = rightColumnTop.getId();
            } else {
                rightTargetBottom = View.NO_ID;
            }
            leftColumnBottom.setNextFocusRightId(rightTargetBottom);
            leftColumnBottom.setNextFocusDownId(targetDownFromUpdate);
        }
        if (rightColumnTop != null) {
            rightColumnTop.setNextFocusUpId(headerId);
            int leftTarget = leftColumnTop != null ? leftColumnTop.getId() : NAV_DRAWER_ID;
            rightColumnTop.setNextFocusLeftId(leftTarget);
            int downTargetRight = (rightColumnBottom != null && rightColumnBottom != rightColumnTop)
                    ? rightColumnBottom.getId()
                    : targetDownFromUpdate;
            rightColumnTop.setNextFocusDownId(downTargetRight);
        }
        if (rightColumnBottom != null) {
            int upTarget = (rightColumnTop != null && rightColumnTop != rightColumnBottom)
                    ? rightColumnTop.getId()
                    : headerId;
            rightColumnBottom.setNextFocusUpId(upTarget);
            int targetLeft;
            if (leftColumnBottom != null) {
                targetLeft = leftColumnBottom.getId();
            } else if (leftColumnTop != null) {
                targetLeft = leftColumnTop.getId();
            } else {
                targetLeft = NAV_DRAWER_ID;
            }
            rightColumnBottom.setNextFocusLeftId(targetLeft);
            rightColumnBottom.setNextFocusDownId(targetDownFromUpdate);
        }

        // Cible au-dessus des boutons : dernière checkbox active, sinon l'en-tête
        int targetUpFromButtons = lastEnabled != null ? lastEnabled.getId() : headerId;

        // Direction Stop
        int targetUpForStop = updateVisible ? updateBtnId : targetUpFromButtons;
        stopUpdateButton.setNextFocusUpId(targetUpForStop);

        // Direction Update
        if (updateContentButton.isShown()) {
            // Down targets are set only on buttons that are shown; a hidden button keeps its old
            // ids but cannot take focus.
            int downFromUpdate = stopVisible ? stopBtnId : optionsId;
            updateContentButton.setNextFocusDownId(downFromUpdate);
            updateContentButton.setNextFocusUpId(targetUpFromButtons);
        }

        // Direction Stop down
        if (stopUpdateButton.isShown()) {
            stopUpdateButton.setNextFocusDownId(optionsId);
        }

        // En-tête Options
        if (optionsHeader != null) {
            int optionsUp = stopVisible ? stopBtnId : (updateVisible ? updateBtnId : targetUpFromButtons);
            optionsHeader.setNextFocusUpId(optionsUp);
        }
        // If the focused button has just stopped being interactable, focus moves to the other
        // button, then the last box, then the header, so a remote-control user is not left on a
        // disabled or hidden control.
        View currentFocus = rootView != null ? rootView.findFocus() : null;
        if (currentFocus == updateContentButton && !updateVisible) {
            if (stopVisible) {
                stopUpdateButton.requestFocus();
            } else if (lastEnabled != null) {
                lastEnabled.requestFocus();
            } else if (updateHeader.isFocusable()) {
                updateHeader.requestFocus();
            }
        } else if (currentFocus == stopUpdateButton && !stopVisible) {
            if (updateVisible) {
                updateContentButton.requestFocus();
            } else if (lastEnabled != null) {
                lastEnabled.requestFocus();
            } else if (updateHeader.isFocusable()) {
                updateHeader.requestFocus();
            }
        }
    }

    /**
     * Forces favourite keeping on: the switch is hidden, disabled and checked, and
     * "keep_favorites" is written true only when it reads false. A missing key reads as true, so
     * nothing is written then.
     */
    public final void ensureKeepFavorites() {
        if (keepFavoritesSwitch != null) {
            keepFavoritesSwitch.setVisibility(View.GONE);
            keepFavoritesSwitch.setEnabled(false);
            if (!keepFavoritesSwitch.isChecked()) {
                keepFavoritesSwitch.setChecked(true);
            }
        }
        Context context = getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("keep_favorites", true)) {
                prefs.edit().putBoolean("keep_favorites", true).apply();
            }
        }
    }

    /**
     * Looks up every view by id; ids the layout lacks leave the field null, which is why most
     * methods null-check views. The stop button starts hidden until disableUi shows it. Called
     * from onCreateView and again from onViewCreated with the same view.
     */
    public final void bindViews(View view) {
        connectionHeader = view.findViewById(R.id.headerConnection);
        updateHeader = view.findViewById(R.id.headerUpdate);
        optionsHeader = view.findViewById(R.id.headerOptions);

        connectionContent = view.findViewById(R.id.contentConnection);
        updateContent = view.findViewById(R.id.contentUpdate);
        optionsContent = view.findViewById(R.id.contentOptions);

        connectionArrow = view.findViewById(R.id.arrowConnection);
        updateArrow = view.findViewById(R.id.arrowUpdate);
        optionsArrow = view.findViewById(R.id.arrowOptions);

        EditText etServerUrl = view.findViewById(R.id.etServerUrl);

        updateContentButton = view.findViewById(R.id.btnUpdateContent);
        stopUpdateButton = view.findViewById(R.id.btnStopUpdate);
        if (stopUpdateButton != null) {
            stopUpdateButton.setVisibility(View.GONE);
        }

        autoUpdateFilmsCheckBox = view.findViewById(R.id.cbAutoUpdateFilms);
        autoUpdateSeriesCheckBox = view.findViewById(R.id.cbAutoUpdateSeries);
        autoUpdateChannelsCheckBox = view.findViewById(R.id.cbAutoUpdateChannels);
        autoUpdateEpgCheckBox = view.findViewById(R.id.cbAutoUpdateEPG);
        updateContentTypesLabel = view.findViewById(R.id.tvUpdateContentTypesLabel);
        updateCheckBoxGrid = view.findViewById(R.id.layoutUpdateCheckboxGrid);
        updateCheckBoxColumnLeft = view.findViewById(R.id.layoutUpdateCheckboxColumnLeft);
        updateCheckBoxColumnRight = view.findViewById(R.id.layoutUpdateCheckboxColumnRight);
        updateOnStartupSwitch = view.findViewById(R.id.switchUpdateOnStartup);
        keepFavoritesSwitch = view.findViewById(R.id.switchKeepFavorites);
        ensureKeepFavorites();
        updateProgressBar = view.findViewById(R.id.progressUpdate);
        updateStatusText = view.findViewById(R.id.tvUpdateStatus);

        autoUpdateTimeRow = view.findViewById(R.id.layoutAutoUpdateTime);
        autoUpdateIntervalRow = view.findViewById(R.id.layoutAutoUpdateInterval);
        multiSettingsLayout = view.findViewById(R.id.layoutAutoUpdateMultiSettings);

        contentProgressLayout = view.findViewById(R.id.layoutContentProgress);
        filmsProgressRow = view.findViewById(R.id.rowProgressFilms);
        filmsProgressText = view.findViewById(R.id.tvFilmsProgressValue);
        filmsDoneIcon = view.findViewById(R.id.ivFilmsDone);
        seriesProgressRow = view.findViewById(R.id.rowProgressSeries);
        seriesProgressText = view.findViewById(R.id.tvSeriesProgressValue);
        seriesDoneIcon = view.findViewById(R.id.ivSeriesDone);
        channelsProgressRow = view.findViewById(R.id.rowProgressChannels);
        channelsProgressText = view.findViewById(R.id.tvChannelsProgressValue);
        channelsDoneIcon = view.findViewById(R.id.ivChannelsDone);

        activeOnlySwitch = view.findViewById(R.id.switchAutoUpdateActiveOnly);
        multiAutoUpdateSwitch = view.findViewById(R.id.switchAutoUpdateMulti);
        autoUpdateTimeText = view.findViewById(R.id.tvAutoUpdateTime);
        autoUpdateIntervalText = view.findViewById(R.id.tvAutoUpdateInterval);

        managePlaylistsButton = view.findViewById(R.id.btnManagePlaylists);
        manageUsersButton = view.findViewById(R.id.btnManageUsers);
        manageContentButton = view.findViewById(R.id.btnManageContent);

        requireContext().getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);

    }

    /**
     * Preference-based running check that onResume uses when the ViewModel does not report a run;
     * either "is_updating" or "is_auto_update_in_progress" counts.
     */
    public final boolean isUpdateRunning() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_updating", false)
                || prefs.getBoolean("is_auto_update_in_progress", false);
    }

    /**
     * Tries "last_update_status", then "last_update_content_status", then, only while running, the
     * preparation text; returns an empty string when detached or nothing applies.
     */
    public final String getLastUpdateStatus(boolean isRunning) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String status = prefs.getString("last_update_status", "");
        if (TextUtils.isEmpty(status)) {
            status = prefs.getString("last_update_content_status", "");
        }
        if (TextUtils.isEmpty(status) && isRunning) {
            status = getString(R.string.update_preparation);
        }
        return status != null ? status : "";
    }

    /**
     * Each section starts collapsed; the last argument is the view passed as focusAfter to the
     * section's click listener.
     */
    public final void setupSectionToggles() {
        toggleSection(connectionHeader, connectionContent, connectionArrow,managePlaylistsButton);
        toggleSection(updateHeader, updateContent, updateArrow,autoUpdateFilmsCheckBox);
        toggleSection(optionsHeader, optionsContent, optionsArrow, activeOnlySwitch);
    }

    /**
     * header, content and arrow are used without null checks, so the layout must contain all three
     * ids for every section passed in.
     */
    public final void toggleSection(ViewGroup header, ViewGroup content, ImageView arrow, View focusAfter) {
        content.setVisibility(View.GONE);
        arrow.setRotation(0);
        header.setOnClickListener(new EpgActionClickListener(this, content, arrow, focusAfter));
        header.setOnKeyListener(new KeyHandler(header, 17));
    }

    /**
     * Wires listeners by mode number on SettingsClickListener2 and PlaylistSettingsCheckListener.
     * updateContentButton and rootView are used without null checks and must be set first. The
     * time row and its text get modes 2 and 3, the interval row and its text modes 4 and 5.
     */
    public final void setupListeners() {
        updateContentButton.setOnClickListener(new SettingsClickListener2(this, 6));

        if (managePlaylistsButton != null) {
            managePlaylistsButton.setOnClickListener(new SettingsClickListener2(this, 7));
        }
        if (manageUsersButton != null) {
            manageUsersButton.setOnClickListener(new SettingsClickListener2(this, 8));
        }
        if (manageContentButton != null) {
            manageContentButton.setOnClickListener(new SettingsClickListener2(this, 9));
        }
        if (stopUpdateButton != null) {
            stopUpdateButton.setOnClickListener(new SettingsClickListener2(this, 0));
        }
        if (rootView.findViewById(R.id.layoutAutoUpdateTime) != null
                && autoUpdateTimeText != null) {
            if (autoUpdateTimeRow != null) {
                autoUpdateTimeRow.setOnClickListener(new SettingsClickListener2(this, 2));
                if (autoUpdateTimeText != null) {
                    autoUpdateTimeText.setOnClickListener(new SettingsClickListener2(this, 3));
                }
            }
        }
        if (autoUpdateIntervalRow != null && autoUpdateIntervalText != null) {
            autoUpdateIntervalRow.setOnClickListener(new SettingsClickListener2(this, 4));
            if (autoUpdateIntervalText != null) {
                autoUpdateIntervalText.setOnClickListener(new SettingsClickListener2(this, 5));
            }
        }
        if (multiSettingsLayout != null) {
            multiSettingsLayout.setOnClickListener(new SettingsClickListener2(this, 1));
        }

        if (activeOnlySwitch != null) {
            activeOnlySwitch.setOnCheckedChangeListener(new PlaylistSettingsCheckListener(this, 0));
        }
        if (multiAutoUpdateSwitch != null) {
            multiAutoUpdateSwitch.setOnCheckedChangeListener(new PlaylistSettingsCheckListener(this, 1));
        }
        if (updateOnStartupSwitch != null) {
            updateOnStartupSwitch.setOnCheckedChangeListener(new PlaylistSettingsCheckListener(this, 2));
        }

        // Écouteur partagé par les cases des types de contenu
        PlaylistSettingsCheckListener contentPreferenceListener = new PlaylistSettingsCheckListener(this, 3);

        if (autoUpdateFilmsCheckBox != null) {
            autoUpdateFilmsCheckBox.setOnCheckedChangeListener(contentPreferenceListener);
        }
        if (autoUpdateSeriesCheckBox != null) {
            autoUpdateSeriesCheckBox.setOnCheckedChangeListener(contentPreferenceListener);
        }
        if (autoUpdateChannelsCheckBox != null) {
            autoUpdateChannelsCheckBox.setOnCheckedChangeListener(contentPreferenceListener);
        }
        if (autoUpdateEpgCheckBox != null) {
            autoUpdateEpgCheckBox.setOnCheckedChangeListener(contentPreferenceListener);
        }
    }

    /**
     * Shows a time picker seeded from the stored time (default 04:00), in 12- or 24-hour mode per
     * the device setting; OK is handed to DispatchingClickListener in mode 4 with the picker and
     * preferences. Returns early without the time label or a context.
     */
    public final void showTimePickerDialog() {
        Context context = getContext();
        if (autoUpdateTimeText == null || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int initialHour = prefs.getInt("auto_update_hour", 4);
        int initialMinute = prefs.getInt("auto_update_minute", 0);

        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(AppUtils.usesTwentyFourHourTime(context));
        timePicker.setHour(initialHour);
        timePicker.setMinute(initialMinute);
        FrameLayout container = new FrameLayout(context);
        container.setClipToPadding(false);
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int horizontalPadding;
        // Padding steps by screen width: 4 dp up to 360 dp, 8 dp up to 480 dp, else 16 dp.
        // Example: a 411 dp wide screen gets 8 dp, which is 21 px at density 2.625.
        if (screenWidthDp <= 360) {
            horizontalPadding = dpToPx(context, 4f);
        } else if (screenWidthDp <= 480) {
            horizontalPadding = dpToPx(context, 8f);
        } else {
            horizontalPadding = dpToPx(context, 16f);
        }
        int verticalPadding = dpToPx(context, 12f);
        container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        FrameLayout.LayoutParams timePickerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL);
        container.addView(timePicker, timePickerParams);

        // Nettoyer les backgrounds du TimePicker
        timePicker.setBackground(null);
        timePicker.setBackgroundColor(Color.TRANSPARENT);

        // Nettoyer les vues internes communes du TimePicker
        Context timePickerContext = timePicker.getContext();
        if (timePickerContext != null) {
            // IDs système possibles des en-têtes internes du TimePicker
            int[] clockIds = {
                    timePickerContext.getResources().getIdentifier("time_header", "id", "android"),
                    timePickerContext.getResources().getIdentifier("header", "id", "android"),
                    timePickerContext.getResources().getIdentifier("input_header", "id", "android"),
                    timePickerContext.getResources().getIdentifier("material_clock_display", "id", "android")
            };

            for (int id : clockIds) {
                if (id != 0) {
                    View child = timePicker.findViewById(id);
                    if (child != null) {
                        child.setBackground(null);
                        child.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }

        AlertBuilder builder = new AlertBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ui_heure_de_mise_a_jour))
                .setView(container)
                .setPositiveButton(getString(R.string.btn_ok), new DispatchingClickListener(this, timePicker, prefs, 4))
                .setNegativeButton(getString(R.string.btn_annuler), null);
        DialogShowListener3 showListener = new DialogShowListener3(this, 0);
        AppDialog dialog = builder.create();
        DialogStyler.apply(dialog, showListener);
        dialog.show();
    }

    /**
     * Offers 4, 6, 12 and 24 hours plus a custom entry at index 4. Selection starts on the custom
     * entry and moves to a preset only when the current interval equals it; 48 hours preselects
     * custom, 12 preselects index 2. The list itself has no listener; OK is handled by
     * TimeZoneSelectListener, which receives the options array and the current hours.
     */
    public final void showIntervalDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int currentHours = loadUpdateIntervalHours(prefs);
        final int[] options = {4, 6, 12, 24};
        String[] labels = new String[options.length + 1];
        int selectedIndex = 4;
        for (int i = 0; i < options.length; i++) {
            labels[i] = getResources().getQuantityString(R.plurals.hours, options[i], options[i]);
            if (options[i] == currentHours) {
                selectedIndex = i;
            }
        }
        labels[labels.length - 1] = getString(R.string.ui_auto_update_interval_custom);
        AlertBuilder builder = new AlertBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ui_auto_update_interval_label))
                .setSingleChoiceItems(labels, selectedIndex, null)
                .setPositiveButton(getString(R.string.btn_ok), new TimeZoneSelectListener(this, options, currentHours))
                .setNegativeButton(getString(R.string.btn_annuler), null);
        AppDialog dialog = builder.create();
        DialogStyler.apply(dialog, null);
        dialog.show();
    }

    /**
     * Resets the general fragment's stats when hosted in SettingsActivity; any exception is
     * swallowed, so a missing fragment or another host activity does nothing.
     */
    public final void refreshUpdateState() {
        try {
            if (getActivity() instanceof SettingsActivity) {
                PlaylistGeneralFragment generalFragment = ((SettingsActivity) getActivity()).getGeneralFragment();
                if (generalFragment != null) {
                    generalFragment.resetStats();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Turns the multi flag off and cancels work tagged "auto_update_multi"; the unique work
     * "auto_update_work" stays scheduled.
     */
    public final void disableMultiAutoUpdate() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("auto_update_multi", false)
                .apply();
        WorkManager.getInstance(context).cancelAllWorkByTag("auto_update_multi");
    }

    /**
     * Cancels both the unique work and the tagged multi work. The confirmation dialog appears only
     * if neither switch is on at call time, so the result depends on the switches having changed
     * first. Exceptions are swallowed.
     */
    public final void cancelAutoUpdate() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            WorkManager.getInstance(context).cancelUniqueWork("auto_update_work");
            WorkManager.getInstance(context).cancelAllWorkByTag("auto_update_multi");
            if (!isAutoUpdateEnabled() && getActivity() != null && isAdded()) {
                showSuccessDialog(getString(R.string.success_mise_a_jour_automatique_desactivee));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Writes both flags and copies active into "auto_update". Then the time row shows only for
     * active mode, the multi settings only for multi mode, and the interval row for either.
     * Example: active=false, multi=true hides the time row and shows multi settings and interval.
     * The pair is not normalised here; callers do that.
     */
    public final void saveAutoUpdateFlags(boolean active, boolean multi) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("auto_update_active_only", active)
                .putBoolean("auto_update_multi", multi)
                .putBoolean("auto_update", active)
                .apply();
        if (autoUpdateTimeRow != null) {
            autoUpdateTimeRow.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (multiSettingsLayout != null) {
            multiSettingsLayout.setVisibility(multi ? View.VISIBLE : View.GONE);
        }
        boolean showIntervalRow = active || multi;
        if (autoUpdateIntervalRow != null) {
            autoUpdateIntervalRow.setVisibility(showIntervalRow ? View.VISIBLE : View.GONE);
        }
    }



    /**
     * Rounds to the nearest pixel, for example 12 dp at density 1.5 gives 18 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same rule as loadUpdateIntervalHours: non-positive becomes 24, other values are clamped to
     * 1..168. Work is rescheduled only if a switch is on, so with auto-update off the interval is
     * just stored.
     */
    public final void setUpdateIntervalHours(int hours) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int sanitized = hours > 0 ? Math.max(1, Math.min(24 * 7, hours)) : 24;
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("auto_update_interval_hours", sanitized).apply();
        updateIntervalLabel(sanitized);
        if (isAutoUpdateEnabled()) {
            UpdateService.scheduleAutoUpdates(context);
        }
    }

    /**
     * Sanitised again so the label never shows an interval outside 1..168 hours; the plural form
     * follows the sanitised number.
     */
    public final void updateIntervalLabel(int hours) {
        if (autoUpdateIntervalText == null || getContext() == null) {
            return;
        }
        int sanitized = hours > 0 ? Math.max(1, Math.min(24 * 7, hours)) : 24;
        String label = getResources().getQuantityString(
                R.plurals.ui_auto_update_interval_every,
                sanitized,
                sanitized
        );
        autoUpdateIntervalText.setText(label);
    }

    /**
     * Registers the periodic work through UpdateService, then computes the next run only for the
     * confirmation toast. The first run is today at the stored time; if that is not in the future,
     * whole intervals are added until it is. Example: 04:00, 6 h interval, now 13:30: 9.5 h
     * elapsed, integer-divided by 6 gives 1, plus 1 makes 2 periods, so the next run is 16:00.
     */
    public final void scheduleAutoUpdate(boolean showToast) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);
            updateTimeLabel(hour, minute);

            UpdateService.scheduleAutoUpdates(context);

            int intervalHours = loadUpdateIntervalHours(prefs);
            Calendar nowCalendar = Calendar.getInstance();
            Calendar firstRun = Calendar.getInstance();
            firstRun.set(Calendar.HOUR_OF_DAY, hour);
            firstRun.set(Calendar.MINUTE, minute);
            firstRun.set(Calendar.SECOND, 0);
            firstRun.set(Calendar.MILLISECOND, 0);
            long now = nowCalendar.getTimeInMillis();
            long firstRunMillis = firstRun.getTimeInMillis();
            long intervalMillis = TimeUnit.HOURS.toMillis(intervalHours);
            if (now >= firstRunMillis) {
                long missedPeriods = (now - firstRunMillis) / intervalMillis + 1L;
                firstRunMillis += missedPeriods * intervalMillis;
            }
            Date nextRunDate = new Date(firstRunMillis);
            DateFormat mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String formattedNext = mediumFormat.format(nextRunDate) + " " + AppUtils.formatDate(context, firstRunMillis);
            // The toast is posted 300 ms later on the main looper only if requested, the fragment
            // is attached, initial setup is over and pendingUpdateToast is set; when any of these
            // fails, or scheduling throws, pendingUpdateToast is cleared.
            if (showToast && getActivity() != null && isAdded() && !firstUiState && pendingUpdateToast) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new DispatchTask2(this, formattedNext, 1), 300L);
            } else {
                pendingUpdateToast = false;
            }
        } catch (Exception e) {
            pendingUpdateToast = false;
        }
    }

    /**
     * Builds today's date at the given hour and minute with zero seconds and formats it with
     * AppUtils.formatDate, so only the time of day depends on the inputs.
     */
    public final void updateTimeLabel(int hour, int minute) {
        if (autoUpdateTimeText == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String displayTime = AppUtils.formatDate(context, calendar.getTimeInMillis());
        autoUpdateTimeText.setText(displayTime);
    }

    /**
     * Resets and hides the bar when no update runs. While updating, progress of zero or less shows
     * the indeterminate animation, for example before the first report, and a positive value shows
     * a determinate bar at that value.
     */
    public final void updateProgressBarState(int progress, boolean isUpdateInProgress) {
        if (updateProgressBar == null) {
            return;
        }
        if (!isUpdateInProgress) {
            updateProgressBar.setIndeterminate(false);
            updateProgressBar.setProgress(0);
            updateProgressBar.setVisibility(View.GONE);
            return;
        }
        boolean indeterminate = progress <= 0;
        updateProgressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            updateProgressBar.setProgress(progress);
        }
        updateProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Last state applied by applyUiState, used to skip identical states; onViewCreated clears it
     * so the first state after view creation is applied.
     */
    public UpdateState lastUiState = null;

    /**
     * Applique l'état de mise à jour à l'interface utilisateur
     * @param state L'état de mise à jour à appliquer
     */
    public final void applyUiState(UpdateState state) {
        // Éviter les recompositions inutiles
        if (lastUiState != null && state.equals(lastUiState)) {
            // Skipping relies on UpdateState.equals, so an error inside a state equal to the last
            // one does not open its dialog again.
            return;
        }
        lastUiState = state;

        Log.d("PlaylistSettings", "=== applyUIState APPEL\u00c3\u0192\u00e2\u20ac\u00b0 ===");

        // Obtenir les données d'état depuis UpdateState
        boolean isRunning = state.isRunning();
        String status = state.getStatus();
        int progress = state.getProgress();

        Log.d("PlaylistSettings", "\u00c3\u0192\u00e2\u20ac\u00b0tat re\u00c3\u0192\u00c2\u00a7u: isRunning="
                + isRunning + ", status=" + status + ", progress=" + progress);
        app.logging.DebugLogger.appendAndLog(new StringBuilder("\u00c3\u0192\u00e2\u20ac\u00b0tat actuel: isUpdateInProgress="),
                String.valueOf(updateInProgress), "PlaylistSettings");

        // Gérer l'état de mise à jour
        if (isRunning && !updateInProgress) {
            Log.d("PlaylistSettings", "D\u00c3\u0192\u00c2\u00a9sactivation de l'UI (mise \u00c3\u0192\u00c2\u00a0 jour en cours)");
            disableUi();
        } else if (!isRunning && updateInProgress) {
            Log.d("PlaylistSettings", "R\u00c3\u0192\u00c2\u00a9activation de l'UI (mise \u00c3\u0192\u00c2\u00a0 jour termin\u00c3\u0192\u00c2\u00a9e)");
            enableUi();
        } else {
            Log.d("PlaylistSettings", "Pas de changement d'\u00c3\u0192\u00c2\u00a9tat n\u00c3\u0192\u00c2\u00a9cessaire");
        }

        // Mettre à jour la progression
        updateProgressBarState(progress, updateInProgress);
        if (updateInProgress && updateProgressBar != null) {
            Log.v("PlaylistSettings", "Progression mise \u00c3\u0192\u00c2\u00a0 jour: " + progress + "%");
        }

        // Mettre à jour le statut
        if (updateInProgress && updateStatusText != null && !status.isEmpty()) {
            updateStatusText.setText(status);
            Log.v("PlaylistSettings", "Statut mis \u00c3\u0192\u00c2\u00a0 jour: " + status);
        }

        // Gérer les erreurs
        SyncError error = state.getError();
        // Only an error with a non-null message opens a dialog; retryable errors get a retry
        // button handled by PlaylistDialogClickListener2 plus cancel, others only OK.
        if (error != null) {
            String errorMessage = error.getMessage();
            if (errorMessage != null) {
                Log.e("PlaylistSettings", "Erreur de mise \u00c3\u0192\u00c2\u00a0 jour: " + errorMessage);
                boolean canRetry = error.isRetryable();

                if (isAdded()) {
                    AlertBuilder builder = new AlertBuilder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.dialog_erreur))
                            .setMessage(errorMessage);
                    if (canRetry) {
                        builder.setPositiveButton(getString(R.string.btn_reessayer), new PlaylistDialogClickListener2(this, 0));
                        builder.setNegativeButton(getString(R.string.btn_annuler), null);
                    } else {
                        builder.setPositiveButton(getString(R.string.btn_ok), null);
                    }
                    AppDialog dialog = builder.create();
                    DialogStyler.apply(dialog, null);
                    dialog.show();
                }
            }
        }

        // The per-type panel shows while running or locked, or once the step is COMPLETED, and
        // only if films, series or channels is enabled; EPG has no row here.
        if (contentProgressLayout != null && getContext() != null) {
            boolean anyEnabled = isContentEnabled(state, ContentType.FILMS)
                    || isContentEnabled(state, ContentType.SERIES)
                    || isContentEnabled(state, ContentType.CHANNELS);
            boolean shouldShow = (isRunning || updateInProgress || state.getCurrentStep() == UpdateStep.COMPLETED)
                    && anyEnabled;
            contentProgressLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            if (shouldShow) {
                String filmsIdle = getString(R.string.parallel_vod_processing);
                updateProgressRow(state, ContentType.FILMS, filmsProgressRow, filmsProgressText, filmsDoneIcon);
                String seriesIdle = getString(R.string.parallel_series_processing);
                updateProgressRow(state, ContentType.SERIES, seriesProgressRow, seriesProgressText, seriesDoneIcon);
                String channelsIdle = getString(R.string.parallel_live_processing);
                updateProgressRow(state, ContentType.CHANNELS, channelsProgressRow, channelsProgressText, channelsDoneIcon);
            }
        }
    }


    /**
     * Applies the current repositoryState value; a null value is ignored and exceptions are logged
     * rather than thrown.
     */
    public final void refreshUpdateStateFromViewModel() {
        if (updateViewModel != null) {
            try {
                // Récupérer l'état actuel via le ViewModel
                UpdateState currentState = updateViewModel.repositoryState.getValue();
                if (currentState != null) {
                    applyUiState(currentState);
                }
            } catch (Exception e) {
                Log.w("PlaylistSettings",
                        "Erreur lors de la v\u00c3\u0192\u00c2\u00a9rification de l'\u00c3\u0192\u00c2\u00a9tat de mise \u00c3\u0192\u00c2\u00a0 jour: " + e.getMessage());
            }
        }
    }

    /**
     * Creates the database handle, executor and handler, binds views, and wires listeners before
     * refreshSettings, so the startup switch's listener is attached when its stored value is
     * applied. The ViewModel fallback covers a run where onCreate left it null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_settings, container, false);

        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        bindViews(rootView); // initialise les champs
        setupListeners(); // initialise les clics
        setupSectionToggles(); // ferme les sections
        refreshSettings(); // injecte les valeurs

        // S'assurer que UpdateViewModel est initialisé
        if (updateViewModel == null) {
            Log.e("PlaylistSettings", "UpdateViewModel n'est pas initialis\u00c3\u0192\u00c2\u00a9 - utilisation de la Factory");
            UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
            updateViewModel = new ViewModelProvider(requireActivity(), factory).get(UpdateViewModel.class);
        }

        Log.d("PlaylistSettings", "UpdateViewModel: " + updateViewModel);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the executor made in onCreateView; the old one finishes its queued tasks, then stops.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        bindViews(view);
        setupSectionToggles();
        refreshSettings();
        refreshGeneralSettings();
        setupListeners(); // bind les clics
        firstUiState = false;
        lastUiState = null;

        // Observer les informations de mise à jour et les erreurs du ViewModel
        updateViewModel.mutableUpdateInfo.observe(getViewLifecycleOwner(), new PlaylistSettingsObserver(this, 0));

        if (updateViewModel != null) {
            updateViewModel.mutableError.observe(getViewLifecycleOwner(), new PlaylistSettingsObserver(this, 1));
        }
    }


    /**
     * Vérifie l'état de mise à jour quand l'UI revient au premier plan
     */
    @Override
    public final void onResume() {
        // Builds the running flag, message and progress from ViewModel state first, then fills
        // gaps from preferences: running from the preference flags, message from the last status,
        // and progress from "last_update_progress" clamped to 0..100 when running without a
        // positive value. Example: ViewModel idle, "is_updating" true and stored progress 140 give
        // running at 100%. reconnectIfActive sits outside the try, so its exceptions are not
        // swallowed.
        super.onResume();
        Log.d("PlaylistSettings", "onResume appel\u00c3\u0192\u00c2\u00a9");

        refreshGeneralSettings();

        // Synchronisation forcée de l'état, UpdateState comme source principale
        try {
            boolean realStatus = false;
            String realMessage = "";
            int progressValue = 0;

            // UpdateState via le ViewModel si disponible
            if (updateViewModel != null && updateViewModel.repositoryState != null
                    && updateViewModel.repositoryState.getValue() != null) {
                UpdateState state = updateViewModel.repositoryState.getValue();
                realStatus = state.isRunning();
                realMessage = state.getStatus() != null ? state.getStatus() : "";
                progressValue = state.getProgress();
            }

            // Repli sur les SharedPreferences
            if (!realStatus) {
                realStatus = isUpdateRunning();
            }

            if (TextUtils.isEmpty(realMessage)) {
                realMessage = getLastUpdateStatus(realStatus);
            }

            // Progression de repli depuis les SharedPreferences
            if (realStatus && progressValue <= 0) {
                Context ctx = getContext();
                if (ctx != null) {
                    SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    progressValue = prefs.getInt("last_update_progress", 0);
                    progressValue = Math.max(0, Math.min(100, progressValue));
                } else {
                    progressValue = 0;
                }
            }

            // Appliquer l'état final
            if (realMessage != null) {
                if (getActivity() != null) {
                    boolean finalStatus = realStatus;
                    String finalMessage = realMessage;
                    int finalProgress = progressValue;
                    // The captured copies are handed to DelayedUiAction in mode 0 and run on the
                    // UI thread.
                    getActivity().runOnUiThread(new DelayedUiAction(this, finalStatus, finalMessage, finalProgress, 0));
                }
                Log.d("PlaylistSettingsFragment", "Synchronisation forc\u00c3\u0192\u00c2\u00a9e d'\u00c3\u0192\u00c2\u00a9tat termin\u00c3\u0192\u00c2\u00a9e, " +
                        "\u00c3\u0192\u00c2\u00a9tat final via UpdateState: " + realStatus +
                        (realStatus ? ", " + realMessage + ", " + progressValue + "%" : ""));
            }

        } catch (Exception e) {
            // Ignorer les erreurs lors de la synchronisation d'état
        }

        // Resynchroniser le scan depuis le ViewModel, au cas où un scan tourne en fond
        updateViewModel.reconnectIfActive();
    }

    @Override
    public final void onPause() {
        // The exception for a receiver that is not registered is ignored, so pausing without a
        // registration does not throw.
        super.onPause();
        try {
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    public final void onDestroy() {
        // Empêcher la fermeture des ressources partagées pendant une mise à jour
        boolean isCurrentlyUpdating = updateViewModel != null &&
                updateViewModel.repositoryState != null &&
                updateViewModel.repositoryState.getValue() != null &&
                updateViewModel.repositoryState.getValue().isRunning();

        if (isCurrentlyUpdating) {
            Log.d("FadeMove", "Mise \u00c3\u0192\u00c2\u00a0 jour en cours - conservation des ressources de base de donn\u00c3\u0192\u00c2\u00a9es");
            try {
                SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("db_in_use_by_ui", false).apply();
            } catch (Exception ignored) {}
        }

        // Ne pas arrêter l'executor si une mise à jour est en cours
        if (executor != null && !isCurrentlyUpdating) {
            try { executor.shutdown(); } catch (Exception ignored) {}
        }

        // Désenregistrer le receiver
        try {
            if (getContext() != null) {
                getContext().unregisterReceiver(updateReceiver);
            }
        } catch (IllegalArgumentException ignored) {}
        catch (Exception ignored) {}

        // Libérer la référence à la base seulement si aucune mise à jour n'est en cours
        if (!isCurrentlyUpdating && database != null) {
            database = null;
        }

        super.onDestroy();
    }

    /**
     * Locks the controls for a running update and resets the toast debounce so the run's first
     * result can show. The update button is disabled with the in-progress label, all four boxes
     * are disabled, and the bar, status and stop button appear. Focus is rebuilt last because the
     * disabled update button now fails isInteractable.
     */
    public final void disableUi() {
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w("PlaylistSettings",
                    "Fragment d\u00c3\u0192\u00c2\u00a9tach\u00c3\u0192\u00c2\u00a9, impossible de d\u00c3\u0192\u00c2\u00a9sactiver l'UI");
            return;
        }

        Log.d("PlaylistSettings",
                "D\u00c3\u0192\u00c2\u00a9sactivation de l'UI de mise \u00c3\u0192\u00c2\u00a0 jour");

        updateInProgress = true;
        // Réinitialiser la clé anti-doublon des toasts
        lastToastKey = "";
        lastToastTime = 0L;

        // Désactiver le bouton de mise à jour
        if (updateContentButton != null) {
            updateContentButton.setEnabled(false);
            updateContentButton.setText(getString(R.string.btn_mise_a_jour_en_cours));
            Log.d("PlaylistSettings",
                    "Bouton de mise \u00c3\u0192\u00c2\u00a0 jour d\u00c3\u0192\u00c2\u00a9sactiv\u00c3\u0192\u00c2\u00a9");
        }

        // Afficher la barre et le statut
        if (updateProgressBar != null) updateProgressBar.setVisibility(View.VISIBLE);
        if (updateStatusText != null) updateStatusText.setVisibility(View.VISIBLE);

        if (autoUpdateFilmsCheckBox != null) autoUpdateFilmsCheckBox.setEnabled(false);
        if (autoUpdateSeriesCheckBox != null) autoUpdateSeriesCheckBox.setEnabled(false);
        if (autoUpdateChannelsCheckBox != null) autoUpdateChannelsCheckBox.setEnabled(false);
        if (autoUpdateEpgCheckBox != null) autoUpdateEpgCheckBox.setEnabled(false);
        if (stopUpdateButton != null) {
            stopUpdateButton.setEnabled(true);
            stopUpdateButton.setVisibility(View.VISIBLE);
        }

        updateFocusChain();
    }

    /**
     * Reverses disableUi. The update button is enabled first, then updateCheckBoxVisibility may
     * disable and dim it again when no box is visible, since updateInProgress is already false.
     * Hidden boxes become enabled too, but isShown keeps them out of the focus chain.
     */
    public final void enableUi() {
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w("PlaylistSettings",
                    "Fragment d\u00c3\u0192\u00c2\u00a9tach\u00c3\u0192\u00c2\u00a9, impossible de r\u00c3\u0192\u00c2\u00a9activer l'UI");
            return;
        }

        Log.d("PlaylistSettings",
                "R\u00c3\u0192\u00c2\u00a9activation de l'UI de mise \u00c3\u0192\u00c2\u00a0 jour");

        updateInProgress = false;
        if (updateContentButton != null) {
            updateContentButton.setEnabled(true);
            updateContentButton.setText(getString(R.string.ui_mettre_a_jour_maintenant)); // Restaurer le texte original
            Log.d("PlaylistSettings",
                    "Bouton de mise \u00c3\u0192\u00c2\u00a0 jour r\u00c3\u0192\u00c2\u00a9activ\u00c3\u0192\u00c2\u00a9");
        }

        if (updateProgressBar != null) {
            updateProgressBar.setIndeterminate(false);
            updateProgressBar.setVisibility(View.GONE);
        }
        if (updateStatusText != null) updateStatusText.setVisibility(View.GONE);
        if (autoUpdateFilmsCheckBox != null) autoUpdateFilmsCheckBox.setEnabled(true);
        if (autoUpdateSeriesCheckBox != null) autoUpdateSeriesCheckBox.setEnabled(true);
        if (autoUpdateChannelsCheckBox != null) autoUpdateChannelsCheckBox.setEnabled(true);
        if (autoUpdateEpgCheckBox != null) autoUpdateEpgCheckBox.setEnabled(true);
        updateCheckBoxVisibility();
        if (stopUpdateButton != null) stopUpdateButton.setVisibility(View.GONE);

        // Recalculer la chaîne de focus
        updateFocusChain();
    }

    /**
     * A null message falls back to the success title text; an empty string is shown as is.
     */
    public final void showSuccessDialog(String message) {
        // Éviter les dialogs si le fragment n'est pas attaché
        if (!isAdded()) {
            return;
        }
        String resolvedMessage = message == null ? getString(R.string.dialog_succes) : message;
        AlertBuilder builder = new AlertBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_succes))
                .setMessage(resolvedMessage)
                .setPositiveButton(getString(R.string.btn_ok), null);
        AppDialog dialog = builder.create();
        DialogStyler.apply(dialog, null);
        dialog.show();
    }

    /**
     * A null message falls back to the error title text; an empty string is shown as is.
     */
    public final void showErrorDialog(String message) {
        // Éviter les dialogs si le fragment n'est pas attaché
        if (!isAdded()) {
            return;
        }
        String resolvedMessage = message == null ? getString(R.string.dialog_erreur) : message;
        AlertBuilder builder = new AlertBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_erreur))
                .setMessage(resolvedMessage)
                .setPositiveButton(getString(R.string.btn_ok), null);
        AppDialog dialog = builder.create();
        DialogStyler.apply(dialog, null);
        dialog.show();
    }

    /**
     * A launch failure is shown in an error dialog with the exception message formatted into the
     * localized text.
     */
    public final void openPlaylistManagement() {
        try {
            Intent intent = new Intent(getActivity(), PlaylistManagementActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            showErrorDialog(getString(R.string.error_impossible_douvrir_la_gestion_des_playlists, e.getMessage()));
        }
    }
}
