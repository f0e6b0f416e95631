/*
 * Checks the Google step of loginWithGoogle and linkWithGoogle. The host's sign-in screen is
 * answered by hand, and each result is read from the SDK callback queue through next(). A login
 * reports a platform user and the Google profile, and a screen the player backs out of reports
 * cancel with empty info. Linking an account that another user has already linked reports
 * already_in_use, with the credential error as subcode.
 */
package com.syranor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Google step of loginWithGoogle and linkWithGoogle: Google sign-in, then Firebase. */
public class GoogleLinkTest extends GameTestBase {
    @Before
    public void grantAccounts() {
        // Granted up front so that sign-in goes straight to the account screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    // Plays the host's sign-in screen: the player picks the account, or backs out when id is null.
    private void pickAccount(String id) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AnBSDK.RC_GOOGLE_SIGN_IN, screen.requestCode);
        // The email and name are built from id; a null id answers with RESULT_CANCELED and no
        // data.
        shadowOf(activity).receiveResult(screen.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                id == null ? null : GoogleSignInApi.signInScreenResult(activity, screen.intent, id, id + "@example.com", "P" + id));
    }

    @Test
    public void loginWithGoogleSignsInToTheGameThroughGoogle() throws Exception {
        AnBSDKBinder.loginWithGoogle(1);
        pickAccount("7");
        JSONObject info = new JSONObject(next(1, "success"));
        assertTrue(info.has("platformUserId"));
        assertEquals("7@example.com", info.getJSONObject("google").getString("email"));

        AnBSDKBinder.loginWithGoogle(2);
        pickAccount(null);
        assertEquals("", next(2, "cancel"));
    }

    @Test
    public void linkWithGoogleRefusesAnAccountThatIsInUse() throws Exception {
        AnBSDKBinder.createUserWithEmail(1, "a@example.com", "secret1");
        next(1, "success");
        AnBSDKBinder.linkWithGoogle(2);
        pickAccount("8");
        assertEquals("8@example.com", new JSONObject(next(2, "success")).getJSONObject("google").getString("email"));

        // A second user, created with its own email, then tries the account that the first user
        // linked.
        AnBSDKBinder.createUserWithEmail(3, "b@example.com", "secret2");
        next(3, "success");
        AnBSDKBinder.linkWithGoogle(4);
        pickAccount("8");
        JSONObject err = new JSONObject(next(4, "already_in_use"));
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", err.getString("subcode"));
        assertEquals("8@example.com", err.getJSONObject("google").getString("email"));
    }
}
