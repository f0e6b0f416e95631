package com.syranor.google;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in and Play Games on one GoogleApiClient. The sign-in, achievements, leaderboards
 * and quests screens are started for a result under AnBSDK's RC_GOOGLE_* codes, and their results
 * come back through onActivityResult.
 */
public class AnBGoogle implements QuestUpdateListener {
	private static final String LOG_TAG = "AnBGoogle";

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	// The signed-in account, null when nobody is signed in.
	private GoogleSignInAccount mAccount;
	private boolean mSilent;
	private AnBSDKCallback mLoginCallback;
	// The open achievements, leaderboards or quests screen's callback.
	private AnBSDKCallback mScreenCallback;
	// The last updateQuestEvents' callback, which also hears of the quests it completes.
	private AnBSDKCallback mQuestsCallback;

	public AnBGoogle(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The ID token is asked for serverClientId, the game server's OAuth client id. Without one the
	 * options do not build, and Google is not usable.
	 */
	public boolean init(String serverClientId) {
		try {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(serverClientId)
					.build();
			mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.addApi(Games.API)
					.build();
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "Google initialization failed. " + e.getMessage());
			return false;
		}

		return true;
	}

	public void onStart() {
		mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void onResume() {
		// The client connects in onStart; there is nothing more to do here.
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != AnBSDK.RC_GOOGLE_PERMISSIONS) {
			return;
		}

		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			signIn();
		} else {
			mLoginCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_PERMISSIONDENIED, "Accounts permission denied."));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case AnBSDK.RC_GOOGLE_SIGN_IN:
				onSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
				break;
			case AnBSDK.RC_GOOGLE_ACHIEVEMENTS:
				onScreenResult(resultCode, AnBSDK.ERROR_GOOGLE_ACHIEVEMENTS);
				break;
			case AnBSDK.RC_GOOGLE_LEADERBOARDS:
				onScreenResult(resultCode, AnBSDK.ERROR_GOOGLE_LEADERBOARDS);
				break;
			case AnBSDK.RC_GOOGLE_QUESTS:
				onScreenResult(resultCode, AnBSDK.ERROR_GOOGLE_QUESTS);
				break;
		}
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Succeeds with the account's ID token. Silent sign-in shows no screen and finds only the
	 * account that signed in before; otherwise the sign-in screen is shown. The accounts
	 * permission is asked first when it is missing.
	 */
	public void login(boolean silent, AnBSDKCallback cb) {
		mLoginCallback = cb;
		mSilent = silent;

		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, AnBSDK.RC_GOOGLE_PERMISSIONS);
			return;
		}

		signIn();
	}

	private void signIn() {
		if (mSilent) {
			Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
				public void onResult(GoogleSignInResult result) {
					onSignInResult(result);
				}
			});
		} else {
			mActivity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), AnBSDK.RC_GOOGLE_SIGN_IN);
		}
	}

	private void onSignInResult(GoogleSignInResult result) {
		if (!result.isSuccess()) {
			int statusCode = result.getStatus().getStatusCode();
			if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
				mLoginCallback.onFail("cancel");
			} else {
				mLoginCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_LOGIN, String.valueOf(statusCode), "Google sign-in failed."));
			}
			return;
		}

		GoogleSignInAccount account = result.getSignInAccount();
		if (account.getIdToken() == null) {
			mLoginCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_GETIDTOKEN, "No ID token."));
			return;
		}

		mAccount = account;
		Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
		mLoginCallback.onSuccess(account.getIdToken());
	}

	public JSONObject getProfileData() {
		if (mAccount == null) {
			return null;
		}

		try {
			JSONObject profile = new JSONObject();
			profile.put("id", mAccount.getId());
			profile.put("email", mAccount.getEmail());
			profile.put("name", mAccount.getDisplayName());
			return profile;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Signs the account out; with revoke, the app's access is revoked too.
	 */
	public void logout(boolean revoke) {
		if (revoke) {
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
		} else {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient);
		}
		mAccount = null;
	}

	public void showAchievements(AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			showScreen(Games.Achievements.getAchievementsIntent(mGoogleApiClient), AnBSDK.RC_GOOGLE_ACHIEVEMENTS, cb);
		}
	}

	public void showLeaderboards(AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			showScreen(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), AnBSDK.RC_GOOGLE_LEADERBOARDS, cb);
		}
	}

	public void showQuests(AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			showScreen(Games.Quests.getQuestsIntent(mGoogleApiClient, Quests.SELECT_ALL_QUESTS), AnBSDK.RC_GOOGLE_QUESTS, cb);
		}
	}

	public void updateAchievements(String id, int step, AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			Games.Achievements.increment(mGoogleApiClient, id, step);
			cb.onSuccess("success");
		}
	}

	public void updateLeaderboards(String id, int score, AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			Games.Leaderboards.submitScore(mGoogleApiClient, id, score);
			cb.onSuccess("success");
		}
	}

	/**
	 * Succeeds with "success"; a quest that the event completes is reported after, to the same
	 * callback, with the quest's info.
	 */
	public void updateQuestEvents(String id, int step, AnBSDKCallback cb) {
		if (isSignedIn(cb)) {
			mQuestsCallback = cb;
			Games.Events.increment(mGoogleApiClient, id, step);
			cb.onSuccess("success");
		}
	}

	@Override
	public void onQuestCompleted(Quest quest) {
		try {
			JSONObject info = new JSONObject();
			info.put("id", quest.getQuestId());
			info.put("name", quest.getName());
			mQuestsCallback.onSuccess(info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean isSignedIn(AnBSDKCallback cb) {
		if ((mAccount != null) && mGoogleApiClient.isConnected()) {
			return true;
		}

		cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN, "Google is not signed in."));
		return false;
	}

	private void showScreen(Intent intent, int requestCode, AnBSDKCallback cb) {
		mScreenCallback = cb;
		mActivity.startActivityForResult(intent, requestCode);
	}

	private void onScreenResult(int resultCode, String errorCode) {
		// The player signed out from the screen.
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			mAccount = null;
			mScreenCallback.onFail(AnBSDK.getErrorInfo(errorCode, "Signed out from the screen."));
		} else {
			mScreenCallback.onSuccess("success");
		}
	}
}
