/*
 * Lists a user's saved addresses and lets the user choose, edit or delete one, reporting the
 * outcome to the hosting screen when that screen is an AddressManage. The chosen address is
 * tracked by its key in userAccfba. A row's radio button is checked when its cKey equals that key,
 * and tapping a radio updates the key and rebinds all rows. Choosing through the radio calls
 * doGetAddressManageChoice with the key, while the select button passes the whole address as a
 * JSON string to doGetAddressManage. Deleting flags the address in Firebase, clears the account's
 * stored address key if it was the chosen one, then asks the host to reload.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import jalritec.sales.androidecommerceshop.AddressManage;
import jalritec.sales.androidecommerceshop.NewAddressActivity;
import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.useraddressObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class userAddressAdapter extends RecyclerView.Adapter<userAddressViewHolder>
{
    private Context context;
    private List<useraddressObject> addressList;
    /**
     * Key of the currently chosen address; it is compared with each row's cKey and replaced when
     * the user taps a radio button or the select button.
     */
    private String userAccfba;
    /**
     * User id used as a path segment under both userAdrs and userAcc in Firebase.
     */
    private String fbaUserId="";
    private DatabaseReference userAccRef;
    /**
     * The value "Account" hides the radio buttons on every row.
     */
    private String fromCartAccount="";


    public userAddressAdapter(Context context, List<useraddressObject> addressList,String acfba,String fba_user_id,String from_cart_acc) {
        this.context = context;
        this.addressList = addressList;
        this.userAccfba = acfba;
        this.fbaUserId = fba_user_id;
        this.fromCartAccount = from_cart_acc;
    }

    /**
     * Position of the radio button tapped last.
     */
    private int lastSelectedPosition = -1;

    @Override
    public userAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_in_address_layout, parent, false);
        return new userAddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(userAddressViewHolder holder, final int position)
    {
        // Everything below, including the listeners, is set only for non-null entries.
        final useraddressObject items = addressList.get(position);
        if (items != null)
        {
            // Values are copied into finals so the click listeners created below can capture them.
            final String cKey = items.getcKey();

            final String UserId = items.getuser_id();
            final String fullname = items.getfullname();
            final String mobile = items.getmobile();
            final String mobile2 = items.getmobile2();
            final String area = items.getarea();
            final long AddressId = items.getid();
            final String Address1 = items.getaddress();
            final String Address2 = items.getaddress2();
            final String City = items.getcity();
            final String State = items.getstate();
            final String Pincode = items.getpincode();

            holder.fullname.setText(items.getfullname());
            // The mobile view shows mobile2, the same number sent as MOBILE in the JSON and in the
            // edit extras.
            holder.mobile.setText(items.getmobile2());
            holder.area.setText(items.getarea());
            holder.address1.setText(items.getaddress());
            holder.address2.setText(items.getaddress2());
            holder.city.setText(items.getcity());
            holder.state.setText(items.getstate());
            holder.pincode.setText(items.getpincode());

            if(fromCartAccount.equals("Account"))
            {
                // INVISIBLE hides the radio but keeps its space in the layout.
                holder.selectionState.setVisibility(View.INVISIBLE);
            }

            // With exactly one address the row is checked regardless of userAccfba, and the host
            // is told of the choice on every bind of that row, so each rebind repeats the
            // doGetAddressManageChoice call.
            if(addressList.size() == 1)
            {
                holder.selectionState.setChecked(true);
                try {
                    final JSONArray jsonArray = new JSONArray();
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("USER_ID", UserId);
                    jsonObject.put("FULL_NAME", fullname);
                    jsonObject.put("MOBILE", mobile2);
                    jsonObject.put("AREA", area);
                    jsonObject.put("ADDRESS_ID", AddressId);
                    jsonObject.put("ADDRESS_1",  Address1);
                    jsonObject.put("ADDRESS_2", Address2);
                    jsonObject.put("CITY", City);
                    jsonObject.put("STATE", State);
                    jsonObject.put("PINCODE", Pincode);

                    jsonArray.put(jsonObject);
                    String sjsonObject = jsonObject.toString();

                    if (context instanceof AddressManage)
                    {
                        ((AddressManage) context).doGetAddressManageChoice(cKey);
                    }
                }
                catch (Exception e) {

                }

            }
            else
            {
                // A row is checked only when its key equals userAccfba exactly; equals returns
                // false for a null cKey, so such a row stays unchecked.
                holder.selectionState.setChecked(userAccfba.equals(items.getcKey()));
            }


            holder.btnDeleAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The same listener serves both buttons; only Yes acts, and No just
                            // lets the dialog close.
                            if (which == DialogInterface.BUTTON_POSITIVE)
                            {

                                // Soft delete: the address node stays in place and gets isDelete
                                // set to "Yes" under userAdrs/<fbaUserId>/<cKey>.
                                FirebaseDatabase.getInstance().getReference("userAdrs/"+fbaUserId+"/"+items.getcKey()).child("isDelete").setValue("Yes");
                                // The account's reference needs clearing only when the deleted
                                // address is the chosen one.
                                if (items.getcKey().equals(userAccfba))
                                {
                                    userAccRef = FirebaseDatabase.getInstance().getReference("userAcc/"+fbaUserId);
                                    // A single read of userAcc/<fbaUserId>; every child holding an
                                    // adrs_key gets it set to an empty string, so the account no
                                    // longer points at the deleted address.
                                    userAccRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                                                    if (postSnapshot.hasChild("adrs_key")) {
                                                        userAccRef.child(postSnapshot.getKey()).child("adrs_key").setValue("");
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            // Failed to read value
                                            Log.w("Tag=UserAddressAdapter", "onCancelled", error.toException());
                                        }
                                    });
                                }

                                // loadAddresses is called right after the writes are issued, not
                                // from their completion callbacks.
                                if (context instanceof AddressManage)
                                {
                                    ((AddressManage) context).loadAddresses("");
                                }
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete ?");
                    builder.setMessage("Are you sure you want to delete this address ?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open edit activity
                    Intent intent = new Intent(context, NewAddressActivity.class);
                    // The extras carry every shown field plus the key, with ENTRY_TYPE set to
                    // EDIT; MOBILE is taken from mobile2.
                    intent.putExtra("ENTRY_TYPE",  "EDIT");
                    intent.putExtra("USER_ID",  UserId);
                    intent.putExtra("ADDRESS_ID",  AddressId );
                    intent.putExtra("FULL_NAME", fullname);
                    intent.putExtra("MOBILE", mobile2);
                    intent.putExtra("AREA", area );
                    intent.putExtra("ADDRESS_1", Address1);
                    intent.putExtra("ADDRESS_2", Address2);
                    intent.putExtra("CITY", City);
                    intent.putExtra("STATE", State);
                    intent.putExtra("PINCODE", Pincode );
                    intent.putExtra("cKey", cKey);

                    ((Activity) context).startActivityForResult(intent,2002);
                }
            });


            holder.selectionState.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Storing cKey and rebinding every row moves the check mark, since each row
                    // then compares its key with the new userAccfba; a single-address list stays
                    // checked regardless.
                    lastSelectedPosition = position;
                    userAccfba = cKey;
                    notifyDataSetChanged();


                    try {


                        final JSONArray jsonArray = new JSONArray();

                        final JSONObject jsonObject = new JSONObject();

                        jsonObject.put("USER_ID", UserId);
                        jsonObject.put("FULL_NAME", fullname);
                        jsonObject.put("MOBILE", mobile2);
                        jsonObject.put("AREA", area);
                        jsonObject.put("ADDRESS_ID", AddressId);
                        jsonObject.put("ADDRESS_1",  Address1);
                        jsonObject.put("ADDRESS_2", Address2);
                        jsonObject.put("CITY", City);
                        jsonObject.put("STATE", State);
                        jsonObject.put("PINCODE", Pincode);

                        jsonArray.put(jsonObject);
                        String sjsonObject = jsonObject.toString();


                        // Only the key is reported here, unlike the select button, which sends the
                        // whole address.
                        if (context instanceof AddressManage)
                        {
                            ((AddressManage) context).doGetAddressManageChoice(cKey);
                        }
                    }
                    catch (Exception e) {

                    }

                }
            });

            // Unlike the radio, this updates userAccfba without notifyDataSetChanged, so the radio
            // buttons show the new choice only at the next rebind.
            holder.btnSelect.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        userAccfba = cKey;

                        final JSONArray jsonArray = new JSONArray();

                        final JSONObject jsonObject = new JSONObject();

                        // Each field goes in under a fixed upper-case key; ADDRESS_ID is stored as
                        // a number because getid returns a long, and the rest as strings.
                        jsonObject.put("USER_ID", UserId);
                        jsonObject.put("FULL_NAME", fullname);
                        jsonObject.put("MOBILE", mobile2);
                        jsonObject.put("AREA", area);
                        jsonObject.put("ADDRESS_ID", AddressId);
                        jsonObject.put("ADDRESS_1",  Address1);
                        jsonObject.put("ADDRESS_2", Address2);
                        jsonObject.put("CITY", City);
                        jsonObject.put("STATE", State);
                        jsonObject.put("PINCODE", Pincode);

                        jsonArray.put(jsonObject);
                        String sjsonObject = jsonObject.toString();


                        // Hosts other than AddressManage receive nothing.
                        if (context instanceof AddressManage)
                        {
                            ((AddressManage) context).doGetAddressManage(sjsonObject);
                        }
                    }
                    catch (Exception e) {

                    }


                }
            });

        }
    }
    @Override
    public int getItemCount() {
        // Null entries are counted too; they take up a row but are left unbound.
        return addressList.size();
    }

}
