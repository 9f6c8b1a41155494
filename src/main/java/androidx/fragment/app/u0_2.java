package androidx.fragment.app;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Back handlers of the app's fragments, one class picked by kind: 0 the onboarding connection menu
 * (an open input section goes back to the QR method, otherwise the activity handles back),
 * 2 the group list (back cancels an edit; only enabled while editing).
 */
public final class u0_2 extends OnBackPressedCallback {
    public final int kind;
    public final Fragment fragment;

    public u0_2(ConnectionMenuSlideFragment fragment) {
        this(fragment, 0);
    }

    public u0_2(Fragment fragment, int kind) {
        super(kind != 2);
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 2) {
            ((GroupListFragment) fragment).finishEditing(true);
            return;
        }
        ConnectionMenuSlideFragment menu = (ConnectionMenuSlideFragment) fragment;
        boolean sectionOpen = isShown(menu.urlInputView) || isShown(menu.xtreamInputView)
                || isShown(menu.cloudSyncView);
        if (sectionOpen && menu.qrCodeView != null) {
            menu.showQrMethod();
            if (menu.qrMethodCard != null) menu.qrMethodCard.requestFocus();
            return;
        }
        // Hands the press on to the activity's own back handling.
        setEnabled(false);
        menu.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
