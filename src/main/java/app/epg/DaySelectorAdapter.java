/*
 * Feeds LocalDate entries to a day picker in the TV player and marks one date as selected. Today,
 * yesterday and tomorrow get string resource labels, and other days get a locale-ordered weekday
 * and day-of-month label. setSelectedDate rebinds only the rows of the old and new date, and
 * positionOf finds the row of a date. Clicking a row hands its date to the activity through a
 * ClickDispatcher.
 */
package app.epg;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.FocusChangeListener;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public final class DaySelectorAdapter extends androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(2);
    public final DateTimeFormatter dateFormatter;
    public final LayoutInflater inflater;
    public LocalDate selectedDate;
    public final VideoPlayerActivity_TV tvActivity;

    public DaySelectorAdapter(VideoPlayerActivity_TV videoPlayerActivity_TV, LocalDate localDate, VideoPlayerActivity_TV videoPlayerActivity_TV2) {
        super(DIFF_CALLBACK);
        // The best pattern orders the abbreviated weekday and day number for the default locale at
        // construction time. A later change of the default locale is not reflected by this
        // formatter.
        this.dateFormatter = DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE d"), Locale.getDefault());
        this.inflater = LayoutInflater.from(videoPlayerActivity_TV);
        this.selectedDate = localDate;
        this.tvActivity = videoPlayerActivity_TV2;
    }

    /**
     * Scans the current list and returns the first index whose date equals the argument, or -1 for
     * a null or absent date.
     */
    public final int positionOf(LocalDate localDate) {
        if (localDate == null) {
            return -1;
        }
        List list = getCurrentList();
        for (int i = 0; i < list.size(); i++) {
            if (localDate.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the rows of the previous and the new date are notified, which avoids rebinding the
     * whole list. A date that is not in the list, including null, yields -1 and is skipped.
     */
    public final void setSelectedDate(LocalDate localDate) {
        LocalDate localDate2 = this.selectedDate;
        this.selectedDate = localDate;
        List<Object> gVar = getCurrentList();
        int indexOf = gVar.indexOf(localDate2);
        int indexOf2 = gVar.indexOf(localDate);
        if (indexOf != -1) {
            notifyItemChanged(indexOf);
        }
        if (indexOf2 != -1) {
            notifyItemChanged(indexOf2);
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        DayViewHolder dayViewHolder = (DayViewHolder) viewHolder;
        LocalDate localDate = (LocalDate) getItem(i);
        LocalDate localDate2 = this.selectedDate;
        dayViewHolder.getClass();
        LocalDate now = LocalDate.now();
        Context context = dayViewHolder.context;
        // Relative labels are checked against the device date at bind time. With today 10 March,
        // 11 March shows the tomorrow string and 12 March falls through to the formatter.
        String format = localDate.equals(now) ? context.getString(R.string.today) : localDate.equals(now.minusDays(1L)) ? context.getString(R.string.yesterday) : localDate.equals(now.plusDays(1L)) ? context.getString(R.string.tomorrow) : localDate.format(dateFormatter);
        TextView textView = dayViewHolder.dayView;
        textView.setText(format);
        AppUtils.applyScaledTextSizeFromConfig(textView, AppUtils.getUiTextSize(context), 4);
        AppUtils.applyFontFamily(textView);
        // mutate gives this background its own state, so it is not shared with other drawables
        // from the same source.
        textView.setBackground(AppUtils.buildButtonState(context, 4.0f).mutate());
        // The selected state is set on every bind, so a recycled row drops a selection it showed
        // for an earlier date.
        textView.setSelected(localDate.equals(localDate2));
        dayViewHolder.itemView.setOnClickListener(new ClickDispatcher(tvActivity, localDate, 6));
        dayViewHolder.itemView.setOnFocusChangeListener(new FocusChangeListener(5));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.day_selector_item, viewGroup, false);
        return new DayViewHolder(view);
    }
}
