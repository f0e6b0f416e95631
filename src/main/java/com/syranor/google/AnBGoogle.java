package com.syranor.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.syranor.AnBSDKCallback;

import org.json.JSONObject;

// SKELETON: members only, to be written for real.
public class AnBGoogle {
    public AnBGoogle(Activity activity) {}
    public boolean init(String serverClientId) { return false; }
    public void onStart() {}
    public void onStop() {}
    public void onResume() {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public GoogleApiClient getGoogleApiClient() { return null; }
    public void login(boolean silent, AnBSDKCallback cb) {}
    public JSONObject getProfileData() { return null; }
    public void logout(boolean revoke) {}
    public void showAchievements(AnBSDKCallback cb) {}
    public void showLeaderboards(AnBSDKCallback cb) {}
    public void showQuests(AnBSDKCallback cb) {}
    public void updateAchievements(String id, int step, AnBSDKCallback cb) {}
    public void updateLeaderboards(String id, int score, AnBSDKCallback cb) {}
    public void updateQuestEvents(String id, int step, AnBSDKCallback cb) {}
}
