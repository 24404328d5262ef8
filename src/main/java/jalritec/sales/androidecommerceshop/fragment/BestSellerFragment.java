/*
 * Shows the fixed heading "Best Sellers" in a padded TextView built in code, with no layout and no
 * data.
 */
package jalritec.sales.androidecommerceshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The Best Sellers screen.
 */
public class BestSellerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView name = new TextView(getContext());
        // The padding of 32 is in pixels, as in AboutFragment.
        name.setPadding(32, 32, 32, 32);
        name.setText("Best Sellers");
        return name;
    }
}
