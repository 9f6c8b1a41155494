/*
 * Two-step task that refreshes the program shown for a channel on the TV player. Mode 0 looks the
 * program up in the EPG data by channel position, EPG key and a probe time. On a match it rebuilds
 * the program with the entry's times, live flag and text. It then always posts mode 1 to the UI
 * thread, and mode 1 passes the program, refined or not, to showEpgProgram.
 */
package app.epg;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.Locale;

import app.util.AppUtils;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

public final class EpgUpdateTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final EpgProgram program;
    public final ChaineTVEntity channel;

    public EpgUpdateTask(VideoPlayerActivity_TV activity, EpgProgram program, ChaineTVEntity channel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.program = program;
        this.channel = channel;
    }

    @Override
    public final void run() {
        ChaineTVEntity currentChannel = this.channel;
        EpgProgram currentProgram = this.program;
        switch (this.mode) {
            case 0:
                int[] noFlags = VideoPlayerActivity_TV.NO_FLAGS;
                VideoPlayerActivity_TV activity = this.activity;
                activity.getClass();
                if (currentChannel != null) {
                    long channelPosition = currentChannel.position;
                    // A channel position of -1 falls back to the activity's current position; if
                    // that is also -1, no lookup is made.
                    long position = channelPosition == -1 ? activity.currentPosition() : channelPosition;
                    if (position != -1) {
                        String tvgId = currentChannel.tvgId;
                        // The key is the lowercased tvg id, or the lowercased channel id when the
                        // tvg id is empty.
                        String epgKey = !TextUtils.isEmpty(tvgId) ? tvgId.toLowerCase(Locale.ROOT) : String.valueOf(currentChannel.channelId).toLowerCase(Locale.ROOT);
                        if (!TextUtils.isEmpty(epgKey)) {
                            long start = currentProgram.startTime;
                            long end = currentProgram.endTime;
                            // With a valid range, the probe is at the midpoint but at least 1000
                            // ms after the start and at most 1000 ms before the end. Start 10000
                            // and end 20000 give 15000; start 10000 and end 11500 give min(11000,
                            // 10500) = 10500. Otherwise the probe is start+1000, else end-1000
                            // (not below 0), else 0, and 0 skips the lookup.
                            long lookupTime = (start <= 0 || end <= start) ? start > 0 ? start + 1000 : end > 0 ? Math.max(0L, end - 1000) : 0L : Math.min(Math.max(1000L, (end - start) / 2) + start, end - 1000);
                            if (lookupTime > 0) {
                                EPGEntity entry = activity.findEpgEntry(position, lookupTime, epgKey);
                                if (entry == null) {
                                    // A miss is retried once with the time returned by
                                    // adjustToProgramTimeline, but only when that time differs
                                    // from the first probe.
                                    long adjustedTime = UserTimeZoneManager.adjustToProgramTimeline(lookupTime, activity);
                                    if (adjustedTime != lookupTime) {
                                        entry = activity.findEpgEntry(position, adjustedTime, epgKey);
                                    }
                                }
                                if (entry != null) {
                                    long entryStart = VideoPlayerActivity_TV.parseEpgTime(entry.start);
                                    long entryStop = VideoPlayerActivity_TV.parseEpgTime(entry.stop);
                                    // An entry whose parsed times are not positive or not
                                    // increasing is ignored, and the original program is kept.
                                    if (entryStart > 0 && entryStop > entryStart) {
                                        boolean isLive = AppUtils.isInWindow(entryStart, entryStop, System.currentTimeMillis());
                                        String title = entry.title;
                                        if (TextUtils.isEmpty(title)) {
                                            title = currentProgram.title;
                                        }
                                        String description = entry.description;
                                        if (TextUtils.isEmpty(description)) {
                                            description = currentProgram.description;
                                        }
                                        // Empty entry text falls back to the original title and
                                        // description, and the original id is always kept.
                                        currentProgram = new EpgProgram(currentProgram.id, title, description, entryStart, entryStop, isLive);
                                    }
                                }
                            }
                        }
                    }
                }
                // Posted even when no lookup ran or nothing matched, so the UI always receives the
                // program it was given.
                activity.runOnUiThread(new EpgUpdateTask(activity, currentProgram, currentChannel, 1));
                return;
            default:
                this.activity.showEpgProgram(currentProgram, currentChannel);
                return;
        }
    }
}
