/*
 * Looks up the controls of one address row once, when the row is created. These are a radio button
 * for choosing the address, text views for its fields, a text view used as the select button, and
 * edit and delete buttons.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class userAddressViewHolder extends RecyclerView.ViewHolder
{

    public RadioButton selectionState;
    /**
     * btnSelect is cast to TextView, so the layout element with that id must be a TextView or a
     * subclass such as Button.
     */
    public TextView fullname, mobile, phone, address1, address2, area, city, state, pincode,btnSelect;

    public Button btnDeleAddress,btnEdit;
    public View mView;

    public userAddressViewHolder(View view) {
        super(view);
        // Each cast assumes the layout declares that id with a matching widget type; a mismatch
        // fails here, when the holder is created.
        selectionState = (RadioButton) view.findViewById(R.id.address_select);
        fullname = (TextView) view.findViewById(R.id.fullname);
        mobile = (TextView) view.findViewById(R.id.mobile);
        address1 = (TextView) view.findViewById(R.id.address1);
        address2 = (TextView) view.findViewById(R.id.address2);
        area = (TextView) view.findViewById(R.id.area);
        city = (TextView) view.findViewById(R.id.city);
        state = (TextView) view.findViewById(R.id.state);
        pincode = (TextView) view.findViewById(R.id.pincode);
        btnSelect = (TextView) view.findViewById(R.id.btnSelect);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnDeleAddress = (Button) view.findViewById(R.id.btnDeleAddress);
        mView = view;
    }

}
