package androidx.media3.exoplayer.analytics;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.R;

import app.epg.MediaCardViewHolder;

/**
 * The project's merged callback under this name (a shrunk lambda class, no media3 API); kind picks
 * the caller. Kinds 18, 19 and 20 are the global search card's error handlers when the group of a
 * channel, series or film could not be looked up: the group line is hidden, as it is when there
 * is nothing to look up. Kind 22 is the error handler of the next-program lookup: the card says
 * that no guide information is available. Kind 16: the films screen's group looked up by its name
 * (no group id) gives its films or series, shown in the grid as a group load shows them. Other kinds belong to their screens and are not written
 * here.
 */
public final class a_2 implements io.reactivex.rxjava3.functions.Consumer<Object>, obrafen.ui.PinSubmitCallback, app.epg.PlaylistChoiceAdapter.OnChoiceListener, Runnable, app.epg.FocusCallback {

    public final Object first;
    public final Object second;
    public final int kind;

    public a_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        switch (kind) {
            case 18:
            case 19:
            case 20: {
                Log.w("GlobalSearchAdapter", "group lookup failed for " + first, (Throwable) error);
                MediaCardViewHolder holder = (MediaCardViewHolder) second;
                if (holder.durationView != null) {
                    holder.durationView.setVisibility(View.GONE);
                }
                return;
            }
            case 22: {
                Log.w("GlobalSearchAdapter", "next program lookup failed for channel " + first, (Throwable) error);
                MediaCardViewHolder holder = (MediaCardViewHolder) second;
                if (holder.airDateView != null) {
                    holder.airDateView.setText(R.string.epg_info_unavailable);
                }
                return;
            }
            // ---- leaf-epg: kinds 28 and 29, a profile lock (28) or the settings PIN lock (29) once
            // PreferencesFragment.runProfileAction knows whether the PIN is there (a Boolean).
            case 28: {
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) first;
                com.albevo.wave_iptv.entity.UserEntity user = (com.albevo.wave_iptv.entity.UserEntity) second;
                if (Boolean.TRUE.equals(error) && fragment.profileStore != null) {
                    fragment.profileStore.setProfileLocked(user.getUserId(), true);
                }
                // Without a PIN the switch goes back to the stored state.
                fragment.refreshProfileLocks();
                return;
            }
            case 29: {
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) first;
                fragment.setProfilePinLock((android.content.SharedPreferences) second, Boolean.TRUE.equals(error));
                return;
            }
            case 16: {
                com.albevo.wave_iptv.FilmsActivity activity = (com.albevo.wave_iptv.FilmsActivity) first;
                java.util.List items = (java.util.List) error;
                activity.isLoading = false;
                activity.hideLoadingIndicator();
                activity.applyItems(items, true);
                if (items.isEmpty()) activity.showEmptyMessage((String) second);
                else activity.showContentList();
                return;
            }
            default:
                throw new UnsupportedOperationException("analytics.a_2 kind " + kind + " is not written");
        }
    }

    // ---- app-settings: kind 23, the new parental PIN of the group visibility screen

    /**
     * Kind 23 (GroupVisibilityListFragment, the task to run once the PIN exists): stores the PIN
     * as the active parental code of the screen's profile, then closes the dialog and runs the task.
     */
    @Override
    public void onPinSubmitted(app.epg.BackgroundTask dismiss, android.widget.Button submitButton, String enteredPin) {
        if (kind != 23) {
            throw new UnsupportedOperationException("analytics.a_2 kind " + kind + " takes no PIN");
        }
        com.albevo.wave_iptv.GroupVisibilityListFragment fragment = (com.albevo.wave_iptv.GroupVisibilityListFragment) first;
        Runnable continuation = (Runnable) second;
        long userId = fragment.lastRequestId;
        com.albevo.wave_iptv.AppDatabase database = fragment.database;
        fragment.getExecutor().execute(() -> {
            com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
            code.userId = userId;
            code.pinCode = enteredPin;
            code.isActive = true;
            code.lastUpdated = new java.util.Date();
            database.parentalCodeDao().saveCode(code);
            submitButton.post(() -> {
                dismiss.run();
                if (fragment.isAdded()) continuation.run();
            });
        });
    }

    // ---- w3-4: kind 17, the playlist picked in the global search's scope dialog

    /**
     * Kind 17 (GlobalSearchClickListener; first the GlobalSearchActivity, second the dialog): the
     * picked row (its id is -1 for "all playlists") becomes the search scope, as ClickDispatcher's
     * kind 18 applies it, which also closes the dialog.
     */
    @Override
    public void onChoice(int position, Object item) {
        if (kind != 17) {
            throw new UnsupportedOperationException("analytics.a_2 kind " + kind + " takes no choice");
        }
        app.epg.TimedLabel label = (app.epg.TimedLabel) item;
        app.epg.PlaylistScopeOption option = new app.epg.PlaylistScopeOption(label.timestamp == -1L, label.timestamp);
        new app.epg.ClickDispatcher(this, option, 18).onClick(null);
    }

    // ---- app-services: kind 25, the My Wave card (second) to open once its parental PIN is
    // verified (ZalriRixClickListener kind 4, ZalriRixFragment first)

    @Override
    public void run() {
        if (kind != 25) throw new UnsupportedOperationException("analytics.a_2 kind " + kind + " is not a task");
        ((com.albevo.wave_iptv.ZalriRixFragment) first).openEntry((app.zalririx.ChannelEntry) second);
    }

    // ---- w3-3: kind 24, focus moving inside a films section row (FilmsListAdapter)
    /**
     * Kind 24: an item of a section row (first, a SectionViewHolder2; second, its GroupScrollState)
     * took focus: the row remembers it as its selection and scroll target, updates its count, the
     * films screen keeps the section and item (what focusCurrentItem focuses on a return) and shows
     * the item's details. A focus loss changes nothing.
     */
    @Override
    public void onItemFocusChanged(int position, android.view.View itemView, boolean hasFocus) {
        if (kind != 24) {
            throw new UnsupportedOperationException("analytics.a_2 kind " + kind + " takes no focus");
        }
        if (!hasFocus || position < 0) return;
        app.epg.SectionViewHolder2 holder = (app.epg.SectionViewHolder2) first;
        app.epg.GroupScrollState section = (app.epg.GroupScrollState) second;
        holder.selectedIndex = position;
        section.setPendingScroll(position);
        holder.updateCountText(position);
        app.epg.FilmsListAdapter.postSectionPosition(holder.adapter, holder.focusedItemId, position);
        app.epg.FilmsAdapter row = holder.group;
        Object item = row != null && position < row.items.size() ? row.items.get(position) : null;
        if (item != null) holder.adapter.activity.showDetails(item);
    }
}
