/*
 * Shows the user's profiles in a horizontal-focus list with a playlist selector and a
 * manage-profiles button. Modal fragments open in a container that is visible only while the
 * fragment back stack holds entries. Profile and playlist state arrive through view model and
 * session live data observed in onCreate, and refreshSelectionState pushes the repository's locked
 * and unlocked ids into the adapter. Before acting for a profile, ensureActiveProfile and
 * ensurePinUnlocked check the PIN and unlocked sets and start an unlock in the background when
 * needed, with a flag that allows only one prompt at a time. Back at the root either stays put
 * while the active profile is locked or opens the screen chosen by the startup preference.
 */
package com.albevo.wave_iptv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.g_2;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.FocusChangeListener;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;


import app.epg.DeferredViewAction;
import app.epg.LayoutChangeListener2;
import app.epg.PinProfileCallback;
import app.epg.ProfileRunnable;
import app.epg.ProfileSelectionCallback;
import app.epg.ProfileSelectionClickListener;
import app.epg.ProfileSelectionObserver;
import app.epg.RightSpacingDecoration;
import app.epg.SelectionObserver;

import profile.ProfileAddItem;
import profile.ProfileAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import app.dialog.GroupEntityCreator;

import app.session.ContentRepository;
import app.session.SessionManager;

import app.util.AppUtils;

public class ProfileSelectionActivity extends BaseActivity implements
        ProfileAddItem,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Registered in onCreate; its results go to ProfileSelectionCallback.
     */
    public ActivityResultLauncher<Intent> loginLauncher;

    public SessionManager profileStore;
    public ContentRepository userStore;
    public ProfileAdapter profileAdapter;
    public ProfileSelectionViewModel viewModel;

    public RecyclerView profilesRecyclerView;
    public Button manageProfilesButton;
    public View modalContainer;
    // TextView du sélecteur de playlist
    public TextView activePlaylistSelector;

    /**
     * Set before the unlock work starts, so ensurePinUnlocked drops further requests while a
     * prompt is in progress.
     */
    public boolean isPinDialogShowing = false;
    public List pendingProfiles = new ArrayList();

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class's handleBackPress gets the key first, with a profile task to run; true
        // means the event was consumed.
        if (handleBackPress(keyCode, event, new ProfileRunnable(this, 2))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // At the root, a locked active profile cannot leave: a toast asks for the unlock and focus
        // goes back to the profile list.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && userStore != null) {
            SessionManager profileStore = this.profileStore;
            if (profileStore != null && userStore.requiresUnlock(profileStore.getActiveUserId())) {
                AppUtils.makeCustomToast(this, getString(com.albevo.wave_iptv.R.string.toast_profile_unlock_required), Toast.LENGTH_SHORT).show();
                if (profilesRecyclerView != null) {
                    profilesRecyclerView.requestFocus();
                }
                return;
            }
        }

        // A modal fragment on the back stack is popped first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // As the task root there is nothing below to return to, so the configured startup
            // screen opens instead of the app closing.
            if (isTaskRoot()) {
                openStartupScreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Picks the next screen from preferences. For startup_screen, last and profiles both mean use
     * last_screen, which defaults to films. live_player_epg runs a background task and returns,
     * epg opens MainActivity2, and anything else opens FilmsActivity. Example:
     * startup_screen=last, last_screen=series and lastContentType=films gives target series, which
     * opens FilmsActivity with initialContentType films, because the content type is chosen from
     * setting, not target.
     */
    public final void openStartupScreen() {
        try {
            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            String setting = prefs.getString("startup_screen", "last");
            String target = setting;

            if ("last".equalsIgnoreCase(setting) || "profiles".equalsIgnoreCase(setting)) {
                target = prefs.getString("last_screen", "films");
            }

            if ("live_player_epg".equalsIgnoreCase(target)) {
                new Thread(new ProfileRunnable(this, 3)).start();
                return;
            }

            Intent intent;
            if ("epg".equalsIgnoreCase(target)) {
                intent = new Intent(this, MainActivity2.class);
                intent.putExtra("navigateTo", "epg");
            } else {
                intent = new Intent(this, FilmsActivity.class);
                // A target of zalririx still opens FilmsActivity, with the openZalriRix extra
                // added below.
                boolean openZalriRix = "zalririx".equalsIgnoreCase(target);

                // Récupérer et passer le type de contenu et le groupe à la prochaine activité
                SharedPreferences wavePrefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
                String initialContentType = null;

                if ("series".equalsIgnoreCase(setting)) {
                    initialContentType = "series";
                } else if ("films".equalsIgnoreCase(setting)) {
                    initialContentType = "films";
                } else { // "last" ou autre valeur
                    initialContentType = wavePrefs.getString("lastContentType", "films");
                }

                if (initialContentType != null) {
                    intent.putExtra("initialContentType", initialContentType);
                    String initialGroup = null;
                    if ("films".equalsIgnoreCase(initialContentType)) {
                        // The per-type group key is tried first, then the shared lastGroup key. A
                        // null result adds no initialGroup extra.
                        initialGroup = wavePrefs.getString("lastGroup_films", wavePrefs.getString("lastGroup", null));
                    } else if ("series".equalsIgnoreCase(initialContentType)) {
                        initialGroup = wavePrefs.getString("lastGroup_series", wavePrefs.getString("lastGroup", null));
                    }
                    if (initialGroup != null) {
                        intent.putExtra("initialGroup", initialGroup);
                    }
                }
                if (openZalriRix) intent.putExtra("openZalriRix", true);
            }

            // Added on every non-live path, epg included.
            intent.putExtra("focusTarget", "films");

            startActivity(intent);
            // This screen finishes, so back from the next screen does not return here.
            finish();
        } catch (Exception e) {
            // Any failure above falls back to a plain FilmsActivity. If even that fails, the
            // activity still finishes.
            try {
                // Le fallback transmet aussi la cible du focus
                Intent fallback = new Intent(this, FilmsActivity.class);
                fallback.putExtra("focusTarget", "films");
                startActivity(fallback);
            } catch (Exception e2) {
            }
            finish();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.albevo.wave_iptv.R.layout.activity_profile_selection);

        // Initialiser le ViewModel
        viewModel = new ViewModelProvider(this).get(ProfileSelectionViewModel.class);
        profileStore = SessionManager.getInstance(this);
        userStore = ContentRepository.getInstance(this);

        // Mapping des vues
        TextView tvTitle = findViewById(com.albevo.wave_iptv.R.id.tvProfileSelectionTitle);
        profilesRecyclerView = findViewById(com.albevo.wave_iptv.R.id.rvProfiles);
        manageProfilesButton = findViewById(com.albevo.wave_iptv.R.id.btnManageProfiles);
        modalContainer = findViewById(com.albevo.wave_iptv.R.id.modal_fragment_container);

        // Lier la TextView pour le sélecteur de playlist
        activePlaylistSelector = findViewById(com.albevo.wave_iptv.R.id.tvActivePlaylistSelector);

        // Initialisation de l'adaptateur
        profileAdapter = new ProfileAdapter(new ArrayList<>(), this);

        // Layout manager
        StickyLinearLayoutManager layoutManager = new StickyLinearLayoutManager();
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeCount(1);
        layoutManager.setAnchorFraction(0.5f);

        profilesRecyclerView.setLayoutManager(layoutManager);

        // Configuration RecyclerView
        profilesRecyclerView.setPadding(0, 0, 0, 0);
        profilesRecyclerView.setClipToPadding(false);
        profilesRecyclerView.setAdapter(profileAdapter);
        profilesRecyclerView.setHasFixedSize(true);

        // RecyclerView focusable
        profilesRecyclerView.setFocusable(true);
        // Rows take focus first; the RecyclerView itself takes focus only when no row can.
        profilesRecyclerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Spacing
        int spacing = getResources().getDimensionPixelSize(com.albevo.wave_iptv.R.dimen.profile_item_spacing);
        // The spacing in pixels comes from a dimension resource and is given to the decoration.
        profilesRecyclerView.addItemDecoration(new RightSpacingDecoration(spacing));

        profilesRecyclerView.addOnLayoutChangeListener(new LayoutChangeListener2(this, 0));

        manageProfilesButton.setOnClickListener(new ProfileSelectionClickListener(this, 0));

        // Listener sur le sélecteur de playlist
        activePlaylistSelector.setOnClickListener(new ProfileSelectionClickListener(this, 1));

        // Observateurs du ViewModel
        viewModel.statusLiveData.observe(this, new ProfileSelectionObserver(this, 3));
        viewModel.loadingState.observe(this, new ProfileSelectionObserver(this, 4));
        viewModel.messages.observe(this, new ProfileSelectionObserver(this, 5));
        viewModel.selectedProfile.observe(this, new ProfileSelectionObserver(this, 6));

        viewModel.mediatorLiveData.observe(this, new ProfileSelectionObserver(this, 7));

        viewModel.profilesLiveData.observe(this, new ProfileSelectionObserver(this, 0));
        // Observateurs du store de session
        profileStore.activeUserIdData.observe(this, new ProfileSelectionObserver(this, 1));
        // Unlike the other observers, this one is not given the activity.
        profileStore.activePlaylistIdData.observe(this, new SelectionObserver(0));

        viewModel.selectedPlaylist.observe(this, new ProfileSelectionObserver(this, 2));

        // Écoute les changements de la pile de retour
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Applies the lock state once before the first frame; onResume runs it again each time the
        // screen comes back.
        refreshSelectionState();

        profilesRecyclerView.requestFocus();
        profilesRecyclerView.setOnFocusChangeListener(new FocusChangeListener(12));

        // Registered during onCreate, before the activity starts, as the activity result API
        // requires.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileSelectionCallback(this, 0)::onActivityResult
        );
    }

    // ==========================================================================================
    // PIN LOGIC (Coeur de la fonctionnalité de verrouillage)
    // ==========================================================================================

    public final void ensureActiveProfile(Runnable onResume) {
        // Without the stores, or with no active user (-1), there is nothing to unlock, so the
        // continuation runs at once.
        if (profileStore == null || userStore == null) {
            onResume.run();
            return;
        }

        long activeUserId = profileStore.getActiveUserId();

        if (activeUserId == -1) {
            onResume.run();
            return;
        }

        // Trouver l'objet UserEntity correspondant dans la liste actuelle
        UserEntity activeProfile = null;
        if (profileAdapter != null) {
            // Searches a copy of the adapter's list, so changes to that list during the search do
            // not affect it.
            List<UserEntity> currentProfiles = new ArrayList<>(profileAdapter.profiles);
            for (UserEntity p : currentProfiles) {
                if (p != null && p.getUserId() == activeUserId) {
                    activeProfile = p;
                    break;
                }
            }
        }

        // A placeholder with the active id and the generic label lets the unlock prompt still run
        // before the profiles have loaded.
        if (activeProfile == null) {
            // Fallback si le profil de l'adaptateur n'est pas encore là
            activeProfile = new UserEntity();
            activeProfile.setUserId(activeUserId);
            activeProfile.setName(getString(com.albevo.wave_iptv.R.string.text_profil));
        }

        ensurePinUnlocked(activeProfile, onResume);
    }

    public final void ensurePinUnlocked(UserEntity profile, Runnable onUnlocked) {
        // Without a profile or a repository, onUnlocked never runs.
        if (profile == null || userStore == null) {
            return;
        }

        long userId = profile.getUserId();

        // A profile with no PIN, or one already in unlockedUserIds, continues immediately.
        if (!userStore.hasPin(userId) || ((Set) userStore.unlockedUserIds).contains(userId)) {
            onUnlocked.run();
            return;
        }

        // A prompt is already in progress, so this request is dropped and its continuation does
        // not run.
        if (isPinDialogShowing) return;

        isPinDialogShowing = true;

        String profileName = profile.getName();
        if (profileName == null || profileName.trim().isEmpty()) {
            profileName = getString(com.albevo.wave_iptv.R.string.text_profil);
        }

        // The PIN work continues on the repository's background runner with the profile, the
        // continuation and the display name.
        userStore.runInBackground(new g_2(10, this, profile, onUnlocked, profileName));
    }

    public final void showCreatePinDialog(UserEntity profile, Runnable onSuccess) {
        String title = getString(com.albevo.wave_iptv.R.string.dialog_create_pin_title);
        String subtitle = getString(com.albevo.wave_iptv.R.string.dialog_profile_pin_create_message);
        String buttonText = getString(com.albevo.wave_iptv.R.string.dialog_create_pin_button);

        // The first callback gets the profile and the continuation to run once the PIN is created.
        GroupEntityCreator.showPinDialog(this, title, subtitle, buttonText, new PinProfileCallback(this, profile, onSuccess), new ProfileSelectionCallback(this, 2));
    }

    // ==========================================================================================
    // FIN PIN LOGIC
    // ==========================================================================================
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ProfileSelectionAct", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Only requestCode 0 with resultCode 2 reloads content for the active playlist and closes
        // this screen; other results are only logged.
        if (requestCode == 0 && resultCode == 2) {
            Intent intent = new Intent(this, M3ULoadingActivity.class);
            intent.putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshSelectionState();
    }

    /**
     * Rafraîchit l'état de sélection des profils (verrouillage/déverrouillage) dans l'adaptateur.
     */
    public final void refreshSelectionState() {
        // On ne rafraîchit l'adaptateur que si les dépendances sont prêtes
        if (profileAdapter != null && userStore != null) {

            // The focused row's position and the focused view's id are saved before
            // notifyDataSetChanged rebinds the rows, so focus can be put back afterwards.
            int savedPos = -1;
            int savedId = -1;
            View focused = (profilesRecyclerView != null) ? profilesRecyclerView.findFocus() : null;
            if (focused != null) {
                RecyclerView.ViewHolder holder = profilesRecyclerView.findContainingViewHolder(focused);
                if (holder != null) savedPos = holder.getAdapterPosition();
                // This is the id of the focused view itself, which may be a button inside the row
                // rather than the row.
                savedId = focused.getId();
            }

            // 1. Récupérer et appliquer l'état de verrouillage à l'adaptateur
            List<Long> lockedIds = new ArrayList<>(userStore.getLockedUserIds());
            // Locked ids are taken in full from the repository and copied into a new set.
            profileAdapter.lockedUserIds = new HashSet<>(lockedIds);
            profileAdapter.notifyDataSetChanged();

            // 2. Récupérer et appliquer l'état de déverrouillage à l'adaptateur
            List<Long> unlockedIds = new ArrayList<>();
            if (profileAdapter != null) {
                List<UserEntity> currentProfiles = new ArrayList<>(profileAdapter.profiles);
                for (UserEntity profile : currentProfiles) {
                    // Unlocked ids are limited to profiles currently in the adapter.
                    if (((Set) userStore.unlockedUserIds).contains(profile.getUserId())) {
                        unlockedIds.add(profile.getUserId());
                    }
                }
            }
            profileAdapter.unlockedUserIds = new HashSet<>(unlockedIds);
            profileAdapter.notifyDataSetChanged();

            // Focus is restored only when a row held focus; the post lets the rebind finish first.
            if (profilesRecyclerView != null && savedPos != -1) {
                final int finalSavedPos = savedPos;
                final int finalSavedId = savedId;
                profilesRecyclerView.post(new DeferredViewAction(finalSavedPos, finalSavedId, 2, this));
            }
        }
    }

    /**
     * The modal container shows only while a fragment is on the back stack; once it empties, focus
     * goes back to the profile list.
     */
    @Override
    public final void onBackStackChanged() {
        boolean hasModal = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (modalContainer != null) {
            modalContainer.setVisibility(hasModal ? View.VISIBLE : View.GONE);
        }
        if (!hasModal && profilesRecyclerView != null) {
            profilesRecyclerView.requestFocus();
        }
    }

    @Override
    public final void onAddItemClicked() {
    }

    // ---- w2-settings: request code the films screen starts this activity with (FilmsClickListener)
    public static final int REQUEST_CODE = 4;

    // ---- app-settings: marker read (unused) by ProfileRunnable before navigating; no profile limit is enforced
    public static final int MAX_PROFILES_SENTINEL = -1;
}
