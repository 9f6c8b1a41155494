/*
 * Turns D-pad left and right key events into seeks on a Media3 Player, with larger jumps the
 * longer a key is held. A key-down pauses a playing player and adds each step to a target in
 * pendingPositionMs. It sends intermediate seeks only once the target has moved far enough. The
 * matching key-up sends the final seek and resumes playback if it had been playing. Key events are
 * ignored until setPlayer supplies a player.
 */
package com.albevo.wave_iptv.player;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;

/**
 * Custom D-pad seek controller that keeps playback smooth while seeking.
 * <p/>
 * Strategy :
 * - Freeze the player when LEFT/RIGHT is pressed.
 * - Compute the target position locally, based on the key hold duration.
 * - Move the playhead with a capped cadence while the key is held.
 * - Resume playback only once the key is released.
 */

public final class SmoothSeekController implements View.OnKeyListener {

    /**
     * Jump per key event before the hold multiplier, e.g. 10 000 × 6 = 60 000 ms once a key has
     * been held 2.5 s.
     */
    public static final long BASE_INCREMENT_MS = 10_000L;

    /**
     * Ascending hold durations, paired index by index with HOLD_MULTIPLIERS, so both arrays must
     * keep the same length; the 0 entry gives any hold at least multiplier 1.
     */
    private static final long[] HOLD_THRESHOLDS_MS = {
            0L,
            1_200L,
            2_500L,
            4_500L
    };

    private static final long[] HOLD_MULTIPLIERS = {
            1L,
            3L,
            6L,
            9L
    };

    /**
     * Throttles intermediate seekTo calls while the key repeats.
     */
    private static final long MIN_APPLY_DELTA_MS = 250L;

    private Player player;
    private boolean seeking;
    private boolean forward;
    private long pendingPositionMs;
    private long lastAppliedPositionMs;
    /**
     * Carried across a direction change within one hold so key-up still resumes.
     */
    private boolean resumeAfterSeek;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the event to other listeners whenever seeking is impossible: no
        // player, another key, seeking not allowed, or an unset or non-positive duration.
        if (player == null) {
            return false;
        }

        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        }

        if (!player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
            return false;
        }

        long duration = player.getDuration();
        if (duration == C.TIME_UNSET || duration <= 0L) {
            return false;
        }

        // Android repeats ACTION_DOWN while a key is held, so each repeat adds another step.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                handleKeyDown(player, keyCode, duration, event);
                return true;
            case KeyEvent.ACTION_UP:
                handleKeyUp(player);
                return true;
            default:
                return false;
        }
    }

    /**
     * Attach or detach the active player instance.
     */
    public void setPlayer(Player player) {
        this.player = player;
        // A key-up that arrives after a player swap then returns early, without seeking or
        // resuming.
        this.seeking = false;
    }

    private void handleKeyDown(Player player, int keyCode, long duration, KeyEvent event) {
        boolean seekingForward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;

        // A new press, or a reversal while held, restarts the target from the player's current
        // position.
        if (!seeking || this.forward != seekingForward) {
            startSeeking(player, seekingForward);
        }

        long increment = computeStepMs(event);
        long delta = seekingForward ? increment : -increment;
        applyDelta(player, duration, delta);
    }

    private void handleKeyUp(Player player) {
        if (!seeking) {
            return;
        }

        seeking = false;
        // Always sent, so a remainder under MIN_APPLY_DELTA_MS that intermediate seeks skipped
        // still lands.
        player.seekTo(pendingPositionMs);

        if (resumeAfterSeek && player.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)) {
            player.play();
        }
    }

    private void startSeeking(Player player, boolean forward) {
        // True only on a reversal mid-hold; the player is already paused then, so the earlier
        // resume flag must be kept.
        boolean alreadySeeking = seeking;
        this.forward = forward;
        seeking = true;

        long currentPosition = Math.max(0L, player.getCurrentPosition());
        pendingPositionMs = currentPosition;
        lastAppliedPositionMs = currentPosition;

        // Freeze playback during the seek to avoid stutters from the player.
        boolean wasPlaying = player.isPlaying() && player.isCommandAvailable(Player.COMMAND_PLAY_PAUSE);
        resumeAfterSeek = wasPlaying || (alreadySeeking && resumeAfterSeek);
        if (wasPlaying) {
            player.pause();
        }
    }

    private void applyDelta(Player player, long duration, long delta) {
        long candidate = pendingPositionMs + delta;
        // Clamps to [0, duration], e.g. pending 95 000 + 10 000 with duration 100 000 gives 100
        // 000; further presses at the clamp send no seek.
        if (delta >= 0L) {
            pendingPositionMs = Math.min(candidate, duration);
        } else {
            pendingPositionMs = Math.max(0L, candidate);
        }

        if (Math.abs(pendingPositionMs - lastAppliedPositionMs) >= MIN_APPLY_DELTA_MS) {
            player.seekTo(pendingPositionMs);
            lastAppliedPositionMs = pendingPositionMs;
        }
    }

    private long computeStepMs(KeyEvent event) {
        // getDownTime keeps the original press time on every repeat, so elapsed is the hold
        // length.
        long elapsed = SystemClock.uptimeMillis() - event.getDownTime();
        long multiplier = 1L;

        // Scans from the top so the largest threshold reached wins, e.g. elapsed 3 000 skips 4
        // 500, matches 2 500, giving multiplier 6.
        for (int i = HOLD_THRESHOLDS_MS.length - 1; i >= 0; i--) {
            if (elapsed >= HOLD_THRESHOLDS_MS[i]) {
                multiplier = HOLD_MULTIPLIERS[i];
                break;
            }
        }

        return BASE_INCREMENT_MS * multiplier;
    }
}
