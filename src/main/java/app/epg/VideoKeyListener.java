/*
 * Handles remote-control keys for the TV player screen, with one listener instance per screen area
 * chosen by mode. Mode 0 only reports user activity and lets every key pass on, and mode 1 closes
 * the side panel. Modes 2 and 3 move through the program guide and its day selector, and modes 4,
 * 5, 6 and the default drive tabs 3, 0, 1 and 2 of the options panel. All state read or changed,
 * such as the selected tab and date, the lists and the adapters, lives on the activity, so the
 * listeners share it through playerActivity. Returning true consumes the key; false leaves it to
 * the view's default handling.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.ui.PlayerView;

import app.common.DateUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.time.LocalDate;
import java.util.List;

/**
 * Key listener for the D-pad controls of {@link VideoPlayerActivity_TV}.
 * The {@code mode} field selects the screen area being handled.
 */
public final class VideoKeyListener implements View.OnKeyListener {
    /**
     * Values 0 to 6 each pick an area; any other value handles tab 2 of the options panel.
     */
    public final int mode;
    public final VideoPlayerActivity_TV playerActivity;

    public VideoKeyListener(VideoPlayerActivity_TV playerActivity, int mode) {
        this.mode = mode;
        this.playerActivity = playerActivity;
    }

    // Program list listener; the layout manager itself is not kept
    public VideoKeyListener(VideoPlayerActivity_TV playerActivity, StickyFocusLinearLayoutManager manager) {
        this.mode = 3;
        this.playerActivity = playerActivity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent e) {
        VideoPlayerActivity_TV a = playerActivity;
        // Stays false unless a branch sets it, so unmatched keys and key-up events in modes 1 to 3
        // are not consumed.
        boolean handled = false;
        switch (mode) {
            case 0: {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN counts as activity, and false is returned for every key so
                    // it still reaches other handlers.
                    a.notifyUserActivity();
                }
                return false;
            }
            case 1: {
                if (e.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_BACK)) {
                    // UP or BACK closes the panel and hands the controller back to the player
                    // view, showing it at once; other keys and key-ups pass on.
                    a.closeSidePanel();
                    PlayerView playerView = a.playerView;
                    if (playerView != null) {
                        playerView.setUseController(true);
                        a.playerView.showController();
                    }
                    handled = true;
                }
                return handled;
            }
            case 2: {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // DOWN enters the program list only when it exists and has items;
                        // otherwise false lets normal focus search go on.
                        if (a.programList == null) {
                            return handled;
                        }
                        ProgramGuideAdapter adapter = a.programAdapter;
                        if (adapter == null || adapter.getItemCount() <= 0) {
                            return handled;
                        }
                        a.programList.requestFocus();
                        // The follow-up runnable is posted to the list, so it runs on a later pass
                        // of the UI queue after requestFocus has returned.
                        a.programList.post(new VideoPlayerRunnable3(a, 0));
                    } else {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return handled;
                        }
                        // BACK closes the guide; any other key is left unconsumed.
                        a.closeProgramGuide();
                    }
                    handled = true;
                }
                return handled;
            }
            case 3: {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    // On the program list, BACK closes the guide, LEFT or RIGHT changes the day,
                    // and CENTER or ENTER clicks the focused row.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        a.closeProgramGuide();
                    } else if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                                return handled;
                            }
                            // UP is consumed only on the first row of the program list
                            View focusedChild = a.programList.getFocusedChild();
                            // A focused row at any layout position other than 0, or no focused row
                            // at all, lets UP pass. At position 0 the key is consumed with no
                            // other action, which keeps focus from leaving upward.
                            if (focusedChild == null || ((androidx.recyclerview.widget.RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getViewLayoutPosition() != 0) {
                                return handled;
                            }
                        } else {
                            View focusedChild = a.programList.getFocusedChild();
                            if (focusedChild == null) {
                                return handled;
                            }
                            // performClick is used only on a direct child of the list; otherwise a
                            // warning is logged and the key passes on.
                            if (a.programList.indexOfChild(focusedChild) == -1) {
                                Log.w("VideoPlayerActivity_TV",
                                        "DPAD_CENTER/ENTER on ProgramList: focusedChild not a direct child or not clickable.");
                                return handled;
                            }
                            focusedChild.performClick();
                        }
                    } else if (a.daySelectorAdapter != null) {
                        // LEFT/RIGHT switch to the previous or next day
                        LocalDate date = VideoPlayerActivity_TV.toLocalDate(a.selectedDate);
                        DaySelectorAdapter dayAdapter = a.daySelectorAdapter;
                        List dates = dayAdapter.getCurrentList();
                        int currentIndex = dayAdapter.positionOf(date);
                        int newIndex;
                        // Moves stop at both ends. With 7 dates and index 6, RIGHT leaves newIndex
                        // at 6, so nothing reloads, yet the key is still consumed.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && currentIndex < dates.size() - 1) {
                            newIndex = currentIndex + 1;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentIndex > 0) {
                            newIndex = currentIndex - 1;
                        } else {
                            newIndex = currentIndex;
                        }
                        if (newIndex != currentIndex) {
                            LocalDate newDate = (LocalDate) dates.get(newIndex);
                            a.daySelectorAdapter.setSelectedDate(newDate);
                            // selectedDate is rebuilt from the LocalDate's year, month and day
                            // through DateUtils, and a null entry clears it.
                            a.selectedDate = newDate == null ? null
                                    : DateUtils.createDate(newDate.getYear(), newDate.getMonthValue(),
                                            newDate.getDayOfMonth());
                            ProgramGuideAdapter programAdapter = a.programAdapter;
                            if (programAdapter != null) {
                                programAdapter.setDate(newDate);
                            }
                            ChaineTVEntity channel = a.currentChannel;
                            if (channel != null) {
                                // Programs reload only when a channel is current, but the
                                // adapter's date is changed either way.
                                a.loadPrograms(channel, a.selectedDate);
                            }
                            a.programList.requestFocus();
                            // PlayerActionTask2 kind 26 runs 100 ms later on the list, after the
                            // reload call and the focus request.
                            a.programList.postDelayed(new PlayerActionTask2(a, 26), 100L);
                        }
                    }
                    // Reached for BACK, for any LEFT or RIGHT (even with no day selector) and for
                    // CENTER, ENTER or UP that passed the checks above.
                    handled = true;
                }
                return handled;
            }
            case 4: {
                // The tab's EpgLoader2 sees every key first, key-ups included, and if it handles
                // one, true is returned at once.
                EpgLoader2 keyHandler = a.tab3KeyHandler;
                if (keyHandler == null || !keyHandler.handleKeyEvent(keyCode, e)) {
                    if (e.getAction() != KeyEvent.ACTION_DOWN) {
                        return handled;
                    }
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        if (keyCode != KeyEvent.KEYCODE_ENTER) {
                            // ENTER skips this switch and CENTER breaks out of it, so both reach
                            // confirmSelection.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    // The result of moveListFocus decides whether UP or DOWN is
                                    // consumed.
                                    return VideoPlayerActivity_TV.moveListFocus(a.tab3List, keyCode);
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    // LEFT on tab 3 is consumed with no change, while RIGHT wraps
                                    // around to tab 0.
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    a.selectedTab = 0;
                                    a.refreshOptionsPanel(true);
                                    a.showTab(a.selectedTab, true);
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return handled;
                            }
                        }
                        a.confirmSelection();
                    } else {
                        a.closeOptionsPanel();
                    }
                }
                return true;
            }
            case 5: {
                EpgLoader2 keyHandler = a.tab0KeyHandler;
                if (keyHandler == null || !keyHandler.handleKeyEvent(keyCode, e)) {
                    if (e.getAction() != KeyEvent.ACTION_DOWN) {
                        return handled;
                    }
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        // Tab 0 has no confirm action, so ENTER and CENTER hit the default case
                        // and are not consumed. LEFT wraps to tab 3 and RIGHT goes to tab 1.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                return VideoPlayerActivity_TV.moveListFocus(a.tab0List, keyCode);
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // This LEFT move passes true to showTab, as the RIGHT moves do,
                                // unlike the LEFT moves on tabs 1 and 2.
                                a.selectedTab = 3;
                                a.refreshOptionsPanel(true);
                                a.showTab(a.selectedTab, true);
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                a.selectedTab = 1;
                                a.refreshOptionsPanel(true);
                                a.showTab(a.selectedTab, true);
                                break;
                            default:
                                return handled;
                        }
                    } else {
                        a.closeOptionsPanel();
                    }
                }
                return true;
            }
            case 6: {
                EpgLoader2 keyHandler = a.tab1KeyHandler;
                if (keyHandler == null || !keyHandler.handleKeyEvent(keyCode, e)) {
                    if (e.getAction() != KeyEvent.ACTION_DOWN) {
                        return handled;
                    }
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        if (keyCode != KeyEvent.KEYCODE_ENTER) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    return VideoPlayerActivity_TV.moveListFocus(a.tab1List, keyCode);
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    // Tab 1 moves left to tab 0 and right to tab 2, and showTab's
                                    // second argument is false for the leftward move.
                                    a.selectedTab = 0;
                                    a.refreshOptionsPanel(true);
                                    a.showTab(a.selectedTab, false);
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    a.selectedTab = 2;
                                    a.refreshOptionsPanel(true);
                                    a.showTab(a.selectedTab, true);
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return handled;
                            }
                        }
                        a.confirmSelection();
                    } else {
                        a.closeOptionsPanel();
                    }
                }
                return true;
            }
            default: {
                EpgLoader2 keyHandler = a.tab2KeyHandler;
                if (keyHandler == null || !keyHandler.handleKeyEvent(keyCode, e)) {
                    if (e.getAction() != KeyEvent.ACTION_DOWN) {
                        return handled;
                    }
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        if (keyCode != KeyEvent.KEYCODE_ENTER) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    return VideoPlayerActivity_TV.moveListFocus(a.tab2List, keyCode);
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    a.selectedTab = 1;
                                    a.refreshOptionsPanel(true);
                                    a.showTab(a.selectedTab, false);
                                    return true;
                                // RIGHT on tab 2 is consumed with no change, while LEFT goes back
                                // to tab 1.
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return handled;
                            }
                        }
                        a.confirmSelection();
                    } else {
                        a.closeOptionsPanel();
                    }
                }
                // Reached after BACK, after a confirmation, after a tab change or when the key
                // handler consumed the key.
                return true;
            }
        }
    }
}
