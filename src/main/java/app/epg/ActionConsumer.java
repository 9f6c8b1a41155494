/*
 * Dispatches one of four callback actions chosen by kind, and each kind reads target and payload
 * as a different type. Kinds 0 and 1 show or hide a media row's icon from a Boolean. Kind 2 makes
 * the tapped filter button the only selected one in a list and records it on the search activity.
 * Kind 3 hands a session recovery result and a string to the splash activity on the UI thread. The
 * casts are unchecked, so a consumer built with the wrong objects for its kind throws a
 * ClassCastException when accept runs.
 */
package app.epg;

import android.widget.Button;

import app.session.SessionRecoveryResult;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.List;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionConsumer(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        // 8 is View.GONE and 0 is View.VISIBLE, so a false value takes the icon out of the layout
        // instead of only hiding it; a null value throws when it is unboxed.
        int visibility = 8;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0: {
                Boolean visible = (Boolean) value;
                MediaViewHolder holder = (MediaViewHolder) target;
                holder.iconView.setVisibility(visible.booleanValue() ? 0 : visibility);
                FilmEntity item = (FilmEntity) payload;
                int id = item.id;
                break;
            }
            case 1: {
                Boolean isVisible = (Boolean) value;
                MediaViewHolder holder = (MediaViewHolder) target;
                holder.iconView.setVisibility(isVisible.booleanValue() ? 0 : visibility);
                SerieEntity serie = (SerieEntity) payload;
                int localId = serie.localId;
                break;
            }
            case 2: {
                Button selectedButton = (Button) value;
                int stateIdle = GlobalSearchActivity.STATE_IDLE;
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                // Selected and activated are both set on every button in the same pass, which
                // clears the previous choice; null entries in the list are skipped.
                for (Button b : (List<Button>) payload) {
                    if (b == null) continue;
                    b.setSelected(b == selectedButton);
                    b.setActivated(b == selectedButton);
                }
                activity.defaultFilterButton = selectedButton;
                break;
            }
            case 3: {
                SessionRecoveryResult result = (SessionRecoveryResult) value;
                int defaultFlag3 = SplashActivity.INITIAL_STATE;
                SplashActivity activity = (SplashActivity) target;
                // runOnUiThread runs the task at once when the caller is already on the UI thread,
                // and otherwise queues it there.
                activity.runOnUiThread(new ActivityTask(activity, result, (String) payload, 23));
                break;
            }
            default:
                // The onboarding kind is created nowhere in the app, so it has no body here.
                break;
        }
    }
}
