// Stand-in for Firebase Auth (a sign-in service, not rebuilt): credentials from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(final String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            String identity() {
                return idToken == null ? null : "google:" + idToken;
            }
        };
    }
}
