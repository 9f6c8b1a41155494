package com.albevo.wave_iptv;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final GroupedMediaAdapter adapter;
    private final Paint backgroundPaint;

    // Cached sticky header view and its measured height
    private View stickyHeaderView;
    /**
     * Holds -1 until the first draw, which then sets it from the measured view height.
     */
    private int stickyHeaderHeight = -1;
    private boolean paddingAdjusted = false;

    public StickyHeaderDecoration(GroupedMediaAdapter adapter) {
        this.adapter = adapter;
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(0xFF1A1A1A); // Dark theme background
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The sticky header copies the group name and count from the section views of whichever
        // item is first visible. If that item has no section text views, nothing is drawn for that
        // frame.
        if (adapter.getItemCount() == 0) return;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return;

        // Get the view of the first visible item
        View firstView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstView == null) return;

        TextView groupNameTextView = firstView.findViewById(R.id.tvSectionGroupName);
        TextView groupCountTextView = firstView.findViewById(R.id.tvSectionGroupCount);

        if (groupNameTextView == null || groupCountTextView == null) return;

        // Get the text from the section header
        String groupName = groupNameTextView.getText().toString();
        String groupCount = groupCountTextView.getText().toString();

        // Create or update the sticky header view
        if (stickyHeaderView == null) {
            stickyHeaderView = createStickyHeaderView(parent, groupName, groupCount);
        } else {
            updateStickyHeaderView(stickyHeaderView, groupName, groupCount);
        }

        // The header view is inflated and measured once with the parent width at that time. Later
        // width changes do not re-measure it.
        if (stickyHeaderView == null) return;

        stickyHeaderHeight = stickyHeaderView.getMeasuredHeight();
        
        // Once, give the RecyclerView at least the header's height as top padding
        if (!paddingAdjusted && stickyHeaderHeight > 0) {
            if (parent.getPaddingTop() < stickyHeaderHeight) {
                parent.setClipToPadding(false);
                parent.setPadding(parent.getPaddingLeft(), stickyHeaderHeight, parent.getPaddingRight(), parent.getPaddingBottom());
            }
            paddingAdjusted = true;
        }

        // Find the next visible item to know where to start drawing the sticky header
        View nextFirstVisibleItem = linearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
        int top = 0;

        if (nextFirstVisibleItem != null) {
            int nextTop = nextFirstVisibleItem.getTop();
            // When the next item's top rises into the header band, the header is shifted up by the
            // overlap. For example, a 48 px header with the next item at 30 gives top = -18.
            if (nextTop < stickyHeaderHeight) {
                // The next item is getting close to the top, so we start pushing the sticky header up
                top = nextTop - stickyHeaderHeight;
            }
        }

        // Draw the background for the sticky header
        c.drawRect(0, top, parent.getWidth(), top + stickyHeaderHeight, backgroundPaint);

        // Draw the sticky header view
        c.save();
        c.translate(0, top);
        stickyHeaderView.draw(c);
        c.restore();
    }

    private View createStickyHeaderView(RecyclerView parent, String groupName, String groupCount) {
        // Create the inflater for the sticky header layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View headerView = inflater.inflate(R.layout.sticky_header_layout, parent, false);

        // Update the header with the current group info
        updateStickyHeaderView(headerView, groupName, groupCount);

        // Measure the header view
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED height lets the header take its natural height, which then sets both the top
        // padding and the push-up band.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

        return headerView;
    }

    private void updateStickyHeaderView(View headerView, String groupName, String groupCount) {
        TextView groupNameTextView = headerView.findViewById(R.id.tvStickyGroupName);
        TextView groupCountTextView = headerView.findViewById(R.id.tvStickyGroupCount);

        if (groupNameTextView != null && groupCountTextView != null) {
            groupNameTextView.setText(groupName);
            groupCountTextView.setText(groupCount);
        }
    }
}
