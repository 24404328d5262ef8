/*
 * Users who are both stored locally and signed in to Firebase go straight to the shop. Others
 * enter name, email and phone. The number is checked locally, then Firebase verifies it, and an
 * automatic verification signs in with the resulting credential. On success the user is saved as
 * JSON through the shared preference helper before the shop opens.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

/**
 * Sign-in by phone number through Firebase Auth. The signed-in user is kept under login_fbe_2
 * with the Firebase uid as fbaUserId and the number's digits as id; then the shop opens.
 */
public class FirebasePhoneActivity extends AppCompatActivity {
    private EditText editTextName, editTextEmail, editTextPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication app = (CustomApplication) getApplication();
        // Both conditions must hold, so a stored user without a Firebase session sees the form
        // again.
        if (app.getLoginFbeUser2() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            openShop();
            return;
        }
        setContentView(R.layout.activity_firebase_phone);
        setTitle("Sign in");
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        findViewById(R.id.buttonContinue).setOnClickListener(v -> {
            final String number = editTextPhone.getText().toString().trim();
            // Strips everything but digits, so "+1 (555) 010-2000" becomes "15550102000". That is
            // 11 digits, which passes the 10-digit minimum.
            final String digits = number.replaceAll("\\D", "");
            if (digits.length() < 10) {
                editTextPhone.setError("Valid number is required");
                Toast.makeText(this, "Valid number is required", Toast.LENGTH_SHORT).show();
                return;
            }
            // The number goes to Firebase as typed, with a 60-second timeout, and the callbacks
            // run on the main thread.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD,
                    new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential credential) {
                            // Here only an automatic verification leads to sign-in.
                            signIn(credential, number, digits);
                        }

                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            Toast.makeText(FirebasePhoneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        });
    }

    private void signIn(PhoneAuthCredential credential, final String number, final String digits) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            CustomApplication app = (CustomApplication) getApplication();
            // The id is the number's digits as a long. Name and email are read from the fields
            // when sign-in completes, not at the tap.
            UserObject user = new UserObject(Long.parseLong(digits), editTextName.getText().toString().trim(),
                    editTextEmail.getText().toString().trim(), number, task.getResult().getUser().getUid());
            app.getShared().setUserData(app.getGsonObject().toJson(user));
            openShop();
        });
    }

    private void openShop() {
        startActivity(new Intent(this, ShopActivity.class));
        // finish removes this screen, so pressing back in the shop does not return to sign-in.
        finish();
    }
}
