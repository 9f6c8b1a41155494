/*
 * Edits how one local channel maps to its EPG sources. It reads the user, playlist and channel ids
 * from the fragment arguments, then loads the channel on a single background executor with
 * EpgAssignmentTask. bindDetails then fills a form with the tvg id, the preferred source, strict
 * mode and one row per source, and records a text snapshot of that form. saveAndRun compares the
 * current form against the snapshot and sends a save request in the background only when they
 * differ. Candidate searches are debounced through the search input's message queue and numbered
 * by searchSeq, which reloadState, onDestroyView and scheduleSearch each increase. Listener and
 * task helpers receive this fragment together with a kind number and work directly on its public
 * fields.
 */
package com.albevo.wave_iptv;

import text.StringFormatter;

import callback.ProgressCallback;

import app.dialog.CompoundCheckListener;

import ae.LoginResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.epg.ActionRunnable;
import app.epg.ClickDispatcher;
import app.epg.EpgTvgIdWatcher;
import app.epg.EpgClickListener4;
import app.epg.DispatchRunnable;
import app.epg.EditorActionListener;
import app.epg.EpgAssignmentClickListener;
import app.epg.EpgAssignmentRunnable;
import app.epg.EpgAssignmentTask;
import app.epg.FocusChangeListener3;
import app.epg.FocusRequestRunnable2;
import app.epg.ItemState;
import app.epg.KeyHandler;
import app.epg.MarkerInterface;
import app.epg.SwitchRow;
import app.epg.ViewActionRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.content.AccessRecord;
import app.content.EpgChannelMatcher;
import app.content.MediaRecord;
import app.content.PairingSession;

import app.theme.ThemeColors;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils;

/**
 * Nearly every field and helper here is public because the app.epg listener, runnable and task
 * objects are built with a reference to this fragment.
 */
public class EpgChannelAssignmentEditorFragment extends Fragment {
    /**
     * onActivityResult reloads the channel only for this request code, and only when the result is
     * RESULT_OK.
     */
    private static final int REQUEST_EPG_REFRESH = 3001;
    /**
     * When requestFocusGuarded is called again for the same view id within this many milliseconds
     * of the previous accepted call, the repeat is ignored.
     */
    private static final long CLICK_GUARD_MS = 180L;
    /**
     * scheduleSearch uses this delay when the trimmed query has two or more characters. For
     * example, "bb" waits 120 ms.
     */
    private static final long SEARCH_DEBOUNCE_FAST_MS = 120L;
    /**
     * scheduleSearch uses this delay for queries shorter than two characters, including an empty
     * one. For example, "a" waits 180 ms.
     */
    private static final long SEARCH_DEBOUNCE_MS = 180L;
    /**
     * scheduleSearch uses this delay when called with immediate set to true, as bindDetails does.
     */
    private static final long SEARCH_DEBOUNCE_SYNC_MS = 0L;

    /**
     * sendEpgUpdatedBroadcast sends this action both through LocalBroadcastManager and as an
     * app-wide broadcast, with the playlist id stored under EXTRA_EPG_PLAYLIST_ID.
     */
    private static final String ACTION_EPG_UPDATED = "com.albevo.wave_iptv.ACTION_EPG_UPDATED";
    private static final String EXTRA_EPG_PLAYLIST_ID = "extra_epg_playlist_id";

    /**
     * Runs both the load task and the save runnable. Because it is single-threaded, these run one
     * after another in the order they were submitted. onDestroy shuts it down, and any execute
     * after that is rejected.
     */
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService auxExecutor = Executors.newSingleThreadExecutor();
    /**
     * Monitor that guards reads and writes of searchTask, so that cancelling and clearing it
     * happen as one step.
     */
    public final Object lock = new Object();

    public View loadingOverlay;
    public TextView channelNameText;
    public TextView channelTvgIdText;
    public TextView preferredSourceValue;
    public LinearLayout preferredSourcePicker;
    public SwitchCompat strictModeSwitch;
    public EditText tvgIdInput;
    public EditText candidateSearchInput;
    public View searchToggleButton;
    public Button autoSearchButton;
    public LinearLayout autoCandidatesContainer;
    public View candidateLoadingIndicator;
    public LinearLayout sourceMappingsContainer;
    public Button backButton;
    public Button openGeneralListButton;
    public Button epgSourcesButton;
    public EpgChannelMatcher epgMatcher;
    /**
     * Key of the candidate list currently drawn. Setting it to null forces renderAutoCandidates to
     * rebuild on its next call, even for identical data.
     */
    public String lastRenderedKey;
    public View focusedView;
    public boolean focusPending;
    public long lastClickTime;
    /**
     * Together with lastClickTime, this lets requestFocusGuarded recognise a rapid repeat on the
     * same view id.
     */
    public int lastFocusedId = -1;
    public boolean imeVisible;

    /**
     * All three ids start at -1. onViewCreated finishes the activity when any of them is not
     * positive after onCreate has read the arguments.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public int localChannelId = -1;
    public String legacyEpgUrl;

    /**
     * Details of the loaded channel, set by bindDetails. While it is null, saveAndRun and
     * buildRequest do nothing, and lookupChannelName returns an empty string.
     */
    public ItemState film;

    public boolean focusActive;
    /**
     * Baseline form text taken right after binding. saveAndRun saves only when buildFormSnapshot
     * differs from it.
     */
    public String formSnapshot;
    /**
     * False while a load is pending or the view is gone. In that state scheduleSearch does nothing
     * and saveAndRun treats the form as unchanged.
     */
    public boolean formSnapshotReady;
    /**
     * Set by saveAndRun just before the save runnable is queued. While it is set, further saves
     * and candidate searches are refused.
     */
    public boolean requestInFlight;
    public boolean catalogInFlight;
    /**
     * Increased on every scheduled search, reload and view destruction. Each DispatchRunnable is
     * built with the value it had when it was scheduled.
     */
    public int searchSeq;
    /**
     * Future of the running candidate search. It is cancelled and cleared only under lock.
     */
    public Future<?> searchTask;
    /**
     * Search runnable posted on candidateSearchInput and not yet run. It is removed before a new
     * one is posted, so at most one waits at a time.
     */
    public DispatchRunnable pendingSearchRunnable;
    public String lastCandidateQuery;

    /**
     * One entry per source that has a positive id, in source-list order. buildRequest,
     * buildFormSnapshot and setBusy walk it in that order.
     */
    public final ArrayList<SwitchRow> boundRows = new ArrayList<>();
    /**
     * Positive expiresAt value of the preferred source, or -1 when there is none. A non-positive
     * value also forces strict mode off in requests and disables the strict switch.
     */
    public long preferredSessionIdentifier = -1L;
    /**
     * Copy of the source list from the last bindDetails call. It is cleared and refilled on each
     * bind.
     */
    public final ArrayList<PairingSession> cachedExistingSessions = new ArrayList<>();

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_epg_channel_assignment_editor,
                container,
                false
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments or keys are missing, the ids keep their -1 defaults and the URL stays
        // null, so onViewCreated closes the screen.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("arg_user_id", -1L);
            playlistId = args.getLong("arg_playlist_id", -1L);
            legacyEpgUrl = args.getString("arg_legacy_epg_url");
            localChannelId = args.getInt("arg_local_channel_id", -1);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes the hosting activity instead of showing the form when an id is not positive or
        // there is no context. Nothing is bound or loaded in that case.
        if (userId <= 0L || playlistId <= 0L || localChannelId <= 0 || getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The matcher is built from the application context rather than from the activity.
        epgMatcher = new EpgChannelMatcher(requireContext().getApplicationContext());

        loadingOverlay = view.findViewById(R.id.loadingOverlayEditorAssignment);
        channelNameText = view.findViewById(R.id.tvDialogAssignmentChannelName);
        channelTvgIdText = view.findViewById(R.id.tvDialogAssignmentChannelTvgId);
        preferredSourceValue = view.findViewById(R.id.tvPreferredSourceValue);
        preferredSourcePicker = view.findViewById(R.id.layoutPreferredSourcePicker);
        strictModeSwitch = view.findViewById(R.id.switchStrictMode);
        tvgIdInput = view.findViewById(R.id.etQuickReassignTvgId);
        candidateSearchInput = view.findViewById(R.id.etAutoCandidateSearch);
        searchToggleButton = view.findViewById(R.id.btnSearchCandidatesToggle);
        autoSearchButton = view.findViewById(R.id.btnAutoSearchMapping);
        autoCandidatesContainer = view.findViewById(R.id.containerAutoCandidates);
        candidateLoadingIndicator = view.findViewById(R.id.candidateLoadingIndicator);
        sourceMappingsContainer = view.findViewById(R.id.containerSourceMappings);
        backButton = view.findViewById(R.id.btnEditorBack);
        openGeneralListButton = view.findViewById(R.id.btnEditorOpenGeneralList);
        epgSourcesButton = view.findViewById(R.id.btnEditorEpgSources);
        // Type mask 8 is the input method (IME) insets
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
        // Root insets can be null before the view is attached, in which case the keyboard counts
        // as hidden until the insets listener runs.
        imeVisible = rootInsets != null && rootInsets.isVisible(8);
        ViewCompat.setOnApplyWindowInsetsListener(view, new ProgressCallback(this, 27));
        // Asks for insets to be dispatched now, so the listener just installed runs once without
        // waiting for the next inset change.
        ViewCompat.requestApplyInsets(view);

        backButton.setOnClickListener(new EpgClickListener4(this, 0));
        openGeneralListButton.setOnClickListener(new EpgClickListener4(this, 1));
        if (epgSourcesButton != null) {
            epgSourcesButton.setOnClickListener(new EpgClickListener4(this, 2));
        }
        setupSearchInput(candidateSearchInput);
        tvgIdInput.addTextChangedListener(new EpgTvgIdWatcher(this, 0));
        candidateSearchInput.addTextChangedListener(new EpgTvgIdWatcher(this, 1));
        searchToggleButton.setOnClickListener(new EpgClickListener4(this, 3));
        autoSearchButton.setOnClickListener(new EpgClickListener4(this, 4));
        strictModeSwitch.setOnCheckedChangeListener(new CompoundCheckListener(this, 2));

        // Starts the first load. The form stays busy until the loaded details are bound.
        reloadState();
    }

    @Override
    public final void onDestroyView() {
        View root = getView();
        if (root != null) {
            // The insets listener holds this fragment, so it is detached from the root view that
            // is being torn down.
            ViewCompat.setOnApplyWindowInsetsListener(root, null);
        }
        focusedView = null;
        focusActive = false;
        super.onDestroyView();
        // Resets the same state as reloadState, except that it does not start a load. A recreated
        // view therefore begins with no snapshot, no drawn candidates and no remembered query.
        formSnapshotReady = false;
        searchSeq++;
        cancelCandidateSearch();
        lastRenderedKey = null;
        lastCandidateQuery = null;
        // Removes a debounced search still waiting in the input's queue, so it cannot run against
        // a destroyed view.
        if (candidateSearchInput != null && pendingSearchRunnable != null) {
            candidateSearchInput.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running tasks and drops queued ones, so no load or save outlives
        // the fragment.
        cancelCandidateSearch();
        searchExecutor.shutdownNow();
        auxExecutor.shutdownNow();
    }

    /**
     * Makes the candidate search field focusable and editable by touch or keys, and wires its
     * click, focus, key and editor-action listeners.
     */
    public final void setupSearchInput(EditText input) {
        // Holder for a delayed runnable, shared with the focus listener
        Runnable[] pendingRunnable = {null};
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setCursorVisible(true);
        try {
            // Any exception from this call is swallowed, so the listeners below are still
            // installed.
            input.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        input.setOnClickListener(new EpgClickListener4(this, 5));
        input.setOnFocusChangeListener(new FocusChangeListener3(this, pendingRunnable, 2));
        input.setOnKeyListener(new KeyHandler(this, 6));
        input.setOnEditorActionListener(new EditorActionListener(this, 2));
    }

    /**
     * Despite its name, this records the view as the focus target and then hides the soft keyboard
     * through both InputMethodManager and the window insets controller, using the same IME type
     * mask. It also hides the cursor of a text view. The showKeyboard argument is only stored in
     * focusActive; saveAndRun passes false for both inputs.
     */
    public final void focusView(View view, boolean showKeyboard) {
        focusedView = view;
        focusActive = showKeyboard;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (isAdded() && getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            new WindowInsetsControllerCompat(window, view).hide(8);
        }
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    /**
     * Gives focus to a view and puts an edit field's cursor at the end of its text. Example:
     * accepted at uptime 1000 ms, a repeat on the same id at 1100 ms is dropped because 100 < 180,
     * while one at 1200 ms goes through. A follow-up runnable for the same view is posted 120 ms
     * later.
     */
    public final void requestFocusGuarded(View view) {
        long now = SystemClock.uptimeMillis();
        int viewId = view.getId();
        if (viewId == lastFocusedId && (now - lastClickTime) < CLICK_GUARD_MS) {
            return;
        }
        focusedView = view;
        focusActive = true;
        lastClickTime = now;
        lastFocusedId = viewId;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setCursorVisible(true);
            if (edit.getText() != null) {
                edit.setSelection(edit.getText().length());
            }
        }
        view.postDelayed(new FocusRequestRunnable2(this, view, 0), 120L);
    }

    /**
     * Shows the label of the source whose expiresAt equals preferredSessionIdentifier, using its
     * sessionId or, when that is empty, its sourceId. If that source has status false, or no
     * source matches, the preferred id is reset to -1 and the "none" text is shown. That reset
     * also changes the next form snapshot.
     */
    public final void renderPreferredSourceOptions(List<PairingSession> sources) {
        if (preferredSessionIdentifier <= 0L) {
            preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
            return;
        }
        for (PairingSession source : sources) {
            if (source != null && source.expiresAt == preferredSessionIdentifier) {
                if (source.status) {
                    String label = !TextUtils.isEmpty(source.sessionId)
                            ? source.sessionId
                            : source.sourceId;
                    preferredSourceValue.setText(label);
                    return;
                }
                break;
            }
        }
        preferredSessionIdentifier = -1L;
        preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
    }

    /**
     * Null becomes an empty string, so callers can use isEmpty and string concatenation without
     * null checks.
     */
    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Labels of up to 16 characters pass through unchanged. Longer ones keep their first 13
     * characters, trimmed, or their first character if trimming leaves nothing, and are joined
     * with "..." by StringFormatter. The value must not be null; callers pass only non-empty
     * labels.
     */
    public static String shortenLabel(String value) {
        if (value.length() <= 16) {
            return value;
        }
        String cut = value.substring(0, Math.max(1, 16 - 3)).trim();
        return StringFormatter.concat(cut.isEmpty() ? value.substring(0, 1) : cut, "...");
    }

    /**
     * Toggles the loading overlay and enables or disables the controls together. The strict switch
     * also needs a preferred source, and each source row also needs its status flag. So a row
     * whose source has status false stays disabled even when the form is idle.
     */
    public final void setBusy(boolean busy) {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
        backButton.setEnabled(!busy);
        openGeneralListButton.setEnabled(!busy);
        if (epgSourcesButton != null) {
            epgSourcesButton.setEnabled(!busy);
        }
        candidateSearchInput.setEnabled(!busy);
        autoSearchButton.setEnabled(!busy);
        searchToggleButton.setEnabled(!busy);
        strictModeSwitch.setEnabled(!busy && preferredSessionIdentifier > 0L);
        preferredSourcePicker.setEnabled(!busy);
        for (SwitchRow row : boundRows) {
            row.tokenInput.setEnabled(!busy && row.status);
            row.sourceSwitch.setEnabled(!busy && row.status);
        }
    }

    /**
     * Saves the form and then runs the callback, or runs the callback at once when nothing
     * changed. Example: the form was bound with tvg id A and the user typed B, so the snapshots
     * differ. A request is built, searches are cancelled, both keyboards are hidden, the form
     * turns busy and EpgAssignmentRunnable runs on the executor with the callback. With the same
     * text, or before a snapshot exists, the callback runs directly, and nothing happens if it is
     * null.
     */
    public final void saveAndRun(EpgCandidateAppliedCallback callback) {
        if (film == null) {
            return;
        }
        if (requestInFlight) {
            return;
        }
        // Only save when a snapshot exists and the form differs from it; otherwise run the callback directly
        boolean changed = formSnapshotReady && !TextUtils.equals(formSnapshot, buildFormSnapshot());
        if (changed) {
            LoginResult req = buildRequest();
            if (req == null) {
                return;
            }
            cancelCandidateSearch();
            focusView(tvgIdInput, false);
            focusView(candidateSearchInput, false);
            requestInFlight = true;
            setBusy(true);
            searchExecutor.execute(new EpgAssignmentRunnable(this, req, callback, 0));
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Sends the update both in-process and app-wide. Any exception is swallowed. Nothing is sent
     * once the fragment is detached.
     */
    public final void sendEpgUpdatedBroadcast() {
        if (!isAdded()) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION_EPG_UPDATED);
            intent.putExtra(EXTRA_EPG_PLAYLIST_ID, playlistId);
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            requireContext().sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the runnable when the fragment is detached or its activity is finishing or destroyed.
     * Otherwise the runnable is wrapped and posted to the UI thread.
     */
    public final void runOnUi(Runnable runnable) {
        if (!isAdded()) {
            return;
        }
        Activity act = getActivity();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        act.runOnUiThread(new ActionRunnable(this, runnable, 13));
    }

    /**
     * Returns null when the hosting activity does not implement MarkerInterface, so callers must
     * check for null.
     */
    public final MarkerInterface getAssignmentHost() {
        if (getActivity() instanceof MarkerInterface) {
            return (MarkerInterface) getActivity();
        }
        return null;
    }

    /**
     * Turns the form into a save request. There is one access record per bound row, in row order.
     * A blank token becomes null and the row switch gives the record's valid flag. The preferred
     * source id is null unless it is positive, and strict mode is sent only together with a
     * preferred source. The snapshot is copied into the request too.
     */
    private LoginResult buildRequest() {
        ItemState model = film;
        if (model == null) {
            return null;
        }
        LoginResult req = new LoginResult();
        req.accessRecords = new ArrayList<>();
        req.snapshot = "";

        long target = preferredSessionIdentifier > 0L ? preferredSessionIdentifier : -1L;
        req.preferredSourceId = target > 0L ? target : null;
        req.strictMode = req.preferredSourceId != null
                && strictModeSwitch.isChecked();
        req.tvgId = AppUtils.normalizeTvgId(tvgIdInput.getText() != null
                ? tvgIdInput.getText().toString()
                : null);
        req.accessRecords = new ArrayList<>(boundRows.size());
        for (SwitchRow row : boundRows) {
            AccessRecord rec = new AccessRecord();
            rec.expiry = row.expiresAt;
            String linked = row.tokenInput.getText() != null ? row.tokenInput.getText().toString() : null;
            rec.token = (linked == null || linked.trim().isEmpty()) ? null : linked.trim();
            rec.valid = row.sourceSwitch.isChecked();
            req.accessRecords.add(rec);
        }
        req.snapshot = buildFormSnapshot();
        return req;
    }

    /**
     * Restarts the candidate search: it cancels the running search, drops the pending runnable and
     * posts a new one with the next sequence number. Delay examples: immediate gives 0 ms;
     * otherwise the query "ab" waits 120 ms and "a" waits 180 ms. Nothing is scheduled before the
     * form is bound or while a save is in flight.
     */
    public final void scheduleSearch(boolean immediate, boolean allowDebounce) {
        if (candidateSearchInput == null) {
            return;
        }
        if (!formSnapshotReady || requestInFlight) {
            return;
        }
        cancelCandidateSearch();
        if (pendingSearchRunnable != null) {
            candidateSearchInput.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
        searchSeq++;
        int seq = searchSeq;
        String query = trimOrEmpty(candidateSearchInput != null && candidateSearchInput.getText() != null
                ? candidateSearchInput.getText().toString()
                : "");
        pendingSearchRunnable = new DispatchRunnable(this, seq, allowDebounce, 0);
        long delay = immediate ? SEARCH_DEBOUNCE_SYNC_MS : (query.length() >= 2 ? SEARCH_DEBOUNCE_FAST_MS : SEARCH_DEBOUNCE_MS);
        candidateSearchInput.postDelayed(pendingSearchRunnable, delay);
    }

    /**
     * While loading, the candidate list is hidden at once and the indicator fades in. When loading
     * ends, the indicator fades out and the list fades in.
     */
    public final void setAutoCandidatesLoading(boolean loading) {
        if (loading) {
            if (autoCandidatesContainer != null) {
                autoCandidatesContainer.setVisibility(View.GONE);
            }
            if (candidateLoadingIndicator != null) {
                fadeIn(candidateLoadingIndicator);
            }
        } else {
            if (candidateLoadingIndicator != null) {
                fadeOut(candidateLoadingIndicator);
            }
            if (autoCandidatesContainer != null) {
                fadeIn(autoCandidatesContainer);
            }
        }
    }

    /**
     * Starts the view fully transparent and 12 pixels below its place, then animates it up and in
     * over 250 ms with deceleration.
     */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setTranslationY(12f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(250L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Fades the view out over 200 ms while it moves 8 pixels up, then runs the given end action on
     * it.
     */
    public static void fadeOut(View view) {
        view.animate()
                .alpha(0f)
                .translationY(-8f)
                .setDuration(200L)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new ViewActionRunnable(view, 0))
                .start();
    }

    /**
     * cancel(true) interrupts a search thread that is already running. Doing this under lock keeps
     * the check and the clearing of searchTask together.
     */
    public final void cancelCandidateSearch() {
        synchronized (lock) {
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
            }
        }
    }

    /**
     * Rebuilds the candidate list only when its content key changes. Null and empty lists share
     * the key "empty", and only the first 32 non-null candidates feed the key. A change that
     * affects only later candidates therefore leaves the list as it was drawn.
     */
    public final void renderAutoCandidates(List<MediaRecord> candidates) {
        // Key of the rendered content (first 32 candidates), used to skip identical re-renders
        String key = "empty";
        if (candidates != null && !candidates.isEmpty()) {
            StringBuilder keyBuilder = new StringBuilder();
            int count = 0;
            for (MediaRecord m : candidates) {
                if (m == null) {
                    continue;
                }
                keyBuilder.append(AppUtils.normalizeTvgId(m.title)).append(':');
                keyBuilder.append(m.timestamp).append(':');
                keyBuilder.append(trimOrEmpty(m.posterPath)).append(':');
                keyBuilder.append(m.rating).append(':');
                keyBuilder.append(m.pageIndex).append(':');
                keyBuilder.append(m.pageCount).append(':');
                keyBuilder.append(trimOrEmpty(m.code)).append(';');
                if (m.items != null) {
                    for (Long id : m.items) {
                        if (id != null && id > 0L) {
                            keyBuilder.append('#').append(id.longValue());
                        }
                    }
                }
                if (m.entries != null) {
                    for (String code : m.entries) {
                        if (!TextUtils.isEmpty(code)) {
                            keyBuilder.append('~').append(trimOrEmpty(code));
                        }
                    }
                }
                keyBuilder.append('|');
                if (++count >= 32) {
                    break;
                }
            }
            key = keyBuilder.toString();
        }
        if (TextUtils.equals(key, lastRenderedKey)) {
            return;
        }
        lastRenderedKey = key;
        autoCandidatesContainer.removeAllViews();
        // An empty or null result shows a single secondary-colour message instead of rows.
        if (candidates == null || candidates.isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText(R.string.epg_channel_assignment_dialog_auto_no_candidate);
            empty.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, requireContext()));
            empty.setTextSize(12f);
            autoCandidatesContainer.addView(empty);
            return;
        }

        for (MediaRecord m : candidates) {
            String name = m != null ? AppUtils.normalizeTvgId(m.title) : null;
            // Candidates whose normalized title is empty get no row, even though they were counted
            // in the key.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackgroundResource(R.drawable.epg_switch_row_bg);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.bottomMargin = dp(8);
            row.setLayoutParams(rowParams);

            TextView title = new TextView(requireContext());
            title.setTextColor(ThemeColors.resolveColor(R.color.text_primary, requireContext()));
            title.setTextSize(13f);
            title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
            title.setText(getString(R.string.epg_channel_assignment_dialog_auto_apply_confirm, name));
            row.addView(title);

            LinearLayout chips = new LinearLayout(requireContext());
            chips.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            chipsParams.topMargin = dp(6);
            chips.setLayoutParams(chipsParams);
            // Chip labels pair items[i] with entries[i]. A non-empty entry wins; otherwise the
            // name of the source whose expiresAt is items[i] is used, and then a label built from
            // the number. For example, items [5, 7] with entries ["", "News"] give the name of
            // source 5, then "News". The LinkedHashSet drops repeated labels and keeps their first
            // order.
            LinkedHashSet<String> chipLabels = new LinkedHashSet<>();
            if (m != null) {
                List<Long> refs = m.items != null ? m.items : new ArrayList<>();
                List<String> mediaRefs = m.entries != null ? m.entries : new ArrayList<>();
                int max = Math.max(refs.size(), mediaRefs.size());
                for (int i = 0; i < max; i++) {
                    long ref = i < refs.size() && refs.get(i) != null ? refs.get(i) : -1L;
                    String manual = i < mediaRefs.size() ? trimOrEmpty(mediaRefs.get(i)) : "";
                    if (TextUtils.isEmpty(manual) && ref > 0L) {
                        manual = lookupChannelName(ref);
                    }
                    if (TextUtils.isEmpty(manual) && ref > 0L) {
                        manual = StringFormatter.concat(ref, "EPG ");
                    }
                    if (!TextUtils.isEmpty(manual)) {
                        chipLabels.add(shortenLabel(manual));
                    }
                }
                // When no pair gave a label, the candidate's own timestamp is looked up as a
                // source id. If that fails, the poster path is used, and then "EPG " followed by
                // the timestamp when it is positive.
                if (chipLabels.isEmpty()) {
                    String label = lookupChannelName(m.timestamp);
                    if (TextUtils.isEmpty(label)) {
                        label = trimOrEmpty(m.posterPath);
                    }
                    if (TextUtils.isEmpty(label) && m.timestamp > 0L) {
                        label = "EPG " + m.timestamp;
                    }
                    if (!TextUtils.isEmpty(label)) {
                        chipLabels.add(shortenLabel(label));
                    }
                }
            }
            ArrayList<String> chipValues = new ArrayList<>(chipLabels);
            for (int i = 0; i < chipValues.size(); i++) {
                String label = chipValues.get(i);
                if (TextUtils.isEmpty(label)) {
                    continue;
                }
                TextView chip = new TextView(requireContext());
                chip.setText(label);
                chip.setTextSize(10f);
                chip.setTypeface(chip.getTypeface(), android.graphics.Typeface.BOLD);
                chip.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, requireContext()));
                chip.setBackgroundResource(R.drawable.epg_assignment_chip_neutral);
                // Every chip after the first gets a 6 dp left margin. The first one stays flush
                // with the row.
                if (i > 0) {
                    LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    chipParams.leftMargin = dp(6);
                    chip.setLayoutParams(chipParams);
                }
                chips.addView(chip);
            }
            if (chips.getChildCount() > 0) {
                row.addView(chips);
            }

            String code = trimOrEmpty(m.code);
            TextView hint = new TextView(requireContext());
            hint.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, requireContext()));
            hint.setTextSize(11f);
            hint.setPadding(0, dp(4), 0, 0);
            if (!TextUtils.isEmpty(code)) {
                hint.setText(getString(R.string.epg_channel_assignment_dialog_candidate_channels_format, code));
            } else {
                hint.setText(R.string.epg_channel_assignment_dialog_candidate_channels_none);
            }
            row.addView(hint);

            LinearLayout actions = new LinearLayout(requireContext());
            actions.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            actionsParams.topMargin = dp(8);
            actions.setLayoutParams(actionsParams);

            Button apply = new Button(requireContext());
            LinearLayout.LayoutParams applyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(34)
            );
            apply.setLayoutParams(applyParams);
            apply.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
            apply.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, requireContext()));
            apply.setTextSize(12f);
            apply.setAllCaps(false);
            apply.setMinWidth(0);
            apply.setMinHeight(0);
            apply.setPadding(dp(14), 0, dp(14), 0);
            apply.setText(R.string.epg_channel_assignment_dialog_auto_apply);
            // The two buttons share this candidate and differ only in the kind number passed to
            // their listener.
            apply.setOnClickListener(new EpgAssignmentClickListener(this, m, 0));
            actions.addView(apply);

            Button applyAll = new Button(requireContext());
            LinearLayout.LayoutParams applyAllParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(34)
            );
            applyAllParams.leftMargin = dp(8);
            applyAll.setLayoutParams(applyAllParams);
            applyAll.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
            applyAll.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, requireContext()));
            applyAll.setTextSize(12f);
            applyAll.setAllCaps(false);
            applyAll.setMinWidth(0);
            applyAll.setMinHeight(0);
            applyAll.setPadding(dp(14), 0, dp(14), 0);
            applyAll.setText(R.string.epg_channel_assignment_dialog_auto_apply_all);
            applyAll.setOnClickListener(new EpgAssignmentClickListener(this, m, 1));
            actions.addView(applyAll);

            row.addView(actions);
            autoCandidatesContainer.addView(row);
        }
    }

    /**
     * Returns the trimmed sessionId, or else the trimmed sourceId, of the first source whose
     * expiresAt equals the id and has a non-empty name. A matching source with both names empty is
     * skipped and the search continues. Ids of zero or below return an empty string.
     */
    public final String lookupChannelName(long referenceId) {
        if (referenceId <= 0L || film == null || film.extra == null) {
            return "";
        }
        // bindDetails has already replaced extra with a List, so this cast holds once a channel is
        // bound.
        for (PairingSession s : (List<PairingSession>) film.extra) {
            if (s == null || s.expiresAt != referenceId) {
                continue;
            }
            // A null sessionId or sourceId counts as empty.
            String mapped = trimOrEmpty(s.sessionId);
            if (!TextUtils.isEmpty(mapped)) {
                return mapped;
            }
            mapped = trimOrEmpty(s.sourceId);
            if (!TextUtils.isEmpty(mapped)) {
                return mapped;
            }
        }
        return "";
    }

    /**
     * Writes the candidate's normalized title into the tvg id field and into the token of every
     * enabled source row, then saves through saveAndRun. The old tvg id is read from the loaded
     * details before anything is overwritten and passed to the callback. If the new values equal
     * the snapshot, no save is sent and the callback runs at once.
     */
    public final void applyAutoCandidate(MediaRecord candidate, boolean syncAll) {
        String channel = AppUtils.normalizeTvgId(candidate.title);
        if (TextUtils.isEmpty(channel)) {
            AppUtils.makeCustomToast(
                    requireContext(),
                    getString(R.string.epg_channel_assignment_dialog_auto_no_candidate),
                    android.widget.Toast.LENGTH_SHORT
            ).show();
            return;
        }

        String oldChannel = film == null ? null : AppUtils.normalizeTvgId(film.subtitle);
        tvgIdInput.setText(channel);
        tvgIdInput.setSelection(channel.length());
        for (SwitchRow row : boundRows) {
            if (row != null && row.status) {
                row.tokenInput.setText(channel);
            }
        }
        saveAndRun(new EpgCandidateAppliedCallback(
                this,
                syncAll,
                channel,
                oldChannel
        ));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from scratch, discarding any unsaved edits, after the refresh screen reports
        // success.
        if (requestCode == REQUEST_EPG_REFRESH && resultCode == Activity.RESULT_OK) {
            reloadState();
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero. With density 1.5, dp(10) is 15; with
     * density 2.625, dp(12) is 31.5, which becomes 31.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void reloadState() {
        // Marks the form as unbound and invalidates any pending or running search before the new
        // load starts, so nothing runs against stale rows.
        formSnapshotReady = false;
        searchSeq++;
        cancelCandidateSearch();
        lastCandidateQuery = null;
        if (candidateSearchInput != null && pendingSearchRunnable != null) {
            candidateSearchInput.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
        setBusy(true);
        // The form stays busy until the loaded details are bound, which ends with setBusy(false).
        searchExecutor.execute(new EpgAssignmentTask(this, 4));
    }

    /**
     * Builds the comparison text for saveAndRun: the normalized tvg id, the preferred id or -1,
     * and a 1/0 strict flag, separated by '|'. Each row then adds id=token:switch followed by ';'.
     * For tvg id N, preferred 42, strict on and row 7 with token T and its switch on, the text is
     * N|42|1|7=T:1;. Row order matters, so reordering rows counts as a change.
     */
    public final String buildFormSnapshot() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                        AppUtils.normalizeTvgId(tvgIdInput.getText() != null
                                ? tvgIdInput.getText().toString()
                                : null
                        )
                )
                .append('|')
                .append(preferredSessionIdentifier > 0L ? preferredSessionIdentifier : -1L)
                .append('|')
                .append(strictModeSwitch.isChecked() ? '1' : '0')
                .append('|');
        for (SwitchRow row : boundRows) {
            if (row == null) {
                continue;
            }
            sb.append(row.expiresAt)
                    .append('=')
                    .append(AppUtils.normalizeTvgId(row.tokenInput.getText() == null
                            ? null
                            : (row.tokenInput.getText().toString().trim().isEmpty()
                                    ? null
                                    : row.tokenInput.getText().toString().trim())))
                    .append(':')
                    .append(row.sourceSwitch.isChecked() ? '1' : '0')
                    .append(';');
        }
        return sb.toString();
    }

    // Used by app.epg.ClickDispatcher kinds 8 (input tap) and 9 (preferred-source cycle).
    /** Set while the strict-mode switch is changed from code, so its listener can skip it. */
    public boolean ignoreSwitchChange;

    /**
     * Records the input as focused, shows its cursor and asks for the soft keyboard with
     * SHOW_IMPLICIT. It is the counterpart of focusView, which hides the keyboard.
     */
    public final void showKeyboard(EditText input) {
        focusedView = input;
        focusActive = true;
        input.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // Added for app.epg.ResultUpdateTask (app-services): the auto-assignment candidates, refilled
    // in place by each search result.
    public final ArrayList<MediaRecord> candidates = new ArrayList<>();

    // --- app-live: binding of the loaded channel (EpgAssignmentTask's load) ---

    /** Whether the candidate list is shown (EpgClickListener4 mode 3 toggles it). */
    public boolean candidatesExpanded = true;

    /**
     * Shows the channel loaded by EpgChannelMatcher.getChannelEpgDetails: name (channel name),
     * subtitle (tvg id), extra (its EPG sources as PairingSession), payload (preferred source id or
     * null) and selected (strict mode). One row per source is built, then the form snapshot is
     * taken and the candidates are searched.
     */
    public final void bindDetails(ItemState details) {
        // Details that arrive after the view is gone are dropped, and film stays unchanged.
        if (getView() == null || details == null) {
            return;
        }
        film = details;
        // A missing or non-list extra is replaced by an empty list and stored back, so later casts
        // in lookupChannelName hold.
        List<PairingSession> sessions = details.extra instanceof List
                ? (List<PairingSession>) details.extra : new ArrayList<>();
        details.extra = sessions;
        cachedExistingSessions.clear();
        cachedExistingSessions.addAll(sessions);
        channelNameText.setText(details.name);
        String tvgId = AppUtils.normalizeTvgId(details.subtitle);
        tvgIdInput.setText(tvgId == null ? "" : tvgId);
        Long preferred = details.payload instanceof Long ? (Long) details.payload : null;
        preferredSessionIdentifier = preferred != null && preferred > 0L ? preferred : -1L;
        // This may reset the preferred id to -1 when that source is missing or disabled. It runs
        // before the strict switch is set, so strict mode is then set off.
        renderPreferredSourceOptions(sessions);
        preferredSourcePicker.setOnClickListener(new ClickDispatcher(this, details, 9));
        // The flag lets the strict switch listener skip this change made from code.
        ignoreSwitchChange = true;
        strictModeSwitch.setChecked(preferredSessionIdentifier > 0L && details.selected);
        ignoreSwitchChange = false;

        sourceMappingsContainer.removeAllViews();
        boundRows.clear();
        for (PairingSession source : sessions) {
            // Sources without a positive id get no row. Their mappings are therefore not part of
            // the snapshot or the save request.
            if (source == null || source.expiresAt <= 0L) {
                continue;
            }
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(4), 0, dp(4));
            TextView label = new TextView(requireContext());
            label.setText(!TextUtils.isEmpty(source.sessionId) ? source.sessionId : source.sourceId);
            label.setTextColor(ThemeColors.resolveColor(R.color.text_primary, requireContext()));
            label.setTextSize(12f);
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            EditText token = new EditText(requireContext());
            token.setSingleLine(true);
            token.setTextSize(12f);
            token.setText(source.sourceChannelId == null ? "" : source.sourceChannelId);
            token.setOnClickListener(new ClickDispatcher(this, token, 8));
            row.addView(token, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // This local variable is a row switch and has nothing to do with the lock field used
            // for searchTask.
            SwitchCompat lock = new SwitchCompat(requireContext());
            lock.setChecked(source.locked);
            row.addView(lock);
            sourceMappingsContainer.addView(row);
            boundRows.add(new SwitchRow(source.expiresAt, source.status, token, lock));
        }

        // The snapshot is taken only after all rows exist, so the baseline covers their tokens and
        // switches. Any edit after this point makes saveAndRun send a request.
        formSnapshot = buildFormSnapshot();
        formSnapshotReady = true;
        setBusy(false);
        // Clearing the key makes the first search result redraw the list even if it matches what
        // was drawn before.
        lastRenderedKey = null;
        scheduleSearch(true, false);
    }
}
