/*
 * Builds the information and help screen: it inflates a fixed layout, writes a section title and a
 * changelog title, then fills a title, a description and a localized date for each changelog entry
 * into views found by ID. Each date comes from formatDate, which turns a year, zero-based month
 * and day into text using one medium-style DateFormat built per view creation. After the
 * changelog, it encodes a MATMSG e-mail payload (support address plus a sanitized localized
 * subject) into a 512 by 512 QR bitmap with ZXing and shows it in an ImageView. All of this runs
 * synchronously inside onCreateView, and the fragment keeps no fields.
 */
package com.albevo.wave_iptv;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;


import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InfoHelpFragment extends Fragment {

    /**
     * Returns the formatter's text for the given calendar day in the default time zone.
     * monthZeroBased follows Calendar's numbering, so callers pass constants such as
     * Calendar.MARCH, whose value is 2; passing a plain 3 for March would print April. The
     * formatter decides which fields appear, so a date-only formatter prints just the day.
     */
    public static String formatDate(DateFormat formatter, int year, int monthZeroBased, int day) {
        Calendar calendar = Calendar.getInstance();
        // The set call below fixes hour, minute and second, but milliseconds and other fields
        // would otherwise keep the current time's values; clearing first zeroes them, and noon
        // keeps the instant mid-day rather than on a midnight boundary.
        calendar.clear();
        calendar.set(year, monthZeroBased, day, 12, 0, 0);
        return formatter.format(calendar.getTime());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_info_help, container, false);

        // En-tête de la section
        TextView tvInfoHelpTitle = view.findViewById(R.id.tvInfoHelpTitle);
        TextView tvChangelogTitle = view.findViewById(R.id.tvChangelogTitle);

        // These two header views are used without null checks, so both IDs must exist in
        // fragment_info_help or this throws NullPointerException.
        tvInfoHelpTitle.setText(getString(R.string.info_help_title));
        tvChangelogTitle.setText(getString(R.string.info_help_changelog_title));

        // Built once and shared by every formatDate call below; MEDIUM style with the default
        // locale gives the medium-length date form for the user's locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        // Version 16
        TextView tvV16Title = view.findViewById(R.id.tvVersion16Title);
        TextView tvV16Desc = view.findViewById(R.id.tvVersion16Desc);
        TextView tvV16Date = view.findViewById(R.id.tvVersion16Date);
        // Every view of entries 16 down to 6 is null-checked, so a layout that omits one simply
        // leaves that field unset. The blocks write to views by ID, so their order in this method
        // has no effect on the order shown on screen.
        if (tvV16Title != null)
            tvV16Title.setText(getString(R.string.info_help_version16_title));
        if (tvV16Desc != null)
            tvV16Desc.setText(getString(R.string.info_help_version16_desc));
        if (tvV16Date != null)
            tvV16Date.setText(formatDate(df, 2026, Calendar.MARCH, 30));

        // Version 15
        TextView tvV15Title = view.findViewById(R.id.tvVersion15Title);
        TextView tvV15Desc = view.findViewById(R.id.tvVersion15Desc);
        TextView tvV15Date = view.findViewById(R.id.tvVersion15Date);
        if (tvV15Title != null)
            tvV15Title.setText(getString(R.string.info_help_version15_title));
        if (tvV15Desc != null)
            tvV15Desc.setText(getString(R.string.info_help_version15_desc));
        if (tvV15Date != null)
            tvV15Date.setText(formatDate(df, 2026, Calendar.MARCH, 9));

        // Version 14
        TextView tvV14Title = view.findViewById(R.id.tvVersion14Title);
        TextView tvV14Desc = view.findViewById(R.id.tvVersion14Desc);
        TextView tvV14Date = view.findViewById(R.id.tvVersion14Date);
        if (tvV14Title != null)
            tvV14Title.setText(getString(R.string.info_help_version14_title));
        if (tvV14Desc != null)
            tvV14Desc.setText(getString(R.string.info_help_version14_desc));
        if (tvV14Date != null)
            tvV14Date.setText(formatDate(df, 2026, Calendar.FEBRUARY, 13));

        // Version 13
        TextView tvV13Title = view.findViewById(R.id.tvVersion13Title);
        TextView tvV13Desc = view.findViewById(R.id.tvVersion13Desc);
        TextView tvV13Date = view.findViewById(R.id.tvVersion13Date);
        if (tvV13Title != null)
            tvV13Title.setText(getString(R.string.info_help_version13_title));
        if (tvV13Desc != null)
            tvV13Desc.setText(getString(R.string.info_help_version13_desc));
        if (tvV13Date != null)
            tvV13Date.setText(formatDate(df, 2026, Calendar.JANUARY, 23));

        // Version 12
        TextView tvV12Title = view.findViewById(R.id.tvVersion12Title);
        TextView tvV12Desc = view.findViewById(R.id.tvVersion12Desc);
        TextView tvV12Date = view.findViewById(R.id.tvVersion12Date);
        if (tvV12Title != null)
            tvV12Title.setText(getString(R.string.info_help_version12_title));
        if (tvV12Desc != null)
            tvV12Desc.setText(getString(R.string.info_help_version12_desc));
        if (tvV12Date != null)
            tvV12Date.setText(formatDate(df, 2025, Calendar.DECEMBER, 20));

        // Version 11
        TextView tvV11Title = view.findViewById(R.id.tvVersion11Title);
        TextView tvV11Desc = view.findViewById(R.id.tvVersion11Desc);
        TextView tvV11Date = view.findViewById(R.id.tvVersion11Date);
        if (tvV11Title != null)
            tvV11Title.setText(getString(R.string.info_help_version11_title));
        if (tvV11Desc != null)
            tvV11Desc.setText(getString(R.string.info_help_version11_desc));
        if (tvV11Date != null)
            tvV11Date.setText(formatDate(df, 2025, Calendar.NOVEMBER, 15));

        // Version 10
        TextView tvV10Title = view.findViewById(R.id.tvVersion10Title);
        TextView tvV10Desc = view.findViewById(R.id.tvVersion10Desc);
        TextView tvV10Date = view.findViewById(R.id.tvVersion10Date);
        if (tvV10Title != null)
            tvV10Title.setText(getString(R.string.info_help_version10_title));
        if (tvV10Desc != null)
            tvV10Desc.setText(getString(R.string.info_help_version10_desc));
        if (tvV10Date != null)
            tvV10Date.setText(formatDate(df, 2025, Calendar.NOVEMBER, 2));

        // Version 9
        TextView tvV9Title = view.findViewById(R.id.tvVersion9Title);
        TextView tvV9Desc = view.findViewById(R.id.tvVersion9Desc);
        TextView tvV9Date = view.findViewById(R.id.tvVersion9Date);
        if (tvV9Title != null)
            tvV9Title.setText(getString(R.string.info_help_version9_title));
        if (tvV9Desc != null)
            tvV9Desc.setText(getString(R.string.info_help_version9_desc));
        if (tvV9Date != null)
            tvV9Date.setText(formatDate(df, 2025, Calendar.OCTOBER, 27));

        // Version 8
        TextView tvV8Title = view.findViewById(R.id.tvVersion8Title);
        TextView tvV8Desc = view.findViewById(R.id.tvVersion8Desc);
        TextView tvV8Date = view.findViewById(R.id.tvVersion8Date);
        if (tvV8Title != null)
            tvV8Title.setText(getString(R.string.info_help_version8_title));
        if (tvV8Desc != null)
            tvV8Desc.setText(getString(R.string.info_help_version8_desc));
        if (tvV8Date != null)
            tvV8Date.setText(formatDate(df, 2025, Calendar.OCTOBER, 18));

        // Version 7
        TextView tvV7Title = view.findViewById(R.id.tvVersion7Title);
        TextView tvV7Desc = view.findViewById(R.id.tvVersion7Desc);
        TextView tvV7Date = view.findViewById(R.id.tvVersion7Date);
        if (tvV7Title != null)
            tvV7Title.setText(getString(R.string.info_help_version7_title));
        if (tvV7Desc != null)
            tvV7Desc.setText(getString(R.string.info_help_version7_desc));
        if (tvV7Date != null)
            tvV7Date.setText(formatDate(df, 2025, Calendar.OCTOBER, 3));

        // Version 6
        TextView tvV6Title = view.findViewById(R.id.tvVersion6Title);
        TextView tvV6Desc = view.findViewById(R.id.tvVersion6Desc);
        TextView tvV6Date = view.findViewById(R.id.tvVersion6Date);
        if (tvV6Title != null)
            tvV6Title.setText(getString(R.string.info_help_version6_title));
        if (tvV6Desc != null)
            tvV6Desc.setText(getString(R.string.info_help_version6_desc));
        if (tvV6Date != null)
            tvV6Date.setText(formatDate(df, 2025, Calendar.AUGUST, 29));

        // Version 1
        TextView tvV1Title = view.findViewById(R.id.tvVersion1Title);
        TextView tvV1Desc = view.findViewById(R.id.tvVersion1Desc);
        TextView tvV1Date = view.findViewById(R.id.tvVersion1Date);
        // Entries 1 to 5 set title and description without null checks, so those view IDs must be
        // present in the layout; only their date view may be missing.
        tvV1Title.setText(getString(R.string.info_help_version1_title));
        tvV1Desc.setText(getString(R.string.info_help_version1_desc));
        if (tvV1Date != null)
            tvV1Date.setText(formatDate(df, 2025, Calendar.JULY, 21));

        // Version 2
        TextView tvV2Title = view.findViewById(R.id.tvVersion2Title);
        TextView tvV2Desc = view.findViewById(R.id.tvVersion2Desc);
        TextView tvV2Date = view.findViewById(R.id.tvVersion2Date);
        tvV2Title.setText(getString(R.string.info_help_version2_title));
        tvV2Desc.setText(getString(R.string.info_help_version2_desc));
        if (tvV2Date != null)
            tvV2Date.setText(formatDate(df, 2025, Calendar.JULY, 27));

        // Version 3
        TextView tvV3Title = view.findViewById(R.id.tvVersion3Title);
        TextView tvV3Desc = view.findViewById(R.id.tvVersion3Desc);
        TextView tvV3Date = view.findViewById(R.id.tvVersion3Date);
        tvV3Title.setText(getString(R.string.info_help_version3_title));
        tvV3Desc.setText(getString(R.string.info_help_version3_desc));
        if (tvV3Date != null)
            tvV3Date.setText(formatDate(df, 2025, Calendar.JULY, 29));

        // Version 4
        TextView tvV4Title = view.findViewById(R.id.tvVersion4Title);
        TextView tvV4Desc = view.findViewById(R.id.tvVersion4Desc);
        TextView tvV4Date = view.findViewById(R.id.tvVersion4Date);
        tvV4Title.setText(getString(R.string.info_help_version4_title));
        tvV4Desc.setText(getString(R.string.info_help_version4_desc));
        if (tvV4Date != null)
            tvV4Date.setText(formatDate(df, 2025, Calendar.AUGUST, 7));

        // Version 5
        TextView tvV5Title = view.findViewById(R.id.tvVersion5Title);
        TextView tvV5Desc = view.findViewById(R.id.tvVersion5Desc);
        TextView tvV5Date = view.findViewById(R.id.tvVersion5Date);
        tvV5Title.setText(getString(R.string.info_help_version5_title));
        tvV5Desc.setText(getString(R.string.info_help_version5_desc));
        if (tvV5Date != null)
            tvV5Date.setText(formatDate(df, 2025, Calendar.AUGUST, 9));

        // QR code assistance: e-mail to support with subject (Sujet)
        ImageView qrIv = view.findViewById(R.id.ivSupportQr);
        String supportEmail = "support@helpdesk.example";
        // The subject is a localized string and may hold non-ASCII characters; the UTF-8
        // character-set hint below keeps them intact in the QR payload.
        String supportSubject = getString(R.string.info_help_email_subject);
        // Escapes conservatrices pour éviter de casser le MATMSG (à intégrer directement dans le champ SUB:)
        String encodedSub = supportSubject == null ? "" : supportSubject
                .replace(";", ",")
                .replace("\n", " ")
                .trim();
        // MATMSG separates fields with ';' and ends with ';;', which is why semicolons in the
        // subject were turned into commas and newlines into spaces above; a subject such as "Aide;
        // appli" becomes "SUB:Aide, appli;" instead of ending the field early.
        String mailto = "MATMSG:TO:" + supportEmail + ";SUB:" + encodedSub + ";;";
        Bitmap qr = null;
        try {
            // MARGIN 1 asks ZXing for a one-module quiet zone around the symbol instead of its
            // wider default, so the code itself fills more of the 512-pixel square.
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // QRCodeWriter scales the modules up to the requested 512 by 512 size, which is the
            // size the pixel loop below reads; a payload that cannot be encoded throws
            // WriterException, handled by the catch below.
            BitMatrix matrix = new QRCodeWriter().encode(mailto, BarcodeFormat.QR_CODE, 512, 512, hints);
            qr = Bitmap.createBitmap(512, 512, Config.ARGB_8888);
            for (int x = 0; x < 512; x++) {
                for (int y = 0; y < 512; y++) {
                    // Copies each matrix cell to one pixel, set cells black and the rest white,
                    // which is 512 × 512 = 262,144 setPixel calls on the thread running
                    // onCreateView.
                    qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception ignore) {
            // Any encoding or bitmap failure leaves qr null, so the ImageView keeps whatever the
            // layout gave it and the screen still opens.
            qr = null;
        }
        if (qr != null)
            qrIv.setImageBitmap(qr);

        return view;
    }
}
