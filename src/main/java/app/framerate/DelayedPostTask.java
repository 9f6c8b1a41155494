/*
 * Runs one of the follow-up actions that EstimatorAnalyticsListener posts to the main handler
 * after a delay. TRACKS_ACTIVE and VIDEO_SIZE_ACTIVE reapply auto-framerate through the
 * controller. Every other kind, including VIDEO_SIZE_INACTIVE and any unlisted value, restores the
 * host's track selection.
 */
package app.framerate;

import androidx.annotation.IntDef;

import app.epg.PlayerControls;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Delayed callbacks scheduled by {@link EstimatorAnalyticsListener}.
 */
public final class DelayedPostTask implements Runnable {

    /**
     * Plain int without the Kind annotation, so any value is accepted, and values not listed in a
     * case take the restore branch.
     */
    public final int kind;
    public final EstimatorAnalyticsListener owner;
    public DelayedPostTask(EstimatorAnalyticsListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case Kind.VIDEO_DISABLED_RESTORE: {
            PlayerControls host = owner.controller.host;
            host.restoreTrackSelection();
            }
            return;
            case Kind.TRACKS_ACTIVE: {
            FramerateController controller = owner.controller;
            controller.applyAutoFramerate();
            return;
            }
            case Kind.TRACKS_INACTIVE: {
            PlayerControls host = owner.controller.host;
            host.restoreTrackSelection();
            }
            return;
            case Kind.FORMAT_INACTIVE: {
            PlayerControls host = owner.controller.host;
            host.restoreTrackSelection();
            }
            return;
            case Kind.VIDEO_SIZE_ACTIVE: {
            FramerateController controller = owner.controller;
            controller.applyAutoFramerate();
            }
            return;
            // Handles VIDEO_SIZE_INACTIVE, which has no case of its own, as well as any unknown
            // kind.
            default: {
            PlayerControls host1 = owner.controller.host;
            host1.restoreTrackSelection();
            return;
            }
        }
    }

    @IntDef({Kind.VIDEO_DISABLED_RESTORE, Kind.TRACKS_ACTIVE, Kind.TRACKS_INACTIVE, Kind.FORMAT_INACTIVE, Kind.VIDEO_SIZE_ACTIVE, Kind.VIDEO_SIZE_INACTIVE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Kind {
        int VIDEO_DISABLED_RESTORE = 0;
        int TRACKS_ACTIVE = 1;
        int TRACKS_INACTIVE = 2;
        int FORMAT_INACTIVE = 3;
        int VIDEO_SIZE_ACTIVE = 4;
        int VIDEO_SIZE_INACTIVE = 5;
    }

}
