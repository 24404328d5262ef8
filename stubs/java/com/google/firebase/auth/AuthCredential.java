// Stand-in for Firebase Auth (a sign-in service, not rebuilt): what a user signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {
    /** The identity the uid is made from, or null when the credential does not hold. */
    abstract String identity();
}
