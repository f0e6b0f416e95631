/*
 * Calls the Google Play entry points of AnBSDKBinder as the script would, and reads each result
 * from the SDK callback queue with next(), which checks its funcID and result. The sign-in,
 * permission and Play screens are answered by hand through Robolectric's started-for-result
 * activities, each checked by request code. Sign-in has to come first: without it, every Play call
 * fails as not signed in, and when Google is not initialised, every call fails as not initialised.
 * Step and score arguments are parsed before any request, so a bad number throws instead of
 * queuing a result.
 */
package com.syranor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.quest.Quests;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google Play as the script calls it, through AnBSDKBinder and the result queue. */
public class GoogleTest extends GameTestBase {
    // The script calls that need Google signed in, each reporting under funcID 1..6.
    private static final Runnable[] PLAY_CALLS = {
        () -> AnBSDKBinder.googleShowAchievements(1), () -> AnBSDKBinder.googleShowLeaderboards(2),
        () -> AnBSDKBinder.googleShowQuests(3), () -> AnBSDKBinder.googleUpdateAchievements(4, "a", "1"),
        () -> AnBSDKBinder.googleUpdateLeaderboards(5, "l", "1"), () -> AnBSDKBinder.googleUpdateQuests(6, "e", "1") };

    @Before
    public void grantAccounts() {
        // Granted so that login reaches the sign-in screen; the permission test denies it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    private IntentForResult screen(int requestCode) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen;
    }

    // Plays the host's sign-in screen: the player picks Ann's account.
    private void pickAccount() {
        IntentForResult screen = screen(AnBSDK.RC_GOOGLE_SIGN_IN);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                GoogleSignInApi.signInScreenResult(activity, screen.intent, "1001", "ann@example.com", "Ann"));
    }

    // Plays the system's permission dialog as it answers the activity.
    private void answerAccountsPermission(int grant) {
        // The permission answer comes back as a result for RC_GOOGLE_PERMISSIONS, carrying the
        // platform's permission-request names and results extras with one entry, for GET_ACCOUNTS.
        shadowOf(activity).receiveResult(screen(AnBSDK.RC_GOOGLE_PERMISSIONS).intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.GET_ACCOUNTS })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { grant }));
    }

    private void login() throws InterruptedException {
        // With 0 the sign-in screen opens; with 1, as used below, no screen opens and the last
        // account is reported.
        AnBSDKBinder.googleLogin(9, 0);
        pickAccount();
        next(9, "success");
    }

    private void nextError(int funcID, String code) throws InterruptedException {
        // Checks that the result is "fail" and that the info's code item is the expected error.
        assertEquals(code, AnBSDK.getItemFromInfo(next(funcID, "fail"), "code"));
    }

    @Test
    public void loginShowsTheSignInScreenAndReportsTheProfile() throws Exception {
        AnBSDKBinder.googleLogin(1, 0);
        pickAccount();
        JSONObject profile = new JSONObject(next(1, "success"));
        assertEquals("1001", profile.getString("id"));
        assertEquals("ann@example.com", profile.getString("email"));
        assertEquals("Ann", profile.getString("name"));
    }

    @Test
    public void silentLoginFindsTheLastAccountUntilLogout() throws Exception {
        login();
        AnBSDKBinder.googleLogin(1, 1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Ann", new JSONObject(next(1, "success")).getString("name"));
        AnBSDKBinder.googleLogout(2, 1);
        AnBSDKBinder.googleShowAchievements(3);
        // After logout, Play calls fail as not signed in, and a login with 1 now fails too.
        nextError(3, AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN);
        AnBSDKBinder.googleLogin(4, 1);
        nextError(4, AnBSDK.ERROR_GOOGLE_LOGIN);
    }

    @Test
    public void achievementStepsAddUpAndTheScreenShowsThem() throws Exception {
        login();
        AnBSDKBinder.googleUpdateAchievements(1, "ach", "2");
        assertEquals("success", next(1, "success"));
        // Steps add up: 2 + 3 gives the 5 that the achievements screen carries under the "ach"
        // extra.
        AnBSDKBinder.googleUpdateAchievements(2, "ach", "3");
        next(2, "success");
        AnBSDKBinder.googleShowAchievements(3);
        IntentForResult screen = screen(AnBSDK.RC_GOOGLE_ACHIEVEMENTS);
        assertEquals(5, screen.intent.getIntExtra("ach", 0));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals("success", next(3, "success"));
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndSignOutFromTheScreen() throws Exception {
        login();
        AnBSDKBinder.googleUpdateLeaderboards(1, "board", "300");
        next(1, "success");
        // 200 is below 300, so 300 stays as the board's best score.
        AnBSDKBinder.googleUpdateLeaderboards(2, "board", "200");
        next(2, "success");
        AnBSDKBinder.googleShowLeaderboards(3);
        IntentForResult screen = screen(AnBSDK.RC_GOOGLE_LEADERBOARDS);
        assertEquals(300, screen.intent.getLongExtra("board", 0));
        // RESULT_RECONNECT_REQUIRED from the screen fails the show and signs the player out, as
        // the next update's error shows.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        nextError(3, AnBSDK.ERROR_GOOGLE_LEADERBOARDS);
        AnBSDKBinder.googleUpdateLeaderboards(4, "board", "400");
        nextError(4, AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN);
    }

    @Test
    public void questEventsCompleteAQuestAtItsTarget() throws Exception {
        // A quest with target 5 for the "kills" event, added before login.
        Quests.addQuest("q1", "Hunter", "kills", 5);
        login();
        AnBSDKBinder.googleUpdateQuests(1, "kills", "3");
        assertEquals("", next(1, "success"));
        AnBSDKBinder.googleUpdateQuests(2, "kills", "2");
        next(2, "success");
        // Reaching 5 queues two results under funcID 2: the update's success, then a complete
        // result carrying the quest id.
        assertEquals("q1", new JSONObject(next(2, "complete")).getString("id"));
        AnBSDKBinder.googleShowQuests(3);
        IntentForResult screen = screen(AnBSDK.RC_GOOGLE_QUESTS);
        assertEquals(5, screen.intent.getLongExtra("kills", 0));
        // Even a cancelled quests screen reports success.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        next(3, "success");
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
    }

    @Test
    public void everyCallFailsWhenGoogleIsNotInitialised() throws Exception {
        assertFalse(AnBSDK.getInstance().initGoogle(""));
        AnBSDKBinder.googleLogin(0, 0);
        // This logout queues no result: the seven results read below are funcIDs 0 to 6 in order,
        // and the queue is empty afterwards.
        AnBSDKBinder.googleLogout(7, 1);
        for (Runnable call : PLAY_CALLS) call.run();
        // funcID 0 is the login; funcIDs 1 to 6 are the Play calls.
        for (int funcID = 0; funcID < PLAY_CALLS.length + 1; funcID++) nextError(funcID, AnBSDK.ERROR_GOOGLE_NOTINITIALIZED);
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
    }

    @Test
    public void playCallsFailWhenNotSignedIn() throws Exception {
        for (Runnable call : PLAY_CALLS) call.run();
        for (int funcID = 1; funcID <= PLAY_CALLS.length; funcID++) nextError(funcID, AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN);
    }

    @Test
    public void loginIsCancelledOrAsksForTheAccountsPermission() throws Exception {
        AnBSDKBinder.googleLogin(1, 0);
        shadowOf(activity).receiveResult(screen(AnBSDK.RC_GOOGLE_SIGN_IN).intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in screen gives the info "cancel" as well.
        assertEquals("cancel", next(1, "cancel"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // With the permission denied, login first opens the permission screen.
        AnBSDKBinder.googleLogin(2, 0);
        answerAccountsPermission(PackageManager.PERMISSION_DENIED);
        nextError(2, AnBSDK.ERROR_GOOGLE_PERMISSIONDENIED);
        AnBSDKBinder.googleLogin(3, 0);
        answerAccountsPermission(PackageManager.PERMISSION_GRANTED);
        pickAccount();
        next(3, "success");
    }

    @Test
    public void aStepThatIsNotANumberThrowsBeforeAnyRequest() throws Exception {
        login();
        assertThrows(NumberFormatException.class, () -> AnBSDKBinder.googleUpdateAchievements(1, "ach", "two"));
        assertThrows(NumberFormatException.class, () -> AnBSDKBinder.googleUpdateLeaderboards(2, "board", "1.5"));
        assertThrows(NumberFormatException.class, () -> AnBSDKBinder.googleUpdateQuests(3, "kills", ""));
        // Each bad step threw to the caller, and nothing was queued.
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
    }
}
