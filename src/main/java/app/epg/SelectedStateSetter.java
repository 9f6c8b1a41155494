/*
 * Sets the selected state on one field of a media card holder, picked by the action code: 0 and 4
 * pick the episode view, 1 the air-date view, 2 the title view, and 3 or any other code the season
 * view. It only ever sets the state to true and never clears it.
 */
package app.epg;

public final class SelectedStateSetter implements Runnable {

    public final int action;

    public final MediaCardViewHolder holder;

    public SelectedStateSetter(MediaCardViewHolder mediaCardViewHolder, int i) {
        this.action = i;
        this.holder = mediaCardViewHolder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.holder.episodeView.setSelected(true);
                return;
            case 1:
                this.holder.airDateView.setSelected(true);
                return;
            case 2:
                this.holder.titleView.setSelected(true);
                return;
            case 3:
                this.holder.seasonView.setSelected(true);
                return;
            case 4:
                this.holder.episodeView.setSelected(true);
                return;
            default:
                this.holder.seasonView.setSelected(true);
                return;
        }
    }
}
