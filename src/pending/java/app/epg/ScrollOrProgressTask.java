/*
 * Runs one of two UI jobs, chosen by mode: 0 restores the selected row of a RecyclerView in the TV
 * player and scrolls to it, and any other value updates a progress row on the onboarding screen.
 * The meaning of source and target depends on the mode: a RecyclerView and its adapter for 0,
 * otherwise a section name and the FrameLayout holding the progress rows. In mode 0, count selects
 * the focus strategy and index is the wanted row. In the other mode, count and index are the total
 * and the progress so far, and force shows the section's check icon.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.lang.reflect.Method;

public final class ScrollOrProgressTask implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    /**
     * Typed as Object because it holds different things per mode; run casts it without checks, so
     * a mismatched pair throws ClassCastException.
     */
    public final Object source;
    public final Object target;
    public final int count;
    public final int index;
    public final boolean force;

    public ScrollOrProgressTask(AppCompatActivity activity, Object source, Object target, int count, int index, boolean force, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.count = count;
        this.index = index;
        this.force = force;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object source = this.source;
        AppCompatActivity activity = this.activity;
        switch (mode) {
            default: {
                AppIntroActivity appIntroActivity = (AppIntroActivity) activity;
                String nom = (String) source;
                TextView statusText;
                ImageView statusIcon;
                FrameLayout frame = (FrameLayout) target;
                // The lowercased name is matched against French and English spellings, with or
                // without accents; any other name leaves both views null and nothing on screen
                // changes.
                switch (nom.toLowerCase()) {
                    case "cat\u00e9gories":
                    case "categories":
                        statusText = frame.findViewById(R.id.tvCategoriesLabel);
                        statusIcon = frame.findViewById(R.id.ivCategoriesCheck);
                        break;
                    case "series":
                    case "s\u00e9ries":
                        statusText = frame.findViewById(R.id.tvSeriesLabel);
                        statusIcon = frame.findViewById(R.id.ivSeriesCheck);
                        break;
                    case "vod":
                    case "films":
                        statusText = frame.findViewById(R.id.tvVodLabel);
                        statusIcon = frame.findViewById(R.id.ivVodCheck);
                        break;
                    case "live":
                    case "chaines":
                    case "cha\u00eenes":
                        statusText = frame.findViewById(R.id.tvLiveLabel);
                        statusIcon = frame.findViewById(R.id.ivLiveCheck);
                        break;
                    default:
                        statusText = null;
                        statusIcon = null;
                        break;
                }
                if (statusText != null) {
                    String nomWord = nom.toLowerCase();
                    TextView labelView = statusText;
                    String label;
                    switch (nomWord) {
                        case "cat\u00e9gories":
                        case "categories":
                            label = appIntroActivity.getString(R.string.parallel_categories_processing);
                            break;
                        case "series":
                        case "s\u00e9ries":
                            label = appIntroActivity.getString(R.string.parallel_series_processing);
                            break;
                        case "vod":
                        case "films":
                            label = appIntroActivity.getString(R.string.parallel_vod_processing);
                            break;
                        case "live":
                        case "chaines":
                        case "cha\u00eenes":
                            label = appIntroActivity.getString(R.string.parallel_live_processing);
                            break;
                        default:
                            label = nom;
                            break;
                    }
                    // With a total, the label reads for example "… : 45/120" for index 45 and
                    // count 120. Without a total it shows just the index, and when index is 0 and
                    // force is false the text is left untouched.
                    if (this.count > 0) {
                        labelView.setText(label + " : " + this.index + "/" + this.count);
                    } else if (this.index > 0 || this.force) {
                        labelView.setText(label + " : " + this.index);
                    }
                }
                // The check icon only appears once force is set; the EPG background message is
                // shown and logged the first time, and later calls see it visible and skip it.
                if (statusIcon != null && this.force) {
                    statusIcon.setVisibility(View.VISIBLE);
                    if (appIntroActivity.epgBackgroundMessage != null) {
                        View epgMessage = appIntroActivity.epgBackgroundMessage;
                        if (epgMessage.getVisibility() != View.VISIBLE) {
                            appIntroActivity.epgBackgroundMessage.setVisibility(View.VISIBLE);
                            appIntroActivity.epgBackgroundMessage.setText(appIntroActivity.getString(R.string.epg_background_download));
                            Log.d("AppIntroActivity", "EPG message affiché depuis updateParallelProgress pour: " + nom);
                        }
                    }
                }
                return;
            }
            case 0: {
                RecyclerView rv = (RecyclerView) source;
                // The layout manager is cast to LinearLayoutManager, so any other kind throws
                // here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                RecyclerView.Adapter rvAdapter = (RecyclerView.Adapter) target;
                // Without a layout manager or adapter nothing can be selected, so only focus
                // moves: strategy 3 uses the player's fallback, and the others focus the list
                // itself.
                if (layoutManager == null || rvAdapter == null) {
                    VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) activity;
                    if (this.count == 3) {
                        player.focusFallback(rv, layoutManager);
                    } else {
                        rv.requestFocus();
                    }
                    return;
                }

                int position = this.index;
                VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) activity;
                // count acts as the focus strategy from here on; this local hides the field mode.
                int mode = this.count;
                // An index of -1 or past the end, such as 10 with 4 items, is replaced: strategy 2
                // asks the mini EPG adapter for the current program, and the others take the first
                // fully visible row, then the first partly visible one.
                if (position == -1 || position >= rvAdapter.getItemCount()) {
                    int actualPosition;
                    if (mode == 2 && player.miniEpgAdapter != null) {
                        actualPosition = player.miniEpgAdapter.findCurrentProgramIndex();
                        // When that lookup finds nothing but the list has items, row 0 is used; on
                        // an empty list the position stays -1.
                        if (actualPosition == -1 && rvAdapter.getItemCount() > 0) {
                            position = 0;
                        } else {
                            position = actualPosition;
                        }
                    } else {
                        actualPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (actualPosition == -1) {
                            actualPosition = layoutManager.findFirstVisibleItemPosition();
                        }
                        if (actualPosition == -1 && rvAdapter.getItemCount() > 0) {
                            position = 0;
                        } else {
                            position = actualPosition;
                        }
                    }
                }

                // For strategy 3 on the mapped adapter, a valid saved selection from the player
                // overrides everything above.
                if (mode == 3 && rvAdapter == player.positionMapper) {
                    int savedIndex = player.selectedIndex();
                    if (savedIndex != -1 && savedIndex < rvAdapter.getItemCount()) {
                        position = savedIndex;
                    }
                }

                // With no usable row, focus falls back and the adapter's selection is cleared
                // through setSelectedPosition(-1); adapters without that method are skipped
                // without error.
                if (position == -1) {
                    if (mode == 3) {
                        player.focusFallback(rv, layoutManager);
                    } else {
                        rv.requestFocus();
                    }
                    try {
                        rvAdapter.getClass().getMethod("setSelectedPosition", new Class[]{Integer.TYPE}).invoke(rvAdapter, new Object[]{-1});
                    } catch (Exception ignored) {
                    }
                } else {
                    // The mapped position goes only to setSelectedPosition; scrolling and the
                    // delayed focus task use the unmapped position.
                    int mappedPosition = position;
                    PositionMapper mapper = player.positionMapper;
                    if (rvAdapter == mapper && mapper != null) {
                        mappedPosition = mapper.mapPosition(position);
                    }

                    try {
                        // Called by reflection, so any adapter with a public
                        // setSelectedPosition(int) works; a missing method or an exception inside
                        // it is swallowed.
                        Method setSelectedPositionMethod = rvAdapter.getClass().getMethod("setSelectedPosition", new Class[]{Integer.TYPE});
                        setSelectedPositionMethod.invoke(rvAdapter, new Object[]{mappedPosition});
                    } catch (Exception ignored) {
                    }

                    // With force, both layout manager kinds scroll; without it, only the
                    // sticky-focus manager scrolls and a plain one stays where it is.
                    if (this.force) {
                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(rv, position);
                        } else {
                            layoutManager.scrollToPosition(position);
                        }
                    } else if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(rv, position);
                    }

                    // Focus is handed to DelayedFocusTask 150 ms later on the main looper, after
                    // the scroll calls above; it receives the strategy and the unmapped position.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedFocusTask(player, rv, mode, position, 2), 150L);
                }
                return;
            }
        }
    }
}
