package com.syranor.firebase;

import android.app.Activity;

import com.syranor.AnBSDKCallback;

// SKELETON: members only, to be written for real.
public class AnBFirebase {
    public AnBFirebase(Activity activity) {}
    public void init(String platformServerURL) {}
    public void onStart() {}
    public void onStop() {}
    public String getPushToken() { return ""; }
    public void sendUpstreamMessage(String message) {}
    public void sendUpstreamMessage(String message, String target) {}
    public void subscribeToTopic(String topic) {}
    public void unsubscribeFromTopic(String topic) {}
    public void logEvent(String name, String params) {}
    public void setUserProperty(String name, String value) {}
    public void autoLogin(AnBSDKCallback cb) {}
    public void loginAnonymously(AnBSDKCallback cb) {}
    public void loginEmail(String email, String password, AnBSDKCallback cb) {}
    public void createUserWithEmail(String email, String password, AnBSDKCallback cb) {}
    public void sendPasswordResetEmail(String email, AnBSDKCallback cb) {}
    public void signInWithCredential(String provider, Object credential, AnBSDKCallback cb) {}
    public void linkWithCredential(String provider, Object credential, AnBSDKCallback cb) {}
    public void unlink(String provider, AnBSDKCallback cb) {}
    public void logout() {}
    public void deleteUser(AnBSDKCallback cb) {}
    public static Object getGoogleCredential(String idToken) { return null; }
    public static Object getEmailCredential(String email, String password) { return null; }
    public static String addGoogleLoginInfo(String info) { return info; }
}
