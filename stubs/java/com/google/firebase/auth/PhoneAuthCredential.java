// Stand-in for Firebase Auth (a sign-in service, not rebuilt): a phone number and its code.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    String identity() {
        String phone = PhoneAuthProvider.phoneFor(verificationId);
        return phone != null && PhoneAuthProvider.codeFor(verificationId).equals(smsCode) ? "phone:" + phone : null;
    }
}
