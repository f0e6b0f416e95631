/*
 * Drives AnBSDK's Firebase features through AnBSDKBinder calls, each tagged with a func id. Each
 * outcome is read back with next(funcId, result), whose returned string is that result's info. FCM
 * events are fed in by hand through the messaging service, while FirebaseMessaging and
 * FirebaseAnalytics expose what was sent, subscribed and logged. Account state carries across the
 * steps of each sign-in test.
 */
package com.syranor.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKBinder;
import com.syranor.EngineV4s.GaApp_google_V3;
import com.syranor.EngineV4s.utils.MessageDialogActivity;
import com.syranor.GameTestBase;
import com.syranor.platform.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class AnBFirebaseTest extends GameTestBase {
    private static String item(String info, String key) {
        return AnBSDK.getItemFromInfo(info, key);
    }

    @Test
    public void push() throws Exception {
        // Func id 1 stays registered for token refreshes: it first reports the current token, and
        // the later onNewToken reports to id 1 again.
        AnBSDKBinder.setFCMTokenRefresh(1);
        String token = next(1, "refresh");
        AnBSDKBinder.getFCMToken(2);
        assertEquals(token, next(2, "success"));
        // FCM's part: a token refresh, the outcome of upstream messages, a push.
        AnBFirebaseMessagingService fcm = Robolectric.setupService(AnBFirebaseMessagingService.class);
        fcm.onNewToken("token2");
        assertEquals("token2", next(1, "refresh"));

        // The list is read again after each send, and its last entry is the message just sent.
        List<RemoteMessage> sent = FirebaseMessaging.getInstance().sentMessages;
        AnBSDKBinder.sendFCMPushMessage(3, "hello");
        RemoteMessage message = sent.get(sent.size() - 1);
        assertEquals("hello", message.getData().get("msg"));
        // The upstream outcome comes back through the service keyed by message id, and func 3
        // succeeds with that id as its info.
        fcm.onMessageSent(message.getMessageId());
        assertEquals(message.getMessageId(), next(3, "success"));
        AnBSDKBinder.sendFCMPushMessageToGroup(4, "hi", "group-key");
        message = sent.get(sent.size() - 1);
        assertEquals("group-key", message.getTo());
        // A send error fails func 4 with the send-push code and the message id as its subcode.
        fcm.onSendError(message.getMessageId(), new IOException("lost"));
        String err = next(4, "fail");
        assertEquals(AnBSDK.ERROR_FIREBASE_SENDPUSHMESSAGE, item(err, "code"));
        assertEquals(message.getMessageId(), item(err, "subcode"));

        AnBSDKBinder.subscribeToTopic(5, "news");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        AnBSDKBinder.unsubscribeFromTopic(6, "news");
        assertFalse(FirebaseMessaging.getInstance().topics.contains("news"));

        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "Event");
        push.putString("gcm.notification.body", "50% off & more");
        // With foreground display off, a received push starts no activity. With it on, the push
        // starts a MessageDialogActivity that carries the notification title.
        AnBSDKBinder.setFCMPushOnForeground(7, 0);
        fcm.onMessageReceived(new RemoteMessage(push));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        AnBSDKBinder.setFCMPushOnForeground(7, 1);
        fcm.onMessageReceived(new RemoteMessage(push));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("Event", intent.getStringExtra("title"));
        MessageDialogActivity dialog = Robolectric.buildActivity(MessageDialogActivity.class, intent).create().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50% off & more", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button click posted to the main looper before the dialog's
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GaApp_google_V3.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void analytics() {
        // Event parameters are given as a JSON object, and the number 3 lands in the Bundle as the
        // string "3".
        AnBSDKBinder.logEvent(1, "stage_clear", "{\"stage\":3}");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        Pair<String, Bundle> event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("stage_clear", event.first);
        assertEquals("3", event.second.getString("stage"));
        AnBSDKBinder.setUserProperty(2, "level", "7");
        assertEquals("7", analytics.userProperties.get("level"));
    }

    @Test
    public void signIn() throws Exception {
        // Creating an account also signs in, and its info carries uid, platformUserId and email.
        AnBSDKBinder.createUserWithEmail(1, "signin@test", "secret1");
        String info = next(1, "success");
        String uid = item(info, "uid");
        String platformUserId = item(info, "platformUserId");
        assertEquals("signin@test", item(info, "email"));
        assertFalse(platformUserId.isEmpty());
        AnBSDKBinder.logout(2);
        // After logout no user is signed in, so autoLogin fails with the login error code.
        AnBSDKBinder.autoLogin(3);
        assertEquals(AnBSDK.ERROR_FIREBASE_LOGIN, item(next(3, "fail"), "code"));
        AnBSDKBinder.loginWithEmail(4, "signin@test", "secret1");
        // Signing in again maps to the same platform user id, and autoLogin then restores the same
        // uid.
        assertEquals(platformUserId, item(next(4, "success"), "platformUserId"));
        AnBSDKBinder.autoLogin(5);
        assertEquals(uid, item(next(5, "success"), "uid"));
        AnBSDKBinder.sendPasswordResetEmail(6, "signin@test");
        next(6, "success");

        AnBSDKBinder.deleteUser(7);
        assertEquals(uid, item(next(7, "success"), "uid"));
        AnBSDKBinder.loginWithEmail(8, "signin@test", "secret1");
        assertEquals("ERROR_USER_NOT_FOUND", item(next(8, "fail"), "subcode"));
        AnBSDKBinder.loginAnonymously(9);
        info = next(9, "success");
        assertEquals("true", item(info, "anonymous"));
        // The anonymous sign-in is a new account, so its platform user id differs from the deleted
        // one.
        assertNotEquals(platformUserId, item(info, "platformUserId"));
    }

    @Test
    public void linking() throws Exception {
        AnBSDKBinder.loginAnonymously(1);
        String uid = item(next(1, "success"), "uid");
        // Linking an email to the anonymous user keeps its uid and clears the anonymous flag, and
        // later email sign-ins return that uid.
        AnBSDKBinder.linkWithEmail(2, "link@test", "secret2");
        String info = next(2, "success");
        assertEquals(uid, item(info, "uid"));
        assertEquals("false", item(info, "anonymous"));
        AnBSDKBinder.logout(3);
        AnBSDKBinder.loginWithEmail(4, "link@test", "secret2");
        assertEquals(uid, item(next(4, "success"), "uid"));

        // Only email is linked, so unlinking Facebook fails with a no-such-provider subcode, while
        // unlinking email makes the account anonymous again.
        AnBSDKBinder.unlinkWithFacebook(5);
        assertEquals("ERROR_NO_SUCH_PROVIDER", item(next(5, "fail"), "subcode"));
        AnBSDKBinder.unlinkWithEmail(6);
        assertEquals("true", item(next(6, "success"), "anonymous"));
    }

    @Test
    public void signInErrors() throws Exception {
        AnBSDKBinder.createUserWithEmail(1, "taken@test", "secret3");
        next(1, "success");
        AnBSDKBinder.loginWithEmail(2, "taken@test", "wrong");
        String err = next(2, "fail");
        assertEquals(AnBSDK.ERROR_FIREBASE_LOGIN, item(err, "code"));
        // The specific cause goes in the subcode, while the code stays the general login error.
        assertEquals("ERROR_WRONG_PASSWORD", item(err, "subcode"));

        AnBSDKBinder.loginAnonymously(3);
        next(3, "success");
        AnBSDKBinder.linkWithEmail(4, "taken@test", "secret3");
        // The email already belongs to the account created under func id 1, so linking it to the
        // anonymous user fails.
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", item(next(4, "fail"), "subcode"));

        // With the platform server down, the sign-in fails with the I/O error code, so email login
        // depends on reaching that server.
        PlatformServer.stop();
        AnBSDKBinder.loginWithEmail(5, "taken@test", "secret3");
        assertEquals(AnBSDK.ERROR_IOEXCEPTION, item(next(5, "fail"), "code"));
    }

    @Test
    public void firebaseMissing() throws Exception {
        Field firebase = AnBSDK.class.getDeclaredField("mFirebase");
        firebase.setAccessible(true);
        firebase.set(AnBSDK.getInstance(), null);
        AnBSDKBinder.loginAnonymously(1);
        assertEquals(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, item(next(1, "fail"), "code"));
        AnBSDKBinder.setFCMTokenRefresh(2);
        // The token-refresh registration reports the missing Firebase under result "error", not
        // "fail".
        assertEquals(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, item(next(2, "error"), "code"));
    }
}
