/*
 * Shows a dialog with a QR code carrying a per-session id, then waits in Firebase Realtime
 * Database under epgLinks/<id> for data written to that node. onViewCreated prepares linksRef,
 * reuses or generates the id with push(), draws a 600 by 600 bitmap with ZXing and, unless
 * delivered is already true, attaches a LoadResult value listener plus a timeout on the
 * main-thread handler. stopListening detaches both, and onDestroy calls it and then deletes the
 * node. uniqueId and delivered go into the saved state, so a recreated dialog shows the same code.
 */
package com.albevo.wave_iptv.ui.dialogs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wave_iptv.R;

import java.util.HashMap;

import app.dispatch2.DispatchRunnable;

import listeners.LoadResult;

import app.context.AppContext;

import app.theme.ThemeColors;

import app.zalvolin.ClickHandler;

import obrafen.ui.OnEpgUrlReceivedListener;


import app.theme.ThemeStyler;

public class EpgSourceQrDialogFragment extends DialogFragment {
    private static final String TAG = "EpgSourceQrDialog";
    private static final int QR_SIZE = 600;
    private static final String STATE_UNIQUE_ID = "state_unique_id";
    private static final String STATE_DELIVERED = "state_delivered";

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DatabaseReference linksRef;
    public OnEpgUrlReceivedListener epgUrlListener;
    public LoadResult valueListener;
    public ImageView qrImageView;
    public TextView statusView;
    /**
     * Non-null only while a timeout is scheduled; stopListening removes it and clears the field.
     */
    public DispatchRunnable timeoutRunnable;
    /**
     * The push key from linksRef; it is restored in onCreate and reused in onViewCreated if
     * non-blank, so recreation keeps the same node.
     */
    public String uniqueId;
    /**
     * When true at view creation, the dialog shows the received status and attaches no listener or
     * timeout.
     */
    public boolean delivered = false;

    public final AppContext createThemedContext() {
        AppContext context = new AppContext(requireContext(), R.style.AppTheme);
        ThemeColors.applyTheme(requireContext(), context.getTheme());
        context.getTheme().applyStyle(R.style.WaveDialogTheme, true);
        return context;
    }

    public final void setStatus(@StringRes int resId) {
        // statusView is cleared in onDestroyView, so calls made after the view is gone do nothing.
        if (statusView != null) {
            statusView.setText(resId);
        }
    }

    @NonNull
    @Override
    public final LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(createThemedContext());
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WaveDialogTheme);
        // Restores the id and delivered flag before onViewCreated, which depends on both.
        if (savedInstanceState != null) {
            uniqueId = savedInstanceState.getString(STATE_UNIQUE_ID);
            delivered = savedInstanceState.getBoolean(STATE_DELIVERED, false);
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(createThemedContext(), R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_epg_source_qr, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width follows the screen and height the content; on a 1920-pixel-wide screen the
            // dialog is 1382 pixels wide.
            window.setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.72f),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(android.view.Gravity.CENTER);
            window.setDimAmount(0.7f);
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        android.view.View surface = view.findViewById(R.id.layoutDialogSurface);
        qrImageView = view.findViewById(R.id.ivDialogQrCode);
        statusView = view.findViewById(R.id.tvDialogQrStatus);
        Button btnCancel = view.findViewById(R.id.btnDialogCancel);

        ThemeStyler.styleSurface(surface);
        ThemeStyler.styleSecondaryButton(btnCancel, R.attr.waveColorTextSecondary);

        btnCancel.setOnClickListener(new ClickHandler(this, 4));
        setStatus(R.string.qr_status_generating);
        int width = QR_SIZE;
        int height = QR_SIZE;
        // linksRef is built once per fragment instance; if Firebase setup throws, the method stops
        // with the error status and no id or QR is made.
        if (linksRef == null) {
            try {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                database.goOnline();
                linksRef = database.getReference().child("epgLinks");
            } catch (Exception exception) {
                Log.e(TAG, "Unable to prepare Firebase for EPG QR flow", exception);
                setStatus(R.string.qr_status_error);
                return;
            }
        }
        // A new id comes from push() only when none was restored; a failure leaves it null, which
        // the next check turns into the error status.
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            try {
                uniqueId = linksRef.push().getKey();
            } catch (Exception exception) {
                Log.e(TAG, "Unable to generate EPG QR id", exception);
            }
        }
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            setStatus(R.string.qr_status_error);
            return;
        }

        Bitmap qrImage = null;
        // The QR text carries the id and mode=epg, tying the scanned code to the node watched
        // below.
        String qrContent = "https://companion.example/?id=" + uniqueId + "&mode=epg";
        try {
            if (!TextUtils.isEmpty(qrContent)) {
                HashMap<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);
                // UTF-8 encoding with a one-module quiet zone; the matrix is sized to the full 600
                // by 600 bitmap.
                BitMatrix bitMatrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, width, height, hints);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Copies the matrix cell by cell, 360,000 setPixel calls, black for set cells and
                // white otherwise.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrImage = bitmap;
            }
        } catch (Exception ignored) {
        }

        // Any encoding exception leaves qrImage null, so a failure always ends here with the error
        // status.
        if (qrImage == null) {
            setStatus(R.string.qr_status_error);
            return;
        }
        if (qrImageView != null) {
            qrImageView.setImageBitmap(qrImage);
        }
        if (delivered) {
            setStatus(R.string.epg_sources_advanced_qr_received);
        } else {
            setStatus(R.string.qr_status_ready);
            if (linksRef != null && uniqueId != null && !delivered) {
                // Stopping first ensures a repeated onViewCreated never leaves a second listener
                // or timeout attached to the same node.
                stopListening();
                valueListener = new LoadResult(this);
                linksRef.child(uniqueId).addValueEventListener(valueListener);
                timeoutRunnable = new DispatchRunnable(this, 15);
                // The timeout fires after 15 times 60,000 ms, that is 900,000 ms or 15 minutes.
                handler.postDelayed(timeoutRunnable, 15 * 60_000L);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the same QR and node survive recreation.
        outState.putString(STATE_UNIQUE_ID, uniqueId);
        outState.putBoolean(STATE_DELIVERED, delivered);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Views are dropped here, but the Firebase listener stays attached until stopListening
        // runs.
        qrImageView = null;
        statusView = null;
    }

    @Override
    public final void onDestroy() {
        // Listening stops before the node is removed; removal is attempted whenever an id exists,
        // and failures are only logged.
        stopListening();
        if (linksRef != null && uniqueId != null) {
            try {
                linksRef.child(uniqueId).removeValue();
            } catch (Exception exception) {
                Log.w(TAG, "Unable to cleanup EPG QR node", exception);
            }
        }
        super.onDestroy();
    }

    /**
     * Safe to call repeatedly: each step checks for null, and valueListener is cleared even when
     * it could not be removed.
     */
    public final void stopListening() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (linksRef != null && uniqueId != null && valueListener != null) {
            linksRef.child(uniqueId).removeEventListener(valueListener);
        }
        valueListener = null;
    }

    public void setOnEpgUrlReceivedListener(OnEpgUrlReceivedListener listener) {
        epgUrlListener = listener;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host implementing the interface replaces any listener set earlier through
        // setOnEpgUrlReceivedListener.
        if (context instanceof OnEpgUrlReceivedListener) {
            epgUrlListener = (OnEpgUrlReceivedListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared on detach, so a listener given through the setter is lost too.
        epgUrlListener = null;
    }
}
