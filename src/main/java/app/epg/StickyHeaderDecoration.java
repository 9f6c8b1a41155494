/*
 * Draws a pinned group header over the top of the film list. On each draw pass it copies the group
 * name and count from the first visible row into one reusable inflated header view. It adds top
 * padding once so the header does not cover the first row, and pushes the header up when the next
 * row reaches it.
 */
package app.epg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import com.albevo.wave_iptv.R;

// Decorator for sticky group headers
public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public final FilmsListAdapter owner;
    public View stickyView;
    /**
     * Starts at -1 before any measurement and is read from the header view again on every draw.
     */
    public int stickyHeight = -1;
    /**
     * Set once the list's top padding has been checked, so the padding is adjusted at most once.
     */
    public boolean stickyMeasured = false;
    public final Paint paint;
    /**
     * Marks that the paint colour was resolved from the theme, which happens on the first draw
     * only.
     */
    public boolean headerDrawn = false;

    public StickyHeaderDecoration(FilmsListAdapter owner) {
        this.owner = owner;
        this.paint = new Paint();
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With no sections, there is no header to pin.
        if (owner.sections.size() == 0) return;
        RecyclerView.LayoutManager layoutRaw = parent.getLayoutManager();
        // A layout manager that is not a LinearLayoutManager gets no header.
        if (!(layoutRaw instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) layoutRaw;
        int pos = lm.findFirstVisibleItemPosition();
        if (pos == -1) return;
        if (!headerDrawn) {
            paint.setColor(ThemeColors.resolveColor(R.color.netflix_black, parent.getContext()));
            headerDrawn = true;
        }
        View itemView = lm.findViewByPosition(pos);
        if (itemView == null) return;
        TextView tvSectionGroupName = (TextView) itemView.findViewById(R.id.tvSectionGroupName);
        TextView tvSectionGroupCount = (TextView) itemView.findViewById(R.id.tvSectionGroupCount);
        // If the first visible row lacks the section name or count views, the pass ends without
        // drawing.
        if (tvSectionGroupName == null || tvSectionGroupCount == null) return;
        String groupName = tvSectionGroupName.getText().toString();
        String groupCount = tvSectionGroupCount.getText().toString();
        if (stickyView == null) {
            stickyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header_layout, parent, false);
            TextView stickyGroupName = (TextView) stickyView.findViewById(R.id.tvStickyGroupName);
            TextView stickyGroupCount = (TextView) stickyView.findViewById(R.id.tvStickyGroupCount);
            if (stickyGroupName != null && stickyGroupCount != null) {
                stickyGroupName.setText(groupName);
                stickyGroupCount.setText(groupCount);
            }
            // 1073741824 is MeasureSpec.EXACTLY, fixing the header to the list width; 0 is
            // UNSPECIFIED, letting it choose its own height.
            stickyView.measure(
                    View.MeasureSpec.makeMeasureSpec(parent.getWidth(), 1073741824),
                    View.MeasureSpec.makeMeasureSpec(0, 0));
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        } else {
            TextView stickyGroupName = (TextView) stickyView.findViewById(R.id.tvStickyGroupName);
            TextView stickyGroupCount = (TextView) stickyView.findViewById(R.id.tvStickyGroupCount);
            if (stickyGroupName != null && stickyGroupCount != null) {
                stickyGroupName.setText(groupName);
                stickyGroupCount.setText(groupCount);
            }
        }
        if (stickyView == null) return;
        stickyHeight = stickyView.getMeasuredHeight();
        if (!stickyMeasured && stickyHeight > 0) {
            // Padding is raised only when it is smaller than the header. Turning clipToPadding off
            // lets rows still draw in the padded area under the header.
            if (parent.getPaddingTop() < stickyHeight) {
                parent.setClipToPadding(false);
                parent.setPadding(parent.getPaddingLeft(), stickyHeight, parent.getPaddingRight(), parent.getPaddingBottom());
            }
            stickyMeasured = true;
        }
        int topOffset = 0;
        View nextView = lm.findViewByPosition(pos + 1);
        // Push-up example: with a 48 px header and the next row's top at 30, topOffset is -18, so
        // the header slides up as the next row arrives.
        if (nextView != null && nextView.getTop() < stickyHeight) {
            topOffset = nextView.getTop() - stickyHeight;
        }
        // The background is filled first so rows beneath do not show through the header.
        canvas.drawRect(0, topOffset, parent.getWidth(), topOffset + stickyHeight, paint);
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(0, topOffset);
        stickyView.draw(canvas);
        canvas.restore();
    }
}
