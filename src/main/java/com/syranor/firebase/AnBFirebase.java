package com.syranor.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;
import com.syranor.ch2_kr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

/**
 * Firebase sign-in, push and analytics. Each sign-in ends with the platform server's login, whose JSON answer is the
 * reported info; linking, unlinking and deleting report the Firebase user's info. A Firebase failure is reported as
 * ERROR_FIREBASE_LOGIN with the Firebase error code as subcode.
 */
public class AnBFirebase {
    private static final String LOG_TAG = "AnBFirebase";

    private Activity mActivity;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mAnalytics;
    private String mPlatformServerURL;

    public AnBFirebase(Activity activity) {
        mActivity = activity;
    }

    public void init(String platformServerURL) {
        mPlatformServerURL = platformServerURL;
        mAuth = FirebaseAuth.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    // Firebase keeps its own state across the activity's lifecycle: nothing to start or stop here.
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * The token task is complete at once when a token is already issued. Until then this gives "", and the token comes
     * later through the messaging service's onNewToken.
     */
    public String getPushToken() {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        return task.isSuccessful() ? task.getResult() : "";
    }

    /**
     * Upstream messages go to the app's sender id, or to the given device group's key. Their outcome comes back through
     * the messaging service under the message id.
     */
    public void sendUpstreamMessage(String message) {
        sendUpstreamMessage(message, mActivity.getString(R.string.gcm_defaultSenderId) + "@fcm.googleapis.com");
    }

    public void sendUpstreamMessage(String message, String target) {
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(target)
                .setMessageId(UUID.randomUUID().toString())
                .addData("msg", message)
                .build());
    }

    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * params is a JSON object whose members become the event's parameters, as strings.
     */
    public void logEvent(String name, String params) {
        Bundle bundle = new Bundle();
        try {
            JSONObject paramsObj = new JSONObject(params);
            Iterator<String> keys = paramsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, paramsObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAnalytics.logEvent(name, bundle);
    }

    public void setUserProperty(String name, String value) {
        mAnalytics.setUserProperty(name, value);
    }

    /**
     * Logs the user that Firebase keeps signed in into the platform; fails when there is none.
     */
    public void autoLogin(AnBSDKCallback cb) {
        FirebaseUser user = getSignedInUser(cb);
        if (user != null) {
            loginPlatform(user, cb);
        }
    }

    public void loginAnonymously(AnBSDKCallback cb) {
        mAuth.signInAnonymously().addOnCompleteListener(loginListener(cb));
    }

    public void loginEmail(String email, String password, AnBSDKCallback cb) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(loginListener(cb));
    }

    public void createUserWithEmail(String email, String password, AnBSDKCallback cb) {
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(loginListener(cb));
    }

    public void sendPasswordResetEmail(String email, AnBSDKCallback cb) {
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener(doneListener(email, cb));
    }

    public void signInWithCredential(String provider, AuthCredential credential, AnBSDKCallback cb) {
        if (AnBSDK.IsDebug) {
            Log.d(LOG_TAG, "signInWithCredential - provider:" + provider);
        }
        mAuth.signInWithCredential(credential).addOnCompleteListener(loginListener(cb));
    }

    public void linkWithCredential(String provider, AuthCredential credential, AnBSDKCallback cb) {
        FirebaseUser user = getSignedInUser(cb);
        if (user != null) {
            user.linkWithCredential(credential).addOnCompleteListener(userListener(cb));
        }
    }

    /**
     * provider is a provider id ("google.com", "facebook.com"), or "email" for the email and password provider.
     */
    public void unlink(String provider, AnBSDKCallback cb) {
        FirebaseUser user = getSignedInUser(cb);
        if (user != null) {
            user.unlink(provider.equals("email") ? EmailAuthProvider.PROVIDER_ID : provider).addOnCompleteListener(userListener(cb));
        }
    }

    public void logout() {
        mAuth.signOut();
    }

    public void deleteUser(AnBSDKCallback cb) {
        FirebaseUser user = getSignedInUser(cb);
        if (user != null) {
            user.delete().addOnCompleteListener(doneListener(getUserInfo(user), cb));
        }
    }

    public static AuthCredential getGoogleCredential(String idToken) {
        return GoogleAuthProvider.getCredential(idToken, null);
    }

    public static AuthCredential getEmailCredential(String email, String password) {
        return EmailAuthProvider.getCredential(email, password);
    }

    /**
     * Adds the signed-in Google profile to an info or error JSON, under "google".
     */
    public static String addGoogleLoginInfo(String info) {
        try {
            JSONObject infoObj = new JSONObject(info);
            infoObj.put("google", AnBSDK.getGoogle().getProfileData());
            return infoObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return info;
        }
    }

    private FirebaseUser getSignedInUser(AnBSDKCallback cb) {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {
            cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_LOGIN, "No user is signed in."));
        }
        return user;
    }

    private static String getUserInfo(FirebaseUser user) {
        JSONObject info = new JSONObject();
        try {
            info.put("uid", user.getUid());
            info.put("email", user.getEmail());
            info.put("anonymous", user.isAnonymous());
            info.put("providers", new JSONArray(user.getProviders()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    private static String getFirebaseErrorInfo(Exception e) {
        String subcode = (e instanceof FirebaseAuthException) ? ((FirebaseAuthException) e).getErrorCode() : "0";
        return AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_LOGIN, subcode, e.getMessage());
    }

    private OnCompleteListener<AuthResult> loginListener(final AnBSDKCallback cb) {
        return new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    loginPlatform(task.getResult().getUser(), cb);
                } else {
                    cb.onFail(getFirebaseErrorInfo(task.getException()));
                }
            }
        };
    }

    private static OnCompleteListener<AuthResult> userListener(final AnBSDKCallback cb) {
        return new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    cb.onSuccess(getUserInfo(task.getResult().getUser()));
                } else {
                    cb.onFail(getFirebaseErrorInfo(task.getException()));
                }
            }
        };
    }

    private static OnCompleteListener<Void> doneListener(final String info, final AnBSDKCallback cb) {
        return new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    cb.onSuccess(info);
                } else {
                    cb.onFail(getFirebaseErrorInfo(task.getException()));
                }
            }
        };
    }

    /**
     * Posts the user's info to the platform server off the UI thread (AnBSDK.httpRequest blocks), and reports the
     * server's JSON answer.
     */
    private void loginPlatform(FirebaseUser user, final AnBSDKCallback cb) {
        final String info = getUserInfo(user);
        new Thread(new Runnable() {
            public void run() {
                try {
                    cb.onSuccess(new JSONObject(AnBSDK.httpRequest(mPlatformServerURL, info)).toString());
                } catch (IOException e) {
                    cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_IOEXCEPTION, e.toString()));
                } catch (JSONException e) {
                    cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_JSONEXCEPTION, e.toString()));
                }
            }
        }).start();
    }
}
