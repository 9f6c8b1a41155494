/*
 * Runs one onboarding slide where the user picks how to connect: a QR pairing code, Xtream or URL
 * input panels, or a cloud-sync code import. onCreateView inflates and wires the views, and
 * setupViews ends by selecting the QR card and calling generateQrCode. The QR path shares state
 * across several methods. initFirebase sets databaseRef to the "m3uLinks" child, and
 * generateQrCode creates uniqueId once and draws it as a 600 by 600 bitmap. startQrListener
 * attaches holder to that child and arms a 15-minute timeout on mainHandler, while stopQrListener
 * and deleteQrSession undo this on destroy. Panel switches hide the other sections and restyle the
 * three method cards through updateCardState.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0_2;
import androidx.activity.result.contract.ActivityResultContracts;

import app.async.callbacks.PairingCodeState;
import app.async.callbacks.PairingState;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.epg.DaoBatchTarget;
import app.epg.DpadKeyListener;
import app.epg.ViewActionRunnable;

import app.connection.ConnectionMenuClickListener;
import app.connection.ConnectionMenuFocusListener;
import app.connection.ConnectionMenuKeyListener;
import app.connection.ConnectionMenuObserver;
import app.connection.ConnectionMenuRunnable;

import java.util.Map;

import app.pairing.ConnectionMenuHolder;

import app.theme.ThemeColors;

import androidx.lifecycle.ViewModelProvider;

import app.device.DeviceRegistration;

import app.customgroups.DismissDialogListener;

import com.albevo.wave_iptv.onboarding.OnboardingAnalytics;

import app.logging.DebugLogger;

import app.dialog.AlertBuilder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.util.DeviceIdentityProvider;
import app.util.UrlValidationUtils;

public class ConnectionMenuSlideFragment extends Fragment {
	/**
	 * The three method cards; at most one is given the selected style by the show and switch
	 * methods.
	 */
	public CardView qrMethodCard, idMethodCard, urlMethodCard;
	public LinearLayout qrCodeView, urlInputView, xtreamInputView, cloudSyncView;
	public ImageView qrCodeImage;
	public TextView qrStatusText;
	public TextInputEditText serverInput, usernameInput, passwordInput, xtreamEpgInput;
	public TextInputEditText urlInput, urlEpgInput;
	public TextInputLayout passwordInputLayout;
	public View passwordEndIcon;
	/**
	 * Stays null until initFirebase succeeds, so it remains null when the device was offline at
	 * that time; generateQrCode retries before giving up.
	 */
	public DatabaseReference databaseRef;
	/**
	 * Created lazily by startQrListener and reused across reattachments; stopQrListener clears it
	 * only when it actually detaches it.
	 */
	public ConnectionMenuHolder holder;
	public AppIntroActivity introActivity;
	// Cloud Sync (Import) UI
	public View cloudAuthContainer;
	public View cloudContentContainer;
	public TextView cloudAuthErrorText;
	public ProgressBar cloudAuthProgress;
	public CloudSyncViewModel cloudSyncViewModel;
	public DeviceRegistration deviceRegistration;
	public Button cloudGoogleSignInButton;
	public TextInputEditText cloudCodeInput;
	public Button cloudValidateButton;
	public ProgressBar cloudSyncProgress;
	public TextView cloudSyncStatusText;
	/**
	 * Push key for the QR session, created once per fragment instance; reactivateQrListener keeps
	 * it so the code already on screen stays valid.
	 */
	public String uniqueId;
	/**
	 * Bound to the main looper, so the QR timeout runs on the UI thread.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The one pending QR timeout; startQrListener cancels the previous one before posting a new
	 * one, and stopQrListener cancels it and sets it to null.
	 */
	public ConnectionMenuRunnable timeoutRunnable;
	public Button cloudSyncImportButton;
	public Button restoreBackupButton;
	public Button xtreamLoadButton, urlLoadButton;
	public OnboardingAnalytics flowTracker;
	/**
	 * Reset to zero by generateQrCode and reactivateQrListener.
	 */
	public int qrRetryCount = 0;
	/**
	 * Tracks whether holder is registered on the uniqueId child, so removal is only attempted
	 * after an add.
	 */
	public boolean listenerAttached = false;
	/**
	 * Key code of the left or right press now in progress; handleDpadKey acts on a release only
	 * when it matches this value.
	 */
	public int lastDpadKeyCode = KeyEvent.KEYCODE_UNKNOWN;
	/**
	 * 15 × 60 × 1000 = 900,000 ms.
	 */
	private static final int QR_TIMEOUT_MS = 15 * 60 * 1000; // 15 minutes

	/**
	 * Result callbacks have to be registered before the fragment reaches the created state, which
	 * is why this is done in the constructor; DaoBatchTarget with case 18 receives the result.
	 */
	public ConnectionMenuSlideFragment() {
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DaoBatchTarget(this, 18)::onActivityResult);
	}

	/**
	 * True for Back, Escape and the gamepad B button; every other key code gives false.
	 */
	public static boolean isConfirmKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B;
	}

	/**
	 * A TextInputEditText sits inside the TextInputLayout's inner frame, so the grandparent is
	 * checked. Null fields, fields with no parent and fields outside a TextInputLayout are left
	 * unchanged.
	 */
	public static void clearF_errue(TextInputEditText field) {
		if (field != null && field.getParent() != null && field.getParent().getParent() != null) {
			ViewGroup parent = (ViewGroup) field.getParent().getParent();
			if (parent instanceof TextInputLayout) {
				TextInputLayout textInputLayout = (TextInputLayout) parent;
				textInputLayout.setError(null);
				textInputLayout.setErrorEnabled(false);
			}
		}
	}
	/**
	 * Same grandparent lookup as clearF_errue, but it sets the message and turns error display on;
	 * it silently does nothing when the field is not inside a TextInputLayout.
	 */
	public static void showFiedError(TextInputEditText field, String error_message) {
		if (field != null && field.getParent() != null && field.getParent().getParent() != null) {
			ViewGroup parent = (ViewGroup) field.getParent().getParent();
			if (parent instanceof TextInputLayout) {
				TextInputLayout textInputLayout = (TextInputLayout) parent;
				textInputLayout.setError(error_message);
				textInputLayout.setErrorEnabled(true);
			}
		}
	}

	/** Consumes the key press and hides the soft keyboard when the key is released */
	public static boolean hideKeyboardOnKeyUp(View v, KeyEvent event) {
		// The DOWN event is consumed as well, so that focus does not move and the matching UP
		// still reaches this view.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			hideKeyboard(v);
			return true;
		}
		// Any other action, such as ACTION_MULTIPLE, is not consumed.
		return false;
	}

	/**
	 * Returns the input method manager's report of whether the keyboard was hidden. It returns
	 * false when the view or its context is null, or when there is no manager.
	 */
	public static boolean hideKeyboard(View v) {
		if (v == null) {
			return false;
		}
		Context mContext = v.getContext();

		if (mContext == null) {
			return false;
		}
		InputMethodManager inputMethodManager =
				(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputMethodManager != null) {
			boolean hidden = inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// ViewActionRunnable case 6 is posted on this view whether or not the hide request
			// succeeded.
			v.post(new ViewActionRunnable(v, 6));
			return hidden;
		}
		v.post(new ViewActionRunnable(v, 6));
		return false;
	}
	/**
	 * Starts the card transparent, 50 px lower and at 90% scale. It then animates to its resting
	 * state, handing 500 and the caller's delay to DebugLogger.startAnimation; setupViews staggers
	 * the delays at 600, 800 and 1000.
	 */
	public static void animateCardIn(CardView card, long delay) {
		card.setAlpha(0f);
		card.setTranslationY(50f);
		card.setScaleX(0.9f);
		card.setScaleY(0.9f);

		DebugLogger.startAnimation(card.animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f), 500, delay);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is created here, before any view exists, because generateQrCode reports to
		// it during setupViews.
		flowTracker = new OnboardingAnalytics(getContext());
		Context context = getContext();
		// The application context is stored in a static field because it outlives this fragment
		// and its activity.
		UrlValidationUtils.appContext = context.getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ConnectionMenuSlideFragment", "onCreateView called - starting fragment creation");

		// The exception is logged and then rethrown, so a broken layout still fails fragment
		// creation instead of returning a null view.
		try {
			// Inflate the layout
			View view = inflater.inflate(R.layout.fragment_connection_menu_slide, container, false);
			Log.d("ConnectionMenuSlideFragment", "Layout inflated successfully");

			// Initialize views
			setupViews(view);
			Log.d("ConnectionMenuSlideFragment", "Views setup completed");

			// Setup click listeners
			setupMethodListeners();
			Log.d("ConnectionMenuSlideFragment", "Click listeners setup completed");

			return view;
		}
		catch (Exception e) {
			Log.e("ConnectionMenuSlideFragment", "Error creating fragment view", e);
			throw e;
		}
	}

	/**
	 * All lookups happen before any listener or animation uses the fields. The title, subtitle,
	 * cards, input fields and load buttons are dereferenced without null checks, so the layout
	 * must contain them; the cloud and restore buttons and the EPG fields are optional.
	 */
	public final void setupViews(View view) {
		Log.d("ConnectionMenuSlideFragment", "setupViews started");

		// Title and subtitle
		TextView title = view.findViewById(R.id.connection_menu_title);
		TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);

		cloudSyncImportButton = view.findViewById(R.id.btn_cloud_sync_import);
		restoreBackupButton = view.findViewById(R.id.btn_restore_backup);
		Log.d("ConnectionMenuSlideFragment", "Title and subtitle found");

		// Cards
		qrMethodCard = view.findViewById(R.id.qr_method_card);
		idMethodCard = view.findViewById(R.id.id_method_card);
		urlMethodCard = view.findViewById(R.id.url_method_card);
		Log.d("ConnectionMenuSlideFragment", "Cards found");

		// QR Code elements
		qrCodeImage = view.findViewById(R.id.qr_code_image);
		TextView qrInstructions = view.findViewById(R.id.qr_instructions);
		qrStatusText = view.findViewById(R.id.qr_status_text);
		Log.d("ConnectionMenuSlideFragment", "QR elements found");

		// Container views
		qrCodeView = view.findViewById(R.id.qr_code_view);
		urlInputView = view.findViewById(R.id.url_input_view);
		xtreamInputView = view.findViewById(R.id.xtream_input_view);
		cloudSyncView = view.findViewById(R.id.cloud_sync_view);

		// Cloud Sync (Import) UI
		cloudAuthContainer = view.findViewById(R.id.cloud_auth_container);
		cloudContentContainer = view.findViewById(R.id.cloud_content_container);
		cloudAuthErrorText = view.findViewById(R.id.tv_cloud_auth_error);
		cloudAuthProgress = view.findViewById(R.id.progress_cloud_auth);
		cloudGoogleSignInButton = view.findViewById(R.id.btn_cloud_google_sign_in);
		cloudCodeInput = view.findViewById(R.id.cloud_code_input);
		cloudValidateButton = view.findViewById(R.id.btn_cloud_validate);
		cloudSyncProgress = view.findViewById(R.id.progress_cloud_sync);
		cloudSyncStatusText = view.findViewById(R.id.tv_cloud_sync_status);
		Log.d("ConnectionMenuSlideFragment", "Container views found");

		// Input fields
		urlInput = view.findViewById(R.id.url_input);
		urlEpgInput = view.findViewById(R.id.url_epg_input);
		serverInput = view.findViewById(R.id.server_input);
		usernameInput = view.findViewById(R.id.username_input);
		passwordInput = view.findViewById(R.id.password_input);
		xtreamEpgInput = view.findViewById(R.id.xtream_epg_input);
		passwordInputLayout = view.findViewById(R.id.password_input_layout);
		Log.d("ConnectionMenuSlideFragment", "Input fields found");

		// Buttons
		urlLoadButton = view.findViewById(R.id.url_load_button);
		xtreamLoadButton = view.findViewById(R.id.xtream_load_button);
		Log.d("ConnectionMenuSlideFragment", "Load buttons found");

		// Title and subtitle texts
		title.setText(R.string.onboarding_connection_menu_title);
		subtitle.setText(R.string.onboarding_connection_menu_subtitle);
		if (cloudSyncImportButton != null) {
			cloudSyncImportButton.setVisibility(View.VISIBLE);
		}

		// Method card texts
		TextView qrTitle = qrMethodCard.findViewById(R.id.method_title);
		TextView qrDesc = qrMethodCard.findViewById(R.id.method_description);
		TextView qrRec = qrMethodCard.findViewById(R.id.method_recommended);
		qrTitle.setText(R.string.onboarding_qr_method_title);
		qrDesc.setText(R.string.onboarding_qr_method_desc);
		// The recommended badge is hidden on all three cards.
		qrRec.setVisibility(View.GONE);

		TextView idTitle = idMethodCard.findViewById(R.id.id_method_title);
		TextView idDesc = idMethodCard.findViewById(R.id.id_method_description);
		TextView idRec = idMethodCard.findViewById(R.id.id_method_recommended);
		idTitle.setText(
				R.string.onboarding_id_method_title);
		idDesc.setText(
				R.string.onboarding_id_method_desc);
		idRec.setVisibility(View.GONE);

		TextView urlTitle = urlMethodCard.findViewById(R.id.url_method_title);
		TextView urlDesc = urlMethodCard.findViewById(R.id.url_method_description);
		TextView urlRec = urlMethodCard.findViewById(R.id.url_method_recommended);
		urlTitle.setText(R.string.onboarding_url_method_title);
		urlDesc.setText(
				R.string.onboarding_url_method_desc);
		urlRec.setVisibility(View.GONE);

		// Initialize Firebase
		initFirebase();

		// Setup button listeners
		urlLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 7));
		xtreamLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 8));

		// Make the password visibility toggle reachable with the D-pad
		if (passwordInputLayout != null) {
			// text_input_end_icon is the Material id of the layout's trailing icon. Making it
			// focusable lets a D-pad reach the password visibility toggle, which would otherwise
			// only respond to touch.
			passwordEndIcon = passwordInputLayout.findViewById(R.id.text_input_end_icon);
			if (passwordEndIcon != null) {
				passwordEndIcon.setFocusable(true);
				passwordEndIcon.setFocusableInTouchMode(true);
				passwordEndIcon.setOnKeyListener(new ConnectionMenuKeyListener(this, 9));
			}
		}

		qrMethodCard.setFocusable(true);
		qrMethodCard.setFocusableInTouchMode(true);
		idMethodCard.setFocusable(true);
		idMethodCard.setFocusableInTouchMode(true);
		urlMethodCard.setFocusable(true);
		urlMethodCard.setFocusableInTouchMode(true);

		// Each focusable control gets a key listener bound to this fragment with its own case
		// number. The QR card gets no key listener here, and the Xtream load button uses a
		// DpadKeyListener.
		idMethodCard.setOnKeyListener(new ConnectionMenuKeyListener(this, 0));
		urlMethodCard.setOnKeyListener(new ConnectionMenuKeyListener(this, 2));
		xtreamLoadButton.setOnKeyListener(new DpadKeyListener(2));
		urlLoadButton.setOnKeyListener(new ConnectionMenuKeyListener(this, 1));
		serverInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 3));
		usernameInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 4));
		passwordInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 5));
		if (xtreamEpgInput != null) {
			xtreamEpgInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 6));
		}
		urlInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 7));
		if (urlEpgInput != null) {
			urlEpgInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 8));
		}

		// Order matters: the QR card takes focus, its panel is shown, and then the session key and
		// bitmap are created.
		qrMethodCard.requestFocus();
		showQrMethod();
		generateQrCode();

		// Entry animations
		title.setAlpha(0f);
		title.setTranslationY(30f);
		DebugLogger.startAnimation(title.animate().alpha(1f).translationY(0f), 400, 200);

		subtitle.setAlpha(0f);
		subtitle.setTranslationY(30f);
		DebugLogger.startAnimation(subtitle.animate().alpha(1f).translationY(0f), 400, 400);

		animateCardIn(qrMethodCard, 600);
		animateCardIn(idMethodCard, 800);
		animateCardIn(urlMethodCard, 1000);
	}

	/**
	 * Focus listeners use cases 0 to 2, one per card, and click listeners use cases 2 to 6. The
	 * cloud and restore buttons are wired only when the layout contains them.
	 */
	public final void setupMethodListeners() {
		// QR Method
		qrMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 0));
		qrMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 2));

		// Id Method
		idMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 1));
		idMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 3));

		// URL Method
		urlMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 2));
		urlMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 4));

		if (cloudSyncImportButton != null) {
			cloudSyncImportButton.setOnClickListener(new ConnectionMenuClickListener(this, 5));
		}

		if (restoreBackupButton != null) {
			restoreBackupButton.setOnClickListener(new ConnectionMenuClickListener(this, 6));
		}
	}

	/**
	 * Hides the URL, Xtream and cloud panels, shows the QR panel, and leaves the QR card as the
	 * only selected card.
	 */
	public final void showQrMethod() {
		// Masquer les autres sections
		urlInputView.setVisibility(View.GONE);
		xtreamInputView.setVisibility(View.GONE);
		if (cloudSyncView != null) {
			cloudSyncView.setVisibility(View.GONE);
		}

		// Afficher avec animation fade
		if (urlInputView.getVisibility() == View.VISIBLE) {
			urlInputView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuRunnable(this, 0)).start();
		} else if (xtreamInputView.getVisibility() == View.VISIBLE) {
			xtreamInputView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuRunnable(this, 1)).start();
		} else {
			fadeInQrView();
		}

		// Mettre à jour la sélection
		updateCardState(qrMethodCard, false, true);
		updateCardState(idMethodCard, false, false);
		updateCardState(urlMethodCard, false, false);
	}

	/**
	 * Alpha is set to 0 before the animation, so the panel fades in from transparent even if it
	 * was already showing.
	 */
	public final void fadeInQrView() {
		qrCodeView.setVisibility(View.VISIBLE);
		qrCodeView.setAlpha(0f);
		qrCodeView.animate().alpha(1f).setDuration(300).start();
	}

	/**
	 * The QR and URL panels are hidden at once. The panel to show is left to
	 * ConnectionMenuRunnable case 3, which runs when the 200 ms QR fade ends, and the ID card
	 * becomes the selected one.
	 */
	public final void switchToIdMethod() {
		// Masquer QR
		qrCodeView.setVisibility(View.GONE);

		// Masquer URL
		urlInputView.setVisibility(View.GONE);
		if (cloudSyncView != null) {
			cloudSyncView.setVisibility(View.GONE);
		}

		// Définir fade out
		qrCodeView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuRunnable(this, 3)).start();

		// Mettre à jour la sélection
		updateCardState(qrMethodCard, false, false);
		updateCardState(idMethodCard, false, true);
		updateCardState(urlMethodCard, false, false);
	}

	/**
	 * Mirrors switchToIdMethod: it hides the QR and Xtream panels and defers to
	 * ConnectionMenuRunnable case 4, and the URL card becomes the selected one.
	 */
	public final void switchToUrlMethod() {
		// Masquer QR
		qrCodeView.setVisibility(View.GONE);

		// Masquer xtream
		xtreamInputView.setVisibility(View.GONE);
		if (cloudSyncView != null) {
			cloudSyncView.setVisibility(View.GONE);
		}

		// Définir fade out
		qrCodeView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuRunnable(this, 4)).start();

		// Mettre à jour la sélection
		updateCardState(qrMethodCard, false, false);
		updateCardState(idMethodCard, false, false);
		updateCardState(urlMethodCard, false, true);
	}

	/**
	 * Focus takes precedence over selection. Focused cards get the focus drawable at 16 dp
	 * elevation. Selected cards get the theme accent at 40% alpha and 8 dp. Normal cards get the
	 * disabled color and 4 dp. Every style uses a 12 dp radius, so at density 2.0 the radius is 24
	 * px.
	 */
	public final void updateCardState(CardView card, boolean isFocused, boolean isSelected) {
		if (isFocused) {
			// État focus - style moderne
			card.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
			card.setBackgroundResource(R.drawable.card_focus_background);
			card.setAlpha(1f);
			card.setCardElevation(dpToPx(16));
			card.setRadius(dpToPx(12));
			card.setScaleX(1f);
			card.setScaleY(1f);
			card.setSelected(false);
			card.setFocusable(true);
		} else if (isSelected) {
			// État sélectionné
			int accentColor = ThemeColors.resolveColor(R.color.colorAccent, requireContext());
			card.setCardBackgroundColor(accentColor);
			card.setBackground(null);
			card.setAlpha(0.4f);
			card.setCardElevation(dpToPx(8));
			card.setRadius(dpToPx(12));
			card.setScaleX(1f);
			card.setScaleY(1f);
			card.setSelected(true);
		} else {
			// État normal
			card.setCardBackgroundColor(getResources().getColor(R.color.text_disabled));
			card.setBackground(null);
			card.setAlpha(1f);
			card.setCardElevation(dpToPx(4));
			card.setRadius(dpToPx(12));
			card.setScaleX(1f);
			card.setScaleY(1f);
			card.setSelected(false);
		}
	}

	/**
	 * Each call resets the retry count, logs an attempt, and sets the status text to "generating"
	 * before anything can fail.
	 */
	private void generateQrCode() {
		Log.d("ConnectionMenuSlideFragment", "========== GENERATE QR CODE METHOD CALLED ==========");
		qrRetryCount = 0;

		if (flowTracker != null) flowTracker.trackConnectionAttempt("qr");

		if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_generating);

		// With databaseRef still null after a retry, the slide shows the error text, hides the
		// image, and logs a firebase_unavailable failure. It notifies the activity only while
		// attached, then returns with no listener and no timeout.
		if (databaseRef == null) {
			initFirebase();
			if (databaseRef == null) {
				Log.w("ConnectionMenuSlideFragment",
						"[QR CODE] Firebase database reference unavailable; aborting generation");
				if (qrStatusText != null) {
					qrStatusText.setText(R.string.qr_status_error);
				}
				if (qrCodeImage != null) {
					qrCodeImage.setImageDrawable(null);
					qrCodeImage.setVisibility(View.INVISIBLE);
				}
				if (flowTracker != null) {
					flowTracker.trackConnectionFailure("qr", "firebase_unavailable", null);
				}

				if (introActivity != null && isAdded()) {
					String error_message = getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees,
							getString(R.string.qr_status_error));
					introActivity.showQrCodeError(error_message);
				}
				return;
			}
		}

		if (uniqueId == null) {
			// Nettoyage de l'ancien listener avant création du nouveau
			if (uniqueId != null && holder != null) {
				databaseRef.child(uniqueId).removeEventListener(holder);
			}

			// push().getKey() builds a unique, time-ordered key on the client without writing
			// anything, so no data exists at this child until something else writes it.
			uniqueId = databaseRef.push().getKey();
		}

		// The encoded text includes uniqueId, the same key whose child startQrListener watches.
		String qrContent = "https://qr-link.example/?id=" + uniqueId;

		try {
			// The writer is asked for 600 × 600. Every module is copied into an RGB_565 bitmap as
			// pure black or white, which means 360,000 setPixel calls at that size.
			BitMatrix matrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 600, 600, null);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, matrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
				}
			}

			if (qrCodeImage != null) {
				qrCodeImage.setImageBitmap(bmp);
				qrCodeImage.setVisibility(android.view.View.VISIBLE);
			}
			if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_ready);

			// The listener and its timeout start only after the bitmap is on screen.
			if (uniqueId != null) startQrListener();
			if (flowTracker != null) flowTracker.trackQRCodeGenerated(true);

		} catch (WriterException e) {
			Log.e("ConnectionMenuSlideFragment", "Error generating QR Code", e);
			if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_error);
		}
	}

	/**
	 * The listener is attached only when there is a key, a database reference and a network. The
	 * timeout is armed in every case, so even an offline attempt expires after 15 minutes.
	 */
	public final void startQrListener() {
		if (holder == null) {
			holder = new ConnectionMenuHolder(this);
		}

		// Vérifier la connectivité réseau avant d'activer le listener Firebase
		if (uniqueId != null && databaseRef != null && isNetworkAvailable()) {
			try {
				// Nettoyer l'ancien listener s'il existe
				if (listenerAttached) {
					databaseRef.child(uniqueId).removeEventListener(holder);
					listenerAttached = false;
				}

				// Attacher le nouveau listener
				databaseRef.child(uniqueId).addValueEventListener(holder);
				listenerAttached = true;
			}
			catch (Exception e) {
				Log.e("ConnectionMenuSlideFragment", "Error attaching Firebase listener", e);
			}
		}

		// Définir le timeout sur 15 minutes
		if (timeoutRunnable != null) {
			mainHandler.removeCallbacks(timeoutRunnable);
		}
		timeoutRunnable = new ConnectionMenuRunnable(this, 2);
		mainHandler.postDelayed(timeoutRunnable, QR_TIMEOUT_MS);
	}

	/** Vérifier si l'appareil a une connectivité réseau active */
	public final boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm =
					(ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				return networkInfo != null && networkInfo.isConnected();
			}
		}
		catch (Exception e) {
			Log.e("ConnectionMenuSlideFragment", "Error checking network availability", e);
		}
		return true;
	}

	/**
	 * Keeps the existing key and bitmap, resets the retry count, status text and field errors, and
	 * deletes whatever is stored under the key. It then calls startQrListener, which reattaches
	 * holder and restarts the 15-minute timeout.
	 */
	public final void reactivateQrListener() {
		Log.d("ConnectionMenuSlideFragment", "========== REACTIVATE QR CODE LISTENER ==========");
		// Ne pas réinitialiser uniqueId — on utilise celui existant
		if (uniqueId == null) {
			Log.w("ConnectionMenuSlideFragment", "No uniqueId available, cannot reactivate listener");
			return;
		}
		DebugLogger.appendAndLog(new StringBuilder("Reactivating listener for existing uniqueId: "), uniqueId,
				"ConnectionMenuSlideFragment");
		// Runs only after the null-key check above, so each reset here applies to a live session.
		qrRetryCount = 0;
		if (qrStatusText != null) {
			qrStatusText.setText(R.string.qr_status_ready);
		}
		if (qrCodeImage != null) {
			qrCodeImage.setVisibility(View.VISIBLE);
		}

		resetFieldErrors();

		// The removal runs asynchronously. Its success and failure callbacks, g_2 cases 28 and 29,
		// only receive the result.
		if (databaseRef != null && uniqueId != null) {
			// Réinitialiser les données dans Firebase pour cet uniqueId
			databaseRef.child(uniqueId).removeValue()
					.addOnSuccessListener(new com.google.firebase.firestore.remote.g_2(28))
					.addOnFailureListener(new com.google.firebase.firestore.remote.g_2(29));
		}

		if (databaseRef != null) {
			try {
				// Nettoyer tout ancien listener
				if (listenerAttached && holder != null) {
					databaseRef.child(uniqueId).removeEventListener(holder);
					listenerAttached = false;
				}

				// Réactiver le listener sur le même uniqueId
				startQrListener();
				Log.d("ConnectionMenuSlideFragment", "Listener reactivated successfully on uniqueId: " + uniqueId);
			}
			catch (Exception e) {
				Log.e("ConnectionMenuSlideFragment", "Error reactivating Firebase listener", e);
			}
		}
	}

	/** Delete the current QR session from Firebase and stop listening */
	public final void deleteQrSession() {
		if (uniqueId != null && databaseRef != null) {
			databaseRef.child(uniqueId)
					.removeValue()
					.addOnSuccessListener(new com.google.firebase.firestore.remote.g_2(26))
					.addOnFailureListener(new com.google.firebase.firestore.remote.g_2(27));
		}
		stopQrListener();
	}

	/** Réinitialiser les états d'erreur pour tous les champs de saisie */
	public final void resetFieldErrors() {
		Log.d("ConnectionMenuSlideFragment", "Resetting error states for input fields");

		try {
			// Réinitialiser les champs de saisie Xtream
			if (serverInput != null) {
				clearF_errue(serverInput);
			}
			if (usernameInput != null) {
				clearF_errue(usernameInput);
			}
			if (passwordInput != null) {
				clearF_errue(passwordInput);
			}

			// Réinitialiser le champ URl
			if (urlInput != null) {
				clearF_errue(urlInput);
			}

			// Réinitialiser le champ EPG de l'URL
			if (urlEpgInput != null) {
				clearF_errue(urlEpgInput);
			}

			// Réinitialiser le champ EPG du Xtream
			if (xtreamEpgInput != null) {
				clearF_errue(xtreamEpgInput);
			}

			Log.d("ConnectionMenuSlideFragment", "Error states reset successfully");
		}
		catch (Exception e) {
			Log.e("ConnectionMenuSlideFragment", "Error resetting field error states", e);
		}
	}

	/**
	 * Detaches and drops holder only when all four conditions hold; otherwise holder is kept for
	 * the next startQrListener. The timeout is cancelled in every case.
	 */
	public final void stopQrListener() {
		// Nettoyer le listener Firebase
		if (holder != null && uniqueId != null && listenerAttached && databaseRef != null) {
			databaseRef.child(uniqueId).removeEventListener(holder);
			listenerAttached = false;
			holder = null;
		}

		// Annuler le timeout
		if (timeoutRunnable != null) {
			mainHandler.removeCallbacks(timeoutRunnable);
			timeoutRunnable = null;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// deleteQrSession calls stopQrListener again, but by then the timeout is null and the
		// listener is detached, so the second stop has nothing left to undo.
		stopQrListener();
		deleteQrSession();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Drops the activity reference so the QR error path in generateQrCode skips notifying an
		// activity this fragment has left.
		introActivity = null;
	}

	/**
	 * Returns early while offline and leaves databaseRef null; any other setup failure is logged
	 * and also leaves it unset.
	 */
	public final void initFirebase() {
		try {
			if (!isNetworkAvailable()) {
				return;
			}

			FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

			// Configurer la persistance (échoue si la base est déjà utilisée)
			try {
				// Enabling persistence throws once the database instance has been used, so on
				// every call after the first the empty catch lets setup continue.
				firebaseDatabase.setPersistenceEnabled(true);
			}
			catch (Exception e) {
			}

			// Marquer la connexion comme active
			firebaseDatabase.goOnline();

			// Every QR session is a child of "m3uLinks", keyed by uniqueId.
			databaseRef = firebaseDatabase.getReference().child("m3uLinks");
		}
		catch (Exception e) {
			Log.e("ConnectionMenuSlideFragment", "Error setting up Firebase", e);
		}
	}

	/**
	 * Does nothing when the fragment has no context. The dialog can be cancelled, and its OK
	 * button uses DismissDialogListener case 3.
	 */
	public final void showErrorDialog(String message) {
		if (getContext() == null) return;

		AlertBuilder builder = new AlertBuilder(getContext());
		builder.setTitle(R.string.text_erreur);
		builder.params.message = message;
		builder.setPositiveButton(R.string.btn_ok,
						new DismissDialogListener(3))
				.setCancelable(true)
				.show();
	}

	/**
	 * Multiplies by display density; for example, 16 dp at density 1.5 gives 24.0 px.
	 */
	public final float dpToPx(int dp) {
		return getResources().getDisplayMetrics().density * dp;
	}

	/**
	 * Acts only on a complete hardware left or right stroke. For example, DOWN LEFT with repeat 0
	 * stores LEFT and returns true, and the UP LEFT that follows matches, runs onLeft and returns
	 * true. An UP with no matching DOWN, such as when focus arrived while the key was held, clears
	 * the state and returns false. Repeated DOWN events are consumed without effect.
	 */
	public final boolean handleDpadKey(int keyCode,
			KeyEvent event,
			Runnable onLeft,
			ConnectionMenuRunnable onRight) {
		// Other keys pass through, and their release clears the stored press so it cannot match a
		// later UP.
		if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				lastDpadKeyCode = KeyEvent.KEYCODE_UNKNOWN;
			}
			return false;
		}
		// Ignore key events coming from a soft keyboard or the virtual keyboard device
		if ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0 || event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD) {
			lastDpadKeyCode = KeyEvent.KEYCODE_UNKNOWN;
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getRepeatCount() == 0) {
				lastDpadKeyCode = keyCode;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			boolean isDpadStroke = lastDpadKeyCode == keyCode;
			lastDpadKeyCode = KeyEvent.KEYCODE_UNKNOWN;
			if (!isDpadStroke) {
				return false;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				onLeft.run();
			} else if (onRight != null) {
				onRight.run();
			}
		}
		return true;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The back callback is tied to the view lifecycle owner, so it is removed automatically
		// when this view is destroyed.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new u0_2(this));

		// Trouver les vues de texte
		TextView title = view.findViewById(R.id.connection_menu_title);
		TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);

		// Position de départ pour l'animation d'entrée
		if (title != null) {
			title.setTranslationY(30f);
		}
		if (subtitle != null) {
			subtitle.setTranslationY(30f);
		}

		// Initialize Cloud Sync (Import) UI
		if (cloudSyncView != null) {
			try {
				deviceRegistration = DeviceIdentityProvider.getInstance(requireContext().getApplicationContext()).getDeviceIdentity();
				// The ViewModel is scoped to the activity, so its state survives this fragment's
				// view being recreated.
				cloudSyncViewModel = new ViewModelProvider(requireActivity()).get(CloudSyncViewModel.class);

				// Both observers use the view lifecycle owner, so no updates reach a destroyed
				// view.
				cloudSyncViewModel.profilesSyncState.observe(getViewLifecycleOwner(), new ConnectionMenuObserver(this, 0));
				cloudSyncViewModel.generationState.observe(getViewLifecycleOwner(), new ConnectionMenuObserver(this, 1));

				// Show the code input directly
				if (cloudAuthContainer != null) cloudAuthContainer.setVisibility(View.GONE);
				if (cloudContentContainer != null) cloudContentContainer.setVisibility(View.VISIBLE);

				// Hide the Google sign-in controls
				if (cloudGoogleSignInButton != null) cloudGoogleSignInButton.setVisibility(View.GONE);
				if (cloudAuthErrorText != null) cloudAuthErrorText.setVisibility(View.GONE);
				if (cloudAuthProgress != null) cloudAuthProgress.setVisibility(View.GONE);

				if (cloudValidateButton != null) {
					cloudValidateButton.setOnClickListener(new ConnectionMenuClickListener(this, 0));
				}
				if (cloudGoogleSignInButton != null) {
					cloudGoogleSignInButton.setOnClickListener(new ConnectionMenuClickListener(this, 1));
				}
			} catch (Exception e) {
				Log.w("ConnectionMenuSlideFragment", "initCloudSyncSection failed", e);
			}
		}
	}

	/**
	 * Hides every other panel and leaves none of the three cards selected, since cloud sync is
	 * reached from a separate button.
	 */
	public final void showCloudSyncSection() {
		if (cloudSyncView == null) return;

		// Cacher les autres sections
		qrCodeView.setVisibility(View.GONE);
		urlInputView.setVisibility(View.GONE);
		xtreamInputView.setVisibility(View.GONE);

		// Afficher Cloud Sync
		cloudSyncView.setVisibility(View.VISIBLE);
		cloudSyncView.setAlpha(0f);
		cloudSyncView.animate().alpha(1f).setDuration(300).start();

		// Mettre à jour les cards
		updateCardState(qrMethodCard, false, false);
		updateCardState(idMethodCard, false, false);
		updateCardState(urlMethodCard, false, false);

		// Reset sync ViewModel state
		CloudSyncViewModel model = cloudSyncViewModel;
		// Both sign-in and generation are put back to PairingState(1, null, null), so a previous
		// attempt's result does not carry into this visit.
		if (model != null) {
			model.signInState.setValue(new PairingState(1, null, null));
			model.generationState.setValue(new PairingState(1, null, null));
		}

		// Clear the code input and reset the status text
		if (cloudCodeInput != null) cloudCodeInput.setText(null);
		if (cloudSyncStatusText != null) {
			setStatusColor(R.color.text_secondary);
			cloudSyncStatusText.setText(R.string.cloud_sync_description);
		}
		if (cloudSyncProgress != null) cloudSyncProgress.setVisibility(View.GONE);

		// Focus suitable element based on current state
		if (cloudContentContainer != null && cloudContentContainer.getVisibility() == View.VISIBLE) {
			// Signed-in state: focus the code input field
			if (cloudCodeInput != null) cloudCodeInput.requestFocus();
		} else {
			// Sign-in state: focus the Google sign-in button
			if (cloudGoogleSignInButton != null) cloudGoogleSignInButton.requestFocus();
		}
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it through ThemeColors against
	 * the current context; it does nothing when the status view is missing or the fragment is
	 * detached.
	 */
	public final void setStatusColor(int color) {
		if (cloudSyncStatusText == null) return;
		Context context = getContext();
		if (context == null) return;
		cloudSyncStatusText.setTextColor(ThemeColors.resolveColor(color, context));
	}

	/**
	 * Hides the progress bar and resets the color on every call. A non-empty message takes
	 * precedence over the flag, so the success and generic-error strings apply only when the
	 * message is null or empty.
	 */
	public final void showSyncStatus(String message, boolean success) {
		if (cloudSyncProgress != null) {
			cloudSyncProgress.setVisibility(View.GONE); }

		if (cloudSyncStatusText != null) {
			// Reset to the default secondary text color
			setStatusColor(R.color.text_secondary);
			if (!TextUtils.isEmpty(message)) {
				cloudSyncStatusText.setText(message);
			} else if (success) {
				cloudSyncStatusText.setText(R.string.cloud_sync_import_success);
			} else {
				cloudSyncStatusText.setText(R.string.cloud_sync_error_generic);
			}
		}
	}

	/**
	 * Prefers a non-empty String "deviceName", then a non-empty String "model", and otherwise uses
	 * the unknown-device string. For example, {"deviceName": "", "model": "X"} gives "X", and
	 * non-String values are ignored.
	 */
	public final String getDeviceLabel(Map<?, ?> data) {
		if (data == null || data.isEmpty()) {
			return getString(R.string.cloud_sync_device_unknown);
		}
		Object deviceName = data.get("deviceName");
		if (deviceName instanceof String && !((String) deviceName).isEmpty()) {
			return (String) deviceName;
		}
		Object model = data.get("model");
		if (model instanceof String && !((String) model).isEmpty()) {
			return (String) model;
		}
		return getString(R.string.cloud_sync_device_unknown);
	}
}
