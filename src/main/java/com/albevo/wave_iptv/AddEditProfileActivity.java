/*
 * Shows a form for creating a profile or editing one, chosen by whether a "user_id" extra is
 * present. Edit mode asks the ViewModel to load that profile. Every LiveData of the ViewModel is
 * observed through its own ProfileObserver index (0–7), and an avatar picked in the horizontal
 * PlaylistAdapter comes back through onSelected into selectedAvatarId. The inputActive flag
 * records whether the soft keyboard is in use, so a back press first hides the keyboard and only
 * then leaves the screen.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

import androidx.activity.result.ActivityResultLauncher;

import app.epg.EditorActionListener;
import app.epg.FocusHandler;
import app.epg.KeyHandler;
import app.epg.PlaylistAdapter;
import app.epg.ProfileClickListener;
import app.epg.ProfileObserver;
import app.epg.TextWatcherAdapter;

import profile.AvatarCallback;

import java.util.ArrayList;

import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

public class AddEditProfileActivity extends BaseActivity implements AvatarCallback {
    /**
     * -1 means create mode; any other value is the id of the profile being edited.
     */
    public long userId = -1;
    public long createdUserId = -1;
    public AddEditProfileViewModel viewModel;
    public TextView titleView;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public RecyclerView avatarList;
    public PlaylistAdapter avatarAdapter;
    public Button saveButton;
    public Button cancelButton;
    public ActivityResultLauncher resultLauncher;
    public boolean autoFocusInput;
    /**
     * Reset to false by hideKeyboard and read by onBackPressed to decide whether back only closes
     * the keyboard.
     */
    public boolean inputActive;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_edit_profile);

        if (getIntent() != null && getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1);
        }

        viewModel = new ViewModelProvider(this).get(AddEditProfileViewModel.class);

        try {
            // Any exception while reading the flag leaves the keyboard auto-show off.
            autoFocusInput = AppUtils.autoUpdateFlagC;
        } catch (Exception ignored) {
            autoFocusInput = false;
        }
        inputActive = false;

        titleView = findViewById(R.id.tvAddEditProfileTitle);
        nameLayout = findViewById(R.id.tilProfileName);
        nameInput = findViewById(R.id.etProfileName);
        avatarList = findViewById(R.id.rvAvatars);
        saveButton = findViewById(R.id.btnSaveProfile);
        cancelButton = findViewById(R.id.btnCancelProfile);

        // The avatar adapter starts with an empty list and reports picks back to this activity as
        // its AvatarCallback.
        avatarAdapter = new PlaylistAdapter(new ArrayList<>(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        avatarList.setLayoutManager(layoutManager);
        avatarList.setAdapter(avatarAdapter);
        avatarList.setHasFixedSize(true);

        avatarList.setNextFocusUpId(R.id.etProfileName);
        avatarList.setNextFocusDownId(R.id.btnCancelProfile);

        nameInput.addTextChangedListener(new TextWatcherAdapter(this, 0));
        saveButton.setOnClickListener(new ProfileClickListener(this, 2));
        cancelButton.setOnClickListener(new ProfileClickListener(this, 0));

        cancelButton.setNextFocusUpId(R.id.rvAvatars);
        cancelButton.setNextFocusRightId(R.id.btnSaveProfile);
        saveButton.setNextFocusUpId(R.id.rvAvatars);
        saveButton.setNextFocusLeftId(R.id.btnCancelProfile);

        if (nameInput != null) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.setOnFocusChangeListener(new FocusHandler(this, 1));
            nameInput.setOnClickListener(new ProfileClickListener(this, 1));
            nameInput.setOnEditorActionListener(new EditorActionListener(this, 0));
            nameInput.setOnKeyListener(new KeyHandler(this, 1));
        }

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it is done in onCreate.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new a1.b_2(this, 24)::onActivityResult);

        // The observers are bound to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        viewModel.isSaving.observe(this, new ProfileObserver(this, 0));
        viewModel.profileName.observe(this, new ProfileObserver(this, 1));
        viewModel.avatarIds.observe(this, new ProfileObserver(this, 2));
        viewModel.selectedAvatarId.observe(this, new ProfileObserver(this, 3));
        viewModel.deleteEvent.observe(this, new ProfileObserver(this, 4));
        viewModel.navigateEvent.observe(this, new ProfileObserver(this, 5));
        viewModel.saveEvent.observe(this, new ProfileObserver(this, 6));
        viewModel.messageEvent.observe(this, new ProfileObserver(this, 7));

        // Only edit mode loads existing data; create mode starts with an empty form.
        if (userId != -1) {
            viewModel.loadProfileForEdit(userId);
        } else {
            Log.d("AddEditProfileAct", "getString(R.string.log_mode_cr\u00a9ation_de_profil)");
        }

        nameInput.requestFocus();
        // When auto-focus is on, the window is allowed to take the IME and asks for it to be
        // shown, panning the layout rather than resizing it.
        if (nameInput != null && autoFocusInput) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public final void hideInput() {
        if (nameInput == null) return;
        hideKeyboard(nameInput, true);
    }

    /**
     * The keyboard is hidden through the target's window token; the cursor is hidden, focus is
     * cleared only if requested and held, and inputActive is reset even when the input service is
     * unavailable.
     */
    public final void hideKeyboard(View target, boolean clearFocus) {
        if (target == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        if (target instanceof TextView) ((TextView) target).setCursorVisible(false);
        if (clearFocus && target.isFocused()) target.clearFocus();
        inputActive = false;
    }

    @Override
    public final void onSelected(int avatarId) {
        // setValue must be called on the main thread, where avatar-selection callbacks are
        // delivered.
        viewModel.selectedAvatarId.setValue(avatarId);
    }

    @Override
    public final void onBackPressed() {
        // While typing, the first back press only closes the keyboard; the next one leaves the
        // screen.
        if (inputActive) {
            hideInput();
            return;
        }
        super.onBackPressed();
    }
}
