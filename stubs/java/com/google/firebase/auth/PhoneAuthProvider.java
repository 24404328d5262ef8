// Stand-in for Firebase Auth (a sign-in service, not rebuilt): sends no SMS. It reports the code
// as sent and then, as Android's instant verification does, a credential carrying the code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, String[]> verifications = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * Timeout and unit are ignored and the number is never checked, so any string gets a code,
     * where Firebase calls onVerificationFailed for a malformed number.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String verificationId;
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (verifications) {
            verificationId = "verification-" + (verifications.size() + 1);
            verifications.put(verificationId, new String[]{phoneNumber, code});
        }
        final String id = verificationId;
        executor.execute(() -> {
            callbacks.onCodeSent(id, new ForceResendingToken());
            callbacks.onVerificationCompleted(new PhoneAuthCredential(id, code));
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    static String phoneFor(String verificationId) {
        synchronized (verifications) {
            String[] entry = verifications.get(verificationId);
            return entry == null ? null : entry[0];
        }
    }

    static String codeFor(String verificationId) {
        synchronized (verifications) {
            String[] entry = verifications.get(verificationId);
            return entry == null ? "" : entry[1];
        }
    }
}
