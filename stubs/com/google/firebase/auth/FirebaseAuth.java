// Stand-in for Firebase Authentication (firebase-auth is not served here): sign-in is not rebuilt. Users are kept in
// memory, each new one with a made uid; a credential's identity is its email (checked against its password) or its
// Google ID token (same token, same Google account).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private final List<FirebaseUser> mUsers = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        // Always makes a new user, while Firebase Authentication gives back the current user when
        // an anonymous one is already signed in.
        return signIn(newUser());
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Neither the email's form nor the password's strength is checked here, unlike Firebase
        // Authentication, which fails with ERROR_INVALID_EMAIL or ERROR_WEAK_PASSWORD (fewer than
        // six characters).
        if (find(EmailAuthProvider.PROVIDER_ID, email) != null) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE");
        }
        FirebaseUser user = newUser();
        link(user, EmailAuthProvider.getCredential(email, password));
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = find(credential.mProvider, credential.mId);
        if (user == null) {
            // An unknown Google account gets a new user; an unknown email does not.
            if (credential.mPassword != null) {
                return fail("ERROR_USER_NOT_FOUND");
            }
            user = newUser();
            link(user, credential);
        } else if ((credential.mPassword != null) && !credential.mPassword.equals(user.mPassword)) {
            return fail("ERROR_WRONG_PASSWORD");
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        // No email is sent; only whether an email user exists decides the result.
        return (find(EmailAuthProvider.PROVIDER_ID, email) == null) ? Tasks.<Void>forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user with this email.")) : Tasks.<Void>forResult(null);
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser holder = find(credential.mProvider, credential.mId);
        if ((holder != null) && (holder != user)) {
            return fail("ERROR_CREDENTIAL_ALREADY_IN_USE");
        }
        if (user.mIds.containsKey(credential.mProvider)) {
            return fail("ERROR_PROVIDER_ALREADY_LINKED");
        }
        user.mIds.put(credential.mProvider, credential.mId);
        if (credential.mPassword != null) {
            user.mPassword = credential.mPassword;
        }
        return result(user);
    }

    void delete(FirebaseUser user) {
        mUsers.remove(user);
        if (mCurrentUser == user) {
            mCurrentUser = null;
        }
    }

    static Task<AuthResult> result(final FirebaseUser user) {
        return Tasks.forResult((AuthResult) () -> user);
    }

    static Task<AuthResult> fail(String errorCode) {
        return Tasks.forException(new FirebaseAuthException(errorCode, "The request failed: " + errorCode));
    }

    private FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser();
        mUsers.add(user);
        return user;
    }

    private FirebaseUser find(String provider, String id) {
        for (FirebaseUser user : mUsers) {
            if (id.equals(user.mIds.get(provider))) {
                return user;
            }
        }
        return null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        return result(user);
    }
}
