// Stand-in for Firebase Authentication's FirebaseAuthException: a failure with its error code.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
