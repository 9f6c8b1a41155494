package app.epg;

import android.widget.Toast;

import app.util.AppUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Kind 4, the UI step of the player's "restart the programme" button (TvChannelRunnable kind 3
 * looked the programme on air up): the programme is shown and played again from its start through
 * the channel's catch-up; without a programme (or its times) nothing is restarted.
 */
public final class ProgramInfoTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final EPGEntity program;
    public final ChaineTVEntity channel;
    public final int kind;

    public ProgramInfoTask(VideoPlayerActivity_TV activity, EPGEntity program, ChaineTVEntity channel, int kind) {
        this.activity = activity;
        this.program = program;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The restart is over whatever happens, so the button may be used again.
        activity.restartInProgress.set(false);
        activity.scheduleRestartReset(0L);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        long start = parseTime(program == null ? null : program.startTime);
        long end = parseTime(program == null ? null : program.stopTime);
        if (start <= 0L || end <= start) {
            AppUtils.makeToast(activity, R.string.replay_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.onProgramInfoUpdated(channel, program);
        activity.playCatchup(new EpgProgram(String.valueOf(program.getId()), program.title,
                program.description, start, end, false), channel);
    }

    /** An XMLTV time ("yyyyMMddHHmmss Z") as epoch ms, or -1 when missing or unreadable. */
    public static long parseTime(String time) {
        if (time == null) return -1L;
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1L;
        }
    }
}
