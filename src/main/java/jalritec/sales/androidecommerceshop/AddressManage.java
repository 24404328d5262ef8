/*
 * Lets a signed-in user pick a delivery address from those stored under their Firebase uid and
 * saves the choice as the account's adrs_key. loadAddresses reads the account entry under
 * userAcc/<uid> to learn its key and current adrs_key. loadAddressesNext then keeps a live
 * listener on userAdrs/<uid> that rebuilds the list on every change. The save button writes the
 * selection and finishes with result code 2002. The add button opens NewAddressActivity, and its
 * result triggers a reload.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jalritec.sales.androidecommerceshop.adapter.userAddressAdapter;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.entity.UseraaObject;
import jalritec.sales.androidecommerceshop.entity.useraddressObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.Helper;

public class AddressManage extends AppCompatActivity {
    private static final String TAG = AddressManage.class.getSimpleName();
    private String userEmail;
    private String userMobile;
    private String userName;
    Gson mGson;
    RecyclerView recyclerViewAddr;
    /**
     * Key that the save button stores. It starts from the intent extra and is replaced by
     * doGetAddressManageChoice; an empty value blocks saving.
     */
    String AddressSelected = "";
    String fbaUserId = "";
    String fromCartAccount = "";
    /**
     * Count of addresses not marked deleted in the latest delivery; zero leads to the no-address
     * toast.
     */
    int numOfAddress = 0;
    Button save_button;
    /**
     * Key of the account's current default address (its adrs_key); empty until read from the
     * account or taken from the list.
     */
    String userAccfba = "";
    /**
     * Key of the user's entry under userAcc/<uid>; when empty, saving pushes a new entry instead
     * of updating one.
     */
    String userAccfba2 = "";
    /**
     * Key of the last kept address seen by the listener, used as a fallback default.
     */
    String userAccfbaRepl = "";
    /**
     * Points at userAcc/<uid> and is set by loadAddresses. doUpdateUserAccFba writes through it,
     * so it can only run after loadAddresses.
     */
    DatabaseReference rootRef;
    // The live listener on the user's addresses, replaced on each reload and removed at destroy
    DatabaseReference adrsRef;
    ValueEventListener adrsListener;
    String respAdrsJson = "";
    UserObject user;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Select Address");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        CustomApplication customApplication = (CustomApplication) getApplication();
        this.user = customApplication.getLoginFbeUser2();
        this.userEmail = this.user.getEmail();
        this.userMobile = this.user.getPhone();
        // The name slot is filled from the email as well.
        this.userName = this.user.getEmail();
        this.recyclerViewAddr = (RecyclerView) findViewById(R.id.address_in_user);
        this.recyclerViewAddr.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerViewAddr.setHasFixedSize(true);
        this.mGson = customApplication.getGsonObject();
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        this.respAdrsJson = getIntent().getExtras().getString("respAdrsJson");
        this.AddressSelected = getIntent().getExtras().getString("AddressSelected");
        this.userAccfba2 = getIntent().getExtras().getString("userAccfba2");
        this.fromCartAccount = getIntent().getExtras().getString("fromCartAccount");
        loadAddresses("");
        this.save_button = (Button) findViewById(R.id.save_button);
        this.save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AddressManage.this.AddressSelected.equals("")) {
                    Toast.makeText(AddressManage.this, "Address not selected...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Requires a signed-in Firebase user; the uid is fetched again on every save.
                AddressManage.this.fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // A local reference to the same userAcc/<uid> path, shadowing the field inside
                // this callback.
                final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference("userAcc/" + AddressManage.this.fbaUserId);
                rootRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!AddressManage.this.userAccfba2.equals("")) {
                            // Existing account entry: only point it at the chosen address
                            rootRef.child(AddressManage.this.userAccfba2).child("adrs_key").setValue(AddressManage.this.AddressSelected);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("MESSAGE", "Updated");
                            AddressManage.this.setResult(2002, resultIntent);
                            AddressManage.this.finish();
                        } else {
                            // A new account entry gets today's date as yyyy-MM-dd in the device
                            // locale, Helper's update stamp and the selected address. zeroAdrsCont
                            // is sent only on this path.
                            Date date = Calendar.getInstance().getTime();
                            String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                            UseraaObject useraaObject = new UseraaObject(AddressManage.this.userName, AddressManage.this.userEmail, AddressManage.this.userEmail, AddressManage.this.userMobile, AddressManage.this.fbaUserId, AddressManage.this.AddressSelected, formattedDate, Helper.getUpdateAt());
                            rootRef.push().setValue(useraaObject);
                            Intent resultIntent2 = new Intent();
                            resultIntent2.putExtra("MESSAGE", "Updated");
                            resultIntent2.putExtra("zeroAdrsCont", "false");
                            AddressManage.this.setResult(2002, resultIntent2);
                            AddressManage.this.finish();
                        }
                    }

                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(AddressManage.TAG, "onCancelled", databaseError.toException());
                    }
                });
            }
        });
        ((Button) findViewById(R.id.btnAddNew)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the add form with empty fields; its result returns through
                // onActivityResult under request 2002.
                Intent intent = new Intent(AddressManage.this, NewAddressActivity.class);
                intent.putExtra("ENTRY_TYPE", "ADD");
                intent.putExtra("USER_ID", Long.valueOf("1"));
                intent.putExtra("FULL_NAME", "");
                intent.putExtra("MOBILE", "");
                intent.putExtra("AREA", "");
                intent.putExtra("ADDRESS_ID", Long.valueOf(0L));
                intent.putExtra("ADDRESS_1", "");
                intent.putExtra("ADDRESS_2", "");
                intent.putExtra("CITY", "");
                intent.putExtra("STATE", "");
                intent.putExtra("PINCODE", "");
                intent.putExtra("fromActivity", "AccountManage");
                intent.putExtra("orderedItemssize", "1");
                intent.putExtra("zeroAdrsCont", "false");
                AddressManage.this.startActivityForResult(intent, 2002);
            }
        });
    }

    public void doGetAddressManage(String addressJson) {
    }

    public void doGetAddressManageChoice(String selectedKey) {
        // Only records the key; nothing is written until the save button is pressed.
        this.AddressSelected = selectedKey;
    }

    public void loadAddresses(String userId) {
        // The uid is looked up only when fbaUserId is still empty. With no signed-in user it stays
        // empty and the path becomes userAcc/.
        if (this.fbaUserId.equals("") && FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            this.fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        this.rootRef = FirebaseDatabase.getInstance().getReference("userAcc/" + this.fbaUserId);
        this.rootRef.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Only the first child is taken as the account entry. Its key and adrs_key
                    // seed userAccfba2 and userAccfba before the address listener starts.
                    Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                    if (it.hasNext()) {
                        DataSnapshot accountSnapshot = it.next();
                        AddressManage.this.userAccfba2 = accountSnapshot.getKey();
                        if (accountSnapshot.hasChild("adrs_key")) {
                            AddressManage.this.userAccfba = accountSnapshot.child("adrs_key").getValue().toString();
                        }
                        AddressManage.this.loadAddressesNext();
                        return;
                    }
                    // A node with a value but no children stops here, so the address list is not
                    // loaded.
                    return;
                }
                // With no account entry at all, addresses still load, and userAccfba2 keeps the
                // value from the intent.
                AddressManage.this.loadAddressesNext();
            }

            public void onCancelled(DatabaseError databaseError) {
                Log.w(AddressManage.TAG, "onCancelled", databaseError.toException());
            }
        });
    }

    void loadAddressesNext() {
        // Detaching the previous listener keeps a single live listener when loadAddresses runs
        // again after the add form returns.
        if (this.adrsListener != null) {
            this.adrsRef.removeEventListener(this.adrsListener);
        }
        this.adrsRef = FirebaseDatabase.getInstance().getReference("userAdrs").child(this.fbaUserId);
        this.adrsListener = this.adrsRef.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each delivery counts the addresses anew
                AddressManage.this.numOfAddress = 0;
                if (dataSnapshot.getValue() == null) {
                    AddressManage.this.doLoadNewAddressPage();
                    return;
                }
                String strJson = "";
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    DataSnapshot addressSnapshot = it.next();
                    // Only an isDelete value of exactly Yes hides an address; a missing flag
                    // counts as No.
                    String isDelete = "No";
                    if (addressSnapshot.hasChild("isDelete")) {
                        isDelete = addressSnapshot.child("isDelete").getValue().toString();
                    }
                    if (!isDelete.equals("Yes")) {
                        AddressManage.this.numOfAddress = AddressManage.this.numOfAddress + 1;
                        // Each other named child, such as user_id, city or area, must exist, since
                        // getValue() is dereferenced. isDelete and updateAt are optional, and
                        // updateAt defaults to Helper.getUpdateAt().
                        useraddressObject singleObject = new useraddressObject(1L, addressSnapshot.child("user_id").getValue().toString(), addressSnapshot.child("email").getValue().toString(), addressSnapshot.child("address").getValue().toString(), addressSnapshot.child("address2").getValue().toString(), addressSnapshot.child("city").getValue().toString(), addressSnapshot.child("state").getValue().toString(), addressSnapshot.child("pincode").getValue().toString(), "", addressSnapshot.child("mobile").getValue().toString(), addressSnapshot.child("mobile2").getValue().toString(), addressSnapshot.child("fullname").getValue().toString(), addressSnapshot.child("area").getValue().toString(), addressSnapshot.getKey(), addressSnapshot.hasChild("isDelete") ? addressSnapshot.child("isDelete").getValue().toString() : "", addressSnapshot.hasChild("updateAt") ? addressSnapshot.child("updateAt").getValue().toString() : Helper.getUpdateAt());
                        AddressManage.this.userAccfbaRepl = addressSnapshot.getKey();
                        // Objects are joined with commas here and wrapped in brackets below,
                        // forming a JSON array for Gson.
                        if (!strJson.equals("")) {
                            strJson = strJson + ",";
                        }
                        strJson = strJson + AddressManage.this.mGson.toJson(singleObject);
                        // The condition reduces to userAccfba being empty, so the first kept
                        // address becomes the default and is written back. For example, with
                        // children A (isDelete Yes), B and C and no default: A is skipped, B
                        // becomes the default and is saved, C is only listed, and numOfAddress
                        // ends at 2.
                        if ((AddressManage.this.userAccfba.equals("") || AddressManage.this.userAccfba.equals(addressSnapshot.getKey().toString())) && AddressManage.this.userAccfba.equals("")) {
                            AddressManage.this.userAccfba = addressSnapshot.getKey();
                            AddressManage.this.doUpdateUserAccFba();
                        }
                    }
                }
                String respJson = "[" + strJson + "]";
                AddressManage.this.listAddresses(respJson);
                // Still empty only when no address was kept. It then falls back to userAccfbaRepl,
                // which may hold a key from an earlier delivery or be empty.
                if (AddressManage.this.userAccfba.equals("")) {
                    AddressManage.this.userAccfba = AddressManage.this.userAccfbaRepl;
                    AddressManage.this.doUpdateUserAccFba();
                }
                if (AddressManage.this.numOfAddress == 0) {
                    AddressManage.this.doLoadNewAddressPage();
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                Log.w(AddressManage.TAG, "onCancelled", databaseError.toException());
            }
        });
    }

    void doUpdateUserAccFba() {
        // Writes under the account key from loadAddresses; both rootRef and userAccfba2 come from
        // that call.
        this.rootRef.child(this.userAccfba2).child("adrs_key").setValue(this.userAccfba);
    }

    void doLoadNewAddressPage() {
        // Because of the 300 ms delay, doLoadNewAddressPage2 checks the count and finishing state
        // again when it runs, since a newer delivery or finish() may come first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AddressManage.this.doLoadNewAddressPage2();
            }
        }, 300);
    }

    void doLoadNewAddressPage2() {
        if (this.numOfAddress == 0 && !isFinishing()) {
            Toast.makeText(this, "No Address found...\nAdd new Address...", Toast.LENGTH_LONG).show();
        }
    }

    void doLoadNewAddressPage3() {
        // Opens the add form as if coming from the cart and resets the cached JSON to an empty
        // array.
        if (!isFinishing()) {
            this.respAdrsJson = "[]";
            Intent intent = new Intent(this, NewAddressActivity.class);
            intent.putExtra("ENTRY_TYPE", "ADD");
            intent.putExtra("USER_ID", Long.valueOf("1"));
            intent.putExtra("FULL_NAME", "");
            intent.putExtra("MOBILE", "");
            intent.putExtra("AREA", "");
            intent.putExtra("ADDRESS_ID", Long.valueOf(0L));
            intent.putExtra("ADDRESS_1", "");
            intent.putExtra("ADDRESS_2", "");
            intent.putExtra("CITY", "");
            intent.putExtra("STATE", "");
            intent.putExtra("PINCODE", "");
            intent.putExtra("fromActivity", "Cart");
            startActivityForResult(intent, 2002);
        }
    }

    void listAddresses(String respJson) {
        System.out.println("respAdrsJson=" + respJson);
        // Gson turns the bracketed string into an array; "[]" gives an empty array and so an empty
        // list.
        listResponse(this.mGson.fromJson(respJson, useraddressObject[].class));
    }

    private void listResponse(useraddressObject[] addresses) {
        try {
            List<useraddressObject> addressList = new ArrayList<>();
            if (addresses.length > 0) {
                for (int i = 0; i < addresses.length; i++) {
                    addressList.add(addresses[i]);
                }
            }
            if (this.fbaUserId.equals("") && FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
                this.fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            }
            // A fresh adapter is built on each delivery with the current default key, uid and
            // fromCartAccount. If anything throws, the exception is printed and the previous
            // adapter stays.
            userAddressAdapter addressAdapter = new userAddressAdapter(this, addressList, this.userAccfba, this.fbaUserId, this.fromCartAccount);
            this.recyclerViewAddr.setAdapter(addressAdapter);
            System.out.println("listResponse=3");
        } catch (Exception e) {
            System.out.println("listResponse=3");
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 2002 from the add form are handled.
        if (requestCode != 2002) {
            return;
        }
        // RESULT_OK with MESSAGE BackKey leaves the list alone, and any other OK message reloads.
        // On RESULT_OK the MESSAGE extra must be present, since equals is called on it.
        if (resultCode == RESULT_OK) {
            if (!data.getStringExtra("MESSAGE").equals("BackKey")) {
                this.recyclerViewAddr.removeAllViewsInLayout();
                loadAddresses("");
                return;
            }
            return;
        }
        // Any other result code also reloads. For example, a child finishing with setResult(2002,
        // ...) is not RESULT_OK (-1) and lands here.
        this.recyclerViewAddr.removeAllViewsInLayout();
        loadAddresses("");
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the live listener so Firebase stops calling into a destroyed activity.
        if (this.adrsListener != null) {
            this.adrsRef.removeEventListener(this.adrsListener);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 2002 with MESSAGE BackKey before finishing, so the caller can tell a
        // back press from a save; the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MESSAGE", "BackKey");
            setResult(2002, resultIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
