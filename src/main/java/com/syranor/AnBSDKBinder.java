/*
 * Static entry points that forward each request to the Firebase, Google or billing module held by
 * AnBSDK and report the outcome back by calling AnBSDK.callSDKResult with the process id, the
 * caller's funcID, a result kind such as "success", "fail" or "cancel", and an info string. Most
 * methods first take a snapshot of AnBSDK.ProcessId, report a not-initialized error if the needed
 * module is null, and otherwise pass an AnBSDKCallback that maps the module's outcome to a result
 * kind. Results can also be read on the pull side: loadSDKCallbackData fills one shared static
 * entry that the three getters at the end read.
 */
package com.syranor;

import android.util.Pair;

import com.syranor.firebase.AnBFirebase;

import org.json.JSONObject;

public class AnBSDKBinder {
    public static final String TAG = "AnBSDKBinder";

    // Callback data.
    private static Pair<Integer, Pair<String, String>> mCBData = null;

    /**
     * Reset.
     */
    public static void resetLuaBinding(final int funcID) {
        // Advances the id that later calls copy as pID, so calls made before this reset report
        // with the old id and calls made after it report with the new one.
        ++AnBSDK.ProcessId;
        // Wraps at the top of the range: 0xFFFE increments to 0xFFFF, which exceeds the limit and
        // becomes 1, so after any increment the id lies in 1..0xFFFE and the wrap skips 0.
        if (AnBSDK.ProcessId > 0xFFFE)
            AnBSDK.ProcessId = 1;
    }

    /**
     * Init platform server encrypt secret key.
     *
     * @param funcID        Function ID.
     * @param secretKey     Encrypt secret key.
     * @param encryptMethod Encrypt algorithm.
     */
    public static void setPlatformServerSecretKey(final int funcID, final String secretKey, final String encryptMethod) {
        // Only stores the key and algorithm name in AnBSDK's static fields for whatever code reads
        // them later; nothing is checked here and no result is reported.
        AnBSDK.PlatformServerEncryptSecretKey = secretKey;
        AnBSDK.PlatformServerEncryptAlgorithm = encryptMethod;
    }

    /**
     * Firebase Cloud Messaging Push: Show in Foreground
     *
     * @param funcID             Function ID.
     * @param isShowInForeground Non-zero to receive push on foreground.
     */
    public static void setFCMPushOnForeground(final int funcID, final int isShowInForeground) {
        // Any non-zero value counts as true, for example 1 or -1; only 0 turns foreground delivery
        // off.
        AnBSDK.IsReceivePushOnForeground = (isShowInForeground != 0);
    }

    /**
     * Firebase Cloud Messaging Push: Refresh
     *
     * @param funcID Function ID.
     */
    public static void setFCMTokenRefresh(final int funcID) {
        // A final copy of the current process id, captured by the callbacks below, so a
        // resetLuaBinding call before a refresh arrives does not change the id reported with it.
        final int pID = AnBSDK.ProcessId;

        // Registers a listener instead of fetching anything. Each refresh reported later goes out
        // under "refresh", and failures go out under "error" rather than the "fail" used
        // elsewhere. Nothing is reported at registration time.
        AnBSDK.setFCMTokenRefreshCallback(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "refresh", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "error", err);
            }
        });
    }

    /**
     * Firebase Cloud Messaging Push: Fetch current token.
     *
     * @param funcID Function ID.
     */
    public static void getFCMToken(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        // This null-module guard recurs through the class. When the module is absent, the caller
        // still gets a "fail" result whose info is built by getErrorInfo with a specific error
        // code, so the caller is not left without an answer.
        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // A synchronous read of whatever token the Firebase module currently holds; calling too
        // early gives the not-ready failure below rather than waiting.
        String pushToken = AnBSDK.getFirebase().getPushToken();
        // An empty token is treated as not yet issued, and the caller gets FCMTOKENNOTREADY so it
        // can ask again later.
        if (pushToken.isEmpty()) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_FCMTOKENNOTREADY, "FCM token is not ready."));
        } else {
            AnBSDK.callSDKResult(pID, funcID, "success", pushToken);
        }
    }

    /**
     * Send upstream push message.
     *
     * @param funcID  Function ID.
     * @param message Message content.
     */
    public static void sendFCMPushMessage(final int funcID, final String message) {
        final int pID = AnBSDK.ProcessId;

        // The result callback is registered before the send starts, so it is in place whenever the
        // send outcome is reported.
        AnBSDK.setSendPushMessageCallback(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });

        AnBSDK.getFirebase().sendUpstreamMessage(message);
    }

    /**
     * Send upstream push message to target.
     *
     * @param funcID  Function ID.
     * @param message Message content.
     * @param target  Target info.
     */
    public static void sendFCMPushMessageToGroup(final int funcID, final String message, final String target) {
        final int pID = AnBSDK.ProcessId;

        // Same flow as sendFCMPushMessage, except that the target string is passed with the
        // message.
        AnBSDK.setSendPushMessageCallback(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });

        AnBSDK.getFirebase().sendUpstreamMessage(message, target);
    }

    /**
     * Subscribe to topic notification.
     *
     * @param funcID         Function ID.
     * @param subscribeTopic Topic need to be subscribed.
     */
    public static void subscribeToTopic(final int funcID, final String subscribeTopic) {
        // Fire-and-forget: with no Firebase module the request is dropped, and in either case no
        // result is sent through callSDKResult for this funcID.
        if (AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().subscribeToTopic(subscribeTopic);
        }
    }

    /**
     * Unsubscribe topic notification.
     *
     * @param funcID           Function ID.
     * @param unSubscribeTopic Topic need to be unsubscribed.
     */
    public static void unsubscribeFromTopic(final int funcID, final String unSubscribeTopic) {
        if (AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().unsubscribeFromTopic(unSubscribeTopic);
        }
    }

    /**
     * Create a Firebase event.
     *
     * @param funcID    Function ID.
     * @param eventName Name of the event.
     * @param params    Extra params.
     */
    public static void logEvent(final int funcID, final String eventName, final String params) {
        // The params string is passed through unchanged as a single argument alongside the event
        // name; no result is reported.
        if (AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().logEvent(eventName, params);
        }
    }

    /**
     * Set user property to Firebase.
     *
     * @param funcID          Function ID.
     * @param propertyName    Property name.
     * @param propertyContent Property content.
     */
    public static void setUserProperty(final int funcID, final String propertyName, final String propertyContent) {
        if (AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().setUserProperty(propertyName, propertyContent);
        }
    }

    /**
     * Automatic login.
     *
     * @param funcID Function ID.
     */
    public static void autoLogin(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // The module's strings are forwarded unchanged: success info becomes the info of
        // "success", and failure text becomes the info of "fail".
        AnBSDK.getFirebase().autoLogin(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Firebase anonymous user login.
     *
     * @param funcID Function ID.
     */
    public static void loginAnonymously(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }
        AnBSDK.getFirebase().loginAnonymously(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Firebase google user login.
     *
     * @param funcID Function ID.
     */
    public static void loginWithGoogle(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // Google sign-in needs both modules, so each one is checked separately and each reports
        // its own not-initialized code.
        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // A two-step sign-in. The Google login, called with false, yields an ID token; that token
        // becomes a credential signed in to Firebase under "google.com". Only the Firebase outcome
        // produces "success".
        AnBSDK.getGoogle().login(false, new AnBSDKCallback() {
            public void onSuccess(String idToken) {
                AnBSDK.getFirebase().signInWithCredential("google.com", AnBFirebase.getGoogleCredential(idToken), new AnBSDKCallback() {
                    public void onSuccess(String info) {
                        // The Firebase result is passed through AnBFirebase.addGoogleLoginInfo
                        // before it is reported, rather than forwarded as is.
                        AnBSDK.callSDKResult(pID, funcID, "success", AnBFirebase.addGoogleLoginInfo(info));
                    }

                    public void onFail(String err) {
                        AnBSDK.callSDKResult(pID, funcID, "fail", err);
                    }
                });
            }

            public void onFail(String err) {
                // The Google step reports a user cancel as the exact string "cancel", which
                // becomes a "cancel" result with empty info; any other error text is forwarded as
                // "fail".
                if (err.equals("cancel")) {
                    AnBSDK.callSDKResult(pID, funcID, "cancel", "");
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "fail", err);
                }
            }
        });
    }

    /**
     * Firebase email user login.
     *
     * @param funcID   Function ID.
     * @param email    Email input.
     * @param password Password input.
     */
    public static void loginWithEmail(final int funcID, final String email, final String password) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // A one-step sign-in: the email and password go straight to the Firebase module, with no
        // external login step.
        AnBSDK.getFirebase().loginEmail(email, password, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Firebase link google
     *
     * @param funcID Function ID.
     */
    public static void linkWithGoogle(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        AnBSDK.getGoogle().login(false, new AnBSDKCallback() {
            public void onSuccess(String idToken) {
                // Reuses the Google login step, but the credential is linked to the current
                // Firebase user instead of being used to sign in.
                AnBSDK.getFirebase().linkWithCredential("google.com", AnBFirebase.getGoogleCredential(idToken), new AnBSDKCallback() {
                    public void onSuccess(String info) {
                        AnBSDK.callSDKResult(pID, funcID, "success", AnBFirebase.addGoogleLoginInfo(info));
                    }

                    public void onFail(String err) {
                        // The error text is queried for its "code" and "subcode" items through
                        // getItemFromInfo, and the pair decides the result kind.
                        String errCode = AnBSDK.getItemFromInfo(err, "code");
                        String errSubCode = AnBSDK.getItemFromInfo(err, "subcode");
                        // For example, a code equal to ERROR_FIREBASE_LOGIN with subcode
                        // ERROR_CREDENTIAL_ALREADY_IN_USE yields "already_in_use", with the error
                        // passed through addGoogleLoginInfo. A matching code with any other
                        // subcode, or any other code, yields a plain "fail" with the raw error.
                        if (errCode.equals(AnBSDK.ERROR_FIREBASE_LOGIN) && errSubCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                            AnBSDK.callSDKResult(pID, funcID, "already_in_use", AnBFirebase.addGoogleLoginInfo(err));
                        } else {
                            AnBSDK.callSDKResult(pID, funcID, "fail", err);
                        }
                    }
                });
            }

            public void onFail(String err) {
                if (err.equals("cancel")) {
                    AnBSDK.callSDKResult(pID, funcID, "cancel", "");
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "fail", err);
                }
            }
        });
    }

    /**
     * Firebase link email.
     *
     * @param funcID   Function ID.
     * @param email    Email input.
     * @param password Password input.
     */
    public static void linkWithEmail(final int funcID, final String email, final String password) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // Email linking has no external login step: the credential is built directly from the
        // email and password and linked under the "email" provider.
        AnBSDK.getFirebase().linkWithCredential("email", AnBFirebase.getEmailCredential(email, password), new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    public static void gameCenterLogin(final int funcID) {
    }

    public static void loginWithGameCenter(final int funcID, final String teamID) {
    }

    public static void linkWithGameCenter(final int funcID, final String teamID) {
    }

    /**
     * Firebase unlink google.
     *
     * @param funcID Function ID.
     */
    public static void unlinkWithGoogle(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // Unlinking needs only the provider name. The three unlink methods that call Firebase
        // differ only in the string they pass: "google.com", "facebook.com" or "email".
        AnBSDK.getFirebase().unlink("google.com", new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Firebase unlink facebook.
     *
     * @param funcID Function ID.
     */
    public static void unlinkWithFacebook(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        AnBSDK.getFirebase().unlink("facebook.com", new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    public static void unlinkWithGameCenter(final int funcID) {
    }

    /**
     * Firebase unlink email.
     *
     * @param funcID Function ID.
     */
    public static void unlinkWithEmail(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        AnBSDK.getFirebase().unlink("email", new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * User logout.
     *
     * @param funcID Function ID.
     */
    public static void logout(final int funcID) {
        // Unlike deleteUser, logout reports no result, and it does nothing when there is no
        // Firebase module.
        if (AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().logout();
        }
    }

    /**
     * Delete user data.
     *
     * @param funcID Function ID.
     */
    public static void deleteUser(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // Deletion is asynchronous; its outcome is forwarded unchanged as "success" or "fail"
        // under the pID captured before the call.
        AnBSDK.getFirebase().deleteUser(new AnBSDKCallback() {
            @Override
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            @Override
            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Used to create an email user.
     *
     * @param funcID   Function ID.
     * @param email    Email.
     * @param password password.
     */
    public static void createUserWithEmail(final int funcID, final String email, final String password) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        // Account creation forwards the module's strings unchanged, the same way as
        // loginWithEmail.
        AnBSDK.getFirebase().createUserWithEmail(email, password, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Send password reset email.
     *
     * @param funcID Function ID.
     * @param email  Email.
     */
    public static void sendPasswordResetEmail(final int funcID, final String email) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getFirebase() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        AnBSDK.getFirebase().sendPasswordResetEmail(email, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Login google account.
     *
     * @param funcID Function ID.
     * @param option Login option, 1 passes true to the login.
     */
    public static void googleLogin(final int funcID, final int option) {
        final int pID = AnBSDK.ProcessId;

        // Checks only the Google module, since this login does not involve Firebase.
        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // Only an option of exactly 1 passes true; 0, 2 and -1 all pass false.
        AnBSDK.getGoogle().login((option == 1), new AnBSDKCallback() {
            public void onSuccess(String idToken) {
                // The ID token from the callback is not used here. The reported info is the Google
                // profile serialized as JSON text, or an empty string when getProfileData returns
                // null.
                JSONObject profileData = AnBSDK.getGoogle().getProfileData();
                String resultData = "";
                if (profileData != null) {
                    resultData = profileData.toString();
                }

                AnBSDK.callSDKResult(pID, funcID, "success", resultData);
            }

            public void onFail(String err) {
                // Unlike loginWithGoogle, the cancel result here carries the error text "cancel"
                // as its info instead of an empty string.
                if (err.equals("cancel")) {
                    AnBSDK.callSDKResult(pID, funcID, "cancel", err);
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "fail", err);
                }
            }
        });
    }

    /**
     * Logout google account.
     *
     * @param funcID Function ID.
     * @param option Logout option, 1 passes true to the logout.
     */
    public static void googleLogout(final int funcID, final int option) {
        if (AnBSDK.getGoogle() != null) {
            // Uses the same option rule as googleLogin, where only 1 passes true; no result is
            // reported, and nothing happens without a Google module.
            AnBSDK.getGoogle().logout((option == 1));
        }
    }

    /**
     * Show google achievements.
     *
     * @param funcID Function ID.
     */
    public static void googleShowAchievements(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // The module's success info and failure text are forwarded unchanged; the leaderboard and
        // quest display methods below follow the same pattern.
        AnBSDK.getGoogle().showAchievements(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Show google leaderboards.
     *
     * @param funcID Function ID.
     */
    public static void googleShowLeaderboards(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        AnBSDK.getGoogle().showLeaderboards(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Show google quests.
     *
     * @param funcID Function ID.
     */
    public static void googleShowQuests(final int funcID) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        AnBSDK.getGoogle().showQuests(new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Update google achievements status.
     *
     * @param funcID Function ID.
     * @param achievementsId Achievements ID.
     * @param step Step.
     */
    public static void googleUpdateAchievements(final int funcID, final String achievementsId, final String step) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // The step arrives as text and is parsed before the call, so "5" becomes 5. A non-numeric
        // or null string makes Integer.parseInt throw NumberFormatException out of this method,
        // and then no result is reported for this call.
        int nStep = Integer.parseInt(step);

        AnBSDK.getGoogle().updateAchievements(achievementsId, nStep, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Update google leaderboards status.
     *
     * @param funcID Function ID.
     * @param leaderboardsId Leaderboards ID.
     * @param score Score.
     */
    public static void googleUpdateLeaderboards(final int funcID, final String leaderboardsId, final String score) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // The score is parsed by the same rule; a value beyond int range, such as "3000000000",
        // also throws NumberFormatException before the module is called.
        int nScore = Integer.parseInt(score);

        AnBSDK.getGoogle().updateLeaderboards(leaderboardsId, nScore, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Update google quests status.
     *
     * @param funcID Function ID.
     * @param questsId Quests ID.
     * @param step Step.
     */
    public static void googleUpdateQuests(final int funcID, final String questsId, final String step) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getGoogle() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            return;
        }

        // Parsed like the achievement step, so a non-numeric step throws here and never reaches
        // updateQuestEvents.
        int nStep = Integer.parseInt(step);

        AnBSDK.getGoogle().updateQuestEvents(questsId, nStep, new AnBSDKCallback() {
            public void onSuccess(String info) {
                // An info of exactly "success" is reported as "success" with empty info; any other
                // info is reported under "complete" and carries that info.
                if(info.equals("success")){
                    AnBSDK.callSDKResult(pID, funcID, "success", "");
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "complete", info);
                }
            }

            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "fail", err);
            }
        });
    }

    /**
     * Setup google billing.
     *
     * @param funcID Function ID.
     * @param sku   SKU.
     */
    public static void billingSetup(final int funcID, final String sku) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getBilling() == null) {
            // Setup reports the missing module as "error" instead of "fail", matching its own
            // onFail below, so callers of this funcID must check for "error".
            AnBSDK.callSDKResult(pID, funcID, "error", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
            return;
        }

        AnBSDK.getBilling().startSetup(sku, new AnBSDKCallback() {
            @Override
            public void onSuccess(String info) {
                // Outcomes delivered through the setup callback are reported under "purchase"
                // rather than "success", with the info forwarded unchanged.
                AnBSDK.callSDKResult(pID, funcID, "purchase", info);
            }

            @Override
            public void onFail(String err) {
                AnBSDK.callSDKResult(pID, funcID, "error", err);
            }
        });
    }

    /**
     * Consume google billing item.
     *
     * @param funcID Function ID.
     * @param token  Purchase token.
     */
    public static void billingConfirm(final int funcID, final String token) {
        if (AnBSDK.getBilling() != null) {
            // Consumes the purchase named by the token without a callback, so this method reports
            // no outcome through callSDKResult.
            AnBSDK.getBilling().consume(token);
        }
    }

    /**
     * Purchase item with google billing.
     *
     * @param funcID    Function ID.
     * @param sku       Product SKU.
     * @param developer Developer payload.
     */
    public static void billingPurchase(final int funcID, final String sku, final String developer) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getBilling() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
            return;
        }

        AnBSDK.getBilling().purchase(sku, developer, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                // Uses the same cancel mapping as the Google login: an exact "cancel" becomes a
                // "cancel" result with empty info, and other errors become "fail".
                if (err.equals("cancel")) {
                    AnBSDK.callSDKResult(pID, funcID, "cancel", "");
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "fail", err);
                }
            }
        });
    }

    /**
     * Subscription google billing item.
     *
     * @param funcID Function ID.
     * @param sku SKU.
     * @param developer Developer payload.
     */
    public static void billingSubscription(final int funcID, final String sku, final String developer) {
        final int pID = AnBSDK.ProcessId;

        if (AnBSDK.getBilling() == null) {
            AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
            return;
        }

        // Same flow and result mapping as billingPurchase, but through the billing module's
        // subscription call.
        AnBSDK.getBilling().subscription(sku, developer, new AnBSDKCallback() {
            public void onSuccess(String info) {
                AnBSDK.callSDKResult(pID, funcID, "success", info);
            }

            public void onFail(String err) {
                if (err.equals("cancel")) {
                    AnBSDK.callSDKResult(pID, funcID, "cancel", "");
                } else {
                    AnBSDK.callSDKResult(pID, funcID, "fail", err);
                }
            }
        });
    }

    /**
     * Query google billing inventory.
     *
     * @param funcID Function ID.
     */
    public static void billingQueryInventory(final int funcID) {
        if (AnBSDK.getBilling() != null) {
            // Starts the inventory query without passing a callback; this method itself reports
            // nothing, and does nothing without a billing module.
            AnBSDK.getBilling().queryInventoryAsync();
        }
    }

    /**
     * Load callback data from sdk.
     *
     * @return Return true means load callback data success.
     */
    public static boolean loadSDKCallbackData() {
        // Replaces the shared static mCBData with the data AnBSDK returns now. The three getters
        // below read only this field, so call this first and read all three values before loading
        // again. In the pair, first is the funcID, second.first the result and second.second the
        // info.
        mCBData = AnBSDK.getSDKCallbackData();
        // Returns false when AnBSDK returned null; the getters then give -1 and empty strings.
        return mCBData != null;
    }

    /**
     * Get function ID from callback data.
     *
     * @return Return function ID.
     */
    public static int getFuncIDSDKCallback() {
        // -1 means no data is loaded, which is the case before the first successful load or after
        // a load that returned null.
        return (mCBData == null) ? -1 : mCBData.first;
    }

    /**
     * Get result from callback data.
     *
     * @return Return result.
     */
    public static String getResultSDKCallback() {
        // An empty string stands for no result when nothing is loaded; otherwise this is the
        // result kind passed to callSDKResult, such as "success".
        return (mCBData == null) ? "" : mCBData.second.first;
    }

    /**
     * Get info from callback data.
     *
     * @return Return info.
     */
    public static String getInfoSDKCallback() {
        // Reads the info half of the same loaded entry; it is empty when nothing is loaded.
        return (mCBData == null) ? "" : mCBData.second.second;
    }
}
