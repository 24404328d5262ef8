// Stand-in for Firebase Auth (a sign-in service, not rebuilt): signs in locally, one user per process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The same phone number or Google token always gives the same uid; a wrong phone code fails. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String identity = credential.identity();
        if (identity == null) {
            return Tasks.forException(new FirebaseAuthException("The verification code is invalid."));
        }
        String uid = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid);
        final FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }
}
