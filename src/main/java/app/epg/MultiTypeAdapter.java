/*
 * RecyclerView adapter whose behaviour is fixed by viewType: search-mode labels in a dialog (0),
 * EPG programmes on a time grid (1), channels in a picker dialog (2), and people with photo and
 * role (3). owner and host are untyped and hold different objects for each type, so every branch
 * casts them, and the constructor used must match the type. onCreateViewHolder builds the row for
 * the type, and onBindViewHolder fills it and wires click, focus and key listeners.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeColors;
import app.zalvolin.KeyHandler;
import app.api.TmdbCredit;
import app.helpers.LayoutInflaterHelper;
import app.ui.adapter.PersonViewHolder;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MultiTypeAdapter extends RecyclerView.Adapter {
    /**
     * Type d'adaptateur :
     * 0 = modes de recherche (GlobalSearchActivity)
     * 1 = programmes EPG
     * 2 = chaînes (VideoPlayerActivity_TV)
     * 3 = personnes
     */
    public final int viewType;

    /**
     * GlobalSearchActivity for type 0, VideoPlayerActivity_TV for type 2, the second
     * MoreInfoHolder for type 3; type 1 does not read it.
     */
    public Object owner;

    /**
     * Strings for type 0, EPGEntity for 1, ChaineTVEntity for 2, TmdbCredit in an ArrayList for 3.
     */
    public List items;

    /**
     * AlertDialog for type 0, Dialog for 2, Context for 1, the first MoreInfoHolder for 3.
     */
    public Object host;

    /**
     * Programme adapter: items and host are left null and must be assigned before the adapter is
     * used, since counting and inflating read them.
     */
    public MultiTypeAdapter() {
        this.viewType = 1;
    }

    @Override
    public final int getItemCount() {
        // Every type returns the list size; type 3 also requires an ArrayList.
        return switch (viewType) {
            case 0, 2 -> items.size();
            case 1 -> items.size();
            default -> ((ArrayList) items).size();
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The default implementation also returns 0, so each adapter has a single holder kind.
        return switch (viewType) {
            case 0 -> 0;
            default -> super.getItemViewType(position);
        };
    }

    /**
     * viewType comes from i; the activity and dialog must be the ones that type casts to.
     */
    public MultiTypeAdapter(BaseActivity baseActivity, List list, Dialog dialog, int i) {
        this.viewType = i;
        this.owner = baseActivity;
        this.items = list;
        this.host = dialog;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (viewType) {
            case 0:
                TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.tvLabel);
                textView.setText((CharSequence) this.items.get(i));
                int i2 = GlobalSearchActivity.STATE_IDLE;
                // The row whose index equals the activity's search mode gets a check icon and
                // focus, so list order must follow the mode numbers.
                boolean z = i == ((GlobalSearchActivity) this.owner).searchMode();
                if (z) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    // Index 2 of getCompoundDrawables is the right-hand drawable just set, tinted
                    // with the accent colour.
                    textView.getCompoundDrawables()[2].setTint(ThemeColors.resolveColor(R.color.colorAccent, textView.getContext()));
                } else {
                    // Cleared on other rows because recycled holders may still carry the check
                    // icon.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                viewHolder.itemView.setOnClickListener(new DeleteFavoriteAction(this, i, (AlertDialog) this.host, 4));
                if (z) {
                    viewHolder.itemView.requestFocus();
                }
                break;
            case 1:
                TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
                Context context = (Context) this.host;
                EPGEntity ePGEntity = (EPGEntity) this.items.get(i);
                textViewHolder.label.setText(ePGEntity.title);
                // Times are parsed as a 14-digit local timestamp followed by a numeric zone
                // offset, in the device locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                try {
                    Date date = simpleDateFormat.parse(ePGEntity.startTime);
                    Date date2 = simpleDateFormat.parse(ePGEntity.stopTime);
                    // Whole minutes between start and stop; for example, a 90-minute programme
                    // gives 90.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(date2.getTime() - date.getTime());
                    ViewGroup.LayoutParams layoutParams = textViewHolder.itemView.getLayoutParams();
                    layoutParams.width = (int) (5 * minutes);
                    textViewHolder.itemView.setLayoutParams(layoutParams);
                    // Le premier programme ne compte qu'à partir de la date courante du guide
                    if (i == 0 && EPGGuideActivity.currentDate != null && date.before(EPGGuideActivity.currentDate)) {
                        // Only the part after the guide's current date counts: a 90-minute
                        // programme that started 20 minutes earlier keeps 70.
                        minutes -= TimeUnit.MILLISECONDS.toMinutes(EPGGuideActivity.currentDate.getTime() - date.getTime());
                    }
                    // Minutes are rounded up to 15-minute blocks at 100 dp each, with a height of
                    // 80 dp: 70 minutes gives ceil(4.67) = 5 blocks, which is 500 dp or 1000 px at
                    // density 2.0.
                    RecyclerView.LayoutParams programLayoutParams = new RecyclerView.LayoutParams((int) (((int) Math.ceil(minutes / 15.0d)) * 100.0f * context.getResources().getDisplayMetrics().density), (int) (80.0f * context.getResources().getDisplayMetrics().density));
                    textViewHolder.itemView.setLayoutParams(programLayoutParams);
                } catch (ParseException | NullPointerException e) {
                    // An unparsable or null time restores the params saved as a tag at creation,
                    // so a recycled row does not keep another programme's width.
                    e.printStackTrace();
                    textViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.LayoutParams) textViewHolder.itemView.getTag(R.id.tvProgramTitle)));
                }
                // Focus changes are handled with the programme entity and mode 9.
                textViewHolder.itemView.setOnFocusChangeListener(new FocusChangeListener3(this, ePGEntity, 9));
                break;
            case 2:
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) this.items.get(i);
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView;
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                LinearLayout linearLayout2 = (LinearLayout) linearLayout.getChildAt(1);
                TextView textView2 = (TextView) linearLayout2.getChildAt(0);
                TextView textView3 = (TextView) linearLayout2.getChildAt(1);
                int[] stateValues = VideoPlayerActivity_TV.STATE_VALUES;
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) this.owner;
                videoPlayerActivity_TV.getClass();
                textView2.setText(VideoPlayerActivity_TV.getChannelName(chaineTVEntity));
                String quality = null;
                try {
                    VideoPlayerActivity_TV.getChannelName(chaineTVEntity);
                    String nomChaine = VideoPlayerActivity_TV.getChannelName(chaineTVEntity);
                    // The first 1080, 720, 576 or 480 found anywhere in the channel name picks the
                    // label: 1080 gives the full-HD string, 720 the HD string, 576 or 480 give
                    // "576p" or "480p"; any other name leaves it empty.
                    Matcher matcher = Pattern.compile("(?i)(1080|720|576|480)").matcher(nomChaine);
                    if (matcher.find()) {
                        String resolution = matcher.group(1);
                        if ("1080".equals(resolution)) {
                            quality = videoPlayerActivity_TV.getString(R.string.text_qualite_full_hd);
                        } else if ("720".equals(resolution)) {
                            quality = videoPlayerActivity_TV.getString(R.string.text_qualite_hd);
                        } else {
                            quality = resolution + "p";
                        }
                    }
                } catch (Exception e2) {
                }
                // Always set, even to empty, so a recycled row never shows the previous channel's
                // quality; errors while matching leave quality null.
                textView3.setText(quality == null ? "" : quality);
                try {
                    String logoUrl = chaineTVEntity.logoUrl;
                    // A null or blank URL shows the default channel icon directly; otherwise Glide
                    // loads the URL with that icon as placeholder and error image.
                    if (logoUrl != null && !logoUrl.trim().isEmpty()) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(linearLayout.getContext()).load(logoUrl).placeholder(R.drawable.ic_channels)).error(R.drawable.ic_channels)).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.ic_channels);
                    }
                } catch (Exception e3) {
                }
                // Clicks go to a handler holding the dialog and the channel, mode 14.
                linearLayout.setOnClickListener(new ClickDispatcher3(this, (Dialog) this.host, chaineTVEntity, 14));
                break;
            default:
                PersonViewHolder personViewHolder = (PersonViewHolder) viewHolder;
                ArrayList arrayList = (ArrayList) this.items;
                TmdbCredit person = (TmdbCredit) arrayList.get(i);
                // True only for the last person; passed to KeyHandler as its last argument.
                boolean z2 = i == arrayList.size() - 1;
                personViewHolder.getClass();
                String personName = person.name;
                personViewHolder.name.setText(personName);
                String role = person.role;
                // A null or empty role hides the line; otherwise visibility is set back to
                // VISIBLE, because recycled holders may have hidden it.
                if (TextUtils.isEmpty(role)) {
                    personViewHolder.role.setVisibility(View.GONE);
                } else {
                    personViewHolder.role.setVisibility(View.VISIBLE);
                    personViewHolder.role.setText(role);
                }
                // Circle crop with the outline icon as placeholder and error image; AUTOMATIC lets
                // Glide choose the disk caching for each source.
                RequestOptions options = (RequestOptions) ((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions().circleCrop()).placeholder(R.drawable.ic_person_outline)).error(R.drawable.ic_person_outline)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                String photoUrl = person.profileUrl;
                if (!TextUtils.isEmpty(photoUrl)) {
                    Glide.with(personViewHolder.itemView).load(photoUrl).apply(options).into(personViewHolder.photo);
                } else {
                    // With no photo URL the icon still goes through Glide with the same options,
                    // so it is cropped like a photo and replaces any pending load on this view.
                    Glide.with(personViewHolder.itemView).load(R.drawable.ic_person_outline).apply(options).into(personViewHolder.photo);
                }
                // Clicks go to host (the first MoreInfoHolder) and key events to owner (the
                // second).
                personViewHolder.itemView.setOnClickListener(new ClickDispatcher2((MoreInfoHolder) this.host, person, 26));
                personViewHolder.itemView.setOnFocusChangeListener(new FocusHandler(personViewHolder, 22));
                personViewHolder.itemView.setOnKeyListener(new KeyHandler(3, (MoreInfoHolder) this.owner, z2));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_search_mode_item, viewGroup, false);
                // Focusable also in touch mode, so the requestFocus in bind can select the active
                // mode row.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return new PlainViewHolder(view);
            case 1:
                Log.d("ProgramsAdapter", "onCreateViewHolder");
                TextViewHolder textViewHolder = new TextViewHolder(LayoutInflater.from((Context) this.host).inflate(R.layout.item_program, viewGroup, false));
                textViewHolder.label = (TextView) textViewHolder.itemView.findViewById(R.id.tvProgramTitle);
                // A copy of the inflated layout params is stored as a tag under the tvProgramTitle
                // id; bind falls back to it when times cannot be parsed.
                textViewHolder.itemView.setTag(R.id.tvProgramTitle, new ViewGroup.LayoutParams(textViewHolder.itemView.getLayoutParams()));
                return textViewHolder;
            case 2:
                // Channel rows are built in code, with the icon as child 0 and a vertical column
                // of name and quality lines as child 1; bind reads these exact child indices.
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                VideoPlayerActivity_TV.styleChannelRow((VideoPlayerActivity_TV) this.owner, linearLayout);
                ImageView imageView = new ImageView(viewGroup.getContext());
                imageView.setImageResource(R.drawable.ic_channels);
                LinearLayout linearLayout2 = new LinearLayout(viewGroup.getContext());
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(viewGroup.getContext());
                textView.setTextColor(-1);
                textView.setTextSize(16.0f);
                TextView textView2 = new TextView(viewGroup.getContext());
                textView2.setTextColor(-1711276033);
                textView2.setTextSize(12.0f);
                AppUtils.applyFont(textView, AppUtils.getFont(viewGroup.getContext()), 3);
                AppUtils.applyFont(textView2, AppUtils.getFont(viewGroup.getContext()), 4);
                AppUtils.applyTextDefaults(textView);
                AppUtils.applyTextDefaults(textView2);
                linearLayout2.addView(textView);
                linearLayout2.addView(textView2);
                linearLayout2.setPadding(16, 0, 0, 0);
                // The icon is a fixed 48 by 48 px; the text column gets width 0 with weight 1, so
                // it takes the remaining space.
                linearLayout.addView(imageView, new LinearLayout.LayoutParams(48, 48));
                linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                return new PlainViewHolder(linearLayout);
            default:
                return new PersonViewHolder(LayoutInflaterHelper.inflate(viewGroup, R.layout.item_more_info_person, viewGroup, false));
        }
    }

    /**
     * Type 3 starts with an empty ArrayList that callers fill; host receives clicks and owner key
     * events.
     */
    public MultiTypeAdapter(MoreInfoHolder moreInfoHolder, MoreInfoHolder moreInfoHolder2) {
        this.viewType = 3;
        this.items = new ArrayList();
        this.host = moreInfoHolder;
        this.owner = moreInfoHolder2;
    }
}
