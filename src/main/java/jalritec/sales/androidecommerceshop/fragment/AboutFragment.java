/*
 * Builds its screen in code as a single padded TextView, with no layout file, showing the app name
 * above the build's version name.
 */
package jalritec.sales.androidecommerceshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jalritec.sales.androidecommerceshop.BuildConfig;
import jalritec.sales.androidecommerceshop.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getContext());
        about.setPadding(32, 32, 32, 32);
        // BuildConfig.VERSION_NAME is generated when the app is built, so the text always matches
        // the installed build; the padding of 32 above is in pixels.
        about.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME);
        return about;
    }
}
