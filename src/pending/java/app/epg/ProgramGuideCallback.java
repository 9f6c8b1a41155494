/*
 * Refresh hook for the program guide fragment: it posts ProgramGuideTask mode 3 onto the
 * fragment's view, and does nothing while that view does not exist.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.ProgramGuideFragment;
import app.util.Refreshable;

public final class ProgramGuideCallback implements Refreshable {
    public final ProgramGuideFragment fragment;

    public ProgramGuideCallback(ProgramGuideFragment programGuideFragment) {
        this.fragment = programGuideFragment;
    }

	@Override
	public final void refresh() {
        ProgramGuideFragment fragment = this.fragment;
        View view = fragment.getView();
        if (view != null) view.post(new ProgramGuideTask(fragment, 3));
	}
}
