// Stand-in for Google sign-in's GoogleSignInApi (Play services are not served here; the sign-in
// service is not rebuilt). The sign-in screen is the host's: signInScreenResult makes its answer
// for the account the player picks and, as the service does, remembers that account (in the app's
// preferences) for silent sign-ins until sign-out. ID tokens are issued per account and client id.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	private static final String PREFS = "com.google.android.gms.signin";

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", serverClientId(client));
	}

	/** The screen's answer; none (the player backed out) is a cancelled sign-in. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null)
			return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
		return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
				data.getStringExtra("name"), data.getStringExtra("idToken")), new Status(0));
	}

	public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		SharedPreferences prefs = client.getContext().getSharedPreferences(PREFS, 0);
		String id = prefs.getString("id", null);
		if (id == null)
			return new PendingResult<GoogleSignInResult>(new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
		return new PendingResult<GoogleSignInResult>(new GoogleSignInResult(new GoogleSignInAccount(id, prefs.getString("email", null),
				prefs.getString("name", null), idToken(id, serverClientId(client))), new Status(0)));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		client.getContext().getSharedPreferences(PREFS, 0).edit().clear().commit();
		return new PendingResult<Status>(new Status(0));
	}

	/** The stand-in keeps no grants apart from the remembered account, so this forgets it too. */
	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		return signOut(client);
	}

	/** For the host: the sign-in screen's result data when the player picks this account. */
	public static Intent signInScreenResult(Context host, Intent signInIntent, String id, String email, String displayName) {
		host.getSharedPreferences(PREFS, 0).edit().putString("id", id).putString("email", email).putString("name", displayName).commit();
		return new Intent().putExtra("id", id).putExtra("email", email).putExtra("name", displayName)
				.putExtra("idToken", idToken(id, signInIntent.getStringExtra("serverClientId")));
	}

	private static String serverClientId(GoogleApiClient client) {
		return ((GoogleSignInOptions) client.state.get(Auth.GOOGLE_SIGN_IN_API)).serverClientId;
	}

	private static String idToken(String id, String serverClientId) {
		return serverClientId == null ? null : "idtoken:" + serverClientId + ":" + id;
	}
}
