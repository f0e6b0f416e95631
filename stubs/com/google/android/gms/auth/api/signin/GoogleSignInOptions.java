// Stand-in for Google sign-in's GoogleSignInOptions (not served here): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

	/** The OAuth client id that ID tokens are issued for, or null when none is asked. */
	final String serverClientId;

	private GoogleSignInOptions(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private String mServerClientId;

		public Builder(GoogleSignInOptions options) {
			mServerClientId = options.serverClientId;
		}

		public Builder requestIdToken(String serverClientId) {
			if (serverClientId == null || serverClientId.isEmpty())
				throw new IllegalArgumentException("Server client id is empty.");
			mServerClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mServerClientId);
		}
	}
}
