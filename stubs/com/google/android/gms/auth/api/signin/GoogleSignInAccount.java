// Stand-in for Google sign-in's GoogleSignInAccount (not served here): the signed-in account.
package com.google.android.gms.auth.api.signin;

/**
 * Only four fields; the library's account also gives photo and scopes.
 */
public final class GoogleSignInAccount {
	private final String mId, mEmail, mDisplayName, mIdToken;

	GoogleSignInAccount(String id, String email, String displayName, String idToken) {
		mId = id;
		mEmail = email;
		mDisplayName = displayName;
		mIdToken = idToken;
	}

	public String getId() {
		return mId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getIdToken() {
		return mIdToken;
	}
}
