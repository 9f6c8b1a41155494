/*
 * Handles D-pad and confirm keys on the global search screen, with behaviour picked by the action
 * code. Code 0 moves focus through the results. In all-mode it steps between sections of a grouped
 * adapter; otherwise it walks a grid row by row and, from the top row, sends focus back to the
 * filter buttons. Code 1 opens the keyboard on center or enter, code 3 starts voice search, and
 * code 2 and any other code pass a down press to tryScrollResults. Every branch returns false for
 * key-up events.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;


public final class SearchKeyListener implements View.OnKeyListener {

    public final int action;

    public final GlobalSearchActivity activity;

    public SearchKeyListener(GlobalSearchActivity globalSearchActivity, int i) {
        this.action = i;
        this.activity = globalSearchActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        GlobalSearchActivity globalSearchActivity = this.activity;
        boolean handled = false;
        switch (this.action) {
            case 0:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (globalSearchActivity.allMode) {
                    RecyclerView recyclerView = globalSearchActivity.resultsList;
                    // In all-mode, an empty result list or one without an adapter is not handled,
                    // so the key goes on to the default behaviour.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
                        if (globalSearchActivity.groupAdapter == null) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Down: if the adapter cannot move to the next section and nothing
                            // inside the list has focus, it scrolls to the first non-empty
                            // section. Either way the press is consumed.
                            if (!globalSearchActivity.groupAdapter.moveFocusSection(recyclerView, 1) && recyclerView.findFocus() == null) {
                                globalSearchActivity.groupAdapter.scrollToFirstNonEmpty(recyclerView);
                            }
                        } else {
                            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                                return false;
                            }
                            // Up: when no earlier section exists, focus leaves for the filters,
                            // unless nothing in the list was focused and scrolling to the first
                            // non-empty section succeeds. The target is the selected button, then
                            // the default filter button, then the filterAll view looked up by id.
                            if (!globalSearchActivity.groupAdapter.moveFocusSection(recyclerView, -1) && (recyclerView.findFocus() != null || !globalSearchActivity.groupAdapter.scrollToFirstNonEmpty(recyclerView))) {
                                View selectedView = globalSearchActivity.selectedButton;
                                if (selectedView != null) {
                                    selectedView.requestFocus();
                                } else {
                                    View defaultView = globalSearchActivity.defaultFilterButton;
                                    if (defaultView != null) {
                                        defaultView.requestFocus();
                                    } else {
                                        View filterAllView = globalSearchActivity.findViewById(R.id.filterAll);
                                        if (filterAllView != null) {
                                            filterAllView.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                        // In all-mode, every down or up press that gets here is consumed, even
                        // when no focus moved.
                        handled = true;
                        break;
                    }
                    handled = false;
                    break;
                } else {
                    RecyclerView recyclerView2 = globalSearchActivity.resultsList;
                    RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
                    // Grid mode needs a GridLayoutManager and at least one item, because the row
                    // math below divides positions by the span count.
                    if (!(layoutManager instanceof GridLayoutManager) || recyclerView2.getAdapter() == null || recyclerView2.getAdapter().getItemCount() == 0) {
                        Log.w("GlobalSearchActivity", "handleRecyclerViewKeyDown: LayoutManager/Adapter invalide ou vide.");
                        return false;
                    }
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    View focusedChild = recyclerView2.getFocusedChild();
                    // The list has focus but no child does: pick a child to focus first
                    if (focusedChild == null && recyclerView2.hasFocus() && gridLayoutManager.getChildCount() > 0) {
                        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        if (firstPosition != -1) {
                            RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(firstPosition);
                            if (holder != null) {
                                focusedChild = holder.itemView;
                            }
                        }
                        if (focusedChild == null) {
                            focusedChild = gridLayoutManager.getChildAt(0);
                        }
                        if (focusedChild == null) {
                            return false;
                        }
                        focusedChild.requestFocus();
                    }
                    if (focusedChild == null) {
                        return false;
                    }
                    // -1 means the focused child has no adapter position, and the key is then left
                    // to the framework.
                    int position = recyclerView2.getChildAdapterPosition(focusedChild);
                    if (position == -1) {
                        return false;
                    }
                    int spanCount = gridLayoutManager.getSpanCount();
                    int itemCount = recyclerView2.getAdapter().getItemCount();
                    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                            return false;
                        }
                        // Any position at or past spanCount has a row above it, so the framework
                        // moves focus up; only row 0 sends focus to the filters.
                        if (position >= spanCount) {
                            Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (UP): Mouvement interne autoris\u00c3\u00a9.");
                            return false;
                        }
                        Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (UP): Premi\u00c3\u00a8re ligne d\u00c3\u00a9tect\u00c3\u00a9e (pos: " + position + "). Sortie vers les filtres.");
                        View selectedView = globalSearchActivity.selectedButton;
                        if (selectedView != null) {
                            selectedView.requestFocus();
                        } else {
                            View defaultView = globalSearchActivity.defaultFilterButton;
                            if (defaultView != null) {
                                defaultView.requestFocus();
                            } else {
                                globalSearchActivity.findViewById(R.id.filterAll).requestFocus();
                            }
                        }
                    } else {
                        int targetPosition = position + spanCount;
                        // Rows are position / spanCount. With a span of 4, focus at 5 (row 1) and
                        // last visible position 11 (row 2), target 9 is focused by hand. Focus at
                        // 9 is on row 2, the last visible row, so with more items below the press
                        // returns false and the framework scrolls.
                        boolean onLastVisibleRow = position / spanCount >= gridLayoutManager.findLastVisibleItemPosition() / spanCount;
                        if (targetPosition < itemCount && !onLastVisibleRow) {
                            Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Mouvement interne autoris\u00c3\u00a9 vers pos ~" + targetPosition);
                            View targetView = gridLayoutManager.findViewByPosition(targetPosition);
                            if (targetView == null || !targetView.isFocusable()) {
                                Log.w("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Vue cible (" + targetPosition + ") non trouv\u00c3\u00a9e ou non focusable. Laisse syst\u00c3\u00a8me g\u00c3\u00a9rer.");
                                return false;
                            }
                            targetView.requestFocus();
                            Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Focus manuel r\u00c3\u00a9ussi sur pos: " + targetPosition);
                        } else if (targetPosition >= itemCount) {
                            int lastPosition = itemCount - 1;
                            if (position >= lastPosition) {
                                Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Derni\u00c3\u00a8re ligne ou cible hors limites. Blocage sortie.");
                            } else {
                                View lastView = gridLayoutManager.findViewByPosition(lastPosition);
                                if (lastView == null || !lastView.isFocusable()) {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Derni\u00c3\u00a8re ligne ou cible hors limites. Blocage sortie.");
                                } else {
                                    lastView.requestFocus();
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Forc\u00c3\u00a9 focus sur le dernier item (" + lastPosition + ")");
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
                // This is reached after a move to the filters, a manual down move, or a blocked
                // down press, and each of these consumes the key.
                handled = true;
                break;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("GlobalSearchActivity", "EditText onKeyDown keyCode=" + keyCode);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.d("GlobalSearchActivity", "EditText DPAD_CENTER/ENTER d\u00c3\u00a9tect\u00c3\u00a9 -> showKeyboard");
                    // Returning true keeps the field from also processing the press after the
                    // keyboard is shown.
                    globalSearchActivity.showKeyboard();
                    return true;
                }
                return false;
            case 2:
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                }
                // Key-ups and other keys pass through unconsumed; for a down press, the result of
                // tryScrollResults decides whether the key is consumed.
                return globalSearchActivity.tryScrollResults();
            case 3:
                globalSearchActivity.getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                globalSearchActivity.startVoiceSearch();
                return true;
            default:
                globalSearchActivity.getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                }
                return globalSearchActivity.tryScrollResults();
        }
        return handled;
    }
}
