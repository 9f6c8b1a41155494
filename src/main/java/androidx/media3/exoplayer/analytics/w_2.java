package androidx.media3.exoplayer.analytics;

import android.widget.Toast;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;

import app.epg.SearchResultAdapter;

/**
 * The project's merged callback under this name (a shrunk lambda class, no media3 API). Kind 4 is
 * the global search's handler once a program's channel is found: the program dialog opens for it
 * (SearchResultAdapter.showProgramDialog); a program whose channel is not in the playlist cannot
 * be opened. Other kinds are not written here.
 */
public final class w_2 implements io.reactivex.rxjava3.functions.Consumer<Object>,
        com.google.android.gms.tasks.SuccessContinuation<Object, Object> {

    public final SearchResultAdapter adapter;
    public final EPGEntity program;
    public final long playlistId;
    public final int kind;

    public w_2(SearchResultAdapter adapter, EPGEntity program, long playlistId, int kind) {
        this.adapter = adapter;
        this.program = program;
        this.playlistId = playlistId;
        this.kind = kind;
    }

    /** Kind 6: the cloud sync coordinator's step after a successful pull for userId (caller names the import). */
    public w_2(Object coordinator, long userId, String caller, int kind) {
        this.adapter = null;
        this.program = null;
        this.playlistId = userId;
        this.kind = kind;
        this.coordinator = coordinator;
        this.caller = caller;
    }

    public Object coordinator;
    public String caller;

    /** Kind 6: the pull has been applied; the chain ends with the user whose data was imported. */
    @Override
    public com.google.android.gms.tasks.Task<Object> then(Object result) {
        if (kind != 6) {
            throw new UnsupportedOperationException("analytics.w_2 kind " + kind + " is not a continuation");
        }
        android.util.Log.d("CloudPlaylistSyncCoord", caller + "() pull applied userId=" + playlistId);
        return com.google.android.gms.tasks.Tasks.forResult((Object) Long.valueOf(playlistId));
    }

    @Override
    public void accept(Object channel) {
        if (kind != 4) {
            throw new UnsupportedOperationException("analytics.w_2 kind " + kind + " is not written");
        }
        if (channel instanceof ChaineTVEntity) {
            // The stored channel under the names the adapter reads, as the chaines_tv insert binds them.
            ChaineTVEntity c = (ChaineTVEntity) channel;
            com.albevo.wave_iptv.update.logic.UpdateServiceLogic.bindInsertNames(c);
            adapter.showProgramDialog(c, program);
        } else {
            Toast.makeText(adapter.activity,
                    adapter.activity.getString(R.string.toast_impossible_douvrir_cet_element), Toast.LENGTH_SHORT).show();
        }
    }
}
