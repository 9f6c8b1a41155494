/*
 * Shows a themed dialog for adding or editing an EPG source, either by typing a URL and label or
 * by picking one of the existing sources passed in the arguments. onViewCreated turns parallel
 * string lists from the arguments into PlaylistSyncRecord entries in existingSources, then picks
 * edit, forced-add or choose mode from the remaining arguments and sets which sections are
 * visible. Listener objects are built with this fragment and the views they act on, and they share
 * the public fields selectedIndex, focusedView, focusRequested, pendingFocusField and imeVisible
 * with it. onStart runs after onViewCreated and posts focus work for pendingFocusField, and
 * onDestroyView resets the shared state so a recreated view starts fresh.
 */
package com.albevo.wave_iptv.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.SampleCache;

import com.albevo.wave_iptv.R;

import app.epg.KeyHandler;
import app.epg.DaoBatchTarget;
import app.epg.ItemListAdapter;
import app.epg.FocusChangeListener3;
import app.epg.EditorActionListener;

import java.util.ArrayList;

import app.dispatch2.DispatchRunnable;

import app.context.AppContext;

import app.theme.ThemeColors;

import obrafen.ui.EstimatorAnalyticsListener;
import obrafen.ui.CacheEntry;
import obrafen.ui.DelayedFocusRunnable;
import obrafen.ui.FavoriteRecord;
import obrafen.ui.FieldFocusClickListener;
import obrafen.ui.HistoryItem;
import obrafen.ui.PlaylistSyncRecord;
import obrafen.ui.OnSourceSavedListener;

import app.theme.ThemeStyler;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;


public class EditEpgSourceDialogFragment extends DialogFragment {
    /**
     * Holds PlaylistSyncRecord entries built in onViewCreated; it is cleared before each refill so
     * recreating the view does not duplicate entries, and cleared again in onDestroyView.
     */
    public final ArrayList existingSources = new ArrayList<>();
    public ItemListAdapter existingSourcesAdapter;
    /**
     * -1 means nothing is selected; onViewCreated sets it to 0 whenever at least one existing
     * source was parsed, so the first card starts selected.
     */
    public int selectedIndex = -1;
    public OnSourceSavedListener sourceSavedListener;
    public View focusedView;
    /**
     * The field that onStart posts focus work for; it stays null in choose-existing mode, so no
     * text field is targeted when the dialog first appears there.
     */
    public EditText pendingFocusField;
    public boolean focusRequested = false;
    public boolean imeVisible = false;

    /**
     * True only for a non-null string with at least one non-whitespace character, so null, "" and
     * "   " all give false.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    @Nullable
    public static String trimToNull(@Nullable String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Starts from AppTheme, lets ThemeColors adjust that theme, then overlays WaveDialogTheme with
     * force set to true so the dialog's attributes win; both the inflater and the Dialog use this,
     * so views and window resolve the same theme.
     */
    public final AppContext createThemedContext() {
        AppContext themedContext = new AppContext(requireContext(), R.style.AppTheme);
        ThemeColors.applyTheme(requireContext(), themedContext.getTheme());
        themedContext.getTheme().applyStyle(R.style.WaveDialogTheme, true);
        return themedContext;
    }

    public final void configureEditText(@NonNull final EditText editText) {
        // A fresh one-element Runnable holder is made for each field and handed only to that
        // field's focus listener, so the two text fields never share a slot.
        final Runnable[] focusRestoreRunnable = new Runnable[1];
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        try {
            editText.setShowSoftInputOnFocus(true);
        } catch (Exception unused) {
            // Ignored; focus is still handled by the listeners below.
        }

        editText.setOnClickListener(new EstimatorAnalyticsListener(this, 0));
        editText.setOnFocusChangeListener(new FocusChangeListener3(this, focusRestoreRunnable, 16));
        editText.setOnKeyListener(new KeyHandler(this, 28));
        editText.setOnEditorActionListener(new EditorActionListener(this, 6));
    }

    /**
     * Records the view and marks focus as requested, asks for focus at once, then posts a
     * DelayedFocusRunnable for the same field to run 50 ms later as a second step.
     */
    public final void requestFocusOn(@NonNull View field) {
        focusedView = field;
        focusRequested = true;
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        field.postDelayed(new DelayedFocusRunnable(this, field, 0), 50L);
    }

    // Records the field, then hides the soft keyboard and the field's cursor.
    public final void focusField(View field, boolean enableManualMode) {
        // Unlike requestFocusOn, focusRequested takes the caller's flag; the state is recorded
        // before the detached check, so it is kept even when no context is available.
        focusedView = field;
        focusRequested = enableManualMode;
        if (getContext() == null) return;

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

        // The insets controller needs the dialog window, so the IME hide is skipped when the
        // dialog or its window is missing.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowInsetsControllerCompat helper = new WindowInsetsControllerCompat(window, field);
            // 8 is the IME insets type
            helper.hide(8);
        }

        if (field instanceof android.widget.TextView) {
            ((android.widget.TextView) field).setCursorVisible(false);
        }
    }

    @NonNull
    @Override
    public final LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater into the themed context makes layout attributes such as
        // waveColorTextSecondary resolve against the dialog theme rather than the host's.
        return inflater.cloneInContext(createThemedContext());
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WaveDialogTheme);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window itself is built on the same themed context so its background and dim follow
        // WaveDialogTheme.
        Dialog dialog = new Dialog(createThemedContext(), R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_epg_source, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the window's text fields work with the soft
            // keyboard, and ADJUST_PAN pans the window instead of resizing it when the keyboard
            // opens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Size is a share of the screen, not of the content: on 1920x1080 the window is 1574
            // by 950 pixels, since 1574.4 and 950.4 are truncated by the int casts.
            window.setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.82),
                    (int) (getResources().getDisplayMetrics().heightPixels * 0.88f)
            );
            window.setGravity(android.view.Gravity.CENTER);
            window.setDimAmount(0.7f);
        }
        // pendingFocusField was set in onViewCreated, which runs before onStart, so only edit,
        // forced-add and no-existing-sources modes get this post.
        if (pendingFocusField != null) {
            pendingFocusField.post(new DispatchRunnable(this, 14));
        }
        if (getDialog() != null) {
            // A new key listener is installed on every start, replacing the previous one.
            getDialog().setOnKeyListener(new SampleCache(this, 1));
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records whether the IME is visible when the view is created; the insets listener
        // installed next is given this fragment and requestApplyInsets asks for a fresh insets
        // pass.
        if (view != null) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
            // 8 is the IME insets type
            imeVisible = insets != null && insets.isVisible(8);
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, new DaoBatchTarget(this, 16));
        ViewCompat.requestApplyInsets(view);
        View surface = view.findViewById(R.id.layoutDialogSurface);
        TextView title = view.findViewById(R.id.tvDialogTitle);
        TextView subtitle = view.findViewById(R.id.tvDialogSubtitle);
        EditText etUrl = view.findViewById(R.id.etSourceUrl);
        EditText etLabel = view.findViewById(R.id.etSourceLabel);
        View tilUrl = view.findViewById(R.id.tilSourceUrl);
        View tilLabel = view.findViewById(R.id.tilSourceLabel);
        Button btnCancel = view.findViewById(R.id.btnDialogCancel);
        Button btnSave = view.findViewById(R.id.btnDialogSave);
        View sourceTypeSection = view.findViewById(R.id.layoutDialogSourceTypeSection);
        View manualFields = view.findViewById(R.id.layoutDialogManualFields);
        View existingSourcesSection = view.findViewById(R.id.layoutDialogExistingSources);
        TextView existingEmptyView = view.findViewById(R.id.tvDialogExistingEmpty);
        RadioGroup sourceTypeGroup = view.findViewById(R.id.rgDialogSourceType);
        RadioButton rbExistingSource = view.findViewById(R.id.rbDialogExistingSource);
        RadioButton rbNewSource = view.findViewById(R.id.rbDialogNewSource);
        RecyclerView existingSourcesRecycler = view.findViewById(R.id.rvDialogExistingSources);

        ThemeStyler.styleSurface(surface);
        ThemeStyler.styleSecondaryButton(btnCancel, R.attr.waveColorTextSecondary);
        ThemeStyler.stylePrimaryButton(btnSave);

        boolean editMode = false;
        boolean forceAddMode = false;
        String initialUrl = null;
        String initialLabel = null;
        int initialPosition = -1;
        Long initialSourceId = null;
        int initialPriority = 1;
        boolean initialEnabled = true;

        existingSources.clear();
        Bundle args = getArguments();
        ArrayList<PlaylistSyncRecord> parsedExistingSources = new ArrayList<>();
        // URLs drive the loop; labels, summaries and packed names are parallel lists read by the
        // same index, and each may be null or shorter, which the index guards handle.
        if (args != null) {
            ArrayList<String> urls = args.getStringArrayList("arg_existing_urls");
            if (urls != null && !urls.isEmpty()) {
                ArrayList<String> labels = args.getStringArrayList("arg_existing_labels");
                ArrayList<String> sourceSummaries = args.getStringArrayList("arg_existing_source_summaries");
                ArrayList<String> playlistSummaries = args.getStringArrayList("arg_existing_playlist_summaries");
                ArrayList<String> playlistNamesRaw = args.getStringArrayList("arg_existing_playlist_names");
                for (int i = 0; i < urls.size(); i++) {
                    String normalizedUrl = trimToNull(urls.get(i));
                    // Blank URLs are skipped entirely, so entries and indices in existingSources
                    // can be fewer than the argument lists; e.g. URLs ["a", " ", "b"] give two
                    // records.
                    if (!isNotBlank(normalizedUrl)) continue;
                    PlaylistSyncRecord source = new PlaylistSyncRecord();
                    source.url = normalizedUrl;
                    source.label = labels != null && i < labels.size()
                            ? trimToNull(labels.get(i))
                            : null;
                    // Source summary chain: a present entry is trimmed, a blank one becomes the
                    // unknown-source string; if the list or index is missing, the trimmed label is
                    // used, else the unknown-source string.
                    String sourceSummary = sourceSummaries != null && i < sourceSummaries.size()
                            ? (isNotBlank(sourceSummaries.get(i)) ? sourceSummaries.get(i).trim() : getString(R.string.epg_sources_advanced_existing_unknown_source))
                            : (isNotBlank(source.label) ? source.label.trim() : getString(R.string.epg_sources_advanced_existing_unknown_source));
                    source.sourceSummary = sourceSummary;
                    // Playlist summary follows the same pattern but has no label fallback, so a
                    // missing list or index always gives the unknown-playlist string.
                    String playlistSummary = playlistSummaries != null && i < playlistSummaries.size()
                            ? (isNotBlank(playlistSummaries.get(i)) ? playlistSummaries.get(i).trim() : getString(R.string.epg_sources_advanced_existing_unknown_playlist))
                            : getString(R.string.epg_sources_advanced_existing_unknown_playlist);
                    source.playlistSummary = playlistSummary;
                    ArrayList<String> playlistNames = source.playlistNames;
                    if (playlistNamesRaw != null && i < playlistNamesRaw.size()) {
                        String packedNames = playlistNamesRaw.get(i);
                        ArrayList<String> parsedPlaylistNames = new ArrayList<>();
                        if (isNotBlank(packedNames)) {
                            String[] parts = packedNames.split("\u001F");
                            for (String part : parts) {
                                String normalizedName = trimToNull(part);
                                if (!isNotBlank(normalizedName)) continue;
                                parsedPlaylistNames.add(normalizedName);
                            }
                        }
                        playlistNames.addAll(parsedPlaylistNames);
                    }
                    // Without packed names the summary is split on commas instead, so "A, B" gives
                    // A and B; a summary equal to the unknown-playlist string becomes that single
                    // name.
                    if (playlistNames.isEmpty() && isNotBlank(source.playlistSummary)) {
                        String[] splitNames = source.playlistSummary.split(",");
                        for (String splitName : splitNames) {
                            String normalizedName = trimToNull(splitName);
                            if (!isNotBlank(normalizedName)) continue;
                            playlistNames.add(normalizedName);
                        }
                    }
                    // Guarantees every record carries at least one playlist name.
                    if (playlistNames.isEmpty()) {
                        playlistNames.add(getString(R.string.epg_sources_advanced_existing_unknown_playlist));
                    }
                    parsedExistingSources.add(source);
                }
            }
        }
        existingSources.addAll(parsedExistingSources);
        boolean hasExistingSources = !existingSources.isEmpty();
        selectedIndex = hasExistingSources ? 0 : -1;
        if (args != null) {
            forceAddMode = args.getBoolean("arg_force_add_mode", false);
            initialUrl = args.getString("arg_url");
            // Edit mode needs a URL argument and no force flag; with force set and a URL given,
            // the dialog stays in add mode but the URL is still prefilled below.
            editMode = !forceAddMode && initialUrl != null;
            initialLabel = args.getString("arg_label");
            initialPosition = args.getInt("arg_position", -1);
            long sourceId = args.getLong("arg_source_id", -1L);
            // -1 is the absent marker, so initialSourceId stays null unless a real id was passed.
            if (sourceId != -1L) {
                initialSourceId = sourceId;
            }
            initialPriority = args.getInt("arg_priority", 1);
            initialEnabled = args.getBoolean("arg_enabled", true);
        }

        title.setText(editMode ? R.string.epg_sources_advanced_edit_title : R.string.epg_sources_advanced_add_title);
        // The choose-mode subtitle appears only when neither edit nor forced-add mode applies,
        // matching the case where the source-type section is shown.
        boolean chooseModeSubtitle = !editMode && !forceAddMode;
        subtitle.setText(chooseModeSubtitle
                ? R.string.epg_sources_advanced_dialog_subtitle_choose_mode
                : R.string.epg_sources_advanced_dialog_subtitle);

        if (initialUrl != null) etUrl.setText(initialUrl);
        if (initialLabel != null) etLabel.setText(initialLabel);

        configureEditText(etUrl);
        configureEditText(etLabel);

        tilUrl.setOnClickListener(new FieldFocusClickListener(this, etUrl, 0));
        tilLabel.setOnClickListener(new FieldFocusClickListener(this, etLabel, 1));
        // Existing sources scroll horizontally; the adapter receives this fragment, through which
        // it can reach existingSources and selectedIndex.
        existingSourcesRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        existingSourcesAdapter = new ItemListAdapter(this, 4);
        existingSourcesRecycler.setAdapter(existingSourcesAdapter);
        existingSourcesRecycler.setHasFixedSize(false);

        // Edit and forced-add modes show only the manual fields and hide the type choice, so the
        // radio group gets no listener in those modes.
        if (editMode || forceAddMode) {
            sourceTypeSection.setVisibility(View.GONE);
            existingSourcesSection.setVisibility(View.GONE);
            manualFields.setVisibility(View.VISIBLE);
            existingEmptyView.setVisibility(View.GONE);
            pendingFocusField = etUrl;
        } else {
            sourceTypeSection.setVisibility(View.VISIBLE);
            // With nothing to pick, the existing-source option is disabled and dimmed to 45
            // percent, "new" is checked, and the empty notice shows beside the manual fields.
            if (!hasExistingSources) {
                rbExistingSource.setEnabled(false);
                rbExistingSource.setAlpha(0.45f);
                rbNewSource.setChecked(true);
                existingSourcesSection.setVisibility(View.GONE);
                manualFields.setVisibility(View.VISIBLE);
                existingEmptyView.setVisibility(View.VISIBLE);
                pendingFocusField = etUrl;
            } else {
                rbExistingSource.setChecked(true);
                existingSourcesSection.setVisibility(View.VISIBLE);
                manualFields.setVisibility(View.GONE);
                existingEmptyView.setVisibility(View.GONE);
                pendingFocusField = null;
                // Posted so it runs after the recycler has been attached and laid out with the
                // adapter set above.
                existingSourcesRecycler.post(new CacheEntry(this, existingSourcesRecycler, 0));
            }
            // The radio listener receives both sections, both fields and whether existing sources
            // exist, so switching modes can toggle visibility.
            sourceTypeGroup.setOnCheckedChangeListener(new FavoriteRecord(this, hasExistingSources, existingSourcesSection, manualFields, etUrl, etLabel, existingSourcesRecycler));
        }

        btnCancel.setOnClickListener(new EstimatorAnalyticsListener(this, 1));
        // These copies freeze the argument values at view creation; the save listener receives
        // them together with the views and mode flags it needs.
        Long finalInitialSourceId = initialSourceId;
        int finalInitialPosition = initialPosition;
        int finalInitialPriority = initialPriority;
        boolean finalInitialEnabled = initialEnabled;
        btnSave.setOnClickListener(new HistoryItem(this, editMode, hasExistingSources, rbExistingSource, finalInitialSourceId, etUrl, etLabel, finalInitialEnabled, finalInitialPriority, finalInitialPosition));
    }

    public void setOnSourceSavedListener(OnSourceSavedListener listener) {
        sourceSavedListener = listener;
    }

    @Override
    public final void onDestroyView() {
        // Detaching the insets listener and clearing the shared fields keeps the listeners from
        // acting on stale state; pendingFocusField is cleared only after super.onDestroyView.
        if (getView() != null) {
            ViewCompat.setOnApplyWindowInsetsListener(getView(), null);
        }
        focusedView = null;
        focusRequested = false;
        existingSources.clear();
        existingSourcesAdapter = null;
        selectedIndex = -1;
        super.onDestroyView();
        pendingFocusField = null;
    }
}
