/*
 * Fills the account layout with the user's name, email and mobile from the fragment's arguments. A
 * tap on the addresses row starts AddressManage.
 */
package jalritec.sales.androidecommerceshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jalritec.sales.androidecommerceshop.AddressManage;
import jalritec.sales.androidecommerceshop.R;

/**
 * Shows the user's name, email and mobile from the arguments, and opens the address book.
 */
public class AccountFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // The fragment must be created with an arguments bundle, or the next lines throw. A
        // missing key returns null, and setText(null) just leaves that field blank.
        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.account_name)).setText(arguments.getString("userName"));
        ((TextView) view.findViewById(R.id.account_email)).setText(arguments.getString("userEmail"));
        ((TextView) view.findViewById(R.id.account_mobile)).setText(arguments.getString("userMobile"));
        view.findViewById(R.id.account_addresses).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AddressManage.class);
            // All three address extras go as empty strings. fromCartAccount set to "Account" is
            // the only extra here with a value, and it identifies this caller to AddressManage.
            intent.putExtra("respAdrsJson", "");
            intent.putExtra("AddressSelected", "");
            intent.putExtra("userAccfba2", "");
            intent.putExtra("fromCartAccount", "Account");
            startActivity(intent);
        });
        return view;
    }
}
