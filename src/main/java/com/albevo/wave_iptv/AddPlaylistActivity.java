/*
 * Shows a form for adding a playlist, optionally for a newly created user passed as "new_user_id",
 * which is copied into the ViewModel. The form starts with the ID fields hidden and the M3U field
 * visible. Text watchers and the type listener forward edits to numbered PlaylistTextWatcher and
 * PlaylistTypeListener instances, the buttons go to AddPlaylistClickListener, and the ViewModel's
 * four events are observed through PlaylistAddObserver indices 0–3. Backing out returns
 * RESULT_CANCELED with success=false and the user id.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

import app.epg.PlaylistAddObserver;
import app.epg.PlaylistTypeListener;
import app.epg.AddPlaylistClickListener;
import app.epg.PlaylistTextWatcher;

import androidx.lifecycle.ViewModelProvider;

public class AddPlaylistActivity extends BaseActivity {
    /**
     * -1 when the activity is opened without a new user, for an existing user's playlists.
     */
    public long newUserId = -1;
    public AddPlaylistViewModel viewModel;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public RadioGroup typeGroup;
    public RadioButton m3uRadio;
    public TextInputLayout m3uLayout;
    public TextInputEditText m3uUrlInput;
    public TextInputLayout urlLayout;
    public TextInputEditText serverUrlInput;
    public RadioButton idRadio;
    public Button saveButton;
    public Button cancelButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_playlist);

        if (getIntent() != null && getIntent().hasExtra("new_user_id")) {
            newUserId = getIntent().getLongExtra("new_user_id", -1);
        } else {
            Log.d("AddPlaylistAct", "Activité lancée pour un utilisateur existant (via Gestion Playlists).");
        }

        viewModel = new ViewModelProvider(this).get(AddPlaylistViewModel.class);
        // The ViewModel's userId is overwritten only when an id was passed; otherwise it keeps its
        // own value, which also survives configuration changes.
        if (newUserId != -1) {
            viewModel.userId = newUserId;
        }

        nameLayout = findViewById(R.id.tilPlaylistName);
        nameInput = findViewById(R.id.etPlaylistName);
        typeGroup = findViewById(R.id.rgPlaylistType);
        m3uRadio = findViewById(R.id.rbM3uUrl);
        idRadio = findViewById(R.id.rbId);
        urlLayout = findViewById(R.id.tilServerUrl);
        serverUrlInput = findViewById(R.id.etServerUrl);
        m3uLayout = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = findViewById(R.id.etM3uUrl);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        View idFields = findViewById(R.id.IdFields);
        // Both names refer to the same view, so showing the M3U fields means showing m3uLayout.
        View m3uFields = m3uLayout;
        idFields.setVisibility(View.GONE);
        m3uFields.setVisibility(View.VISIBLE);
        m3uLayout.setHint(getString(R.string.text_url_epg_optionnel));

        TextView titleView = findViewById(R.id.tvEditPlaylistTitle);
        // The shared layout's title and button text are set for adding rather than editing.
        titleView.setText(getString(R.string.text_ajouter_une_playlist));
        saveButton.setText(getString(R.string.btn_ajouter));

        nameInput.addTextChangedListener(new PlaylistTextWatcher(this, 0));
        serverUrlInput.addTextChangedListener(new PlaylistTextWatcher(this, 1));
        m3uUrlInput.addTextChangedListener(new PlaylistTextWatcher(this, 2));
        typeGroup.setOnCheckedChangeListener(new PlaylistTypeListener(this, 0));

        saveButton.setOnClickListener(new AddPlaylistClickListener(this, 0));
        cancelButton.setOnClickListener(new AddPlaylistClickListener(this, 1));

        // The down chain runs name, type group, server URL, username, password, then Cancel; the
        // M3U field also leads down to Cancel.
        nameInput.setNextFocusDownId(R.id.rgPlaylistType);
        typeGroup.setNextFocusDownId(R.id.etServerUrl);
        serverUrlInput.setNextFocusDownId(R.id.etUsername);
        findViewById(R.id.etUsername).setNextFocusDownId(R.id.etPassword);
        findViewById(R.id.etPassword).setNextFocusDownId(R.id.btnCancel);
        m3uUrlInput.setNextFocusDownId(R.id.btnCancel);
        cancelButton.setNextFocusUpId(R.id.etPassword);
        cancelButton.setNextFocusRightId(R.id.btnSave);
        // Both buttons send focus up to the password field and point sideways at each other.
        saveButton.setNextFocusUpId(R.id.etPassword);
        saveButton.setNextFocusLeftId(R.id.btnCancel);

        typeGroup.setFocusable(true);
        m3uRadio.setFocusable(true);
        idRadio.setFocusable(true);

        // Each of the ViewModel's four events gets its own observer index, bound to this
        // activity's lifecycle.
        viewModel.saveEvent.observe(this, new PlaylistAddObserver(this, 0));
        viewModel.importEvent.observe(this, new PlaylistAddObserver(this, 1));
        viewModel.navigateEvent.observe(this, new PlaylistAddObserver(this, 2));
        viewModel.messageEvent.observe(this, new PlaylistAddObserver(this, 3));

        nameInput.requestFocus();
    }

    @Override
    public final void onBackPressed() {
        Log.d("AddPlaylistAct", "onBackPressed appelé. newUserId = " + newUserId);
        // The result echoes newUserId, which is -1 when none was passed, so the caller can tell
        // which new user abandoned the form.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("success", false);
        resultIntent.putExtra("userId", newUserId);
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // whatever result is set at that point.
        setResult(Activity.RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }
}
