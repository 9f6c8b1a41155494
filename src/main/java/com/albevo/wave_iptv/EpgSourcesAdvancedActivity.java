/*
 * Lets the user edit one playlist's list of EPG sources, capped at five. onCreate reads the user
 * and playlist ids from the intent, wires the list and buttons, and reattaches any editor or QR
 * dialog kept from a recreation. It then disables input and queues a load task on a single
 * background thread. Dialog results come back through onSourceSaved and onEpgUrlReceived, which
 * change the shared sources list, renumber sortOrder to match list order and refresh the adapter.
 * URL comparisons all go through normalizeUrl, so trimmed or share-link forms of one address
 * compare equal.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ActionRunnable;
import app.epg.ConfigDraft;
import app.epg.EpgSourceClickListener;
import app.epg.EpgSourcesLoadTask;
import app.epg.ItemListAdapter;

import app.content.EpgChannelMatcher;
import app.content.FilterOptions;

import app.remotesync.SyncManager;

import obrafen.ui.OnEpgUrlReceivedListener;
import obrafen.ui.OnSourceSavedListener;

import app.theme.ThemeStyler;

import app.util.AppUtils;
import app.util.UrlValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpgSourcesAdvancedActivity extends BaseActivity implements OnSourceSavedListener, OnEpgUrlReceivedListener {

    public static final int DEFAULT_STATE = 0;
    /**
     * Extra key under which returnPrimaryUrl puts the chosen URL in the result intent.
     */
    private static final String RESULT_PRIMARY_EPG_URL = "extra_primary_epg_url";
    /**
     * Upper bound on the list: onSourceSaved and canAddSource refuse new sources, and the two add
     * buttons are disabled, once sources holds this many.
     */
    private static final int MAX_SOURCES = 5;

    /**
     * One worker thread, so tasks submitted here run one at a time in submission order; onDestroy
     * stops it with shutdownNow.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public RecyclerView sourcesList;

    public View emptyView;
    public View addSourceButton;
    public View cancelButton;
    public View saveButton;

    public ItemListAdapter adapter;
    /**
     * The configured sources in display order; after renumberPriorities the non-null entries carry
     * sortOrder 1, 2, 3 in list order.
     */
    public final ArrayList<FilterOptions> sources = new ArrayList<>();
    public final ArrayList<FilterOptions> pendingSources = new ArrayList<>();
    public final HashMap sourceCache = new HashMap<>();

    /**
     * Both stay -1 until onCreate reads the intent, and any value of zero or below makes onCreate
     * finish at once.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public AppDatabase database;
    public EpgChannelMatcher epgRepository;
    public SyncManager epgManager;

    public String legacyEpgUrl;
    public boolean pendingSave;
    /**
     * True while setSavingState(true) holds input off; updateEmptyState reads it so it doesn't
     * re-enable the add buttons during a save.
     */
    public boolean saving;
    public View addSourceQrButton;
    public View loadingOverlay;

    /**
     * Known sources offered in the editor when a new source is added by hand; showEditSourceDialog
     * drops those whose normalized host is already configured.
     */
    public final ArrayList<ConfigDraft> suggestedSources = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);
        setContentView(R.layout.activity_epg_sources_advanced);
        if (getWindow() != null) {
            // onResume applies these same two window settings again, so they hold each time the
            // activity comes back to the foreground.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Intent intent = getIntent();
        userId = intent != null ? intent.getLongExtra("extra_user_id", -1L) : -1L;
        playlistId = intent != null ? intent.getLongExtra("extra_playlist_id", -1L) : -1L;
        legacyEpgUrl = intent != null ? intent.getStringExtra("extra_legacy_epg_url") : null;
        // Without a positive user and playlist id there is nothing to load, so the screen closes
        // before any database or view is touched.
        if (userId <= 0L || playlistId <= 0L) {
            finish();
            return;
        }

        database = AppDatabase.getInstance(getApplicationContext());
        epgRepository = new EpgChannelMatcher(getApplicationContext());
        epgManager = SyncManager.getInstance(getApplicationContext());

        sourcesList = findViewById(R.id.rvEpgSources);
        emptyView = findViewById(R.id.tvEpgSourcesEmpty);
        addSourceButton = findViewById(R.id.btnAddEpgSource);
        addSourceQrButton = findViewById(R.id.btnAddEpgSourceQr);
        cancelButton = findViewById(R.id.btnCancelAdvancedEpg);
        saveButton = findViewById(R.id.btnSaveAdvancedEpg);
        loadingOverlay = findViewById(R.id.loadingOverlayAdvancedEpg);
        // Styling applies only when the view is really a Button, so a layout using another view
        // type for these ids still works unstyled.
        if (cancelButton instanceof Button) {
            ThemeStyler.applyTextColor((Button) cancelButton, R.attr.waveColorTextSecondary);
        }
        if (saveButton instanceof Button) {
            ThemeStyler.stylePrimaryButton((Button) saveButton);
        }

        adapter = new ItemListAdapter(this, 2);
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        lm.setEdgeCount(0);
        lm.setAnchorFraction(0.35f);
        lm.smoothScrollEnabled = true;
        sourcesList.setLayoutManager(lm);
        sourcesList.setAdapter(adapter);

        // All four buttons share one listener type, told apart by the index 0 to 3 passed with
        // this activity.
        addSourceButton.setOnClickListener(new EpgSourceClickListener(this, 0));
        addSourceQrButton.setOnClickListener(new EpgSourceClickListener(this, 1));
        cancelButton.setOnClickListener(new EpgSourceClickListener(this, 2));
        saveButton.setOnClickListener(new EpgSourceClickListener(this, 3));

        // A dialog restored after recreation is a new fragment instance, so the listener set on
        // the old one is gone; without reattaching it here a save from that dialog would not reach
        // this activity.
        EditEpgSourceDialogFragment existingDialog = (EditEpgSourceDialogFragment)
                getSupportFragmentManager().findFragmentByTag("edit_epg_source");
        if (existingDialog != null) {
            existingDialog.setOnSourceSavedListener(this);
        }

        // receive result from QR dialog when re-attaching after activity recreation
        EpgSourceQrDialogFragment qrDialog = (EpgSourceQrDialogFragment) getSupportFragmentManager().findFragmentByTag("epg_source_qr");
        if (qrDialog != null) {
            qrDialog.setOnEpgUrlReceivedListener(this);
        }

        // Input is disabled and the overlay shown before the load task is queued, so the user
        // can't edit a list that is still loading.
        setSavingState(true);

        backgroundExecutor.execute(new EpgSourcesLoadTask(this, 0));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the reverse slide plays on close, mirroring the transition
        // set in onCreate.
        overridePendingTransition(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task and drops queued ones so background work doesn't
        // continue for a destroyed screen.
        backgroundExecutor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Ends the screen with RESULT_OK and the URL under RESULT_PRIMARY_EPG_URL; a null url is still
     * put in the extra.
     */
    public final void returnPrimaryUrl(String url) {
        Intent data = new Intent();
        data.putExtra(RESULT_PRIMARY_EPG_URL, url);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Posts the action to the UI thread, wrapped in an ActionRunnable, only if the activity is
     * neither finishing nor destroyed at call time.
     */
    public final void runIfAlive(Runnable action) {
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(new ActionRunnable(this, action, 25));
    }

    /**
     * Turns every control off or on together; the add buttons also stay off while the list is
     * full. When input comes back, the overlay fades out and an EpgSourcesLoadTask with index 2
     * runs as the fade's end action.
     */
    public final void setSavingState(boolean isSaving) {
        saving = isSaving;
        addSourceButton.setEnabled(!isSaving && sources.size() < MAX_SOURCES);
        addSourceQrButton.setEnabled(!isSaving && sources.size() < MAX_SOURCES);
        cancelButton.setEnabled(!isSaving);
        saveButton.setEnabled(!isSaving);
        sourcesList.animate()
                .alpha(isSaving ? 0.5f : 1f)
                .setDuration(200L)
                .start();
        sourcesList.setEnabled(!isSaving);
        if (loadingOverlay != null) {
            if (isSaving) {
                // The fade starts from zero each time, so a repeated call fades in again instead
                // of jumping to full opacity.
                loadingOverlay.setAlpha(0f);
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.animate().alpha(1f).setDuration(250L).start();
            } else {
                loadingOverlay.animate().alpha(0f).setDuration(200L)
                        .withEndAction(new EpgSourcesLoadTask(this, 2))
                        .start();
            }
        }
    }

    /**
     * Shows either the empty message or the list, never both, and reapplies the add-button rule
     * because the count may have crossed MAX_SOURCES; with five sources both add buttons end
     * disabled even when saving is false.
     */
    public final void updateEmptyState() {
        boolean empty = sources.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        sourcesList.setVisibility(empty ? View.GONE : View.VISIBLE);
        addSourceButton.setEnabled(!saving && sources.size() < MAX_SOURCES);
        addSourceQrButton.setEnabled(!saving && sources.size() < MAX_SOURCES);
    }

    /**
     * Summarizes names in insertion order: the emptyRes string when there are none, the names
     * comma-joined when there are at most three, else the first three plus the number left.
     * Example: five names give the with_more string with three names and 2. Blank names are left
     * out of the text but still counted.
     */
    public final String summarizeSources(LinkedHashSet<String> names, int emptyRes) {
        if (names.isEmpty()) {
            return getString(emptyRes);
        }
        ArrayList<String> values = new ArrayList<>(names);
        if (values.size() <= 3) {
            return joinNonBlank(values);
        }
        return getString(
                R.string.epg_sources_advanced_existing_summary_with_more,
                joinNonBlank(values.subList(0, 3)),
                Math.max(0, values.size() - 3)
        );
    }

    /**
     * The editor saved a source: an edited one replaces the source at {@code index}, a new one
     * (index -1) joins the end of the list; priorities then follow the list order again.
     */
    @Override
    public void onSourceSaved(FilterOptions source, int index) {
        if (source == null) return;
        // A valid index replaces in place even when the list is full; any other index, not only
        // -1, is treated as an add.
        if (index >= 0 && index < sources.size()) {
            sources.set(index, source);
        } else if (sources.size() < MAX_SOURCES) {
            sources.add(source);
        } else {
            return;
        }
        renumberPriorities();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /** The QR dialog received a URL from the phone: it opens the editor of a new source with it. */
    @Override
    public void onEpgUrlReceived(String url) {
        // Going through runIfAlive shows the editor only on the UI thread and only while the
        // activity lives; canAddSource shows the max-reached toast instead when the list is full.
        runIfAlive(() -> {
            if (canAddSource()) {
                showEditSourceDialog(null, -1, url, true);
            }
        });
    }

    /**
     * Opens the editor for an existing source (the source and its index) or for a new one (null
     * and -1). Suggestion lists are built only for a new source added by hand; for an edit or a QR
     * add those arguments are left out of the bundle.
     */
    public final void showEditSourceDialog(FilterOptions source, int index, String prefillUrl, boolean isNewFromQr) {
        // Build lists of the known sources that are not configured yet (new items only)
        ArrayList<String> existingUrls = null;
        ArrayList<String> existingLabels = null;
        ArrayList<String> existingSourceSummaries = null;
        ArrayList<String> existingPlaylistSummaries = null;
        ArrayList<String> existingPlaylistNames = null;

        if (source == null && !isNewFromQr) {
            List<ConfigDraft> suggestions;
            if (suggestedSources.isEmpty()) {
                suggestions = new ArrayList<>();
            } else {
                // Keys of the sources already configured, normalized the same way as the
                // suggestion hosts so the two sets can be compared.
                HashSet<String> currentUrls = new HashSet<>();
                for (FilterOptions current : sources) {
                    if (current != null && isNotBlank(current.filter)) {
                        String key = normalizeUrl(current.filter);
                        if (isNotBlank(key)) {
                            currentUrls.add(key);
                        }
                    }
                }
                ArrayList<ConfigDraft> filtered = new ArrayList<>();
                for (ConfigDraft cd : suggestedSources) {
                    if (cd != null && isNotBlank(cd.host)) {
                        String key = normalizeUrl(cd.host);
                        // A suggestion whose host matches a configured source is not offered
                        // again.
                        if (isNotBlank(key) && !currentUrls.contains(key)) {
                            filtered.add(cd);
                        }
                    }
                }
                suggestions = filtered;
            }
            if (!suggestions.isEmpty()) {
                existingUrls = new ArrayList<>(suggestions.size());
                existingLabels = new ArrayList<>(suggestions.size());
                existingSourceSummaries = new ArrayList<>(suggestions.size());
                existingPlaylistSummaries = new ArrayList<>(suggestions.size());
                existingPlaylistNames = new ArrayList<>(suggestions.size());
                for (ConfigDraft cd : suggestions) {
                    // The five lists are parallel, one slot per suggestion, so a suggestion is
                    // either added to all of them or skipped as a whole.
                    if (cd == null || !isNotBlank(cd.host)) continue;
                    existingUrls.add(cd.host);
                    // A missing title becomes an empty label; the username and password values
                    // become the source and playlist summaries, with the unknown_source and
                    // unknown_playlist strings when blank.
                    existingLabels.add(cd.title != null ? cd.title : "");
                    existingSourceSummaries.add(
                            isNotBlank(cd.username)
                                    ? cd.username
                                    : getString(R.string.epg_sources_advanced_existing_unknown_source));
                    existingPlaylistSummaries.add(
                            isNotBlank(cd.password)
                                    ? cd.password
                                    : getString(R.string.epg_sources_advanced_existing_unknown_playlist));
                    String playlistNames = "";
                    if (cd.entries != null && !cd.entries.isEmpty()) {
                        // names are joined with the unit separator, which is blanked inside each name
                        StringBuilder sb = new StringBuilder();
                        for (String entry : (List<String>) cd.entries) {
                            if (!isNotBlank(entry)) continue;
                            String safe = entry.trim().replace("\u001F", " ");
                            if (safe.isEmpty()) continue;
                            if (sb.length() > 0) sb.append("\u001F");
                            sb.append(safe);
                        }
                        playlistNames = sb.toString();
                    }
                    existingPlaylistNames.add(playlistNames);
                }
            }
        }

        // For an edit the fields come from the source; for a new one url is the prefill (null when
        // added by hand), enabled is true and priority is the next slot, e.g. 3 when two sources
        // exist.
        Long sourceId = source != null ? source.profileId : null;
        String url = source != null ? source.filter : prefillUrl;
        String label = source != null ? source.query : null;
        boolean enabled = source != null ? source.enabled : true;
        int priority = source != null ? source.sortOrder : (sources.size() + 1);

        EditEpgSourceDialogFragment dialog = new EditEpgSourceDialogFragment();
        Bundle args = new Bundle();
        // A source without a stored id is sent as -1, the same value a new source gets.
        args.putLong("arg_source_id", sourceId != null ? sourceId : -1L);
        args.putString("arg_url", url);
        args.putString("arg_label", label);
        args.putBoolean("arg_enabled", enabled);
        args.putInt("arg_priority", priority);
        args.putInt("arg_position", index);
        if (existingUrls != null) {
            args.putStringArrayList("arg_existing_urls", existingUrls);
        }
        if (existingLabels != null) {
            args.putStringArrayList("arg_existing_labels", existingLabels);
        }
        if (existingSourceSummaries != null) {
            args.putStringArrayList("arg_existing_source_summaries", existingSourceSummaries);
        }
        if (existingPlaylistSummaries != null) {
            args.putStringArrayList("arg_existing_playlist_summaries", existingPlaylistSummaries);
        }
        if (existingPlaylistNames != null) {
            args.putStringArrayList("arg_existing_playlist_names", existingPlaylistNames);
        }
        // A QR add forces the editor into add mode.
        args.putBoolean("arg_force_add_mode", isNewFromQr);
        dialog.setArguments(args);
        dialog.setOnSourceSavedListener(this);
        FragmentManager manager = getSupportFragmentManager();
        // FragmentManager rejects a commit once state is saved, so in that window the editor is
        // not opened at all.
        if (!manager.isStateSaved() && !dialog.isAdded()) {
            dialog.show(manager, "edit_epg_source");
        }
    }

    /**
     * Gives non-null sources sortOrder 1, 2, 3 in list order; a null entry is skipped without
     * using a number, so [A, null, B] gives A 1 and B 2.
     */
    public final void renumberPriorities() {
        int order = 1;
        for (FilterOptions source : sources) {
            if (source == null) continue;
            source.sortOrder = order++;
        }
    }

    /**
     * True when some other source's normalized URL equals the candidate's, compared
     * case-sensitively; ignoreIndex excludes the source being edited, and -1 checks every source.
     * A blank candidate is never a duplicate.
     */
    public final boolean isDuplicateUrl(int ignoreIndex, String candidateUrl) {
        String target = normalizeUrl(candidateUrl);
        if (!isNotBlank(target)) return false;
        for (int i = 0; i < sources.size(); i++) {
            if (i == ignoreIndex) continue;
            FilterOptions source = sources.get(i);
            if (source == null || !isNotBlank(source.filter)) continue;
            String existing = normalizeUrl(source.filter);
            if (!isNotBlank(existing)) continue;
            if (target.equals(existing)) return true;
        }
        return false;
    }

    /**
     * Swaps two rows, renumbers priorities, and tells the adapter about the move and about both
     * rows, since both sortOrder values changed.
     */
    public static void swapSources(EpgSourcesAdvancedActivity activity, int from, int to) {
        // only operate on valid indices
        if (from < 0 || to < 0) return;
        ArrayList<FilterOptions> sources = activity.sources;
        if (from >= sources.size() || to >= sources.size()) return;
        Collections.swap(sources, from, to);
        activity.renumberPriorities();
        activity.adapter.notifyItemMoved(from, to);
        activity.adapter.notifyItemChanged(from);
        activity.adapter.notifyItemChanged(to);
    }

    /**
     * Returns false and shows the max-reached toast when the list is full.
     */
    public final boolean canAddSource() {
        if (sources.size() >= MAX_SOURCES) {
            AppUtils.makeCustomToast(this,
                    getString(R.string.epg_sources_advanced_max_reached),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Copies profileId, filter, sortOrder, enabled and query into a new FilterOptions; any other
     * field keeps the FilterOptions default.
     */
    @NonNull
    public static FilterOptions copySource(@NonNull FilterOptions source) {
        FilterOptions copy = new FilterOptions();
        copy.profileId = source.profileId;
        copy.filter = source.filter;
        copy.sortOrder = source.sortOrder;
        copy.enabled = source.enabled;
        copy.query = source.query;
        return copy;
    }

    /** Same as {@link #isNotBlank}: the name the save and error tasks use. */
    public static boolean hasText(String value) {
        return isNotBlank(value);
    }

    /** Same as {@link #trimToNull}: the name the save and error tasks use. */
    public static String clean(String value) {
        return trimToNull(value);
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Trims the value, then takes normalizeShareLink's result when it is non-blank and otherwise
     * keeps the trimmed input; null or blank input gives null. The result is the key for every URL
     * comparison here, and case is kept.
     */
    public static String normalizeUrl(String value) {
        if (!isNotBlank(value)) return null;
        String trimmed = value != null ? value.trim() : null;
        if (!isNotBlank(trimmed)) return null;
        String normalized = UrlValidationUtils.normalizeShareLink(trimmed);
        if (isNotBlank(normalized)) {
            trimmed = normalized.trim();
        }
        if (!isNotBlank(trimmed)) return null;
        return trimmed.trim();
    }

    /**
     * Example: "  a " gives "a"; "   " and null give null.
     */
    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return !trimmed.isEmpty() ? trimmed : null;
    }

    /**
     * Normalized URLs of the non-null items with a non-blank filter; an empty set, never null, for
     * null or empty input.
     */
    public static HashSet<String> collectUrlKeys(ArrayList<FilterOptions> items) {
        HashSet<String> keys = new HashSet<>();
        if (items == null || items.isEmpty()) return keys;
        for (FilterOptions item : items) {
            if (item == null) continue;
            if (!isNotBlank(item.filter)) continue;
            String key = normalizeUrl(item.filter);
            if (isNotBlank(key)) keys.add(key);
        }
        return keys;
    }

    public static HashSet<String> collectEnabledKeys(ArrayList<FilterOptions> items) {
        HashSet<String> keys = new HashSet<>();
        if (items == null || items.isEmpty()) return keys;
        for (FilterOptions item : items) {
            if (item == null) continue;
            if (!item.enabled) continue;
            if (!isNotBlank(item.filter)) continue;
            String key = item.profileId != null && item.profileId > 0
                    ? "id:" + item.profileId
                    : "url:" + item.filter.trim().toLowerCase(Locale.ROOT);
            keys.add(key);
        }
        return keys;
    }

    @NonNull
    public static String joinNonBlank(@NonNull List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (!isNotBlank(value)) continue;
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value.trim());
        }
        return sb.length() == 0 ? "" : sb.toString();
    }

    // Set by app.epg.DispatchTask while the source index reloads from the database.
    public boolean loadingFromDatabase;
}
