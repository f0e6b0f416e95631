// Stand-in for Firebase Authentication's AuthCredential: a provider id with the identity it names (and a password).
package com.google.firebase.auth;

public class AuthCredential {
    final String mProvider;
    final String mId;
    final String mPassword;

    AuthCredential(String provider, String id, String password) {
        mProvider = provider;
        mId = id;
        mPassword = password;
    }
}
