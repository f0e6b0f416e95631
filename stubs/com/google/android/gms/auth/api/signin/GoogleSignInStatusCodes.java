// Stand-in for Google sign-in's GoogleSignInStatusCodes (not served here): the sign-in's status codes.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SIGN_IN_CANCELLED = 12501;
}
