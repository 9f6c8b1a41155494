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
public final class w_2 implements io.reactivex.rxjava3.functions.Consumer<Object> {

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

    @Override
    public void accept(Object channel) {
        if (kind != 4) {
            throw new UnsupportedOperationException("analytics.w_2 kind " + kind + " is not written");
        }
        if (channel instanceof ChaineTVEntity) {
            adapter.showProgramDialog((ChaineTVEntity) channel, program);
        } else {
            Toast.makeText(adapter.activity,
                    adapter.activity.getString(R.string.toast_impossible_douvrir_cet_element), Toast.LENGTH_SHORT).show();
        }
    }
}
