package callbacks;

import java.util.Map;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * In one transaction, gives each channel (by its number) the EPG id that the guide names it by
 * (ChannelNameIndex.drainPending: number -> EPG id) and counts the channels changed in applied[0].
 */
public final class TvgIdRemapTask implements Runnable {
    public final AppIntroActivity activity;
    public final Map pendingRenames;
    public final long userId;
    public final long playlistId;
    public final int[] applied;

    public TvgIdRemapTask(AppIntroActivity activity, Map pendingRenames, long userId, long playlistId, int[] applied) {
        this.activity = activity;
        this.pendingRenames = pendingRenames;
        this.userId = userId;
        this.playlistId = playlistId;
        this.applied = applied;
    }

    @Override
    public void run() {
        ChaineTVDao dao = activity.database.chaineTVDao();
        for (Object o : pendingRenames.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Integer number = (Integer) entry.getKey();
            String epgId = (String) entry.getValue();
            if (number == null || epgId == null) {
                continue;
            }
            ChaineTVEntity channel = dao.findByNumberAndIds(number, userId, playlistId);
            if (channel == null) {
                continue;
            }
            String before = channel.tvgId;
            channel.setTvgId(epgId);
            if (!channel.tvgId.equals(before)) {
                dao.updateOne(channel);
                applied[0]++;
            }
        }
    }
}
