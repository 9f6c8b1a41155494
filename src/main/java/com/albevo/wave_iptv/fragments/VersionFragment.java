/*
 * Builds the version and licenses page by reading the installed package's version name through the
 * PackageManager and showing it through a format resource. It then shows a fixed credits text for
 * three libraries, built from literal names and string resources. Both texts are set once, when
 * the view is created.
 */
package com.albevo.wave_iptv.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

public class VersionFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container, false);

        // Set version info
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        try {
            // Looks up this app's own package by name with flags 0, so only the basic PackageInfo
            // fields are filled. requireContext() throws if the fragment is not attached.
            android.content.pm.PackageInfo pInfo = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getString(R.string.version_format, version));
        } catch (PackageManager.NameNotFoundException e) {
            // This fallback is used when the package lookup fails, so the TextView still gets a
            // text.
            tvVersion.setText(R.string.version_unknown);
        }

        // Set licenses info
        TextView tvLicenses = view.findViewById(R.id.tvLicenses);
        StringBuilder licenses = new StringBuilder();
        licenses.append("ExoPlayer\n")
                .append(getString(R.string.text_copyright_c_2014_2024_google_llc_n))
                .append(getString(R.string.text_licensed_under_the_apache_license_version_2_0_n_n))
                .append("OkHttp\n")
                .append(getString(R.string.text_copyright_c_2019_square_inc_n))
                .append(getString(R.string.text_licensed_under_the_apache_license_version_2_0_n_n))
                .append("Glide\n")
                .append(getString(R.string.text_copyright_2014_google_inc_n))
                .append(getString(R.string.text_licensed_under_the_bsd_part_mit_and_apache_2_0_n_n));
        tvLicenses.setText(licenses.toString());

        return view;
    }
}
