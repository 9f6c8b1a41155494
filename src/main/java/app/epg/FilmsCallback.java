/*
 * Acts as a PIN dialog callback, an RxJava Consumer and a PIN cancel listener for FilmsActivity,
 * with kind choosing the behaviour in every method. accept handles paged catalogue results, total
 * counts, group count warm-up and their errors. It does this by updating the activity's paging
 * fields (contentIndex, lastSearchLength, loadFailed) and its adapter; loadFailed is set true
 * while contentIndex is below lastSearchLength. onPinResult and onCancel react to the PIN dialog.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.session.PinCheckResult;
import app.util.AppUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

import obrafen.ui.Callback;
import obrafen.ui.PinCancelListener;

import java.util.ArrayList;
import java.util.List;

public final class FilmsCallback implements io.reactivex.rxjava3.functions.Consumer<Object>, Callback, PinCancelListener {
    public final int kind;
    public final FilmsActivity activity;

    public FilmsCallback(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The kind 10 branch and the default branch react the same way. Ordinals 1, 2 and 3 each get
     * their own message, and 3 also marks the field with an error; other ordinals get the generic
     * message. Every case re-enables the OK button.
     */
    @Override
    public void onPinResult(PinCheckResult result, BackgroundTask task, Button okButton, EditText pinEditText) {
        FilmsActivity _this = activity;
int i = kind;
switch (i) {
    case 10:
        switch (result.ordinal()) {
            case 1:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_not_configured, _this, 1);
                okButton.setEnabled(true);
                break;
            case 2:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_inactive, _this, 1);
                okButton.setEnabled(true);
                break;
            case 3:
                pinEditText.setError(_this.getString(R.string.error_pin_incorrect));
                AppUtils.makeCustomToast(_this, _this.getString(R.string.error_pin_incorrect), 0).show();
                okButton.setEnabled(true);
                break;
            default:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_generic, _this, 1);
                okButton.setEnabled(true);
        }
        break;
    default:
        switch (result.ordinal()) {
            case 1:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_not_configured, _this, 1);
                okButton.setEnabled(true);
                break;
            case 2:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_inactive, _this, 1);
                okButton.setEnabled(true);
                break;
            case 3:
                pinEditText.setError(_this.getString(R.string.error_pin_incorrect));
                AppUtils.makeCustomToast(_this, _this.getString(R.string.error_pin_incorrect), 0).show();
                okButton.setEnabled(true);
                break;
            default:
                AppHelpers.INSTANCE.showActivityToast(_this, R.string.error_pin_generic, _this, 1);
                okButton.setEnabled(true);
        }
    }
}

@Override
    public void accept(Object object) {
        FilmsActivity _this = activity;
        int i = kind;
switch (i) {
    case 0:
        // Kind 0 receives the next page as a List; an empty page clears loadFailed.
        List items = (List) object;
        FilmsActivity filmsActivity = _this;
if (!items.isEmpty()) {
    filmsActivity.allEntities.addAll(items);
    filmsActivity.contentIndex = items.size() + filmsActivity.contentIndex;
    String resolvedSortKey = filmsActivity.resolveSortKey(filmsActivity.sortKey);
// With the date_ajout sort, groups not loaded and an empty count cache, the page is appended as
// is; otherwise the whole accumulated list is re-sorted and replaces the adapter items.
if ("date_ajout".equals(resolvedSortKey) && 
            !filmsActivity.groupsLoaded && 
            filmsActivity.countCache.isEmpty()) {
    filmsActivity.adapter.addItems(items);
} else {
    filmsActivity.sortItems(filmsActivity.allEntities, filmsActivity.countCache);
    filmsActivity.adapter.setItems(new ArrayList<>(filmsActivity.allEntities));
}
    filmsActivity.loadFailed = filmsActivity.contentIndex < filmsActivity.lastSearchLength;
    if (filmsActivity.contentIndex >= filmsActivity.lastSearchLength) {
        filmsActivity.loadFailed = false;
    }
    // The indicator index is the last loaded position clamped to the adapter range: 50 rows with
    // contentIndex 50 gives 49, and an empty adapter gives 0.
    int itemCount = filmsActivity.adapter.items.size();
    int centerIndex = Math.max(itemCount - 1, 0);
    int lastLoadedIndex = filmsActivity.contentIndex - 1;
    int boundedIndex = Math.min(lastLoadedIndex, centerIndex);
    int indicatorIndex = Math.max(0, boundedIndex);
    filmsActivity.updateCountIndicator(indicatorIndex);
    // FilmsActivityTask with code 26 is posted only when more items remain and the list cannot
    // scroll further down.
    if (filmsActivity.loadFailed && filmsActivity.recyclerView != null && 
                !filmsActivity.recyclerView.canScrollVertically(1)) {
    filmsActivity.recyclerView.post(new FilmsActivityTask(filmsActivity, 26));
}
} else {
    filmsActivity.loadFailed = false;
}
// isSearching is cleared for empty and non-empty pages alike; kind 1 clears it on error.
filmsActivity.isSearching = false;
break;
    case 1:
        Throwable throwable = (Throwable) object;
        _this.isSearching = false;
break;
    case 3:
        Boolean previousCountsLoaded = (Boolean) object;
        FilmsActivity activity = _this;
// Kind 3 ignores the Boolean it receives and recomputes countsLoaded from the activity before
// applying cached counts.
activity.countsLoaded = activity.computeCountsLoaded();
activity.countsLoading = false;
activity.applyCachedCounts();
break;
    case 4:
        Throwable error = (Throwable) object;
        _this.countsLoading = false;
        Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", error);
        break;
    case 6:
        Throwable throwable2 = (Throwable) object;
        // Kind 6 replaces the list with an error message in countView.
        _this.countView.setText(_this.getString(R.string.btn_erreur_lors_du_chargement_des_donnees));
        _this.countView.setVisibility(View.VISIBLE);
        _this.recyclerView.setVisibility(View.GONE);
        break;
    case 13:
        // Kinds 13 and 16 store the total and recompute loadFailed. Kind 16 also requires a
        // non-null list that cannot scroll down before posting task 26, while 13 posts whenever
        // the activity is not grouped and items remain.
        Integer total = (Integer) object;
        FilmsActivity activity2 = _this;
activity2.lastSearchLength = total.intValue();
activity2.loadFailed = activity2.contentIndex < activity2.lastSearchLength;
activity2.updateCountIndicator(0);
if (!activity2.groupedMode && activity2.loadFailed) {
    activity2.recyclerView.post(new FilmsActivityTask(activity2, 26));
}
break;
    case 14:
        Throwable throwable3 = (Throwable) object;
        _this.loadFailed = false;
break;
    case 15:
        Throwable error2 = (Throwable) object;
        FilmsActivity activity3 = _this;
        activity3.countsLoaded = false;
activity3.isLoading = false;
// On a count failure, a reload queued while loading runs now through loadMediaItems.
if (activity3.pendingReload) {
    activity3.pendingReload = false;
    activity3.loadMediaItems();
}
break;
    case 16:
        Integer total2 = (Integer) object;
        FilmsActivity activity4 = _this;
activity4.lastSearchLength = total2.intValue();
activity4.loadFailed = activity4.contentIndex < activity4.lastSearchLength;
activity4.updateCountIndicator(0);
if (!activity4.groupedMode && activity4.loadFailed && activity4.recyclerView != null && 
                !activity4.recyclerView.canScrollVertically(1)) {
    activity4.recyclerView.post(new FilmsActivityTask(activity4, 26));
}
break;
    default:
        Throwable throwable4 = (Throwable) object;
        _this.loadFailed = false;
break;
}
}

@Override
    public void onCancel() {
        FilmsActivity _this = activity;
switch (kind) {
    // Kind 9 clears gridReady on cancel; every other kind clears isFirstLoad.
    case 9:
        _this.gridReady = false;
        break;
    default:
        _this.isFirstLoad = false;
}
}
}
