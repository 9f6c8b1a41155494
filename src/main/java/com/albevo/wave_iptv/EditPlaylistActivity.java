/*
 * Edits an existing playlist. onCreate binds the name, type, M3U URL, server/login and EPG fields
 * and wires text watchers plus click, focus, editor-action and key listeners. It observes the
 * EditPlaylistViewModel's LiveData and then queues a load for the playlist id from the intent. If
 * no id was passed, it shows a toast and finishes. While isEditingText is set, Back hides the
 * keyboard instead of leaving. updateFocusRouting keeps directional focus links in line with which
 * field group is visible. onActivityResult copies a chosen EPG URL into both the field and the
 * view model.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.m_2;
import androidx.media3.exoplayer.audio.c_2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import app.epg.FocusHandler;
import app.epg.KeyHandler;
import app.epg.EditorActionListener;
import app.epg.TextWatcherAdapter;
import app.epg.PlaylistTypeListener;
import app.epg.EditPlaylistObserver;
import app.epg.PlaylistEditArgs;
import app.epg.EditPlaylistClickListener;

import androidx.lifecycle.ViewModelProvider;

import app.theme.ThemeStyler;

import app.util.AppUtils;

public class EditPlaylistActivity extends BaseActivity {
    public static final int DEFAULT_PLAYLIST_TYPE = 0;

    public TextInputEditText playlistNameInput, m3uUrlInput, epgUrlInput, serverUrlInput, usernameInput, passwordInput;
    public RadioGroup playlistTypeGroup;
    public View m3uUrlContainer, idFieldsContainer;
    public Button saveButton, cancelButton, advancedEpgButton;

    public EditPlaylistViewModel viewModel;
    /**
     * -1 marks "no playlist", the same value onCreate treats as a missing intent extra.
     */
    public long playlistId = -1, lastPlaylistId = -1;
    public boolean hasUnsavedChanges = false;
    /**
     * When true, onCreate clears the alt-focusable IME flag and asks for a visible soft keyboard
     * with pan resizing.
     */
    public boolean isLegacyInput;
    public boolean isEditingText;

    /**
     * An identical value is skipped, leaving the text, cursor and watchers untouched. Null is
     * written as "". Example: with "abc" shown and newText null, the field becomes "" with no
     * selection set. For any non-null value, the cursor is moved to the end.
     */
    public static void setTextIfChanged(TextInputEditText editText, String newText) {
        if (editText.getText() == null || !editText.getText().toString().equals(newText)) {
            editText.setText(newText != null ? newText : "");
            if (newText != null) {
                editText.setSelection(newText.length());
            }
        }
    }

    /**
     * A null view returns before isEditingText is cleared. Otherwise the flag is cleared even when
     * no input service is available.
     */
    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(false);
        }
        isEditingText = false;
    }

    /**
     * Returns true when parent is the focused view or one of its ancestors. The walk climbs
     * getParent() from the focused view and stops at the first parent that is not a View. A
     * non-group parent that is not itself focused gives false.
     */
    public boolean hasFocusWithin(View parent) {
        if (parent == null) {
            return false;
        }
        View focused = getCurrentFocus();
        if (focused == null) {
            return false;
        }
        if (focused == parent) {
            return true;
        }
        if (!(parent instanceof android.view.ViewGroup)) {
            return false;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) parent;
        View current = focused;
        while (current != null) {
            if (current == group) {
                return true;
            }
            if (!(current.getParent() instanceof View)) {
                break;
            }
            current = (View) current.getParent();
        }
        return false;
    }

    /**
     * Down from the name field goes to the checked radio button when it is rbId or rbM3uUrl;
     * otherwise, including nothing checked (-1), it goes to rbM3uUrl. Up from the EPG field goes
     * to the M3U field, else the password field, else the type group, depending on which container
     * is visible. The links are fixed at call time, so they only follow visibility changes when
     * this is called again.
     */
    public void updateFocusRouting() {
        if (playlistNameInput != null && playlistTypeGroup != null) {
            int selectedId = playlistTypeGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.rbId || selectedId == R.id.rbM3uUrl) {
                playlistNameInput.setNextFocusDownId(selectedId);
            } else {
                playlistNameInput.setNextFocusDownId(R.id.rbM3uUrl);
            }
        }

        if (epgUrlInput == null) {
            return;
        }
        if (m3uUrlContainer != null && m3uUrlContainer.getVisibility() == View.VISIBLE) {
            epgUrlInput.setNextFocusUpId(R.id.etM3uUrl);
        } else if (idFieldsContainer != null && idFieldsContainer.getVisibility() == View.VISIBLE) {
            epgUrlInput.setNextFocusUpId(R.id.etPassword);
        } else {
            epgUrlInput.setNextFocusUpId(R.id.rgPlaylistType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_playlist);

        viewModel = new ViewModelProvider(this).get(EditPlaylistViewModel.class);
        
        // Reads a static flag, and any exception falls back to normal input handling.
        try {
            isLegacyInput = AppUtils.autoUpdateFlagC;
        } catch (Exception e) {
            isLegacyInput = false;
        }
        isEditingText = false;

        TextInputLayout playlistNameLayout = findViewById(R.id.tilPlaylistName);
        playlistNameInput = findViewById(R.id.etPlaylistName);
        playlistTypeGroup = findViewById(R.id.rgPlaylistType);
        m3uUrlContainer = findViewById(R.id.m3uUrlFieldContainer);
        idFieldsContainer = findViewById(R.id.IdFieldsContainer);
        TextInputLayout m3uUrlLayout = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = findViewById(R.id.etM3uUrl);
        TextInputLayout epgUrlLayout = findViewById(R.id.tilEpgUrl);
        epgUrlInput = findViewById(R.id.etEpgUrl);
        TextInputLayout serverUrlLayout = findViewById(R.id.tilServerUrl);
        serverUrlInput = findViewById(R.id.etServerUrl);
        TextInputLayout usernameLayout = findViewById(R.id.tilUsername);
        usernameInput = findViewById(R.id.etUsername);
        TextInputLayout passwordLayout = findViewById(R.id.tilPassword);
        passwordInput = findViewById(R.id.etPassword);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        advancedEpgButton = findViewById(R.id.btnAdvancedEpgSources);

        ThemeStyler.stylePrimaryButton(saveButton);
        ThemeStyler.applyTextColor(cancelButton, R.attr.waveColorTextSecondary);
        ThemeStyler.applyTextColor(advancedEpgButton, R.attr.waveColorTextPrimary);

        playlistTypeGroup.setOnCheckedChangeListener(new PlaylistTypeListener(this, 1));

        playlistNameInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 0), 1));

        m3uUrlInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 1), 1));

        epgUrlInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 2), 1));

        serverUrlInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 3), 1));

        usernameInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 4), 1));

        passwordInput.addTextChangedListener(new TextWatcherAdapter(new PlaylistEditArgs(this, 5), 1));

        saveButton.setOnClickListener(new EditPlaylistClickListener(this, 1));

        cancelButton.setOnClickListener(new EditPlaylistClickListener(this, 2));

        if (advancedEpgButton != null) {
            advancedEpgButton.setOnClickListener(new EditPlaylistClickListener(this, 3));
        }

        // Each field gets its own new listener instances. The EPG field is configured last, but
        // the same way as the others.
        configureInput(playlistNameInput);
        configureInput(m3uUrlInput);
        configureInput(serverUrlInput);
        configureInput(usernameInput);
        configureInput(passwordInput);
        configureInput(epgUrlInput);

        // Run once before any data arrives, using the initial radio and container state.
        updateFocusRouting();

        viewModel.loadEvent.observe(this, new EditPlaylistObserver(this, 0));

        viewModel.playlistName.observe(this, new EditPlaylistObserver(this, 3));

        viewModel.username.observe(this, new EditPlaylistObserver(this, 4));

        viewModel.epgUrl.observe(this, new EditPlaylistObserver(this, 5));

        viewModel.password.observe(this, new EditPlaylistObserver(this, 6));

        viewModel.playlistUrl.observe(this, new EditPlaylistObserver(this, 7));

        viewModel.userAgent.observe(this, new EditPlaylistObserver(this, 8));

        viewModel.isSaved.observe(this, new EditPlaylistObserver(this, 9));

        viewModel.isEditable.observe(this, new EditPlaylistObserver(this, 10));

        viewModel.isLoading.observe(this, new EditPlaylistObserver(this, 11));

        // The save, delete and navigate events are all handled by the same observer variant.
        viewModel.saveEvent.observe(this, new EditPlaylistObserver(this, 1));
        viewModel.deleteEvent.observe(this, new EditPlaylistObserver(this, 1));
        viewModel.navigateEvent.observe(this, new EditPlaylistObserver(this, 1));

        viewModel.messageEvent.observe(this, new EditPlaylistObserver(this, 2));

        if (isLegacyInput) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Intent intent = getIntent();
        // -1 doubles as the "absent" default. isLoading is set on the UI thread before the load is
        // queued on the view model's executor, so observers see loading at once.
        long id = intent.getLongExtra("playlist_id", -1);
        if (id != -1) {
            viewModel.isLoading.setValue(Boolean.TRUE);
            c_2 loadTask = new c_2(viewModel, id, 3);
            viewModel.executor.execute(loadTask);
        } else {
            AppUtils.makeCustomToast(this, getString(R.string.toast_erreur_id_de_playlist), Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the post below still runs for a closing
            // activity.
            finish();
        }

        if (playlistNameInput != null) {
            playlistNameInput.post(new m_2(this, 29));
        }
    }

    /**
     * A null input is ignored. Focusable-in-touch-mode lets the field take focus on both touch and
     * directional navigation.
     */
    public void configureInput(TextInputEditText input) {
        if (input == null) {
            return;
        }
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setOnFocusChangeListener(new FocusHandler(this, 6));
        input.setOnClickListener(new EditPlaylistClickListener(this, 0));
        input.setOnEditorActionListener(new EditorActionListener(this, 1));
        input.setOnKeyListener(new KeyHandler(this, 5));
    }

    @Override
    public void onBackPressed() {
        // If the focused view is not a text input, the name field supplies the window token for
        // hiding the keyboard.
        if (isEditingText) {
            View focused = getCurrentFocus();
            View editField = focused instanceof TextInputEditText ? focused : playlistNameInput;
            hideKeyboard(editField);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2001 with RESULT_OK is handled. Missing data or a missing
        // "extra_primary_epg_url" extra clears the field and stores "" in the view model.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            String selectedUrl = data != null ? data.getStringExtra("extra_primary_epg_url") : null;
            setTextIfChanged(epgUrlInput, selectedUrl);
            viewModel.epgUrl.setValue(selectedUrl != null ? selectedUrl : "");
        }
    }
}
