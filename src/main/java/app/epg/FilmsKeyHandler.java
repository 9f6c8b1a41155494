/*
 * Routes D-pad focus between the panels of the films screen. One listener class serves several
 * views, and the mode fixed at construction picks which switch branch applies. Every branch reacts
 * only to key-down events. It returns true when it has moved focus or wants to block movement, and
 * false so the system's default focus search handles the key. Most branches send DPAD_DOWN to the
 * current grid item through focusCurrentItem, unless isMenuFocused reports the menu holds focus.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;


import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

// Navegación con el D-pad entre los paneles de la pantalla de películas
public final class FilmsKeyHandler implements View.OnKeyListener {

    /**
     * Supplies the views and focus helpers that every branch reads; it is looked up on each key
     * press, not cached.
     */
    public final FilmsActivity activity;
    /**
     * Values 0 to 3 select dedicated branches; any other value uses the default branch.
     */
    public final int mode;

    public FilmsKeyHandler(FilmsActivity activity, int mode){
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        FilmsActivity activity = this.activity;
        switch (this.mode){
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Key-up events skip this block and return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // DOWN is consumed even while the menu has focus, so focus stays put instead
                    // of the system moving it.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!activity.isMenuFocused()) {
                            activity.focusCurrentItem();
                        }
                        return true;
                    }
                    // UP targets the button inside searchView. If that button is not found, the
                    // key is left unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View searchButton = activity.searchView.findViewById(R.id.search_button);
                        if (searchButton != null) {
                            searchButton.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        View categoryPosition = activity.findViewById(R.id.tvCategoryPosition);
                        if (categoryPosition != null && categoryPosition.isFocusable()) {
                            categoryPosition.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // El menú tiene foco, no mover
                        if (activity.isMenuFocused()) {
                            return true;
                        }
                        // RIGHT tries targets in order and stops at the first that takes focus:
                        // the sort button if visible, then the view-mode button if visible and
                        // focusable, then the search button if present.
                        ImageButton btnSort = activity.findViewById(R.id.btnSort);
                        if (btnSort != null && btnSort.getVisibility() == View.VISIBLE) {
                            btnSort.requestFocus();
                            return true;
                        }
                        if (activity.viewModeButton != null
                                && activity.viewModeButton.getVisibility() == View.VISIBLE
                                && activity.viewModeButton.isFocusable()) {
                            activity.viewModeButton.requestFocus();
                            return true;
                        }
                        View searchButton = activity.searchView.findViewById(R.id.search_button);
                        if (searchButton != null) {
                            searchButton.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!activity.isMenuFocused()) {
                            activity.focusCurrentItem();
                        }
                        return true;
                    }
                }
                return false;
            }
            case 1: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // LEFT prefers the view-mode button when it is visible and focusable, and
                    // otherwise falls back to the search button.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (activity.viewModeButton != null
                                && activity.viewModeButton.getVisibility() == View.VISIBLE
                                && activity.viewModeButton.isFocusable()) {
                            activity.viewModeButton.requestFocus();
                            return true;
                        }
                        View searchButton = activity.searchView.findViewById(R.id.search_button);
                        if (searchButton != null) {
                            searchButton.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!activity.isMenuFocused()) {
                            activity.focusCurrentItem();
                        }
                        return true;
                    }
                }
                return false;
            }
            case 2: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // DOWN first goes to "clear all" when its container is visible and the button
                    // is focusable. Only otherwise does it go to the current grid item.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View clearButtonContainer = activity.findViewById(R.id.clearButtonContainer);
                        ImageButton btnClearAll = activity.findViewById(R.id.btnClearAll);

                        if (clearButtonContainer != null
                            && clearButtonContainer.getVisibility() == View.VISIBLE
                            && btnClearAll != null
                            && btnClearAll.isFocusable()) {
                            // Se tiene, ir a "Borrar todos"
                            btnClearAll.requestFocus();
                            return true;
                        }
                        if (!activity.isMenuFocused()) {
                            activity.focusCurrentItem();
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT also targets "clear all" when its container is visible, but needs
                        // only the button to exist, not to be focusable. Failing that, it moves to
                        // the films menu entry.
                        View clearButtonContainer = activity.findViewById(R.id.clearButtonContainer);
                        ImageButton btnClearAll = activity.findViewById(R.id.btnClearAll);
                        if (clearButtonContainer != null
                            && clearButtonContainer.getVisibility() == View.VISIBLE
                            && btnClearAll != null) {
                            btnClearAll.requestFocus();
                            return true;
                        }
                        View menuFilms = activity.findViewById(R.id.menuFilmsClickable);
                        if (menuFilms != null) {
                            menuFilms.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // RIGHT tries the view-mode button first. It then tries the sort button,
                        // which only has to exist, with no visibility check.
                        if (activity.viewModeButton != null
                                && activity.viewModeButton.getVisibility() == View.VISIBLE
                                && activity.viewModeButton.isFocusable()) {
                            activity.viewModeButton.requestFocus();
                            return true;
                        }
                        ImageButton btnSort = activity.findViewById(R.id.btnSort);
                        if (btnSort != null) {
                            btnSort.requestFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!activity.isMenuFocused()) {
                            activity.focusCurrentItem();
                        }
                        return true;
                    }
                }
                return false;
            }
            case 3: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // UP jumps to the last hero item: with five items in groupAdapter,
                    // focusHeroItem(4) is called. The key is consumed even when the hero list is
                    // missing or empty.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Ir al último item del heroRecyclerView
                        if (activity.heroRecyclerView != null && activity.groupAdapter != null) {
                            int heroCount = activity.groupAdapter.getItemCount();
                            if (heroCount > 0) {
                                activity.focusHeroItem(heroCount - 1);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        activity.backPressedOnce = false;
                        activity.exitPending = false;
                        activity.mainHandler.post(new FilmsActionRunnable(activity, 10));
                        return true;
                    }
                }
                return false;
            }
            default: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // UP gives focus to the hero RecyclerView as a whole. The key is consumed even
                    // when that list is null.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        RecyclerView heroRecyclerView = activity.heroRecyclerView;
                        if (heroRecyclerView != null) {
                            heroRecyclerView.requestFocus();
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // RIGHT is delegated entirely, and handleIntegratedKey's return value
                        // decides whether the key counts as handled.
                        return activity.handleIntegratedKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }
                return false;
            }
        }
    }
}
