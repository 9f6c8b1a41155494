/*
 * Runnable whose type picks one of four deferred actions on a FilmsActivity, with value read as a
 * post time, group id, section id or playlist id. Type 0 slides the drawer in and fades in the
 * overlay, but only for the most recent request. Type 1 scrolls to a group only when the activity
 * is idle and focus is on the menu. Type 2 selects a section in the list adapter. Any other type
 * reads a playlist name from the database and posts it to mainHandler3, which applies it to the
 * label.
 */
package app.epg;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.dao.AnimationEndHandler;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class FilmsDelayedTask implements Runnable {

    public final int type;

    public final FilmsActivity activity;

    public final long value;

    public FilmsDelayedTask(FilmsActivity filmsActivity, long value, int type) {
        this.type = type;
        this.activity = filmsActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // Slide the panel in and fade in the overlay, unless a newer request superseded this one
                FilmsActivity filmsActivity = this.activity;
                long postTime = this.value;
                // Both flags must hold: if a newer request has stored a later time, for example
                // lastPostTime 2000 against this task's 1500, this task does nothing and leaves
                // isCancelled set for the newer one.
                if (filmsActivity.isCancelled && filmsActivity.lastPostTime.get() == postTime) {
                    // If either view is null the animation is skipped, but isCancelled is still
                    // cleared below, so the request counts as handled.
                    if (filmsActivity.emptyView != null && filmsActivity.drawerLayout != null) {
                        filmsActivity.resetPendingGroup();
                        filmsActivity.emptyView.setAlpha(0.0f);
                        filmsActivity.emptyView.setVisibility(View.VISIBLE);
                        // The width values run from 0 to fadeStartAlpha over 200 ms, the same
                        // range and duration as the drawer's translationX, so width and slide move
                        // in step; each frame's value goes to FilmsWidthAnimator with type 1.
                        ValueAnimator valueAnimatorOfInt = ValueAnimator.ofInt(0, filmsActivity.fadeStartAlpha);
                        valueAnimatorOfInt.setDuration(200L);
                        valueAnimatorOfInt.addUpdateListener(new FilmsWidthAnimator(filmsActivity, 1));
                        ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(filmsActivity.drawerLayout, "translationX", 0.0f, filmsActivity.fadeStartAlpha);
                        objectAnimatorOfFloat.setDuration(200L);
                        ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(filmsActivity.emptyView, "alpha", 0.0f, 1.0f);
                        // The overlay fade starts 150 ms in and lasts 50 ms, so it ends at 200 ms
                        // together with the other two animators.
                        objectAnimatorOfFloat2.setStartDelay(150L);
                        objectAnimatorOfFloat2.setDuration(50L);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(valueAnimatorOfInt, objectAnimatorOfFloat, objectAnimatorOfFloat2);
                        // An interpolator set on the AnimatorSet applies to all three child
                        // animators.
                        animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
                        animatorSet.addListener(new AnimationEndHandler(filmsActivity, 10));
                        filmsActivity.fadeAnimator2 = animatorSet;
                        animatorSet.start();
                    }
                    filmsActivity.isCancelled = false;
                }
                break;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                // Scrolls only when no click is in progress, fetchCount is 0, the uptime clock has
                // reached lastSelectId (compared as milliseconds), and focus is on the menu.
                if (!filmsActivity2.isProcessingClick && filmsActivity2.fetchCount == 0 && SystemClock.uptimeMillis() >= filmsActivity2.lastSelectId && filmsActivity2.focusOnMenu) {
                    long groupId = this.value;
                    // Group ids of zero or below are ignored.
                    if (groupId > 0) {
                        filmsActivity2.scrollToGroupPosition(groupId);
                    }
                }
                break;
            case 2:
                this.activity.filmsListAdapter.selectSection(0, this.value);
                break;
            default:
                // Load the playlist name off the main thread, then post it to the menu label
                long playlistId = this.value;
                FilmsActivity filmsActivity3 = this.activity;
                // Starting from an empty name means a missing database, a missing playlist, a null
                // name or a thrown exception still ends in a label post, just with no text.
                String playlistName = "";
                try {
                    AppDatabase database = AppDatabase.getInstance(filmsActivity3.getApplicationContext());
                    if (database != null) {
                        PlaylistEntity playlist = database.playlistDao().getById(playlistId);
                        if (playlist != null && playlist.getName() != null) {
                            playlistName = playlist.getName();
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged as a warning and not rethrown, so the post below
                    // still happens.
                    Log.w("FilmsActivity", "updateIntegratedMenuPlaylistLabel: unable to load playlist name", e);
                }
                // The name is handed to PlaylistLabelTask with type 0 through mainHandler3, so no
                // views are touched on this thread.
                filmsActivity3.mainHandler3.post(new PlaylistLabelTask(filmsActivity3, playlistName, 0));
                break;
        }
    }
}
