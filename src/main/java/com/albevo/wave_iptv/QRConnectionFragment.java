/*
 * Runs a QR-code sign-in session. It encodes a link that carries a fresh random ID, shows it in
 * the host activity's overlay image, and watches that ID's node under the Realtime Database path
 * m3uLinks. onCreateView creates dbRef, which every Firebase call here uses, so it must run before
 * any session starts. generateQrCode tears down the previous session, builds the new ID and image,
 * updates the activity's controls, then listens with a ten-minute timeout on the main handler.
 * onDestroy removes the listener, the timeout and the node.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.remote.g_2;

import app.epg.DispatchRunnable3;
import app.epg.FlipAnimationRunnable;
import app.epg.Marker5;

import app.session.SessionManager;

import app.util.CallbackRouter;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Fragment intégré pour la connexion QR Code
 */
public class QRConnectionFragment extends Fragment {

    // Activité parent
    public Marker5 listener;
    /**
     * Created afresh on every attach and kept after detach; generateQrCode records the connection
     * mode and the active-session flag through it.
     */
    public SessionManager sessionManager;

    // Firebase
    public DatabaseReference dbRef;
    /**
     * Key of the current session's child under m3uLinks. It is null until the first generateQrCode
     * and stays set after deleteQrEntry, so later teardown calls target the same node again.
     */
    public String qrId;
    public CallbackRouter valueListener;

    // Views
    public CardView qrCodeCard;
    /**
     * Looked up in the activity's layout, not the fragment's. It stays null when there is no
     * activity, and generateQrCode then skips showing the bitmap.
     */
    public ImageView qrOverlayImage;
    public TextView qrStatusText;
    public TextView instructionsText;
    public Button generateButton;
    public Button refreshButton;

    // État
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public DispatchRunnable3 timeoutRunnable;

    /**
     * Flips start away and end into view. End is made visible and opaque but turned edge-on at
     * -90°, start turns to 90° in 300 ms on a hardware layer, and FlipAnimationRunnable with mode
     * 1 runs when that turn ends.
     */
    public static void animateFlip(ImageView start, ImageView end) {
        // Camera distance scales with screen density so the perspective looks alike on all
        // screens; at density 2.0 it is 16000.
        float cameraDistance = start.getResources().getDisplayMetrics().density * 8000;
        start.setCameraDistance(cameraDistance);
        end.setCameraDistance(cameraDistance);

        end.setVisibility(View.VISIBLE);
        end.setAlpha(1f);
        end.setRotationY(-90f);

        start.animate()
                .rotationY(90f)
                .setDuration(300)
                .withLayer()
                .withEndAction(new FlipAnimationRunnable(start, end, 1))
                .start();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A context that doesn't implement Marker5 leaves listener null, and an encoding error is
        // then reported to no host.
        if (context instanceof Marker5) {
            listener = (Marker5) context;
        }
        sessionManager = new SessionManager(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The QR card and both buttons start hidden and the texts get their fixed strings; nothing
        // is encoded until generateQrCode.
        View view = inflater.inflate(R.layout.fragment_qr_integrated, container, false);

        // Cards
        CardView explanationCard = view.findViewById(R.id.qr_explanation_card);
        qrCodeCard = view.findViewById(R.id.qr_code_card);
        CardView instructionsCard = view.findViewById(R.id.instructions_card);

        ImageView qrCodeImage = view.findViewById(R.id.qr_code_image);
        qrStatusText = view.findViewById(R.id.qr_status_text);
        instructionsText = view.findViewById(R.id.instructions_text);

        // Buttons
        generateButton = view.findViewById(R.id.btn_generate_qr);
        refreshButton = view.findViewById(R.id.btn_refresh_qr);
        if (generateButton != null) {
            generateButton.setVisibility(View.GONE);
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }

        // Overlay QR de l'activité
        if (getActivity() != null) {
            qrOverlayImage = getActivity().findViewById(R.id.ivQRCodeOverlay);
        }

        // Explications
        TextView explanationTitle = view.findViewById(R.id.explanation_title);
        TextView explanationText = view.findViewById(R.id.explanation_text);

        explanationTitle.setText(R.string.qr_explanation_title);
        explanationText.setText(R.string.qr_explanation_text);
        instructionsText.setText(R.string.qr_instructions_text);
        qrStatusText.setText(R.string.qr_status_waiting);

        // S'assurer que le QR code est caché au début
        qrCodeCard.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);

        // Initialiser Firebase
        dbRef = FirebaseDatabase.getInstance("https://link-portal-db.example/")
                .getReference().child("m3uLinks");

        return view;
    }

    @Override
    public final void onDestroy() {
        // deleteQrEntry calls stopListening again after removing the node; that second call finds
        // both fields null and does nothing.
        super.onDestroy();
        // Nettoyer les listeners Firebase
        stopListening();
        // Supprimer l'entrée Firebase si elle existe
        deleteQrEntry();
    }

    /**
     * deleteQrEntry must run before qrId is replaced, because stopListening removes the listener
     * from the node named by the current qrId.
     */
    public final void generateQrCode() {
        // Marquer que la session QR est en cours
        if (sessionManager != null) {
            // The mode is set before encoding, so it stays "qr" even when encoding fails, while
            // the active flag is set only on success.
            sessionManager.setConnectionMode("qr");
        }

        // Statut "Génération en cours..."
        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_generating);
        }

        // Libérer la session précédente (listener, timeout, entrée) avant de changer d'ID
        deleteQrEntry();

        // Générer un ID pour cette session
        qrId = "qr_" + System.currentTimeMillis() + "_" + new BigInteger(128, new SecureRandom()).toString();
        // The ID goes in the link's id parameter. It is qr_, the time in milliseconds, an
        // underscore, and a random number below 2^128 in decimal, which has up to 39 digits.
        String qrContent = "https://link-portal.example/?id=" + qrId;

        try {
            // Générer le QR Code
            BitMatrix matrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 512, 512, null);
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            // Convertir en Bitmap (même taille que la matrice)
            Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Each set module becomes a black pixel and every other one white, and two colours fit
            // RGB_565. At 512 by 512 this is 262,144 setPixel calls.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    qrBitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // Afficher dans l'overlay avec animation de rotation
            if (qrOverlayImage != null && getActivity() != null) {
                // Récupérer l'image du logo
                ImageView appLogo = getActivity().findViewById(R.id.ivAppLogo);
                
                // Préparer l'overlay QR (invisible au début)
                qrOverlayImage.setImageBitmap(qrBitmap);
                qrOverlayImage.setVisibility(View.VISIBLE);
                qrOverlayImage.setAlpha(0f);
                
                // Animation de rotation du logo vers le QR code
                if (appLogo != null) {
                    // Animer la rotation du logo jusqu'à 90°
                    float cameraDistance = appLogo.getResources().getDisplayMetrics().density * 8000;
                    // Uses the same density-based camera distance as animateFlip. Here the overlay
                    // keeps alpha 0 and its current rotation, and FlipAnimationRunnable runs with
                    // mode 0 instead of 1.
                    appLogo.setCameraDistance(cameraDistance);
                    qrOverlayImage.setCameraDistance(cameraDistance);
                    appLogo.animate()
                        .rotationY(90f)
                        .setDuration(300)
                        .withLayer()
                        .withEndAction(new FlipAnimationRunnable(appLogo, qrOverlayImage, 0))
                        .start();
                } else {
                    // Fallback si le logo n'est pas trouvé : animation simple d'apparition
                    qrOverlayImage.setCameraDistance(8000 * qrOverlayImage.getResources().getDisplayMetrics().density);
                    // Without a logo the overlay turns alone from -180° to 0° in 600 ms, already
                    // opaque, easing in and out.
                    qrOverlayImage.setRotationY(-180f);
                    qrOverlayImage.setAlpha(1f);
                    qrOverlayImage.animate()
                        .rotationY(0f)
                        .setDuration(600)
                        .withLayer()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                }
            }

            // Désactiver le bouton Charger
            if (getActivity() != null) {
                // The load button stays disabled and half transparent during a session; only the
                // encoding-failure branch below turns it back on.
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(false);
                    btnLoad.setAlpha(0.5f);  // Indicateur visuel que le bouton est désactivé
                }
                
                // Sélectionner le premier onglet et lui donner le focus
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                    
                    ViewGroup tabViewParent = (ViewGroup) tabLayout.getChildAt(0);
                    if (tabViewParent != null && tabViewParent.getChildCount() > 0) {
                        tabViewParent.getChildAt(0).requestFocus();
                    }
                }
            }

            // Statut "Prêt"
            if (qrStatusText != null) {
                qrStatusText.setText(R.string.qr_status_ready);
            }

            // Démarrer l'écoute Firebase
            listenForConnection();

            // Marquer la session QR comme active
            if (sessionManager != null) {
                sessionManager.setQrSessionActive(true);
            }

            Log.d("QRConnectionFragment", "QR Code generated successfully with ID: " + qrId);

        } catch (WriterException e) {
            // On failure no listener or timeout is started, but qrId already holds the new ID.
            Log.e("QRConnectionFragment", "Error generating QR Code", e);
            if (qrStatusText != null) {
                qrStatusText.setText(R.string.qr_status_error);
            }
            // Réactiver le bouton Charger
            if (getActivity() != null) {
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(true);
                    btnLoad.setAlpha(1f);
                }
            }
            // The cast requires the attached Marker5 to be an M3ULoadingActivity.
            if (listener != null) {
                ((M3ULoadingActivity) listener).handleQrError("QR Code generation failed");
            }
        }
    }

    /**
     * Keeps at most one value listener and one timeout alive at a time. Requires dbRef from
     * onCreateView and a non-null qrId.
     */
    public final void listenForConnection() {
        // The old listener is removed from the node of the current qrId, which is its own node
        // only if qrId hasn't changed since it was attached.
        if (valueListener != null) {
            stopListening();
        }

        valueListener = new CallbackRouter(this, 19);

        // The listener stays on this node until stopListening removes it; Firebase calls it with
        // the node's current value and again on each change.
        dbRef.child(qrId).addValueEventListener(valueListener);

        // Timeout
        timeoutRunnable = new DispatchRunnable3(this, 15);
        mainHandler.postDelayed(timeoutRunnable, 600_000); // 10 minutes
    }

    /**
     * Each half runs on its own and nulls its field, so repeated calls do nothing. The listener is
     * removed only while qrId is set, since it was attached under that ID.
     */
    public final void stopListening() {
        if (valueListener != null && qrId != null) {
            dbRef.child(qrId).removeEventListener(valueListener);
            valueListener = null;
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * removeValue runs asynchronously and reports to the g_2 handlers, while stopListening runs at
     * once without waiting for the deletion.
     */
    public final void deleteQrEntry() {
        if (qrId != null) {
            dbRef.child(qrId).removeValue()
                    .addOnSuccessListener(new g_2(11))
                    .addOnFailureListener(new g_2(12));
        }
        stopListening();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }
}
