// Stand-in for Google sign-in's GoogleSignInResult (not served here): a sign-in's status and account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	public GoogleSignInResult(GoogleSignInAccount account, Status status) {
		mAccount = account;
		mStatus = status;
	}

	public boolean isSuccess() {
		return mStatus.isSuccess();
	}

	public Status getStatus() {
		return mStatus;
	}

	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}
}
