// Stand-in for Play Games services' GamesActivityResultCodes (not served here): a games screen's
// result when the player signed out from it.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
