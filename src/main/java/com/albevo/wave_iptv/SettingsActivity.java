/*
 * Runs a two-pane settings screen for D-pad input. One pane is a NavigationView list of sections;
 * the other is settings_container, where each section's fragment is swapped in. currentFragmentTag
 * is mapped to a menu id by resolveCheckedNavId, and setNavCheckedItem, highlightNavItem and
 * scrollToNavItem keep the drawer's checked row in step with it, reposting their work while the
 * list is not laid out. dispatchKeyEvent moves focus between the panes, using
 * findFocusTargetInFragment to pick an entry view in each page. The activity also binds an update
 * service, mirrors update progress into the playlist pages and SharedPreferences, marks premium
 * menu items, and saves the tag and last menu id across recreation.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.o_2;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ProgramListUtils;
import app.epg.SettingsActionTask;
import app.epg.FocusHandler;
import app.epg.SettingsKeyListener;
import app.epg.SelectionObserver;
import app.epg.SettingsObserver;
import app.epg.SettingsTitleUpdater;
import app.epg.SettingsFocusListener;
import app.epg.DispatchRunnable3;
import app.epg.SettingsFragmentCallbacks;
import app.epg.ServiceConnectionImpl;
import app.epg.DelayedAction;
import app.epg.DeferredViewAction;
import app.epg.FocusRunnable2;
import app.epg.DispatchTask2;
import app.epg.SettingsTask;

import androidx.appcompat.app.ActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.IptvApi;

import androidx.lifecycle.ViewModelProvider;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import sync.state.UpdateState;
import app.util.TextSizeCache;
import app.util.TextScaleConfig;
import app.util.AppUtils;

public class SettingsActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Always 0, set once in the static initializer.
     */
    public static final int defaultNavId;
    public DrawerLayout drawerLayout;
    public NavigationView navView;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * Cached by getNavRecyclerView on first successful lookup inside navView.
     */
    public RecyclerView navRecyclerView;
    /**
     * Support FragmentManager assigned in onCreate; the open* methods, focus search and onDestroy
     * use it.
     */
    public FragmentManager fragmentManager;
    public FrameLayout settingsContainer;
    /**
     * Set in onCreate when SubscriptionManager.getInstance succeeds; onResume and the delayed
     * SettingsTask of kind 6 depend on it being non-null.
     */
    public SubscriptionManager premiumManager;
    /**
     * Guards unbindService in onDestroy: unbinding is attempted only while this is true, and it is
     * cleared afterwards.
     */
    public boolean isServiceBound = false;
    /**
     * Tag of the page shown in settings_container; resolveCheckedNavId maps it to a drawer item
     * and onSaveInstanceState stores it.
     */
    public String currentFragmentTag;
    /**
     * Single background thread owned by the activity; onDestroy shuts it down, so nothing new can
     * be submitted after that.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Uptime in milliseconds of the last UP/DOWN press handled inside the content pane; RIGHT,
     * LEFT, a swallowed UP/DOWN, restoreFocusAfterBack and rememberFocusForBack reset it to 0.
     */
    public long lastKeyTime = 0L;
    /**
     * Content view that held focus when LEFT, UP or DOWN was last pressed inside
     * settings_container.
     */
    public View lastFocusedView = null;

    /**
     * Playlist API handed to the general page by updateGeneralFragmentState; null makes that page
     * show a loading or not-configured state instead of playlist info.
     */
    public IptvApi syncState;
    /**
     * Cached page instances; getGeneralFragment and syncUpdateState look the playlist pages up by
     * tag again when the cached one is not added, and onDestroy clears all four.
     */
    public PlaylistGeneralFragment generalFragment;
    public PlaylistSettingsFragment settingsFragment;
    public RemoteControlMappingFragment remoteMappingFragment;
    public AppVersionFragment appVersionFragment;

    public boolean isNavPending = false;
    public boolean isFocusLocked = false;
    /**
     * Set to true by restoreNavSelection, navigateTo and restoreFocusAfterBack before they request
     * a nav highlight, and set to false when rememberFocusForBack sends focus into the content
     * pane.
     */
    public boolean focusRestorePending = false;
    /**
     * While true, dispatchKeyEvent swallows BACK and DPAD_LEFT downs, and onKeyDown and
     * onBackPressed ignore BACK.
     */
    public boolean backBlocked = false;
    /**
     * Last menu id given to setNavCheckedItem, recorded even when the check itself is deferred;
     * saved as lastKnownMenuItemId and used as a fallback when no checked item can be resolved.
     */
    public int lastNavItemId = -1;
    /**
     * Bumped by each highlightNavItem call and by RIGHT, UP and DOWN presses in the nav panel;
     * posted DelayedAction and DeferredViewAction tasks are given the value current at the moment
     * they are posted.
     */
    public int navRequestCounter = 0;
    public boolean isTransitioning = false;

    /**
     * Registered on the decor view's ViewTreeObserver in onCreate and removed in onDestroy.
     */
    public final SettingsFocusListener globalFocusListener = new SettingsFocusListener(this);
    /**
     * Registered for fragment lifecycle callbacks, nested fragments included, in onCreate and
     * unregistered in onDestroy.
     */
    public final SettingsFragmentCallbacks backStackListener = new SettingsFragmentCallbacks(this);
    /**
     * Passed to bindService for UpdateService; onDestroy unbinds it only when isServiceBound is
     * set.
     */
    public final ServiceConnectionImpl serviceConnection = new ServiceConnectionImpl(this, 0);
    /**
     * Bound update service when available; syncUpdateState reads its updating flag, status and
     * progress before any other source.
     */
    public UpdateService updateService;
    /**
     * Second source of update state for syncUpdateState; stays null if creating the ViewModel
     * failed in onCreate.
     */
    public UpdateViewModel updateViewModel;

    static {
        defaultNavId = 0;
    }

    /**
     * Depth-first walk that appends, in menu order, the ids of visible, enabled, checkable items.
     * An item that owns a submenu is never added itself, only its selectable children, at any
     * depth. The UP/DOWN handler uses the flat list to find a neighbour.
     */
    public static void collectCheckableIds(Menu menu, ArrayList arrayList) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                if (item.hasSubMenu()) {
                    SubMenu subMenu = item.getSubMenu();
                    if (subMenu != null) {
                        collectCheckableIds(subMenu, arrayList);
                    }
                } else if (isSelectableItem(item)) {
                    arrayList.add(Integer.valueOf(item.getItemId()));
                }
            }
        }
    }

    /**
     * Makes a view focusable in both normal and touch mode, so a following requestFocus is not
     * refused because of the current mode.
     */
    public static void ensureFocusable(View view) {
        if (!view.isFocusable()) {
            view.setFocusable(true);
        }
        if (!view.isFocusableInTouchMode()) {
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Climbs from a view to the ancestor that is a direct child of recyclerView, or returns the
     * view itself when it already is one. The loop stops at a non-View parent, so null means
     * recyclerView is not an ancestor.
     */
    public static View findChildOfParent(View view, RecyclerView recyclerView) {
        while ((view.getParent() instanceof View) && view.getParent() != recyclerView) {
            view = (View) view.getParent();
        }
        if (view.getParent() == recyclerView) {
            return view;
        }
        return null;
    }

    public static View findFocusableChild(RecyclerView recyclerView) {
        // Visibility 0 is View.VISIBLE; a missing or hidden list gives null.
        if (recyclerView == null || recyclerView.getVisibility() != 0) {
            return null;
        }
        // Children are scanned in child-index order, which need not match adapter order; the list
        // itself is the fallback when no attached child can take focus.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (isVisibleFocusable(childAt)) {
                return childAt;
            }
        }
        if (isVisibleFocusable(recyclerView)) {
            return recyclerView;
        }
        return null;
    }

    public static View findFirstFocusable(View view) {
        if (view == null) {
            return null;
        }
        ArrayList<View> arrayList = new ArrayList<>();
        // Direction 2 is FOCUS_FORWARD and mode 0 is FOCUSABLES_ALL, so every focusable descendant
        // is gathered, not only touch-mode ones.
        view.addFocusables(arrayList, 2, 0);
        if (arrayList.isEmpty()) {
            return null;
        }
        View view3 = null;
        Rect rect = new Rect();
        // Best top and left seen so far. Example: A at top 100, left 50 is replaced by B at top
        // 100, left 20 (same top, smaller left); C at top 80 then wins on top alone. Views with no
        // visible on-screen rect, and settings_container itself, are skipped.
        int i = Integer.MAX_VALUE;
        int i2 = Integer.MAX_VALUE;
        // Picks the top-most, then left-most visible focusable view
        for (View view4 : arrayList) {
            if (isVisibleFocusable(view4) && view4.getId() != R.id.settings_container) {
                if (view4.getGlobalVisibleRect(rect)) {
                    int i3 = rect.top;
                    int i4 = rect.left;
                    if (i3 < i || (i3 == i && i4 < i2)) {
                        view3 = view4;
                        i = i3;
                        i2 = i4;
                    }
                }
            }
        }
        return view3;
    }

    /**
     * Pre-order depth-first search returning the first RecyclerView found, counting the view
     * itself; null when there is none.
     */
    public static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                RecyclerView findRecyclerView = findRecyclerView(viewGroup.getChildAt(i));
                if (findRecyclerView != null) {
                    return findRecyclerView;
                }
            }
            return null;
        }
        return null;
    }

    public static View visibleFocusableOrNull(View view) {
        // A null from a findViewById with no match falls through as null, just like a hidden or
        // unfocusable view.
        if (view != null && view.getVisibility() == 0 && view.isShown() && isVisibleFocusable(view)) {
            return view;
        }
        return null;
    }

    /**
     * Inclusive: a view counts as its own descendant. Walks up the parent chain until it meets
     * view2 or reaches a non-View parent such as the view root.
     */
    public static boolean isDescendantOf(View view, View view2) {
        if (view2 == null) {
            return false;
        }
        View view3 = view;
        while (view3 != null) {
            if (view3 == view2) {
                return true;
            }
            if (!(view3.getParent() instanceof View)) {
                return false;
            }
            view3 = (View) view3.getParent();
        }
        return false;
    }

    public static boolean isVisibleFocusable(View view) {
        return view != null && view.isShown() && view.isEnabled() && view.isFocusable() && view.isAttachedToWindow();
    }

    public static boolean isSelectableItem(MenuItem menuItem) {
        return menuItem != null && menuItem.isVisible() && menuItem.isEnabled() && menuItem.isCheckable();
    }

    /**
     * Chooses the nav id in this order: the id mapped from the current fragment tag, the checked
     * item, lastNavItemId, then the first checkable item. The check is changed only when it
     * differs, but the highlight is always requested again; nothing happens when every source
     * gives -1.
     */
    public final void restoreNavSelection() {
        NavigationView navigationView = this.navView;
        if (navigationView == null) {
            return;
        }
        MenuItem checkedItem = navigationView.getCheckedItem();
        int itemId = checkedItem != null ? checkedItem.getItemId() : -1;
        int checkedNavId = resolveCheckedNavId();
        if (checkedNavId == -1) {
            checkedNavId = itemId != -1 ? itemId : lastNavItemId;
            if (checkedNavId == -1) {
                checkedNavId = findFirstCheckableId();
            }
        }
        if (checkedNavId != -1) {
            if (itemId != checkedNavId) {
                setNavCheckedItem(checkedNavId);
            }
            this.focusRestorePending = true;
            highlightNavItem(checkedNavId);
        }
    }

    public final void scrollToNavItem(int i) {
        // -1 is the "no item" value used by all the nav helpers here.
        if (this.navView == null || i == -1) {
            return;
        }
        RecyclerView navRecyclerView = getNavRecyclerView();
        if (navRecyclerView == null) {
            return;
        }
        // Before the first layout, and while the list is computing layout or has adapter updates
        // pending, the scroll is reposted as a SettingsActionTask of kind 1 or 2 instead of done
        // now; once the activity is finishing or destroyed nothing is reposted.
        if (!navRecyclerView.isLaidOut()) {
            if (isActivityUnavailable()) {
                return;
            }
            this.navView.post(new SettingsActionTask(this, i, 1));
            return;
        }
        if (navRecyclerView.isComputingLayout() || navRecyclerView.hasPendingAdapterUpdates()) {
            if (isActivityUnavailable()) {
                return;
            }
            this.navView.post(new SettingsActionTask(this, i, 2));
            return;
        }
        RecyclerView.Adapter adapter = navRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Linear scan for the adapter position whose stable item id equals the menu id; with no
        // match i3 stays -1 and the scroll is dropped.
        int itemCount = adapter.getItemCount();
        int i2 = 0;
        int i3 = -1;
        while (true) {
            if (i2 >= itemCount) {
                break;
            } else if (adapter.getItemId(i2) == i) {
                i3 = i2;
                break;
            } else {
                i2++;
            }
        }
        if (i3 == -1) {
            return;
        }
        // The sticky layout manager gets its own scroll call; otherwise the plain layout manager,
        // or the RecyclerView when there is no layout manager, scrolls.
        RecyclerView.LayoutManager layoutManager = navRecyclerView.getLayoutManager();
        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(navRecyclerView, i3);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(i3);
        } else {
            navRecyclerView.scrollToPosition(i3);
        }
    }

    /**
     * Returns the first visible, enabled, checkable item. It looks one level into a submenu before
     * testing the item that owns it, and unlike collectCheckableIds it goes no deeper.
     */
    public final int findFirstCheckableId() {
        NavigationView navigationView = this.navView;
        if (navigationView == null) {
            return -1;
        }
        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return -1;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                if (item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    if (subMenu != null) {
                        for (int i2 = 0; i2 < subMenu.size(); i2++) {
                            MenuItem item2 = subMenu.getItem(i2);
                            if (isSelectableItem(item2)) {
                                return item2.getItemId();
                            }
                        }
                    }
                }
                if (isSelectableItem(item)) {
                    return item.getItemId();
                }
            }
        }
        return -1;
    }

    /**
     * Picks where focus lands on entering a page. Each known page type names a preferred view; if
     * that view is missing or cannot take focus, the fallback is the top-left focusable view of
     * the page, or of the whole container when the current fragment has no view yet.
     */
    public final View findFocusTargetInFragment() {
        FrameLayout frameLayout = this.settingsContainer;
        if (frameLayout == null) {
            return null;
        }
        View view = null;
        Fragment fragment = this.fragmentManager.findFragmentById(R.id.settings_container);
        View requireView = fragment != null ? fragment.getView() : null;
        if (requireView == null) {
            return findFirstFocusable(frameLayout);
        }
        if (fragment instanceof PlaylistGeneralFragment) {
            View visibleFocusableOrNull = visibleFocusableOrNull(requireView.findViewById(R.id.cardInfos));
            if (visibleFocusableOrNull != null) {
                return visibleFocusableOrNull;
            }
        } else if (fragment instanceof PlaylistSettingsFragment) {
            View visibleFocusableOrNull2 = visibleFocusableOrNull(requireView.findViewById(R.id.headerConnection));
            if (visibleFocusableOrNull2 != null) {
                return visibleFocusableOrNull2;
            }
        } else if (fragment instanceof PlaylistContentManagementFragment) {
            View visibleFocusableOrNull3 = visibleFocusableOrNull(requireView.findViewById(R.id.btnContentManagementChangePlaylist));
            if (visibleFocusableOrNull3 != null) {
                return visibleFocusableOrNull3;
            }
        } else if (fragment instanceof PreferencesFragment) {
            View visibleFocusableOrNull4 = visibleFocusableOrNull(requireView.findViewById(R.id.headerInterface));
            if (visibleFocusableOrNull4 != null) {
                return visibleFocusableOrNull4;
            }
        } else if (fragment instanceof ZalriRixSettingsFragment) {
            View visibleFocusableOrNull5 = visibleFocusableOrNull(requireView.findViewById(R.id.headerZalriRixSections));
            if (visibleFocusableOrNull5 != null) {
                return visibleFocusableOrNull5;
            }
        } else if (fragment instanceof RemoteControlMappingFragment) {
            View visibleFocusableOrNull6 = visibleFocusableOrNull(requireView.findViewById(R.id.headerTvPlayer));
            if (visibleFocusableOrNull6 != null) {
                return visibleFocusableOrNull6;
            }
        } else if (fragment instanceof TextSizeSettingsFragment) {
            View visibleFocusableOrNull7 = visibleFocusableOrNull(requireView.findViewById(R.id.layoutTextSizeSmall));
            if (visibleFocusableOrNull7 != null) {
                return visibleFocusableOrNull7;
            }
        } else if (fragment instanceof OpenSubtitlesSettingsFragment) {
            View findViewById = requireView.findViewById(R.id.switchOpenSubtitlesEnabled);
            // The switch's parent row is tried before the switch itself; when the switch is
            // missing, view is still null, so this first check yields null.
            View visibleFocusableOrNull8 = visibleFocusableOrNull(findViewById != null ? (View) findViewById.getParent() : view);
            if (visibleFocusableOrNull8 != null) {
                return visibleFocusableOrNull8;
            }
            View visibleFocusableOrNull9 = visibleFocusableOrNull(findViewById);
            if (visibleFocusableOrNull9 != null) {
                return visibleFocusableOrNull9;
            }
        } else if (fragment instanceof StaticMenuPreferencesFragment) {
            View visibleFocusableOrNull10 = visibleFocusableOrNull(requireView.findViewById(R.id.buttonStaticMenuReset));
            if (visibleFocusableOrNull10 != null) {
                return visibleFocusableOrNull10;
            }
        } else if (fragment instanceof ThemeStudioFragment) {
            View findFirstFocusable = findFirstFocusable(requireView.findViewById(R.id.containerThemeModes));
            if (findFirstFocusable != null) {
                return findFirstFocusable;
            }
        } else if (fragment instanceof GroupManagementFragment) {
            // Tabbed pages prefer the first focusable tab, then the first focusable view inside
            // their inner fragment container, before the general fallback.
            View findFocusableChild = findFocusableChild((RecyclerView) requireView.findViewById(R.id.tabsRecyclerView));
            if (findFocusableChild != null) {
                return findFocusableChild;
            }
            FrameLayout frameLayout2 = (FrameLayout) requireView.findViewById(R.id.fragmentContainer);
            if (frameLayout2 != null && (view = findFirstFocusable(frameLayout2)) != null) {
                return view;
            }
        } else if (fragment instanceof GroupVisibilityFragment) {
            View findFocusableChild2 = findFocusableChild((RecyclerView) requireView.findViewById(R.id.tabsRecyclerViewVisibility));
            if (findFocusableChild2 != null) {
                return findFocusableChild2;
            }
            FrameLayout frameLayout3 = (FrameLayout) requireView.findViewById(R.id.fragmentContainerVisibility);
            if (frameLayout3 != null && (view = findFirstFocusable(frameLayout3)) != null) {
                return view;
            }
        } else if (fragment instanceof ChannelVisibilityManagementFragment) {
            View findFocusableChild3 = findFocusableChild((RecyclerView) requireView.findViewById(R.id.recyclerViewChannelTabs));
            if (findFocusableChild3 != null) {
                return findFocusableChild3;
            }
        }
        return findFirstFocusable(requireView);
    }

    /**
     * Resolves the on-screen row for a menu id. It first tries a view with that id inside the
     * NavigationView, then the row at the matching adapter position. Returns null when the row is
     * not laid out, so callers scroll and retry.
     */
    public final View findNavItemView(int i) {
        if (this.navView != null) {
            if (i == -1) {
                return null;
            }
            View findViewById = this.navView.findViewById(i);
            if (findViewById != null) {
                return findViewById;
            }
            RecyclerView navRecyclerView = getNavRecyclerView();
            if (navRecyclerView == null) {
                return null;
            }
            RecyclerView.LayoutManager layoutManager = navRecyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = navRecyclerView.getAdapter();
            if (layoutManager == null || adapter == null) {
                return null;
            }
            int itemCount = adapter.getItemCount();
            int i2 = -1;
            for (int i3 = 0; i3 < itemCount; i3++) {
                if (adapter.getItemId(i3) == i) {
                    i2 = i3;
                    break;
                }
            }
            if (i2 == -1) {
                return null;
            }
            View itemView = layoutManager.findViewByPosition(i2);
            if (itemView != null) {
                return itemView;
            }
            // The ViewHolder lookup is a second try for a position the layout manager does not
            // report.
            RecyclerView.ViewHolder viewHolder = navRecyclerView.findViewHolderForAdapterPosition(i2);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
            return null;
        }
        return null;
    }

    /**
     * Keeps the given fragment while it is added and not being removed; otherwise looks up the tag
     * and returns that fragment only if it has the expected class, else null.
     */
    public final Fragment findFragmentByTag(Fragment fragment, String str, Class cls) {
        if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
            return fragment;
        }
        Fragment found = getSupportFragmentManager().findFragmentByTag(str);
        if (cls.isInstance(found)) {
            return (Fragment) cls.cast(found);
        }
        return null;
    }

    /**
     * Returns the cached general page while it is added, or else the fragment tagged "general"
     * from the manager, which then replaces the cache; any exception yields null.
     */
    public final PlaylistGeneralFragment getGeneralFragment() {
        try {
            PlaylistGeneralFragment playlistGeneralFragment = this.generalFragment;
            if (playlistGeneralFragment != null && playlistGeneralFragment.isAdded()) {
                return this.generalFragment;
            }
            if (getSupportFragmentManager() != null) {
                Fragment found = getSupportFragmentManager().findFragmentByTag("general");
                if (found instanceof PlaylistGeneralFragment) {
                    PlaylistGeneralFragment playlistGeneralFragment2 = (PlaylistGeneralFragment) found;
                    this.generalFragment = playlistGeneralFragment2;
                    return playlistGeneralFragment2;
                }
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Lazily caches the first RecyclerView inside the NavigationView; when none exists yet, null
     * is stored and the search runs again on the next call.
     */
    public final RecyclerView getNavRecyclerView() {
        RecyclerView recyclerView = this.navRecyclerView;
        if (recyclerView == null) {
            if (this.navView != null) {
                RecyclerView findRecyclerView = findRecyclerView(this.navView);
                this.navRecyclerView = findRecyclerView;
                return findRecyclerView;
            }
            return null;
        }
        return recyclerView;
    }

    /**
     * Returns false, with no side effects, when AppUtils.isFeatureEnabled is true. Otherwise it
     * runs the premium check, checks the item (a null item falls back to the general page),
     * highlights it, and closes the drawer.
     */
    public final boolean navigateTo(MenuItem menuItem, String str) {
        if (AppUtils.isFeatureEnabled(this)) {
            return false;
        }
        AppUtils.checkPremiumAccess(this, str, ProgramListUtils.INSTANCE);
        setNavCheckedItem(menuItem != null ? menuItem.getItemId() : R.id.nav_playlist_general);
        this.focusRestorePending = true;
        highlightNavItem(menuItem == null ? R.id.nav_playlist_general : menuItem.getItemId());
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        return true;
    }

    /**
     * Resolves -1 to the first checkable id, bumps navRequestCounter and posts a DelayedAction
     * carrying the new counter value, the id and a fresh one-element int array holding 0. The
     * highlighting itself is left to that posted task.
     */
    public final void highlightNavItem(int i) {
        NavigationView navigationView = this.navView;
        if (navigationView == null) {
            return;
        }
        int i2 = i == -1 ? findFirstCheckableId() : i;
        if (i2 == -1) {
            return;
        }
        int[] iArr = {0};
        int i3 = this.navRequestCounter + 1;
        this.navRequestCounter = i3;
        navigationView.post(new DelayedAction(this, i3, iArr, i2, 0));
    }

    /**
     * Brings focus back to the nav panel after LEFT leaves the content pane; the argument is the
     * content view that held focus.
     */
    public final void restoreFocusAfterBack(View view) {
        this.lastKeyTime = 0L;
        if (this.navView == null) {
            return;
        }
        this.focusRestorePending = true;
        int resolveCheckedNavId = resolveCheckedNavId();
        if (resolveCheckedNavId != -1) {
            setNavCheckedItem(resolveCheckedNavId);
            // When the mapped item's own view can take focus, the posted highlight handles it and
            // the nearest-row search is skipped.
            if (isVisibleFocusable(this.navView.findViewById(resolveCheckedNavId))) {
                highlightNavItem(resolveCheckedNavId);
                return;
            }
            if (this.navView != null) {
                ViewGroup navRecyclerView = getNavRecyclerView();
                if (navRecyclerView != null && navRecyclerView.getChildCount() != 0) {
                    Rect rect = new Rect();
                    // Integer.MIN_VALUE marks that the old focus has no visible rect; the search
                    // below then falls back to the top-most row.
                    int centerY = view.getGlobalVisibleRect(rect) ? rect.centerY() : Integer.MIN_VALUE;
                    View view2 = null;
                    Rect rect2 = new Rect();
                    int i = Integer.MAX_VALUE;
                    int i2 = Integer.MAX_VALUE;
                    // Nav item closest vertically to the view that had focus
                    for (int i3 = 0; i3 < navRecyclerView.getChildCount(); i3++) {
                        View childAt = navRecyclerView.getChildAt(i3);
                        if (isVisibleFocusable(childAt) && childAt.getGlobalVisibleRect(rect2)) {
                            if (centerY == Integer.MIN_VALUE) {
                                int i4 = rect2.top;
                                if (i4 < i2) {
                                    view2 = childAt;
                                    i2 = i4;
                                }
                            } else {
                                // Example: old focus centred at y=400 and rows centred at 120, 380
                                // and 640 give distances 280, 20 and 240, so the second row wins;
                                // on a tie the earlier row is kept.
                                int abs = Math.abs(rect2.centerY() - centerY);
                                if (abs < i) {
                                    view2 = childAt;
                                    i = abs;
                                }
                            }
                        }
                    }
                    if (view2 != null) {
                        ensureFocusable(view2);
                        view2.requestFocus();
                        return;
                    }
                }
            }
            // No visible nav row could take focus, so the general fallback chain is used instead.
            restoreNavSelection();
            return;
        }
        restoreNavSelection();
    }

    /**
     * Moves focus from the nav panel into the current page on the RIGHT key path. If
     * requestContentFocus fails, a SettingsActionTask of kind 0 is posted to the container 80 ms
     * later, carrying the previously focused view's id, or -1 if nothing had focus.
     */
    public final void rememberFocusForBack() {
        this.lastKeyTime = 0L;
        this.focusRestorePending = false;
        View currentFocus = getCurrentFocus();
        int id = currentFocus != null ? currentFocus.getId() : -1;
        if (!requestContentFocus()) {
            View view = this.settingsContainer;
            if (view != null) {
                view.postDelayed(new SettingsActionTask(this, id, 0), 80L);
            }
        }
    }

    /**
     * Pushes syncState into the general page. The field is set even while the page is detached,
     * but its views refresh only when it is added: an API present loads playlist info; otherwise z
     * picks the loading state over the not-configured state.
     */
    public final void updateGeneralFragmentState(boolean z) {
        PlaylistGeneralFragment generalFragment = getGeneralFragment();
        if (generalFragment != null) {
            IptvApi api = this.syncState;
            generalFragment.playlistConfig = api;
            if (generalFragment.isAdded()) {
                if (api != null) {
                    generalFragment.loadPlaylistInfo(api);
                } else if (z) {
                    generalFragment.showExpirationLoading();
                } else {
                    generalFragment.showPlaylistNotConfigured();
                }
            }
        }
    }

    /**
     * Pushes the OpenSubtitles page onto the back stack, with tag and back-stack name
     * "open_subtitles_settings". The new tag makes resolveCheckedNavId keep nav_preferences
     * checked. An exception, such as committing after state was saved, leaves the tag and title
     * unchanged.
     */
    public final void openOpenSubtitlesSettings() {
        try {
            OpenSubtitlesSettingsFragment openSubtitlesSettingsFragment = new OpenSubtitlesSettingsFragment();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, openSubtitlesSettingsFragment, "open_subtitles_settings");
            transaction.addToBackStack("open_subtitles_settings");
            transaction.commit();
            this.currentFragmentTag = "open_subtitles_settings";
            TextView textView = this.toolbarTitle;
            if (textView != null) {
                textView.setText(getString(R.string.opensubtitles_settings_title));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same back-stack push for the static menu page; its tag also maps to nav_preferences, and a
     * failing commit is ignored before the tag or title change.
     */
    public final void openStaticMenuSettings() {
        try {
            StaticMenuPreferencesFragment staticMenuPreferencesFragment = new StaticMenuPreferencesFragment();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, staticMenuPreferencesFragment, "static_menu_settings");
            transaction.addToBackStack("static_menu_settings");
            transaction.commit();
            this.currentFragmentTag = "static_menu_settings";
            TextView textView = this.toolbarTitle;
            if (textView != null) {
                textView.setText(getString(R.string.prefs_static_menu_settings_title));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same back-stack push for the text size page; its tag maps to nav_preferences, and a failing
     * commit leaves tag and title as they were.
     */
    public final void openTextSizeSettings() {
        try {
            TextSizeSettingsFragment textSizeSettingsFragment = new TextSizeSettingsFragment();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, textSizeSettingsFragment, "text_size_settings");
            transaction.addToBackStack("text_size_settings");
            transaction.commit();
            this.currentFragmentTag = "text_size_settings";
            TextView textView = this.toolbarTitle;
            if (textView != null) {
                textView.setText(getString(R.string.prefs_text_size_title));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Focuses the entry view chosen by findFocusTargetInFragment and reports whether focus was
     * taken. With no target, a ScrollView page root is made focusable and focused instead. A
     * RecyclerView target hands focus to its first focusable row, or else focuses the list itself
     * and posts a DispatchTask2 of kind 13.
     */
    public final boolean requestContentFocus() {
        ScrollView scrollView;
        Fragment fragment;
        View findFocusTargetInFragment = findFocusTargetInFragment();
        if (findFocusTargetInFragment == null) {
            FragmentManager manager = this.fragmentManager;
            if (manager != null) {
                fragment = manager.findFragmentById(R.id.settings_container);
            } else {
                fragment = null;
            }
            View view = fragment != null ? fragment.getView() : null;
            if (view == null || !(view instanceof ScrollView)) {
                scrollView = null;
            } else {
                ensureFocusable(view);
                scrollView = (ScrollView) view;
            }
            if (scrollView != null) {
                return scrollView.requestFocus();
            }
            return false;
        } else if (!(findFocusTargetInFragment instanceof RecyclerView)) {
            return findFocusTargetInFragment.requestFocus();
        } else {
            RecyclerView recyclerView = (RecyclerView) findFocusTargetInFragment;
            View findFocusableChild = findFocusableChild(recyclerView);
            if (findFocusableChild != null && findFocusableChild != recyclerView) {
                return findFocusableChild.requestFocus();
            }
            boolean requestFocus = recyclerView.requestFocus();
            recyclerView.post(new DispatchTask2(this, recyclerView, 13));
            return requestFocus;
        }
    }

    /**
     * Maps the current fragment tag to its drawer item. Pages reached from Preferences
     * (OpenSubtitles, theme studio, static menu, text size) map to nav_preferences and content
     * management to nav_playlist_settings; "version" and "info_help" share nav_version. A null or
     * unknown tag falls back to the checked item, or -1.
     */
    public final int resolveCheckedNavId() {
        String str = this.currentFragmentTag;
        if (str == null) {
            NavigationView navigationView = this.navView;
            MenuItem checkedItem = navigationView != null ? navigationView.getCheckedItem() : null;
            return checkedItem != null ? checkedItem.getItemId() : -1;
        }
        switch (str) {
            case "group_visibility":
                return R.id.nav_group_visibility;
            case "app_version":
                return R.id.nav_app_version;
            case "open_subtitles_settings":
            case "theme_studio":
            case "static_menu_settings":
            case "text_size_settings":
            case "preferences":
                return R.id.nav_preferences;
            case "group_management":
                return R.id.nav_group_management;
            case "cloud_sync":
                return R.id.nav_cloud_sync;
            case "privacy":
                return R.id.nav_privacy;
            case "general":
                return R.id.nav_playlist_general;
            case "playlist_content_management":
            case "settings":
                return R.id.nav_playlist_settings;
            case "terms":
                return R.id.nav_terms;
            case "version":
            case "info_help":
                return R.id.nav_version;
            case "channel_visibility_management":
                return R.id.nav_channel_visibility_management;
            case "connection_test":
                return R.id.nav_connection_test;
            case "remote_mapping":
                return R.id.nav_remote_mapping;
            case "my_wave_settings":
                return R.id.nav_my_wave_settings;
            default:
                NavigationView navigationView2 = this.navView;
                MenuItem checkedItem2 = navigationView2 != null ? navigationView2.getCheckedItem() : null;
                return checkedItem2 != null ? checkedItem2.getItemId() : -1;
        }
    }

    /**
     * Checks a drawer item, recording it in lastNavItemId first so saved state and fallbacks see
     * it even when the check is deferred. Before the first layout the call is reposted as
     * SettingsActionTask kind 3, unless the activity is going away. A busy list reposts it as kind
     * 4, and an item that is already checked is left alone.
     */
    public final void setNavCheckedItem(int i) {
        NavigationView navigationView = this.navView;
        if (navigationView == null || i == -1) {
            return;
        }
        if (i != -1) {
            this.lastNavItemId = i;
        }
        if (!navigationView.isLaidOut()) {
            if (isActivityUnavailable()) {
                return;
            }
            this.navView.post(new SettingsActionTask(this, i, 3));
            return;
        }
        MenuItem checkedItem = this.navView.getCheckedItem();
        if (checkedItem != null && checkedItem.getItemId() == i) {
            return;
        }
        RecyclerView navRecyclerView = getNavRecyclerView();
        if (navRecyclerView != null && (navRecyclerView.isComputingLayout() || navRecyclerView.hasPendingAdapterUpdates())) {
            this.navView.post(new SettingsActionTask(this, i, 4));
            return;
        }
        this.navView.setCheckedItem(i);
    }

    /**
     * True once the nav view is gone or the activity is finishing or destroyed; deferred nav work
     * is not reposted then.
     */
    public final boolean isActivityUnavailable() {
        NavigationView navigationView = this.navView;
        return navigationView == null || isDestroyed() || isFinishing();
    }

    /**
     * Acts on key-down events only; key-ups and unhandled cases go to the default dispatch. RIGHT
     * in the nav panel enters the content. LEFT in the content steps back through tabs or returns
     * to the nav panel. UP/DOWN either walks the checkable nav items or keeps focus from escaping
     * the content pane.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            // backBlocked swallows LEFT and BACK before any focus logic runs.
            if (this.backBlocked && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK)) {
                return true;
            }
            View currentFocus2 = getCurrentFocus();
            FrameLayout frameLayout = this.settingsContainer;
            NavigationView navigationView2 = this.navView;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.lastKeyTime = 0L;
                // Consumed only when focus is inside the NavigationView; RIGHT anywhere else keeps
                // its default behaviour.
                if (currentFocus2 != null && navigationView2 != null && isDescendantOf(currentFocus2, navigationView2)) {
                    this.navRequestCounter++;
                    rememberFocusForBack();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.lastKeyTime = 0L;
                if (currentFocus2 != null && frameLayout != null && isDescendantOf(currentFocus2, frameLayout)) {
                    this.lastFocusedView = currentFocus2;
                    // Finds the nearest RecyclerView ancestor of the focused view, counting the
                    // view itself.
                    View view = currentFocus2;
                    RecyclerView recyclerView;
                    while (true) {
                        if (view == null) {
                            recyclerView = null;
                            break;
                        } else if (view instanceof RecyclerView) {
                            recyclerView = (RecyclerView) view;
                            break;
                        } else if (!(view.getParent() instanceof View)) {
                            recyclerView = null;
                            break;
                        } else {
                            view = (View) view.getParent();
                        }
                    }
                    if (recyclerView != null) {
                        int id = recyclerView.getId();
                        // Inside a tab strip, LEFT moves to the previous tab
                        if (id == R.id.tabsRecyclerView || id == R.id.tabsRecyclerViewVisibility || id == R.id.recyclerViewChannelTabs) {
                            View findChildOfParent = findChildOfParent(currentFocus2, recyclerView);
                            if (findChildOfParent != null) {
                                int position = recyclerView.getChildAdapterPosition(findChildOfParent);
                                // Position 0 (first tab) and NO_POSITION (-1) fall through to the
                                // leave-content check below.
                                if (position > 0) {
                                    int i = position - 1;
                                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                    View previous = layoutManager != null ? layoutManager.findViewByPosition(i) : null;
                                    // A previous tab that is not laid out or not focusable is
                                    // scrolled into view, and a posted FocusRunnable2 is left to
                                    // finish the move.
                                    if (previous == null || !previous.isFocusable()) {
                                        recyclerView.scrollToPosition(i);
                                        recyclerView.post(new FocusRunnable2(recyclerView, i, 3, (byte) 0));
                                    } else {
                                        previous.requestFocus();
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    boolean leaveContent = false;
                    FrameLayout container = this.settingsContainer;
                    if (container != null) {
                        // If the next view to the left is outside the container, or there is none,
                        // focus goes back to the nav panel.
                        View focusSearch = currentFocus2.focusSearch(View.FOCUS_LEFT);
                        leaveContent = focusSearch == null || !isDescendantOf(focusSearch, container);
                    }
                    if (leaveContent) {
                        restoreFocusAfterBack(currentFocus2);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // FOCUS_UP is 33 and FOCUS_DOWN is 130; later branches compare these numbers
                // directly.
                int i3 = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
                if (currentFocus2 != null && navigationView2 != null && isDescendantOf(currentFocus2, navigationView2)) {
                    this.navRequestCounter++;
                    boolean handled = false;
                    RecyclerView navRecyclerView = getNavRecyclerView();
                    // Runs only when focus is in the nav panel but not inside one of its rows, for
                    // example on the NavigationView itself; focus on a row gets the default
                    // movement.
                    if (navRecyclerView != null && findChildOfParent(currentFocus2, navRecyclerView) == null) {
                        // Same fallback chain as restoreNavSelection: tag, checked item,
                        // lastNavItemId, first checkable item.
                        int resolveCheckedNavId = resolveCheckedNavId();
                        if (resolveCheckedNavId == -1) {
                            MenuItem checkedItem = this.navView != null ? this.navView.getCheckedItem() : null;
                            resolveCheckedNavId = checkedItem != null ? checkedItem.getItemId() : -1;
                        }
                        if (resolveCheckedNavId == -1) {
                            resolveCheckedNavId = this.lastNavItemId;
                        }
                        if (resolveCheckedNavId == -1) {
                            resolveCheckedNavId = findFirstCheckableId();
                        }
                        if (resolveCheckedNavId != -1) {
                            int i4 = i3 == 130 ? 1 : -1;
                            int i5 = -1;
                            NavigationView navigationView = this.navView;
                            if (navigationView != null) {
                                Menu menu = navigationView.getMenu();
                                if (menu != null) {
                                    ArrayList arrayList = new ArrayList<>();
                                    collectCheckableIds(menu, arrayList);
                                    if (!arrayList.isEmpty()) {
                                        // Example: with checkable ids [a, b, c] and b current,
                                        // DOWN gives c and UP gives a. At c, DOWN is clamped back
                                        // to c. An id missing from the list starts from index 0,
                                        // so DOWN gives b and UP gives a.
                                        int indexOf = arrayList.indexOf(resolveCheckedNavId);
                                        int start = indexOf < 0 ? 0 : indexOf;
                                        i5 = (Integer) arrayList.get(Math.max(0,
                                                Math.min(arrayList.size() - 1, start + i4)));
                                    }
                                }
                            }
                            if (i5 == -1) {
                                i5 = resolveCheckedNavId;
                            }
                            boolean z = false;
                            if (i5 != -1) {
                                // A laid-out row is focused at once. Otherwise the list is
                                // scrolled and a DeferredViewAction carrying the current counter
                                // and target id is posted.
                                View findNavItemView = findNavItemView(i5);
                                if (findNavItemView != null) {
                                    ensureFocusable(findNavItemView);
                                    z = findNavItemView.requestFocus();
                                } else {
                                    scrollToNavItem(i5);
                                    RecyclerView navRecyclerView2 = getNavRecyclerView();
                                    if (navRecyclerView2 != null) {
                                        int i6 = this.navRequestCounter;
                                        navRecyclerView2.post(new DeferredViewAction(i6, i5, 5, this));
                                    }
                                }
                            }
                            // When focus did not move synchronously, the highlight for the current
                            // item is requested again, which also bumps navRequestCounter.
                            if (!z) {
                                highlightNavItem(resolveCheckedNavId);
                            }
                            handled = true;
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
                // Inside the content pane, the key time and focused view are recorded before
                // deciding whether to swallow the key.
                if (currentFocus2 != null && frameLayout != null && isDescendantOf(currentFocus2, frameLayout)) {
                    this.lastKeyTime = SystemClock.uptimeMillis();
                    this.lastFocusedView = currentFocus2;
                    boolean consume = false;
                    if (this.navView != null) {
                        FrameLayout container = this.settingsContainer;
                        View focusSearch2 = currentFocus2.focusSearch(i3);
                        // The scroll check runs only when the next focus in that direction would
                        // leave the container or does not exist; a move within the content is left
                        // to the default dispatch.
                        if (focusSearch2 == null || container == null || !isDescendantOf(focusSearch2, container)) {
                            // -1 asks canScrollVertically about scrolling up, 1 about scrolling
                            // down.
                            int i7 = i3 == 33 ? -1 : 1;
                            View scrollRoot = this.settingsContainer;
                            View view2 = currentFocus2;
                            boolean ancestorCanScroll = false;
                            while (view2 != null && view2 != scrollRoot) {
                                if (view2.canScrollVertically(i7)) {
                                    ancestorCanScroll = true;
                                    break;
                                }
                                if (!(view2.getParent() instanceof View)) {
                                    break;
                                }
                                view2 = (View) view2.getParent();
                            }
                            // Swallow the key when nothing can scroll and focus would not move elsewhere in the content
                            if (!ancestorCanScroll) {
                                boolean containerCanScroll = scrollRoot != null && scrollRoot.canScrollVertically(i7);
                                boolean movesOutsideNav = focusSearch2 != null && !isDescendantOf(focusSearch2, this.navView);
                                // Example: at the edge of a page that cannot scroll further, UP or
                                // DOWN whose next focus is in the nav panel, or that has no next
                                // focus, is swallowed. If the next focus lies outside both panes,
                                // the key passes on.
                                consume = !containerCanScroll && !movesOutsideNav;
                            }
                        }
                    }
                    if (consume) {
                        this.lastKeyTime = 0L;
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Finds the update state from the bound service, then the UpdateViewModel, then the persisted
     * "is_updating" preference when neither live source reports a running update. It pushes that
     * state to the two playlist pages and writes it back to IPTVPrefs. Any exception abandons the
     * sync silently.
     */
    public final void syncUpdateState() {
        try {
            UpdateService service = this.updateService;
            String str2 = "";
            boolean z;
            String str;
            int i;
            if (service != null) {
                z = service.updating;
                // A bound service that is not updating gives an empty status and 0 progress.
                if (z) {
                    str = service.lastStatus;
                    i = service.lastProgress;
                } else {
                    str = "";
                    i = 0;
                }
            } else {
                UpdateViewModel viewModel = this.updateViewModel;
                if (viewModel != null && viewModel.repositoryState.getValue() != null) {
                    UpdateState updateState = (UpdateState) this.updateViewModel.repositoryState.getValue();
                    z = updateState.isRunning();
                    str = updateState.getStatus();
                    i = updateState.getProgress();
                } else {
                    str = "";
                    i = 0;
                    z = false;
                }
            }
            // Neither live source reports a running update, so persisted values are read; a
            // missing status defaults to the text_mise_a_jour_en_cours string.
            if (!z) {
                SharedPreferences sharedPreferences = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                z = sharedPreferences.getBoolean("is_updating", false);
                if (z) {
                    str = sharedPreferences.getString("last_update_status", getString(R.string.text_mise_a_jour_en_cours));
                    i = sharedPreferences.getInt("last_update_progress", 0);
                }
            }
            PlaylistGeneralFragment playlistGeneralFragment = getGeneralFragment();
            if (playlistGeneralFragment != null && playlistGeneralFragment.isAdded()) {
                // runOnUiThread runs the task at once when already on the main thread and posts it
                // otherwise, so page updates always happen on the main thread.
                runOnUiThread(new o_2(playlistGeneralFragment, str, i, 20));
            }
            PlaylistSettingsFragment playlistSettingsFragment;
            try {
                // Same cache-or-tag lookup as getGeneralFragment, for the page tagged "settings",
                // with its own catch so a failure here does not skip the preference write below.
                PlaylistSettingsFragment current = this.settingsFragment;
                if (current != null && current.isAdded()) {
                    playlistSettingsFragment = this.settingsFragment;
                } else if (getSupportFragmentManager() != null) {
                    Fragment found = getSupportFragmentManager().findFragmentByTag("settings");
                    if (found instanceof PlaylistSettingsFragment) {
                        playlistSettingsFragment = (PlaylistSettingsFragment) found;
                        this.settingsFragment = playlistSettingsFragment;
                    } else {
                        playlistSettingsFragment = null;
                    }
                } else {
                    playlistSettingsFragment = null;
                }
            } catch (Exception unused) {
                playlistSettingsFragment = null;
            }
            if (playlistSettingsFragment != null && playlistSettingsFragment.isAdded()) {
                runOnUiThread(new DispatchRunnable3(playlistSettingsFragment, 16));
            }
            SharedPreferences.Editor edit = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
            edit.putBoolean("is_updating", z);
            // Status and progress are written only while updating, so earlier values stay stored
            // when the flag is cleared.
            if (z) {
                edit.putString("last_update_status", str);
                edit.putInt("last_update_progress", i);
            }
            edit.apply();
            Log.d("FadeMove", "syncUpdateState termin\u00e9 - \u00c9tat: " + z
                    + (z ? ", " + str + ", " + i + "%" : str2));
        } catch (Exception unused2) {
        }
    }

    /**
     * Sets a menu item title; z true gives the plain string. Otherwise a space and an object
     * replacement character carrying the premium icon as an ImageSpan are appended, or " *" when
     * the drawable cannot be loaded. A null item is ignored.
     */
    public final void setPremiumTitle(MenuItem menuItem, int i, boolean z) {
        if (menuItem == null) {
            return;
        }
        String string = getString(i);
        if (z) {
            menuItem.setTitle(string);
            return;
        }
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_premium);
        if (icon == null) {
            menuItem.setTitle(string + " *");
            return;
        }
        // mutate() gives this item its own drawable state, so the bounds and alpha set here do not
        // affect other users of the same resource.
        Drawable mutate = icon.mutate();
        float f = getResources().getDisplayMetrics().density;
        // 18 dp in pixels: density 2.0 gives 36; density 2.625 gives 47.25, rounded to 47.
        int round = Math.round(f * 18.0f);
        mutate.setBounds(0, 0, round, round);
        mutate.setAlpha(255);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        spannableStringBuilder.append(' ');
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append('\ufffc');
        // Alignment 0 is ALIGN_BOTTOM and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; the span covers
        // only the replacement character.
        spannableStringBuilder.setSpan(new ImageSpan(mutate, 0), length, spannableStringBuilder.length(), 33);
        menuItem.setTitle(spannableStringBuilder);
    }

    /**
     * Refreshes the titles of the seven menu items that can carry the premium mark; z true gives
     * plain titles and false adds the mark. Items missing from the menu are skipped, and any
     * exception is logged.
     */
    public final void updatePremiumBadges(boolean z) {
        try {
            NavigationView navigationView = this.navView;
            if (navigationView == null) {
                return;
            }
            MenuItem findItem = navigationView.getMenu().findItem(R.id.nav_group_management);
            MenuItem findItem2 = this.navView.getMenu().findItem(R.id.nav_group_visibility);
            MenuItem findItem3 = this.navView.getMenu().findItem(R.id.nav_channel_visibility_management);
            MenuItem findItem4 = this.navView.getMenu().findItem(R.id.nav_preferences);
            MenuItem findItem5 = this.navView.getMenu().findItem(R.id.nav_my_wave_settings);
            MenuItem findItem6 = this.navView.getMenu().findItem(R.id.nav_cloud_sync);
            MenuItem findItem7 = this.navView.getMenu().findItem(R.id.nav_remote_mapping);
            setPremiumTitle(findItem, R.string.menu_gestion_des_groupes, z);
            setPremiumTitle(findItem2, R.string.menu_visibilit_des_groupes, z);
            setPremiumTitle(findItem3, R.string.menu_gestion_des_chaines, z);
            setPremiumTitle(findItem4, R.string.menu_preferences, z);
            setPremiumTitle(findItem5, R.string.prefs_my_wave_settings_title, z);
            setPremiumTitle(findItem6, R.string.menu_cloud_sync, z);
            setPremiumTitle(findItem7, R.string.menu_remote_mapping, z);
        } catch (Exception e) {
            Log.e("FadeMove", "Erreur lors de la mise \u00e0 jour des couronnes premium du menu", e);
        }
    }

    /**
     * BACK does nothing at all while backBlocked is set.
     */
    @Override
    public final void onBackPressed() {
        if (this.backBlocked) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the screen in this order: views and toolbar, drawer menu tweaks, drawer toggle,
     * fragment manager hooks, the first or restored page, then observers, service binding, key and
     * focus listeners, premium badges and the update ViewModel. Several steps are posted to the
     * nav view, so they run on a later pass of the main thread.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_screen);
        // The returned database instance is not kept here.
        AppDatabase.getInstance(getApplicationContext());
        this.navView = (NavigationView) findViewById(R.id.nav_view);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.settingsContainer = (FrameLayout) findViewById(R.id.settings_container);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.navView.setNavigationItemSelectedListener(this);
        if (this.navView != null) {
            Menu menu = this.navView.getMenu();
            // Section separators show their title through the action view
            for (int i : new int[]{R.id.menu_separator_general, R.id.menu_separator_management, R.id.menu_separator_support}) {
                MenuItem findItem = menu.findItem(i);
                if (findItem != null) {
                    CharSequence title = findItem.getTitle();
                    View actionView = findItem.getActionView();
                    if (actionView != null) {
                        TextView textView = (TextView) actionView.findViewById(R.id.section_title);
                        if (textView != null) {
                            textView.setText(title);
                        }
                    }
                    if (!TextUtils.isEmpty(title)) {
                        findItem.setContentDescription(title);
                    }
                    // Title and icon are cleared after being copied, so the row shows only its
                    // action view, while the content description keeps the text for accessibility.
                    findItem.setTitle((CharSequence) null);
                    findItem.setIcon((Drawable) null);
                }
            }
        }
        if (this.navView != null) {
            Menu menu2 = this.navView.getMenu();
            if (menu2 != null) {
                MenuItem findItem2 = menu2.findItem(R.id.nav_cloud_sync);
                if (findItem2 != null) {
                    // nav_cloud_sync is made visible regardless of the menu resource.
                    findItem2.setVisible(true);
                }
            }
        }
        if (this.navView != null) {
            this.navView.post(new SettingsTask(this, 3));
        }
        DrawerLayout layout = this.drawerLayout;
        if (layout != null) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, layout, this.toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            this.drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            getSupportActionBar();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        // true registers the callbacks for nested child fragments as well.
        supportFragmentManager.registerFragmentLifecycleCallbacks(this.backStackListener, true);
        // Both playlist pages are created up front; only the general one is committed, and only on
        // a fresh start.
        this.generalFragment = new PlaylistGeneralFragment();
        this.settingsFragment = new PlaylistSettingsFragment();
        int i2 = R.id.nav_playlist_general;
        if (bundle == null) {
            // The extra opens the OpenSubtitles page directly as the first page, with no back
            // stack entry. It is then removed, so later reads of this intent do not see it.
            if (getIntent() != null && getIntent().getBooleanExtra("extra_open_subtitles_settings", false)) {
                FragmentManager supportFragmentManager2 = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager2.beginTransaction();
                transaction.replace(R.id.settings_container, new OpenSubtitlesSettingsFragment(), "open_subtitles_settings");
                transaction.commit();
                setNavCheckedItem(R.id.nav_preferences);
                this.toolbarTitle.setText(getString(R.string.opensubtitles_settings_title));
                this.currentFragmentTag = "open_subtitles_settings";
                getIntent().removeExtra("extra_open_subtitles_settings");
            } else {
                FragmentManager supportFragmentManager3 = getSupportFragmentManager();
                FragmentTransaction transaction2 = supportFragmentManager3.beginTransaction();
                transaction2.replace(R.id.settings_container, this.generalFragment, "general");
                transaction2.commit();
                setNavCheckedItem(R.id.nav_playlist_general);
                this.toolbarTitle.setText(getString(R.string.text_parametres_general));
                this.currentFragmentTag = "general";
            }
        } else {
            // On recreation the FragmentManager restores the fragments itself; only the tag, last
            // menu id, title and checked item are rebuilt here. A missing or null saved tag reads
            // as "general".
            String string = bundle.getString("currentFragmentTag", "general");
            this.currentFragmentTag = string;
            this.lastNavItemId = bundle.getInt("lastKnownMenuItemId", -1);
            String string2 = getString(R.string.text_parametres_general);
            // A saved "cloud_sync" tag is restored as the general page.
            if ("cloud_sync".equals(string)) {
                this.currentFragmentTag = "general";
                string = "general";
            }
            // Unknown tags keep the general title and nav_playlist_general. Restoring "general"
            // uses text_playlist_informations, not the title shown on first launch.
            switch (string) {
                case "group_visibility":
                    string2 = getString(R.string.menu_visibilit_des_groupes);
                    i2 = R.id.nav_group_visibility;
                    break;
                case "app_version":
                    string2 = getString(R.string.menu_app_version);
                    i2 = R.id.nav_app_version;
                    break;
                case "open_subtitles_settings":
                    string2 = getString(R.string.opensubtitles_settings_title);
                    i2 = R.id.nav_preferences;
                    break;
                case "theme_studio":
                    string2 = getString(R.string.prefs_theme_studio_title);
                    i2 = R.id.nav_preferences;
                    break;
                case "group_management":
                    string2 = getString(R.string.menu_gestion_des_groupes);
                    i2 = R.id.nav_group_management;
                    break;
                case "privacy":
                    string2 = getString(R.string.menu_politique_de_confidentialit);
                    i2 = R.id.nav_privacy;
                    break;
                case "static_menu_settings":
                    string2 = getString(R.string.prefs_static_menu_settings_title);
                    i2 = R.id.nav_preferences;
                    break;
                case "text_size_settings":
                    string2 = getString(R.string.prefs_text_size_title);
                    i2 = R.id.nav_preferences;
                    break;
                case "general":
                    string2 = getString(R.string.text_playlist_informations);
                    break;
                case "playlist_content_management":
                    string2 = getString(R.string.ui_gestion_des_acces_et_contenus);
                    i2 = R.id.nav_playlist_settings;
                    break;
                case "terms":
                    string2 = getString(R.string.menu_conditions_dutilisation);
                    i2 = R.id.nav_terms;
                    break;
                case "version":
                case "info_help":
                    string2 = getString(R.string.menu_info_aide);
                    i2 = R.id.nav_version;
                    break;
                case "channel_visibility_management":
                    string2 = getString(R.string.menu_gestion_des_chaines);
                    i2 = R.id.nav_channel_visibility_management;
                    break;
                case "connection_test":
                    string2 = getString(R.string.menu_test_de_connexion);
                    i2 = R.id.nav_connection_test;
                    break;
                case "settings":
                    string2 = getString(R.string.text_playlist_configuration);
                    i2 = R.id.nav_playlist_settings;
                    break;
                case "remote_mapping":
                    string2 = getString(R.string.menu_remote_mapping);
                    i2 = R.id.nav_remote_mapping;
                    break;
                case "preferences":
                    string2 = getString(R.string.menu_preferences);
                    i2 = R.id.nav_preferences;
                    break;
                case "my_wave_settings":
                    string2 = getString(R.string.prefs_my_wave_settings_title);
                    i2 = R.id.nav_my_wave_settings;
                    break;
                default:
                    break;
            }
            setNavCheckedItem(i2);
            this.toolbarTitle.setText(string2);
            highlightNavItem(i2);
        }
        SessionManager.getInstance(this).playlistIdTransformed.observe(this, new SettingsObserver(this, 0));
        // Flag 1 is BIND_AUTO_CREATE, so the service is created if it is not already running.
        bindService(new Intent(this, UpdateService.class), this.serviceConnection, 1);
        if (this.navView != null) {
            getWindow().getDecorView().setOnKeyListener(new SettingsKeyListener(this, 0));
            this.navView.setOnKeyListener(new SettingsKeyListener(this, 1));
            this.navView.setOnFocusChangeListener(new FocusHandler(this, 13));
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalFocusChangeListener(this.globalFocusListener);
        }
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(this);
            this.premiumManager = subscriptionManager;
            if (subscriptionManager != null) {
                subscriptionManager.premiumStatus.observe(this, new SettingsObserver(this, 1));
                Boolean bool = (Boolean) this.premiumManager.premiumStatus.getValue();
                // Badges are applied now from the current value; a missing value counts as not
                // premium.
                updatePremiumBadges(bool != null ? bool.booleanValue() : false);
                this.premiumManager.activeSku.observe(this, new SelectionObserver(1));
            }
        } catch (Exception e) {
        }
        try {
            this.fragmentManager.addOnBackStackChangedListener(new SettingsTitleUpdater(this));
        } catch (Exception e2) {
        }
        if (this.premiumManager != null) {
            // A SettingsTask of kind 6 runs 500 ms later on the main looper, and only when a
            // SubscriptionManager was obtained.
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsTask(this, 6), 500L);
        }
        try {
            // A failure leaves updateViewModel null, and syncUpdateState then relies on the
            // service and preferences only.
            this.updateViewModel = (UpdateViewModel) new ViewModelProvider(this).get(UpdateViewModel.class);
            Log.d("SettingsActivity", "UpdateViewModel initialis\u00e9 avec succ\u00e8s");
        } catch (Exception e3) {
            Log.w("SettingsActivity", "UpdateViewModel non disponible: " + e3.getMessage());
            this.updateViewModel = null;
        }
        this.navView.post(new SettingsTask(this, 2));
    }

    /**
     * Releases what onCreate set up: shuts down the executor, unregisters the fragment callbacks,
     * unbinds the service if bound, removes the global focus listener and drops the cached page
     * references.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.executor.shutdown();
        FragmentManager manager = this.fragmentManager;
        if (manager != null) {
            manager.unregisterFragmentLifecycleCallbacks(this.backStackListener);
        }
        if (this.isServiceBound) {
            unbindService(this.serviceConnection);
            this.isServiceBound = false;
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            // A dead ViewTreeObserver throws on removal, so the listener is removed only while the
            // observer is alive.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalFocusChangeListener(this.globalFocusListener);
            }
        }
        this.generalFragment = null;
        this.settingsFragment = null;
        this.remoteMappingFragment = null;
        this.appVersionFragment = null;
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK.
        if (this.backBlocked && i == 4) {
            return true;
        }
        // handleBackPress receives a SettingsTask of kind 1; when it reports the event handled,
        // the key is consumed.
        if (handleBackPress(i, keyEvent, new SettingsTask(this, 1))) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Each resume restores the active SKU in the subscription manager and posts a SettingsTask of
     * kind 5 to the nav view.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SubscriptionManager subscriptionManager = this.premiumManager;
        if (subscriptionManager != null) {
            subscriptionManager.restoreActiveSku();
        }
        if (this.navView != null) {
            this.navView.post(new SettingsTask(this, 5));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys match those read back in onCreate; a null tag comes back as "general" there.
        bundle.putString("currentFragmentTag", this.currentFragmentTag);
        bundle.putInt("lastKnownMenuItemId", this.lastNavItemId);
    }

    @Override
    public final void onStartHook() {
        applyEdgeToEdgeInsets();
    }

    /**
     * Applies the configured UI text size and font to the toolbar title, the drawer and the
     * settings container. A font id of 0 skips the font for the drawer and container, but the
     * toolbar title is always passed to TextSizeCache.
     */
    public final void applyEdgeToEdgeInsets() {
        TextScaleConfig uiTextSize = AppUtils.getUiTextSize(this);
        android.widget.TextView textView = toolbarTitle;
        AppUtils.applyScaledTextSizeFromConfig(textView, uiTextSize, 2);
        AppUtils.applyTextScaling(navView, uiTextSize);
        android.view.View contentContainer = findViewById(R.id.settings_container);
        AppUtils.applyTextScaling(contentContainer, uiTextSize);

        int fontId = AppUtils.getUiFontId(this);
        TextSizeCache.applyToTextView(toolbarTitle, fontId);
        if (navView != null && fontId != 0) {
            TextSizeCache.applyToView(fontId, navView);
        }
        if (contentContainer != null && fontId != 0) {
            TextSizeCache.applyToView(fontId, contentContainer);
        }
    }

    /** A drawer item was picked: the settings page it names replaces the current one. */
    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull android.view.MenuItem item) {
        // Each selection is handled by a new WrapperHolder. Its result follows the NavigationView
        // listener contract, where true shows the item as selected.
        return new app.ui.WrapperHolder(this).onMenuItemSelected(item);
    }

    // ---- app-settings (k-misc): theme colours of the settings screen, re-applied after each page swap

    /**
     * Paints the settings frame in the current theme's colours: screen and drawer backgrounds,
     * the toolbar title, and the drawer items (selected item in the navigator's selected colour).
     */
    public final void applySettingsThemeColors() {
        int background =app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorSettingsBackground, this);
        getWindow().getDecorView().setBackgroundColor(background);
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorSettingsTextPrimary, this));
        }
        if (navView != null) {
            navView.setBackgroundColor(app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorSettingsDrawerBackground, this));
            // States are matched in order, so a checked row takes the selected colour even when
            // focused, a focused row takes the primary colour, and every other row takes the
            // secondary colour; the same list tints the icons.
            android.content.res.ColorStateList itemColors = new android.content.res.ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_focused}, {}},
                    new int[]{
                           app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorNavigatorTextSelected, this),
                           app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorSettingsTextPrimary, this),
                           app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorSettingsTextSecondary, this)});
            navView.setItemTextColor(itemColors);
            navView.setItemIconTintList(itemColors);
        }
    }

    /** The list of the settings page shown in settings_container (SettingsTask kind 3 sets it up). */
    public RecyclerView settingsRecyclerView;
}
