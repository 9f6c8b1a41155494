/*
 * One dismiss listener shared by several popups; the action index says which owner it serves. For
 * the EPG fragment, FilmsAdapter, ZalriRixFragment and FilmsHistoryAdapter, it returns focus to
 * the remembered view and nulls the owner's popup field, so the owner sees no popup as open. Any
 * other index treats the held object as a Kotlin Function0 and invokes it.
 */
package app.epg;

import android.view.View;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ZalriRixFragment;

import app.history.FilmsHistoryAdapter;

import kotlin.jvm.functions.Function0;

/**
 * Fermeture de popups : rend le focus a la vue d'origine et oublie la popup.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final int action;

    /**
     * Its type depends on the action index: an EpgFragment, FilmsAdapter, ZalriRixFragment,
     * FilmsHistoryAdapter or Function0, and it is cast without checks.
     */
    private final Object activity;


    public PopupDismissListener(Object activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onDismiss() {
        switch (action) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) activity;
                // requestFocus has to run before lastFocusedView is nulled, or the view to return
                // to is lost.
                if (epgFragment.lastFocusedView != null) epgFragment.lastFocusedView.requestFocus();
                epgFragment.programPopup = null;
                epgFragment.lastFocusedView = null;
                break;
            case 1:
                FilmsAdapter filmsAdapter = (FilmsAdapter) activity;
                if (filmsAdapter.anchorView != null) filmsAdapter.anchorView.requestFocus();
                filmsAdapter.popup = null;
                break;
            case 2:
                ZalriRixFragment zalriRixFragment = (ZalriRixFragment) activity;
                // applyPendingUpdate runs before focus is restored and before popupWindow is
                // cleared, so it still sees the popup field set.
                zalriRixFragment.applyPendingUpdate();
                if (zalriRixFragment.lastFocusedView != null) zalriRixFragment.lastFocusedView.requestFocus();
                zalriRixFragment.popupWindow = null;
                break;
            case 3:
                FilmsHistoryAdapter adapter = (FilmsHistoryAdapter) activity;
                if (adapter.anchorView != null) adapter.anchorView.requestFocus();
                adapter.popupWindow = null;
                break;
            default:
                Function0 callback = (Function0) activity;
                // A null callback is accepted and simply does nothing.
                if (callback != null) {
                    callback.invoke();
                }
                break;
        }
    }
}
