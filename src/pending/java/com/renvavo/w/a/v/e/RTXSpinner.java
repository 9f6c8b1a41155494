/*
 * Custom FrameLayout wrapping a Spinner, a ProgressBar and a FlickerTextView, all inflated from
 * one layout. loadFromApi shows the loading state, then builds an adapter over SplashLoader.list,
 * attaches it and ends the loading state. Choosing an item copies that entry's fields into public
 * static strings that any code can read. The whole view forwards clicks, and Enter or D-pad center
 * key-ups, to the inner spinner while it is enabled, so it works by touch or remote.
 */
package com.renvavo.w.a.v.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvavo.w.a.v.e.loader.SplashLoader;
import com.renvavo.w.a.v.e.network.PortalModel;
import com.renvavo.w.a.v.e.shimmer.FlickerTextView;
import com.renvavo.wirevpn.R;

import java.util.Random;

public class RTXSpinner extends FrameLayout {

    /**
     * Shared by every instance and overwritten on each selection; they hold empty strings until
     * the first selection.
     */
    public static String SELECTED_NAME = "";
    public static String SELECTED_URL = "";
    public static String SELECTED_EPG_URL = "";
    public static String SELECTED_PLAYLIST_NAME = "";
    public static String SELECTED_SERVICE_NAME = "";
    public static String SELECTED_SERVICE_ERROR_MESSAGE = "";

    private Spinner spinner;
    private ProgressBar progressBar;
    private FlickerTextView mFlikerTextView;
    private Context context;
    private FrameLayout container;
 
    public RTXSpinner(Context context) {
        // Every constructor ends in init, so inflation and listeners are set up however the view
        // is created.
        super(context);
        init(context);
    }

    public RTXSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RTXSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private static final String[] IPTV_NAMES = {
            "🌐 Global Stream", "📡 Smart IPTV", "🔥 Ultra Vision", "🌍 World Play",
            "🚀 Prime Streams", "🎬 Cine Plus", "📺 Mega TV", "🌟 Star IPTV",
            "⚡ Turbo Stream", "🎥 Vision Hub", "🛰️ Sky Network", "💎 Diamond IPTV",
            "🎶 Media Flow", "🌈 Rainbow TV", "🧠 Smart View", "🌊 Ocean Streams",
            "🏆 Elite IPTV", "🔮 Future TV", "📀 Media Box", "🧿 Nova IPTV"
    };

    private static final Random RANDOM = new Random();

    /**
     * Picks uniformly from IPTV_NAMES, so the same name can come back on consecutive calls.
     */
    public static String getRandomIptvName() {
        return IPTV_NAMES[RANDOM.nextInt(IPTV_NAMES.length)];
    }

    private void init(Context context) {
        this.context = context;
        // attachToRoot true adds the inflated children directly under this FrameLayout, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_rtx_spinner, this, true);
        spinner = findViewById(R.id.internalSpinner);
        progressBar = findViewById(R.id.internalProgress);
        mFlikerTextView = findViewById(R.id.shimmer_rtx);
        container = findViewById(R.id.spinnerContainer);

        setOnClickListener(v -> {
            // Clicks are ignored while loading, because showLoading disables the spinner.
            if (spinner.isEnabled()) {
                spinner.performClick();
            }
        });

        setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP triggers the spinner; the matching key-down falls through to return
            // false.
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                if (spinner.isEnabled()) {
                    spinner.performClick();
                    return true;
                }
            }
            // Returning false lets other keys, such as the D-pad arrows, reach default handling.
            return false;
        });

    }

    private void parseAndBind() {
        try {
            // SplashLoader.list is used directly as the backing data; the resource ID 0 is never
            // inflated because bindView supplies its own layouts.
            ArrayAdapter<PortalModel> adapter = new ArrayAdapter<PortalModel>(context, 0, SplashLoader.list) {

                class ViewHolder {
                    TextView txt;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return bindView(position, convertView, parent, true);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return bindView(position, convertView, parent, false);
                }

                private View bindView(int position, View convertView, ViewGroup parent, boolean isDropdown) {
                    ViewHolder holder;
                    // A recycled view already carries its ViewHolder tag, so inflation and
                    // findViewById run only for new rows.
                    if (convertView == null) {
                        // The closed spinner and its popup list use different row layouts.
                        int resId = isDropdown ? R.layout.rtx_spinner_dropdown_item : R.layout.rtx_spinner_item;
                        convertView = LayoutInflater.from(context).inflate(resId, parent, false);
                        holder = new ViewHolder();
                        holder.txt = convertView.findViewById(R.id.txt);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    PortalModel model = getItem(position);
                    // A null entry leaves whatever text the recycled row already showed.
                    if (model != null) holder.txt.setText(model.name);
                    return convertView;
                }
            };

            spinner.setAdapter(adapter);
            // The loading state ends as soon as the adapter is set; this method does no network
            // wait.
            showLoading(false);

            // A Spinner reports its initial selection after layout, so a non-empty list fills the
            // static fields without user action.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads by position from the same list the adapter uses, so the two stay
                    // aligned only while that list is not changed.
                    PortalModel selected = SplashLoader.list.get(position);
                    SELECTED_NAME = selected.name;
                    SELECTED_URL = selected.url;
                    SELECTED_EPG_URL = selected.epg_url;
                    // A new random entry from IPTV_NAMES is appended after " ➤ " on every
                    // selection, so reselecting one portal can give a different playlist name.
                    SELECTED_PLAYLIST_NAME = selected.name + " ➤ " + getRandomIptvName();
                    SELECTED_SERVICE_NAME = "DNS Service ➤ " + selected.name;
                    SELECTED_SERVICE_ERROR_MESSAGE = "DNS Service ➤ " + selected.name + "\n May be\n  *.DNS may be blocked.\n  *.incorrect details entered\n  *.Connection problem";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            // If an exception is thrown before showLoading(false) runs, the stack trace is printed
            // and the spinner stays disabled with the loader visible.
            e.printStackTrace();
        }
    }

    private void showLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? VISIBLE : GONE);
        mFlikerTextView.setVisibility(isLoading ? VISIBLE : GONE);
        spinner.setEnabled(!isLoading);
    }

    public void loadFromApi() {
        showLoading(true);
        // Order matters: the loading state is shown first, and parseAndBind turns it off once the
        // adapter is attached.
        parseAndBind();
    }
}
