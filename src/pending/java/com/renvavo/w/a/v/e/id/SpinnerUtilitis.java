/*
 * Turns portal URLs found in stored entries into display names through a shared static map from
 * normalized base URL to portal name. buildUrlNameMap fills the map from a PortalModel list. The
 * resolve methods, getNameByUrlFast and getEpgDisplayName reduce their input to the same
 * normalized form and look it up; until the map is built they return fallback text.
 * showVerticalDialog separately opens a side menu dialog whose buttons call into moresettings.
 */
package com.renvavo.w.a.v.e.id;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renvavo.w.a.v.e.network.PortalModel;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerUtilitis {

    // Map: normalized portal base url → portal name
    public static Map<String, String> urlNameMap = new HashMap<>();

    // Fallback text if the portal name is missing
    public static final String FALLBACK = "********";

    /* =========================================================
     * Build URL -> Name Map
     * =========================================================
     * Builds a fast lookup map from portals list.
     * Call once after fetching portal data.
     */
    public static void buildUrlNameMap(List<PortalModel> portals) {

        // Clearing first means each call replaces the previous map entirely; a null list leaves it
        // empty.
        urlNameMap.clear();

        if (portals == null) return;

        for (PortalModel portal : portals) {

            if (portal == null) continue;

            // Keys use the same normalize as lookups, so scheme, letter case and trailing slashes
            // don't affect matching.
            String baseUrl = normalize(portal.url);

            if (!baseUrl.isEmpty()) {
                // When two portals normalize to the same key, the later one in the list wins;
                // portals with a null or blank url are skipped.
                urlNameMap.put(baseUrl, portal.name);
            }
        }
    }

    /* =========================================================
     * Resolve Service Name
     * =========================================================
     * Converts:
     *
     * 1) id:http://host/live/user/pass/123.ts
     * 2) id:http://host/123
     *
     * into the real portal URL and finds the name instantly.
     * Any other non-empty input is returned unchanged.
     */
    public static String resolveServiceName(String input) {

        Log.d("RTXRTXRTXRTX", "resolveServiceName: " + input);

        if (input == null || input.trim().isEmpty()) {
            return "No name, add name.";
        }

        String trimmed = input.trim();

        // Only strings starting with "id:" in any case and containing "http" are treated as portal
        // references; anything else comes back as the original, untrimmed input.
        if (!trimmed.toLowerCase().startsWith("id:") || !trimmed.toLowerCase().contains("http")) {
            return  input;
        }


        String url = extractUrl(trimmed);

        if (url.isEmpty()) {
            return "No name, add name.";
        }

        String baseUrl = normalize(url);

        String name = urlNameMap.get(baseUrl);

        return (name != null && !name.isEmpty()) ? name+" [An automatic name]" : "No name, add name.";
    }



    /**
     * Same lookup as resolveServiceName, but any blank input or miss yields a single space instead
     * of the prompt, and a found name gets the suffix on the return line.
     */
    public static String resolveServiceNamelive(String input) {



        Log.d("RTXRTXRTXRTX", "resolveServiceName: " + input);

        if (input == null || input.trim().isEmpty()) {
            return " ";
        }

        String trimmed = input.trim();

        if (!trimmed.toLowerCase().startsWith("id:") || !trimmed.toLowerCase().contains("http")) {
            return  input;
        }


        String url = extractUrl(trimmed);

        if (url.isEmpty()) {
            return " ";
        }

        String baseUrl = normalize(url);

        String name = urlNameMap.get(baseUrl);

        return (name != null && !name.isEmpty()) ? name+" ➤ \uD83D\uDCFA" : " ";
    }


    /* =========================================================
     * Fast lookup using base URL only
     * =========================================================
     * Accepts a base URL such as:
     *
     * http://portal.example
     */
    public static String getNameByUrlFast(String url) {

        if (url == null || url.trim().isEmpty()) {
            return FALLBACK;
        }

        String baseUrl = normalize(url);

        String name = urlNameMap.get(baseUrl);

        return (name != null && !name.isEmpty()) ? "DNS Service ➤ "+name : FALLBACK;
    }


    public static void showVerticalDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Layout and view ids are looked up by name through id_2 at runtime rather than through R
        // constants.
        int layout = id_2.getIDS("vertical_dialog",context,id_2.type_layout);

        int card_search = id_2.getIDS("card_search",context,id_2.type_ids);
        int card_sports = id_2.getIDS("card_sports",context,id_2.type_ids);
        int card_extra = id_2.getIDS("card_extra",context,id_2.type_ids);
        int card_settings = id_2.getIDS("card_settings",context,id_2.type_ids);
        int card_back = id_2.getIDS("card_back",context,id_2.type_ids);

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // START gravity with full height and content width docks the dialog as a panel on the
            // leading edge, which is the left edge in left-to-right layouts.
            window.setGravity(Gravity.START);
            WindowManager.LayoutParams params = window.getAttributes();

           params.height = WindowManager.LayoutParams.MATCH_PARENT;

            params.width = WindowManager.LayoutParams.WRAP_CONTENT;

            params.x = 0; // position from left
            window.setAttributes(params);
        }

        // Init buttons
        LinearLayout btnSearch = dialog.findViewById(card_search);
        LinearLayout btnSports = dialog.findViewById(card_sports);
        LinearLayout btnExtra = dialog.findViewById(card_extra);
        LinearLayout btnSettings = dialog.findViewById(card_settings);
        LinearLayout btnBack = dialog.findViewById(card_back);

        // Set click listeners using lambdas
        btnSearch.setOnClickListener(v -> moresettings.btnSearch(context,dialog));
        // Every card forwards to a moresettings method with the context and this dialog, as the
        // search card above does.
        btnSports.setOnClickListener(v -> moresettings.btnSports(context,dialog));
        btnExtra.setOnClickListener(v -> moresettings.btnExtra(context,dialog));
        btnSettings.setOnClickListener(v -> moresettings.btnSettings(context,dialog));
        btnBack.setOnClickListener(v -> moresettings.btnBack(context,dialog));

        dialog.show();
    }


    /* =========================================================
     * Normalize URL
     * =========================================================
     * Example:
     * HTTP://Portal.Example:80/  →  portal.example:80
     */
    private static String normalize(String url) {

        // Null gives an empty string, which buildUrlNameMap skips.
        if (url == null) return "";

        try {

            url = url.trim().toLowerCase();

            if (url.startsWith("http://")) {
                url = url.substring(7);
            } else if (url.startsWith("https://")) {
                url = url.substring(8);
            }

            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            return url;

        } catch (Exception e) {
            return "";
        }
    }

    private static String extractUrl(String input) {

        if (input == null) return "";

        // Case-sensitive, and takes the first "http" anywhere in the string, not only right after
        // "id:".
        int start = input.indexOf("http");

        if (start == -1) return "";

        String url = input.substring(start).trim();
        // Finds the first '/' after the scheme's "//"; if there is none, the whole remainder is
        // the URL.
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        return slash == -1 ? url : url.substring(0, slash);
    }


    /**
     * Maps an EPG URL to its portal name only when it contains xmltv.php and a username parameter.
     * Every other case, including a lookup miss or a malformed URL, returns the original untrimmed
     * string.
     */
    public static String getEpgDisplayName(String epgUrl) {

        if (epgUrl == null || epgUrl.trim().isEmpty()) {
            return "No EPG URL";
        }

        String trimmedUrl = epgUrl.trim();
        String lowerUrl = trimmedUrl.toLowerCase();


        if (lowerUrl.contains("xmltv.php") && lowerUrl.contains("username=")) {

            try {
                URL url = new URL(trimmedUrl);

                String host = url.getHost();

                if (url.getPort() != -1) {
                    host += ":" + url.getPort();
                }

                // getHost keeps the URL's letter case, so normalizing lowercases it to match the
                // map keys.
                String normalizedHost = normalize(host);

                String portalName = urlNameMap.get(normalizedHost);

                if (portalName != null && !portalName.isEmpty()) {
                    return portalName + " ➤ [Default EPG]";
                }
            } catch (Exception ignored) {
                // Invalid URL, fall through
            }

            // Portal EPG but name not found → show URL
            return epgUrl;
        }


        return epgUrl;
    }



}
