/*
 * Premium access on this screen is handled through a redeem-code flow, and the store purchase
 * views are hidden from the start. onCreate reads two launch extras, binds the views, and attaches
 * observers to the repository LiveData of an activity-scoped SubscriptionViewModel. It then draws
 * the redeem section. updateRedeemSection and updateButtonStates work out whether redeem or revoke
 * is usable from the stored access code, the remotePremiumActive preference and the busy flags.
 * submitFireRedeemCode normalises the typed code, applies a failure lockout, posts progress to
 * redeemStatusLive and calls the "redeemAccessCode" cloud function. The helper listener and
 * runnable objects are each built with this activity and a number, and they share its public
 * fields.
 */
package com.albevo.wave_iptv.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.appcheck.internal.a_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.epg.GlobalLayoutHandler;
import app.epg.FocusHandler;
import app.epg.KeyHandler;
import app.epg.EditorActionListener;
import app.epg.DaoBatchTarget;
import app.epg.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import app.content.CallbackHandler;
import app.content.AccessCodeError;
import app.content.AccessCodeVerifier;

import app.tasks.ActivityRunnable;

import app.theme.ThemeColors;


import app.session.SubscriptionCallback;
import app.session.RedeemStatus;
import app.session.SubscriptionManager;

import app.device.DeviceRegistration;

import app.customgroups.CloudSyncCallback;
import app.customgroups.SubscriptionActionRunnable;
import app.customgroups.SubscriptionObserver;
import app.customgroups.SubscriptionClickListener;

import app.util.AppUtils;

public class SubscriptionActivity extends BaseActivity {
    /**
     * Passed as the second constructor argument of CloudSyncCallback in signInWithGoogle.
     */
    public static final int NO_FLAGS = 0x00000000;
    public RecyclerView productsList, plansRecyclerView;
    public android.widget.TextView statusHeaderView, renewalDateView, billingFallbackView, plansTitleView;
    public Button restorePurchasesButton;
    public Button enterPremiumCodeButton;
    public Button manageSubscriptionsButton;
    public android.widget.ProgressBar loadingProgressBar;
    public android.widget.LinearLayout fireRedeemLayout;
    public android.widget.EditText fireCodeInput;
    public Button fireRedeemButton, fireRedeemTriggerButton, fireRevokeDeviceButton;
    public View fireRedeemInputContainer;
    public android.widget.ProgressBar fireRedeemProgressBar;
    public android.widget.TextView fireRedeemStatusView;
    public android.widget.TextView lastRedeemCodeView;
    public com.google.android.material.card.MaterialCardView premiumBenefitsCard;
    /**
     * Either flag makes updateButtonStates treat the screen as busy and show the spinner.
     * processing alone disables redeem and the code input but leaves revoke usable, while
     * actionInProgress disables all three.
     */
    public boolean processing = false;
    public boolean actionInProgress = false;
    /**
     * Cleared in onResume after super and set in onPause before super.
     */
    public boolean paused = false;
    /**
     * onBackPressed reads this to decide whether back only dismisses the code input instead of
     * leaving the screen. hideFireInput and the first redeem-section setup reset it to false.
     */
    public boolean keyboardShown = false;
    /**
     * Makes sure globalLayoutListener is added to the decor view's tree observer at most once, and
     * that onDestroy removes it only when it was actually added.
     */
    public boolean layoutListenerAdded = false;
    public SubscriptionViewModel subscriptionViewModel;
    public SubscriptionManager premiumManager;

    /**
     * Set only in updateRedeemSection, always as the exact opposite of canRevoke.
     */
    public boolean canRedeem = false;
    public boolean canRevoke = false; // Only allow revoke if current device has active access
    /**
     * Once true, later calls to updateRedeemSection repost pendingUpdateRunnable with no delay
     * instead of the initial 220 ms. updateButtonStates also reposts it whenever neither busy flag
     * is set.
     */
    public boolean updatePending = false;
    /**
     * Guards the one-time wiring block in updateRedeemSection: listeners, focus rules and the
     * initial redeem status.
     */
    public boolean viewsInitialized = false;
    /**
     * Always posted on fireRedeemLayout after removeCallbacks, so at most one copy is queued at a
     * time. onDestroy removes it.
     */
    public final ActivityRunnable pendingUpdateRunnable = new ActivityRunnable(this, 11);

    public final GlobalLayoutHandler globalLayoutListener = new GlobalLayoutHandler(this, 8);
    /**
     * Holds the whitespace-free upper-case code from the latest non-empty submit, and is sanitised
     * again before the request.
     */
    public String redeemCode = "";
    /**
     * onRestoreComplete does nothing unless this is true, so each restore is finished at most
     * once.
     */
    public boolean restoreInProgress = false;
    /**
     * Both restore flags come from launch extras in onCreate. autoRestorePurchases is cleared as
     * soon as it is acted on.
     */
    public boolean autoRestorePurchases = false;
    public boolean closeOnRestoreSuccess = false;

    /**
     * Registering in the constructor meets the Activity Result API rule that contracts be
     * registered before the activity is started. Results are handed to a DaoBatchTarget built with
     * this activity.
     */
    public SubscriptionActivity() {
        // The returned launcher is not kept
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DaoBatchTarget(this, 15)::onActivityResult);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // Both extras default to false when absent. They are removed and the intent stored
            // back, so later getIntent reads in this instance no longer carry the one-shot
            // requests.
            autoRestorePurchases = launchIntent.getBooleanExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", false);
            closeOnRestoreSuccess = launchIntent.getBooleanExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", false);
            launchIntent.removeExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES");
            launchIntent.removeExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS");
            setIntent(launchIntent);
        }

        // Initialize views
        productsList = findViewById(R.id.recyclerViewProducts);
        plansRecyclerView = findViewById(R.id.recyclerViewSubscriptionPlans);
        statusHeaderView = findViewById(R.id.textViewStatusHeader);
        renewalDateView = findViewById(R.id.textViewRenewalDate);
        billingFallbackView = findViewById(R.id.textViewBillingFallback);
        plansTitleView = findViewById(R.id.textViewPlansTitle);
        restorePurchasesButton = findViewById(R.id.buttonRestorePurchases);
        enterPremiumCodeButton = findViewById(R.id.buttonEnterPremiumCode);
        manageSubscriptionsButton = findViewById(R.id.buttonManageSubscriptions);
        loadingProgressBar = findViewById(R.id.progressBarLoading);
        fireRedeemLayout = findViewById(R.id.layoutFireRedeem);
        fireCodeInput = findViewById(R.id.editTextFireCode);
        fireRedeemButton = findViewById(R.id.buttonFireRedeem);
        fireRedeemTriggerButton = findViewById(R.id.buttonFireRedeemTrigger);
        fireRevokeDeviceButton = findViewById(R.id.buttonFireRevokeDevice);
        fireRedeemInputContainer = findViewById(R.id.fireRedeemInputContainer);
        fireRedeemProgressBar = findViewById(R.id.progressFireRedeem);
        fireRedeemStatusView = findViewById(R.id.textFireRedeemStatus);
        lastRedeemCodeView = findViewById(R.id.textViewLastRedeemCode);
        premiumBenefitsCard = findViewById(R.id.cardPremiumBenefits);

        // Assigned before any view logic runs, because updateLastRedeemCode and
        // updateRedeemSection read premiumManager.
        premiumManager = SubscriptionManager.getInstance(this);
        if (billingFallbackView != null) {
            billingFallbackView.setVisibility(android.view.View.VISIBLE);
        }
        // These four views are used without null checks, so the layout must contain them. The
        // purchase list, plans, restore and manage controls all start hidden, leaving the redeem
        // section as the visible path.
        productsList.setVisibility(android.view.View.GONE);
        plansRecyclerView.setVisibility(android.view.View.GONE);
        restorePurchasesButton.setVisibility(android.view.View.GONE);
        manageSubscriptionsButton.setVisibility(android.view.View.GONE);
        loadingProgressBar.setVisibility(android.view.View.GONE);
        if (fireRedeemLayout != null) {
            fireRedeemLayout.setVisibility(android.view.View.VISIBLE);
        }
        if (plansTitleView != null) {
            plansTitleView.setVisibility(android.view.View.GONE);
        }
        if (premiumBenefitsCard != null) {
            android.view.ViewGroup.LayoutParams lp = premiumBenefitsCard.getLayoutParams();
            if (lp instanceof android.view.ViewGroup.MarginLayoutParams) {
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) lp;
                // Converts 8 dp to pixels for the current density. At density 2.0 this gives 16
                // px, so a 24 px top margin is cut to 16 while margins of 16 px or less are kept.
                int maxTop = (int) android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        getResources().getDisplayMetrics()
                );
                if (mlp.topMargin > maxTop) {
                    mlp.topMargin = maxTop;
                    premiumBenefitsCard.setLayoutParams(mlp);
                }
            }
        }

        Boolean initialPremium = subscriptionViewModel != null
                ? (Boolean) subscriptionViewModel.premiumRepository.premiumStatus.getValue()
                : null;
        // Runs before the view model exists. It relies only on premiumManager, which was set
        // above.
        updateLastRedeemCode(null);

        if (AppUtils.autoUpdateFlagC) {
            if (productsList != null) {
                productsList.setVisibility(android.view.View.GONE);
            }
        }

        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        subscriptionViewModel = (SubscriptionViewModel) new ViewModelProvider(this).get(SubscriptionViewModel.class);

        // Observe data
        subscriptionViewModel.premiumRepository.premiumStatus.observe(this, new SubscriptionObserver(this, 1));

        subscriptionViewModel.premiumRepository.message.observe(this, new SubscriptionObserver(this, 2));

        subscriptionViewModel.premiumRepository.state.observe(this, new SubscriptionObserver(this, 3));

        subscriptionViewModel.premiumRepository.freeAccess.observe(this, new SubscriptionObserver(this, 0));


        // restorePurchasesButton is used without a null check, unlike the optional code button
        // below.
        restorePurchasesButton.setOnClickListener(new SubscriptionClickListener(this, 0));
        if (enterPremiumCodeButton != null) {
            enterPremiumCodeButton.setOnClickListener(new SubscriptionClickListener(this, 1));
        }

        // The status LiveData may still hold null here. In that case updateRedeemSection falls
        // back to premiumManager.isSubscriptionAvailable().
        updateRedeemSection(
                subscriptionViewModel != null
                        ? (Boolean) subscriptionViewModel.premiumRepository.premiumStatus.getValue()
                        : null
        );
        // The flag is cleared before acting, so the automatic restore starts once. Posting to the
        // content view defers it until after the current main-thread work such as the first
        // layout. Without a content view, a different runnable runs at once.
        if (autoRestorePurchases) {
            autoRestorePurchases = false;
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.post(new SubscriptionActionRunnable(this, 0));
            } else {
                new SubscriptionActionRunnable(this, 2).run();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The listener is removed only while the tree observer is still alive. The flag is cleared
        // either way so nothing tries to remove it again.
        if (layoutListenerAdded) {
            android.view.ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                vto.removeOnGlobalLayoutListener(globalLayoutListener);
            }
            layoutListenerAdded = false;
        }
        // Drops a queued pendingUpdateRunnable so it cannot run against a destroyed activity.
        if (fireRedeemLayout != null) {
            fireRedeemLayout.removeCallbacks(pendingUpdateRunnable);
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // While the code input is visible, a back press first dismisses the keyboard or input if
        // the keyboard is up or the field has focus. A second back press then leaves the screen
        // through the normal path.
        if (fireRedeemInputContainer != null && fireRedeemInputContainer.getVisibility() == View.VISIBLE) {
            if (keyboardShown) {
                hideFireInput();
                return;
            } else if (fireCodeInput != null && fireCodeInput.hasFocus()) {
                hideFireInput();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Redraws the redeem section. On the first call with the layout present it also wires all
     * listeners and focus rules. Every call then recomputes canRedeem and canRevoke, the status
     * text and the button states, and schedules pendingUpdateRunnable. A null hasPremium means
     * "ask premiumManager".
     */
    public final void updateRedeemSection(Boolean hasPremium) {
        Boolean premium;
        // Both buttons are hidden on every call, so only the redeem section offers actions.
        if (enterPremiumCodeButton != null) {
            enterPremiumCodeButton.setVisibility(android.view.View.GONE);
        }
        if (manageSubscriptionsButton != null) {
            manageSubscriptionsButton.setVisibility(android.view.View.GONE);
        }

        if (fireRedeemLayout != null) {
            if (!viewsInitialized) {
                // Falls back to the singleton when called before premiumManager is set.
                SubscriptionManager pm = premiumManager != null ? premiumManager : SubscriptionManager.getInstance(this);
                // Reflect premium state in the header when a subscription is available
                if (pm.isSubscriptionAvailable()) {
                    statusHeaderView.setText(getString(R.string.ui_formule_premium));
                    statusHeaderView.setTextColor(ThemeColors.resolveColor(R.color.white, this));
                    statusHeaderView.setBackgroundResource(R.drawable.badge_premium_background);
                    renewalDateView.setVisibility(android.view.View.GONE);
                    // Fills the last-code label in the header state; updateLastRedeemCode hides it
                    // unless this device's remote access is active.
                    updateLastRedeemCode(pm.getRemotePremiumAccessCode());
                }

                // FOCUS_AFTER_DESCENDANTS lets D-pad focus land on the child buttons and input
                // before the layout itself.
                fireRedeemLayout.setFocusable(true);
                fireRedeemLayout.setFocusableInTouchMode(true);
                fireRedeemLayout.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);

                if (!layoutListenerAdded) {
                    android.view.ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
                    if (vto != null && vto.isAlive()) {
                        vto.addOnGlobalLayoutListener(globalLayoutListener);
                        layoutListenerAdded = true;
                    }
                }

                // The alpha is reset and any running fade is cancelled, so a fade-in left over
                // from showFireRedeemInput cannot leave the hidden container half transparent.
                if (fireRedeemInputContainer != null) {
                    fireRedeemInputContainer.setVisibility(android.view.View.GONE);
                    fireRedeemInputContainer.setAlpha(1f);
                    fireRedeemInputContainer.animate().cancel();
                }
                keyboardShown = false;

                if (fireRedeemStatusView != null) {
                    fireRedeemStatusView.setVisibility(android.view.View.GONE);
                }
                if (fireRedeemProgressBar != null) {
                    fireRedeemProgressBar.setVisibility(android.view.View.GONE);
                }

                // Hidden and made non-focusable so D-pad navigation skips the trigger entirely.
                if (fireRedeemTriggerButton != null) {
                    fireRedeemTriggerButton.setVisibility(android.view.View.GONE);
                    fireRedeemTriggerButton.setFocusable(false);
                    fireRedeemTriggerButton.setFocusableInTouchMode(false);
                }

                if (fireRedeemButton != null) {
                    // Redeem and revoke get listeners numbered 2 and 3 and are shown. Whether they
                    // are enabled is decided later by updateButtonStates.
                    fireRedeemButton.setOnClickListener(new SubscriptionClickListener(this, 2));
                    fireRedeemButton.setVisibility(android.view.View.VISIBLE);
                }
                if (fireRevokeDeviceButton != null) {
                    fireRevokeDeviceButton.setOnClickListener(new SubscriptionClickListener(this, 3));
                    fireRevokeDeviceButton.setVisibility(android.view.View.VISIBLE);
                }

                // Set right/left focus relationships for initial state
                if (fireRedeemButton != null && fireRevokeDeviceButton != null ) {
                    // Each button points both left and right at the other, so horizontal D-pad
                    // moves toggle between the two buttons.
                    fireRedeemButton.setNextFocusRightId(R.id.buttonFireRevokeDevice);
                    fireRedeemButton.setNextFocusLeftId(R.id.buttonFireRevokeDevice);
                    fireRevokeDeviceButton.setNextFocusRightId(R.id.buttonFireRedeem);
                    fireRevokeDeviceButton.setNextFocusLeftId(R.id.buttonFireRedeem);
                }

                if (fireCodeInput != null) {
                    fireCodeInput.setFocusable(true);
                    fireCodeInput.setFocusableInTouchMode(true);
                    // Selecting all on focus means newly typed text replaces an earlier code
                    // instead of being appended to it.
                    fireCodeInput.setSelectAllOnFocus(true);
                    fireCodeInput.setOnFocusChangeListener(new FocusHandler(this, 23));
                    fireCodeInput.setOnClickListener(new SubscriptionClickListener(this, 4));
                    fireCodeInput.setOnEditorActionListener(new EditorActionListener(this, 5));
                    fireCodeInput.setOnKeyListener(new KeyHandler(this, 24));
                }

                if (subscriptionViewModel != null) {
                    // postValue delivers on the main thread after this setup finishes, so
                    // observers see the initial redeem status only once the views are wired.
                    subscriptionViewModel.premiumRepository.redeemStatusLive.postValue(
                            new RedeemStatus(1, null)
                    );
                }
                viewsInitialized = true;
            }
            // Because the layout is made visible here on every call, the branch below runs
            // whenever fireRedeemLayout exists.
            fireRedeemLayout.setVisibility(android.view.View.VISIBLE);
        }

        if (hasPremium != null) {
            premium = hasPremium;
        } else {
            premium = premiumManager != null && premiumManager.isSubscriptionAvailable();
        }

        if (fireRedeemLayout != null && fireRedeemLayout.getVisibility() == android.view.View.VISIBLE) {
            final boolean show = premium;
            String accessCode = premiumManager != null
                    ? premiumManager.getRemotePremiumAccessCode()
                    : null;
            // Read remote ownership details
            String ownerUid = premiumManager != null
                    ? premiumManager.prefs.getString("remotePremiumOwnerUid", null)
                    : null;
            String myUid = premiumManager != null
                    ? SubscriptionManager.currentUserUid()
                    : null;
            // TextUtils.isEmpty treats null and "" alike, so a missing stored code counts as no
            // code.
            boolean hasAccessCode = !TextUtils.isEmpty(accessCode);
            boolean remoteActiveExists = premiumManager != null
                    && premiumManager.prefs.getBoolean("remotePremiumActive", false);

            // The container is shown but kept non-focusable, so focus goes to the input and
            // buttons inside it rather than the wrapper.
            if (fireRedeemInputContainer != null) {
                fireRedeemInputContainer.setVisibility(android.view.View.VISIBLE);
                fireRedeemInputContainer.setFocusable(false);
                fireRedeemInputContainer.setFocusableInTouchMode(false);
            }
            if (fireRedeemButton != null) {
                fireRedeemButton.setVisibility(android.view.View.VISIBLE);
            }
            if (fireRevokeDeviceButton != null) {
                fireRevokeDeviceButton.setVisibility(android.view.View.VISIBLE);
            }
            if (fireCodeInput != null) {
                fireCodeInput.setVisibility(android.view.View.VISIBLE);
                // With premium active, focus is taken off the code field so the screen does not
                // open on text entry.
                if (show) fireCodeInput.clearFocus();
            }
            if (fireRedeemStatusView != null) {
                fireRedeemStatusView.setFocusable(false);
                fireRedeemStatusView.setFocusableInTouchMode(false);
            }
            if (lastRedeemCodeView != null) {
                lastRedeemCodeView.setFocusable(false);
                lastRedeemCodeView.setFocusableInTouchMode(false);
            }

            // Compute unified capabilities
            canRedeem = !(hasAccessCode && remoteActiveExists);
            canRevoke = hasAccessCode && remoteActiveExists;

            // Status message logic
            if (fireRedeemStatusView != null) {
                // The "already linked" message appears only when the same two conditions that
                // enable revoke hold. Otherwise any earlier status text is hidden.
                if (remoteActiveExists && hasAccessCode) {
                    fireRedeemStatusView.setVisibility(android.view.View.VISIBLE);
                    fireRedeemStatusView.setText(getString(R.string.fire_redeem_status_already_linked));
                    fireRedeemStatusView.setTextColor(ThemeColors.resolveColor(R.color.white, this));
                } else {
                    fireRedeemStatusView.setVisibility(android.view.View.GONE);
                }
            }
            // Always compute button states; logic in updateButtonStates decides what's usable
            updateButtonStates();

            // Smooth layout update only when necessary
            if (!updatePending) {
                updatePending = true;
                if (fireRedeemLayout != null) {
                    fireRedeemLayout.removeCallbacks(pendingUpdateRunnable);
                    // Math.max(0, 140 + 80) evaluates to 220, so the first scheduling waits 220
                    // ms. Later calls take the branch below and post with no delay.
                    fireRedeemLayout.postDelayed(pendingUpdateRunnable, Math.max(0, 140 + 80));
                }
            } else if (updatePending) {
                if (fireRedeemLayout != null) {
                    fireRedeemLayout.removeCallbacks(pendingUpdateRunnable);
                    fireRedeemLayout.post(pendingUpdateRunnable);
                }
            }
            // updateLastRedeemCode falls back to the stored remote code when given null, so this
            // call and the one below show the same text while the stored code is unchanged.
            updateLastRedeemCode(accessCode);
        }
        updateLastRedeemCode(null);
    }

    /**
     * Applies the busy flags and the can-flags to the controls. Disabled controls are dimmed to
     * alpha 0.5 and lose focus. For example, processing true, actionInProgress false and canRevoke
     * true gives a visible spinner, a dimmed redeem button and input, and an enabled revoke
     * button.
     */
    public final void updateButtonStates() {
        boolean busy = processing || actionInProgress;
        if (fireRedeemProgressBar != null) {
            fireRedeemProgressBar.setVisibility(busy ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        boolean redeemEnabled = canRedeem && !processing && !actionInProgress;
        if (fireRedeemButton != null) {
            fireRedeemButton.setEnabled(redeemEnabled);
            fireRedeemButton.setAlpha(redeemEnabled ? 1f : 0.5f);
            // Clearing focus keeps D-pad focus from resting on a control that can no longer be
            // pressed.
            if (!redeemEnabled && fireRedeemButton.hasFocus()) {
                fireRedeemButton.clearFocus();
            }
        }
        if (fireCodeInput != null) {
            fireCodeInput.setEnabled(redeemEnabled);
            fireCodeInput.setAlpha(redeemEnabled ? 1f : 0.5f);
            if (!redeemEnabled && fireCodeInput.hasFocus()) {
                fireCodeInput.clearFocus();
            }
        }
        boolean canRevokeNow = canRevoke && !actionInProgress;
        if (fireRevokeDeviceButton != null) {
            fireRevokeDeviceButton.setEnabled(canRevokeNow);
            fireRevokeDeviceButton.setAlpha(canRevokeNow ? 1f : 0.5f);
            if (!canRevokeNow && fireRevokeDeviceButton.hasFocus()) {
                fireRevokeDeviceButton.clearFocus();
            }
        }
        // Once neither flag is busy, a pending layout update is run at the next main-thread turn
        // instead of waiting for its delay.
        if (!processing && !actionInProgress && updatePending) {
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(pendingUpdateRunnable);
                fireRedeemLayout.post(pendingUpdateRunnable);
            }
        }
        if (enterPremiumCodeButton != null) {
            enterPremiumCodeButton.setVisibility(android.view.View.GONE);
        }
        Boolean premium = subscriptionViewModel != null
                ? (Boolean) subscriptionViewModel.premiumRepository.premiumStatus.getValue()
                : null;
        updateLastRedeemCode(null);
    }

    /**
     * Picks the first of redeem button, revoke button and code input that is shown and enabled,
     * and focuses it only if it is also focusable and not already focused. If none qualifies,
     * focus is left where it is.
     */
    public final void requestInitialFocus() {
        android.view.View target = null;
        if (fireRedeemButton != null && fireRedeemButton.isShown() && fireRedeemButton.isEnabled()) {
            target = fireRedeemButton;
        } else if (fireRevokeDeviceButton != null && fireRevokeDeviceButton.isShown() && fireRevokeDeviceButton.isEnabled()) {
            target = fireRevokeDeviceButton;
        } else if (fireCodeInput != null && fireCodeInput.isShown() && fireCodeInput.isEnabled()) {
            target = fireCodeInput;
        }
        if (target != null && target.isShown() && target.isFocusable() && target.isEnabled()) {
            if (!target.hasFocus()) {
                target.requestFocus();
            }
        }
    }

    /**
     * Shows the label only when this device holds a non-empty stored code and remotePremiumActive
     * is true; otherwise it is hidden whatever is passed. A non-empty override replaces the stored
     * code in the text. For example, override "XY12" with stored "AB34" active shows XY12, and a
     * null override shows AB34.
     */
    public final void updateLastRedeemCode(String codeOverride) {
        if (lastRedeemCodeView == null) return;

        boolean activeForThisDevice =
                premiumManager != null
                        && !TextUtils.isEmpty(premiumManager.getRemotePremiumAccessCode())
                        && premiumManager.prefs.getBoolean("remotePremiumActive", false);

        if (!activeForThisDevice) {
            lastRedeemCodeView.setVisibility(android.view.View.GONE);
            return;
        }

        String code = codeOverride;
        if (code == null || code.isEmpty()) {
            code = premiumManager != null ? premiumManager.getRemotePremiumAccessCode() : null;
        }
        if (code != null && !code.isEmpty()) {
            lastRedeemCodeView.setText(getString(R.string.fire_redeem_last_code, code));
            lastRedeemCodeView.setVisibility(android.view.View.VISIBLE);
        } else {
            lastRedeemCodeView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * If the container is missing or already visible, focusing is deferred with a post on the
     * input. Otherwise the container is made visible at alpha 0 and faded to 1 over 150 ms, and a
     * follow-up runnable runs when the fade ends.
     */
    public final void showFireRedeemInput() {
        if (fireCodeInput == null) {
            return;
        }

        if (fireRedeemInputContainer == null || fireRedeemInputContainer.getVisibility() == View.VISIBLE) {
            fireCodeInput.post(new SubscriptionActionRunnable(this, 3));
            return;
        }

        // Container is hidden: fade it in before focusing the input
        if (fireRedeemInputContainer != null) {
            if (fireRedeemInputContainer.getVisibility() == View.VISIBLE) {
                showFireRedeemInput();
                return;
            }
            fireRedeemInputContainer.setVisibility(android.view.View.VISIBLE);
            fireRedeemInputContainer.setAlpha(0f);
            fireRedeemInputContainer.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .withEndAction(new SubscriptionActionRunnable(this, 6))
                    .start();
        }
    }

    public final void hideFireInput() {
        if (fireCodeInput == null) return;
        // The input's window token is used to hide the keyboard. The call does nothing harmful if
        // the keyboard is not showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(fireCodeInput.getWindowToken(), 0);
        }
        fireCodeInput.setCursorVisible(false);
        keyboardShown = false;
        if (fireRedeemLayout != null && fireRedeemLayout.getVisibility() == android.view.View.VISIBLE) {
            // Follow-up work is posted only while the redeem section is visible, and it runs after
            // the keyboard-hide request has been issued.
            fireRedeemLayout.post(new SubscriptionActionRunnable(this, 1));
        }
    }

    /**
     * A null message leaves the current status untouched. colorRes is a color resource resolved
     * through ThemeColors for this context.
     */
    public final void showRedeemStatus(int colorRes, String message) {
        if (fireRedeemStatusView == null || message == null) {
            return;
        }
        fireRedeemStatusView.setVisibility(android.view.View.VISIBLE);
        fireRedeemStatusView.setText(message);
        fireRedeemStatusView.setTextColor(ThemeColors.resolveColor(colorRes, this));
    }

    /**
     * Requires the view model, the input and a visible redeem layout; otherwise it returns without
     * any feedback. Validation failures are reported by posting status 4 with an error to
     * redeemStatusLive, except an empty field, which is shown directly in the status view.
     */
    public final void submitFireRedeemCode() {
        if (subscriptionViewModel == null) return;

        if (fireCodeInput == null || fireRedeemLayout == null) {
            return;
        }
        if (fireRedeemLayout.getVisibility() != android.view.View.VISIBLE) {
            // Fire redeem section not active
            return;
        }

        String raw = fireCodeInput.getText() != null
                ? fireCodeInput.getText().toString()
                : "";
        // All whitespace is removed and the text is upper-cased with the root locale, so "ab 12
        // cd" becomes "AB12CD" and casing does not depend on the device language.
        String normalized = raw != null
                ? raw.replaceAll("\\s+", "").toUpperCase(java.util.Locale.ROOT)
                : "";

        // Nothing is posted to the repository for an empty field. The input closes and the
        // invalid-format message is shown locally.
        if (normalized.isEmpty()) {
            hideFireInput();
            showRedeemStatus(R.color.error_color, getString(R.string.fire_redeem_status_error_invalid));
            return;
        }

        redeemCode = normalized;
        hideFireInput();
        fireCodeInput.clearFocus();
        Log.d("SubscriptionActivity", "Fire TV redeem button clicked");

        SubscriptionManager manager = subscriptionViewModel.premiumRepository;
        SharedPreferences prefs = manager.prefs;
        // This method only reads the stored failure count and resets it after the lockout window;
        // it never increments it.
        int failureCount = prefs.getInt("fireRedeemFailureCount", 0);
        MutableLiveData<RedeemStatus> redeemState = manager.redeemStatusLive;
        // After six failures, further attempts are refused for a minute
        if (failureCount >= 6) {
            long lastAttempt = prefs.getLong("fireRedeemLastAttempt", 0L);
            long now = System.currentTimeMillis();
            // A lastAttempt of 0 means no attempt was recorded, so there is no lockout. With six
            // or more failures, a last attempt 45 s ago is refused, while one 61 s ago resets the
            // count to 0 and continues.
            if (lastAttempt != 0L && now - lastAttempt <= 60000L) {
                redeemState.postValue(new RedeemStatus(4, new AppPrefs(AccessCodeError.TOO_MANY_ATTEMPTS, null, 18)));
                return;
            }
            prefs.edit().putInt("fireRedeemFailureCount", 0).apply();
        }

        // Also strips hyphens and upper-cases with the US locale, so "AB-12-CD" becomes "AB12CD".
        String sanitized = redeemCode == null
                ? null
                : redeemCode.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
        if (TextUtils.isEmpty(sanitized)) {
            redeemState.postValue(new RedeemStatus(4, new AppPrefs(AccessCodeError.INVALID_FORMAT, null, 18)));
            return;
        }
        Log.d("SubscriptionManager", "Redeem request (sanitized)");

        // Without a device identity the request cannot name a device, so it stops with UNKNOWN and
        // the "identity_unavailable" detail.
        DeviceRegistration registration = manager.getDeviceIdentity();
        if (registration == null) {
            redeemState.postValue(new RedeemStatus(4, new AppPrefs(AccessCodeError.UNKNOWN, "identity_unavailable", 18)));
            return;
        }
        // The timestamp is saved before the network call, so the 60-second window above runs from
        // when the latest attempt started.
        prefs.edit().putLong("fireRedeemLastAttempt", System.currentTimeMillis()).apply();
        // Status 2 is posted before the request so observers can show progress while it is in
        // flight.
        redeemState.postValue(new RedeemStatus(2, null));

        SubscriptionCallback callback = new SubscriptionCallback(manager, registration, sanitized, 0);
        AccessCodeVerifier verifier = manager.premiumClient;
        // If normalizeCode yields an empty result, the callback gets INVALID_FORMAT directly and
        // no network call is made.
        String verifiedCode = AccessCodeVerifier.normalizeCode(sanitized);
        if (TextUtils.isEmpty(verifiedCode)) {
            callback.onDataLoaded(new AppPrefs(AccessCodeError.INVALID_FORMAT, null, 18));
        } else {
            HashMap<String, Object> request = new HashMap<>();
            request.put("code", verifiedCode);
            request.put("deviceId", (String) registration.deviceId);
            // deviceInfo is put into a new HashMap, a shallow copy, so the request does not hold
            // the registration's own map.
            request.put("deviceInfo", new HashMap<>((HashMap) registration.deviceInfo));
            // The Firebase callable takes the map as its payload. Both result listeners get the
            // verifier and the callback, and Task listeners added without an executor run on the
            // main thread.
            verifier.functions.getHttpsCallable("redeemAccessCode").call(request)
                    .addOnSuccessListener(new androidx.media3.exoplayer.hls.a_2(verifier, verifiedCode, callback, 13))
                    .addOnFailureListener(new CallbackHandler(verifier, callback, 1));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /** Redraws the redeem section and the buttons from the current premium state. */
    public final void refreshSubscriptionState() {
        // Does nothing once the activity is finishing or destroyed, or before onCreate has created
        // the view model.
        if (!isActivityAlive(this) || subscriptionViewModel == null) {
            return;
        }
        // A null status value makes updateRedeemSection ask premiumManager instead.
        updateRedeemSection(subscriptionViewModel.premiumRepository.premiumStatus.getValue());
        updateButtonStates();
    }

    /**
     * Static and null-tolerant so callers holding a possibly cleared reference can check it in one
     * call.
     */
    public static boolean isActivityAlive(SubscriptionActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void onRestoreComplete() {
        if (!restoreInProgress) {
            return;
        }
        // Re-enables restore and hides the spinner. The screen closes only if the launch asked for
        // it and a subscription is now available; the flag is cleared first so finish is called at
        // most once.
        restoreInProgress = false;
        if (restorePurchasesButton != null) {
            restorePurchasesButton.setEnabled(true);
        }
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(android.view.View.GONE);
        }
        if (closeOnRestoreSuccess && premiumManager != null && premiumManager.isSubscriptionAvailable()) {
            closeOnRestoreSuccess = false;
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }
    }
    /**
     * Needs a non-empty ID token. The Firebase credential is built from it with no access token.
     * The listeners hold only a WeakReference, so a pending sign-in does not keep a closed
     * activity alive. Without a token, a toast appears only during initial setup.
     */
    public final void signInWithGoogle(GoogleSignInAccount account, boolean isInitialSetup) {
        if (account != null && !TextUtils.isEmpty(account.getIdToken())) {
            WeakReference<SubscriptionActivity> ref = new WeakReference<>(this);
            FirebaseAuth.getInstance()
                    .signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnSuccessListener(new CloudSyncCallback(ref, NO_FLAGS))
                    .addOnFailureListener(new a_2(2, ref, isInitialSetup));
        } else {
            if (isInitialSetup) {
                AppUtils.makeCustomToast(this, getString(R.string.cloud_sync_sign_in_error_generic), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
