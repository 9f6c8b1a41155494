/*
 * Caches the poster, title, playlist, rating, rating row and unavailable views of a content card,
 * each found by id once when the holder is created. ZalriRixCardCopyViewHolder reads the same six
 * ids, so a change to any of them must be made in both classes.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class ZalriRixCardViewHolder extends RecyclerView.ViewHolder {
  public final ImageView poster;
  public final TextView title;
  public final TextView playlist;
  public final TextView rating;
  public final View ratingRow;
  public final TextView unavailable;

  public ZalriRixCardViewHolder(@androidx.annotation.NonNull View itemView) {
    super(itemView);
    poster = itemView.findViewById(R.id.ivZalriRixCardPoster);
    title = itemView.findViewById(R.id.zalvoLinCardTitle);
    playlist = itemView.findViewById(R.id.zalvoLinCardPlaylist);
    rating = itemView.findViewById(R.id.zalvoLinCardRating);
    ratingRow = itemView.findViewById(R.id.zalriRixCardRatingRow);
    unavailable = itemView.findViewById(R.id.zalvoLinUnavailable);
  }
}
