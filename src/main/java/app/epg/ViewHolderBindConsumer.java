/*
 * Consumer that applies a favorite flag to a media card. Every action code runs the same step. It
 * sets the flag only while the holder still has an adapter position; -1 is
 * RecyclerView.NO_POSITION, returned when the holder is not bound to an item, so a result landing
 * after removal is dropped.
 */
package app.epg;

import java.util.function.Consumer;

public final class ViewHolderBindConsumer implements Consumer {
    public final int action;
    public final MediaCardViewHolder holder;

    public ViewHolderBindConsumer(MediaCardViewHolder mediaCardViewHolder, int i) {
        this.action = i;
        this.holder = mediaCardViewHolder;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.action;
        // The cast happens before the switch, so a non-Boolean argument fails for every action
        // code.
        Boolean favorite = (Boolean) obj;
        MediaCardViewHolder mediaCardViewHolder = this.holder;
        switch (i) {
            case 0:
                if (mediaCardViewHolder.getAdapterPosition() != -1) {
                    mediaCardViewHolder.setFavorite(favorite);
                    break;
                }
                break;
            case 1:
                if (mediaCardViewHolder.getAdapterPosition() != -1) {
                    mediaCardViewHolder.setFavorite(favorite);
                    break;
                }
                break;
            default:
                if (mediaCardViewHolder.getAdapterPosition() != -1) {
                    mediaCardViewHolder.setFavorite(favorite);
                    break;
                }
                break;
        }
    }
}
