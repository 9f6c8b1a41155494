/*
 * Holds the photo, name and role views of a person row, looked up once by id when the holder is
 * created so binding does not search the view tree again. The layout must define all three ids.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class PersonViewHolder extends RecyclerView.ViewHolder {
  public final ImageView photo;
  public final TextView name;
  public final TextView role;

  public PersonViewHolder(@androidx.annotation.NonNull View itemView) {
    super(itemView);
    photo = itemView.findViewById(R.id.ivPersonPhoto);
    name = itemView.findViewById(R.id.tvPersonName);
    role = itemView.findViewById(R.id.tvPersonRole);
  }
}
