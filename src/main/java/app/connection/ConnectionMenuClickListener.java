/*
 * Handles clicks on the connection menu slide, with the mode fixed at construction picking the
 * action. The actions are confirming a cloud pairing code, sign-in, choosing the QR, Xtream, URL,
 * cloud-sync or local-backup method, and submitting the URL or Xtream form. Each action reads
 * state held on the shared fragment: view model, input fields, host activity and flow tracker. The
 * two submit actions clear old field errors and validate trimmed input with UrlValidationUtils
 * before handing the values to the host activity. The pairing action instead publishes
 * PairingState values to the view model's LiveData and calls a cloud function whose outcome
 * returns through CloudSyncCallbacks.
 */
package app.connection;

import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;
import app.content.CloudSyncFailure;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.async.callbacks.CloudSyncCallbacks;
import app.async.callbacks.PairingState;
import app.content.CloudSyncRepository;
import app.content.CloudTaskContinuation;
import app.onboarding.tasks.AppIntroTask;
import app.util.UrlValidationUtils;
import app.logging.DebugLogger;
import app.device.DeviceRegistration;
import app.model.ParseResult;

import java.util.HashMap;

public final class ConnectionMenuClickListener implements android.view.View.OnClickListener {
    /**
     * Selects the action in onClick: 0 confirms a pairing code, 1 is sign-in, 2 to 6 choose a
     * method, 7 submits the URL form, and any other value submits the Xtream form.
     */
    public final int mode;

    public ConnectionMenuClickListener(ConnectionMenuSlideFragment connectionMenuSlideFragment,
                                       int i) {
        this.mode = i;
        this.fragment = connectionMenuSlideFragment;
    }

    public final ConnectionMenuSlideFragment fragment;

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                final ConnectionMenuSlideFragment pairingFragment = this.fragment;
                // Without a view model the pairing click does nothing at all, not even an error
                // state.
                if (pairingFragment.cloudSyncViewModel != null) {
                    androidx.appcompat.widget.AppCompatEditText appCompatEditText = pairingFragment.cloudCodeInput;
                    // A missing input field or missing text yields an empty code, which then fails
                    // the emptiness check below.
                    final String trim =
                            (appCompatEditText != null && appCompatEditText.getText() != null) ? pairingFragment.cloudCodeInput.getText().toString().trim() : "";
                    CloudSyncViewModel cloudSyncViewModel = pairingFragment.cloudSyncViewModel;
                    DeviceRegistration deviceRegistration =
                            pairingFragment.deviceRegistration;
                    MutableLiveData generationState =
                            cloudSyncViewModel.generationState;
                    // Both failures publish state 4 with a failure reason and send no request. An
                    // empty code gives CloudSyncFailure(1, 1), and a missing device registration
                    // gives the unknown failure.
                    if (trim == null || trim.trim().isEmpty()) {
                        CloudSyncFailure emptyCodeReason = new CloudSyncFailure(1, 1);
                        generationState.setValue(new PairingState(4, null, emptyCodeReason));
                        return;
                    } else if (deviceRegistration == null) {
                        CloudSyncFailure missingDeviceReason = CloudSyncFailure.unknown();
                        generationState.setValue(new PairingState(4, null, missingDeviceReason));
                        return;
                    } else {
                        // Upper-casing with Locale.ROOT makes the result independent of the device
                        // language; for example " ab12 " becomes "AB12" before it is logged and
                        // sent.
                        final String normalizedCode =
                                trim.trim().toUpperCase(java.util.Locale.ROOT);
                        StringBuilder pairingLog =
                                new StringBuilder("confirmPairingCode() code=")
                                        .append(normalizedCode).append(" device=");
                        String deviceId = (String) deviceRegistration.deviceId;
                        pairingLog.append(deviceId);
                        Log.d("CloudSyncViewModel", pairingLog.toString());
                        // State 2 with no data or reason is published before the request starts,
                        // so observers can react before either callback reports the result.
                        generationState.setValue(new PairingState(2, null, null));
                        CloudSyncRepository syncRepository = cloudSyncViewModel.syncRepository;
                        HashMap payload = new HashMap<>();
                        payload.put("code", normalizedCode);
                        payload.put("targetDeviceId", deviceId);
                        // The device info is copied into a new HashMap, so the payload does not
                        // hold the registration's own map.
                        payload.put("deviceInfo", new HashMap<>((HashMap) deviceRegistration.deviceInfo));
                        // Runs after the code, target device and device info are in the payload
                        // and before the payload is logged and sent.
                        CloudSyncRepository.attachAuthContext(payload);
                        Log.d("CloudSyncRepository", "confirmPairingCode() code=" + normalizedCode + " payload=" + payload);
                        // Calls the confirmSyncPairing callable. Its result passes through
                        // CloudTaskContinuation mode 1 first, then success goes to
                        // CloudSyncCallbacks mode 2 and failure to mode 3, both on the same view
                        // model.
                        syncRepository.functions.getHttpsCallable("confirmSyncPairing").call(payload).continueWith(new CloudTaskContinuation(syncRepository, 1)).addOnSuccessListener(new CloudSyncCallbacks(cloudSyncViewModel, 2)).addOnFailureListener(new CloudSyncCallbacks(cloudSyncViewModel, 3));
                        return;
                    }
                }
                return;
            case 1:
                final ConnectionMenuSlideFragment signInFragment = this.fragment;
                // The logged allow and client flags are the constant false, so once the two guards
                // pass, the click always ends in the blocked branch below.
                Log.d("ConnectionMenuSlideFragment", "Google sign-in click allow=" + false + " client=" + false);
                if (signInFragment.cloudSyncViewModel == null) {
                    Log.w("ConnectionMenuSlideFragment", "Google sign-in click ignored (viewModel null)");
                    return;
                } else if (signInFragment.getContext() == null) {
                    Log.w("ConnectionMenuSlideFragment", "Google sign-in click ignored (context null)");
                    return;
                } else {
                    Log.w("ConnectionMenuSlideFragment", "Google sign-in blocked (allowGoogleSignIn=false)");
                    // Passes the localized sign-in-unavailable text to the view model through
                    // clearPairingError.
                    signInFragment.cloudSyncViewModel.clearPairingError(signInFragment.getString(R.string.cloud_sync_sign_in_unavailable));
                    return;
                }
            case 2:
                ConnectionMenuSlideFragment qrFragment = this.fragment;
                // Cases 2 to 4 record the chosen method with the flow tracker and then switch the
                // visible form, the same calls the focus listener makes when a method card gains
                // focus.
                qrFragment.flowTracker.trackConnectionMethodSelected("qr");
                qrFragment.showQrMethod();
                return;
            case 3:
                ConnectionMenuSlideFragment idFragment = this.fragment;
                idFragment.flowTracker.trackConnectionMethodSelected("xtream");
                idFragment.switchToIdMethod();
                return;
            case 4:
                ConnectionMenuSlideFragment urlMethodFragment = this.fragment;
                urlMethodFragment.flowTracker.trackConnectionMethodSelected("url");
                urlMethodFragment.switchToUrlMethod();
                return;
            case 5:
                ConnectionMenuSlideFragment cloudSyncFragment = this.fragment;
                cloudSyncFragment.flowTracker.trackConnectionMethodSelected("cloud_sync");
                com.albevo.wave_iptv.onboarding.AppIntroActivity appIntroActivity =
                        cloudSyncFragment.introActivity;
                if (appIntroActivity != null) {
                    // Cloud sync and local backup (case 6) both go through runWithPremiumCheck,
                    // handing it AppIntroTask modes 2 and 3 respectively.
                    appIntroActivity.runWithPremiumCheck(new AppIntroTask(appIntroActivity, 2));
                    return;
                } else {
                    Log.w("ConnectionMenuSlideFragment", "Cloud sync requested but listener is null");
                    return;
                }
            case 6:
                ConnectionMenuSlideFragment backupFragment = this.fragment;
                backupFragment.flowTracker.trackConnectionMethodSelected("local_backup_restore");
                // Unlike the cloud-sync case, a missing activity here is skipped without a log
                // line.
                AppIntroActivity backupActivity = backupFragment.introActivity;
                if (backupActivity != null) {
                    backupActivity.runWithPremiumCheck(new AppIntroTask(backupActivity, 3));
                    return;
                }
                return;
            case 7:
                final ConnectionMenuSlideFragment urlFragment = this.fragment;
                // Errors left from an earlier attempt are cleared on both fields before the new
                // validation.
                ConnectionMenuSlideFragment.clearF_errue(urlFragment.urlInput);
                ConnectionMenuSlideFragment.clearF_errue(urlFragment.urlEpgInput);
                final String url = urlFragment.urlInput.getText() != null ? urlFragment.urlInput.getText().toString().trim() : "";
                // An empty URL is flagged on the field itself and stops here. A URL that
                // validateUrl rejects shows the validator's own error text instead.
                if (url.isEmpty()) {
                    ConnectionMenuSlideFragment.showFiedError(urlFragment.urlInput, urlFragment.getString(R.string.error_url_empty));
                    return;
                }
                ParseResult urlResult = UrlValidationUtils.validateUrl(url);
                if (!urlResult.valid) {
                    ConnectionMenuSlideFragment.showFiedError(urlFragment.urlInput, (String) urlResult.error);
                    return;
                }
                AppCompatEditText urlEpgField = urlFragment.urlEpgInput;
                // The EPG URL is optional: a missing field or blank text leaves it null. Non-blank
                // text must pass validateUrl, and then the validated value, not the raw text, is
                // used.
                String validatedEpg = null;
                if (urlEpgField != null) {
                    String epgText = urlEpgField.getText() != null ? urlFragment.urlEpgInput.getText().toString().trim() : "";
                    if (!epgText.isEmpty()) {
                        ParseResult epgResult = UrlValidationUtils.validateUrl(epgText);
                        if (!epgResult.valid) {
                            ConnectionMenuSlideFragment.showFiedError(urlFragment.urlEpgInput, (String) epgResult.error);
                            return;
                        }
                        validatedEpg = (String) epgResult.value;
                    }
                }
                final java.lang.String epgUrl = validatedEpg;
                // Without a host activity the form still validates, but nothing is logged or
                // submitted.
                if (urlFragment.introActivity != null) {
                    Log.d("AppIntroActivity", "URL method selected");
                }
                if (urlFragment.introActivity != null) {
                    StringBuilder processingLog = new StringBuilder("Processing URL connection: ");
                    String playlistUrl = (String) urlResult.value;
                    // The playlist URL may carry credentials, so only its masked form is logged.
                    String maskedPlaylistUrl = playlistUrl == null ? "null" : UrlValidationUtils.maskCredentials(playlistUrl);
                    DebugLogger.appendAndLog(processingLog, maskedPlaylistUrl, "ConnectionMenuSlideFragment");
                    com.albevo.wave_iptv.onboarding.AppIntroActivity urlActivity =
                            urlFragment.introActivity;
                    StringBuilder requestLog = new StringBuilder(
                            "URL connection requested: ");
                    requestLog.append(maskedPlaylistUrl);
                    requestLog.append(", epgUrl=");
                    // The EPG URL is masked the same way before logging; a null EPG URL is logged
                    // as the text "null".
                    DebugLogger.appendAndLog(requestLog, epgUrl == null ? "null" : UrlValidationUtils.maskCredentials(epgUrl), "AppIntroActivity");
                    // Submits the validated playlist value from urlResult rather than the raw
                    // field text, together with the optional EPG URL.
                    urlActivity.processUrlConnection(playlistUrl, epgUrl);
                    return;
                }
                return;
            default:
                ConnectionMenuSlideFragment xtreamFragment = this.fragment;
                // All four Xtream fields lose earlier errors before the new check.
                ConnectionMenuSlideFragment.clearF_errue(xtreamFragment.serverInput);
                ConnectionMenuSlideFragment.clearF_errue(xtreamFragment.usernameInput);
                ConnectionMenuSlideFragment.clearF_errue(xtreamFragment.passwordInput);
                ConnectionMenuSlideFragment.clearF_errue(xtreamFragment.xtreamEpgInput);
                String server =
                        xtreamFragment.serverInput.getText() != null ? xtreamFragment.serverInput.getText().toString().trim() : "";
                String username =
                        xtreamFragment.usernameInput.getText() != null ? xtreamFragment.usernameInput.getText().toString().trim() : "";
                String password =
                        xtreamFragment.passwordInput.getText() != null ? xtreamFragment.passwordInput.getText().toString().trim() : "";
                java.util.ArrayList missingFields =
                        new java.util.ArrayList();
                java.lang.String serverError = null;
                // The server is judged by building a full playlist URL with the placeholder
                // credentials "test"/"test" and validating that. Its error is only held here,
                // because missing fields are reported first.
                if (!server.isEmpty()) {
                    ParseResult serverResult = UrlValidationUtils.validateUrl(UrlValidationUtils.buildXtreamPlaylistUrl(server, "test", "test"));
                    serverError = serverResult.valid ? null : (java.lang.String) serverResult.error;
                } else {
                    missingFields.add(xtreamFragment.getString(R.string.text_serveur));
                }
                if (username.isEmpty()) {
                    missingFields.add(xtreamFragment.getString(R.string.text_nom_utilisateur));
                }
                if (password.isEmpty()) {
                    missingFields.add(xtreamFragment.getString(R.string.text_mot_de_passe));
                }
                // One dialog reports every empty field. A single name uses the singular message;
                // two or more are joined with ", ", so a blank server and password give the plural
                // message listing both labels.
                if (!missingFields.isEmpty()) {
                    xtreamFragment.showErrorDialog(missingFields.size() == 1 ? xtreamFragment.getString(R.string.error_field_required, missingFields.get(0)) : xtreamFragment.getString(R.string.error_fields_required, android.text.TextUtils.join(", ", missingFields)));
                    return;
                }
                // A server that fails validation is reported only once all three fields are
                // filled.
                if (serverError != null) {
                    xtreamFragment.showErrorDialog(serverError);
                    return;
                }
                // The optional Xtream EPG URL follows the same rule as the URL form: null when
                // blank, otherwise it must validate and its validated value is passed on.
                AppCompatEditText xtreamEpgField = xtreamFragment.xtreamEpgInput;
                String xtreamEpg = null;
                if (xtreamEpgField != null) {
                    String epgValue = xtreamEpgField.getText() != null ? xtreamFragment.xtreamEpgInput.getText().toString().trim() : "";
                    if (!epgValue.isEmpty()) {
                        ParseResult xtreamEpgResult = UrlValidationUtils.validateUrl(epgValue);
                        if (!xtreamEpgResult.valid) {
                            ConnectionMenuSlideFragment.showFiedError(xtreamFragment.xtreamEpgInput, (String) xtreamEpgResult.error);
                            return;
                        }
                        xtreamEpg = (String) xtreamEpgResult.value;
                    }
                }
                if (xtreamFragment.introActivity != null) {
                    Log.d("AppIntroActivity", "ID method selected");
                }
                if (xtreamFragment.introActivity != null) {
                    // The raw server text and the trimmed credentials are passed to connectXtream,
                    // not the test URL built above, with false as the last argument.
                    Log.d("ConnectionMenuSlideFragment", "Processing Xtream connection: " + server + ", " + username);
                    AppIntroActivity xtreamActivity = xtreamFragment.introActivity;
                    Log.d("AppIntroActivity",
                            new StringBuilder("Xtream connection requested: ").append(server).append(" (epgUrl=")
                                    .append(xtreamEpg == null ? "null" : UrlValidationUtils.maskCredentials(xtreamEpg)).append(")").toString());
                    xtreamActivity.connectXtream(server, username, password, xtreamEpg, false);
                    return;
                }
                return;
        }
    }
}
