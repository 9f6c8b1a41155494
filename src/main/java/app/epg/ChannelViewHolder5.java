/*
 * Row holder with public logo, badge and title views; the constructor assigns none of them, so
 * whoever creates it must fill them.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder5 extends RecyclerView.ViewHolder {
        public ImageView logo;
        public ImageView badge;
        public TextView title;

        public ChannelViewHolder5(View itemView) {
            super(itemView);
        }
    }
