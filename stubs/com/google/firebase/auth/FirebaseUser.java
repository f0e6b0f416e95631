// Stand-in for Firebase Authentication's FirebaseUser: a user that the FirebaseAuth stand-in keeps in memory, with the
// identity it holds for each linked provider.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final String mUid = UUID.randomUUID().toString().replace("-", "");
    final Map<String, String> mIds = new LinkedHashMap<>();
    String mPassword;

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mIds.get(EmailAuthProvider.PROVIDER_ID);
    }

    public boolean isAnonymous() {
        return mIds.isEmpty();
    }

    public List<String> getProviders() {
        return new ArrayList<>(mIds.keySet());
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<AuthResult> unlink(String provider) {
        return (mIds.remove(provider) == null) ? FirebaseAuth.fail("ERROR_NO_SUCH_PROVIDER") : FirebaseAuth.result(this);
    }

    public Task<Void> delete() {
        // Always succeeds, without the ERROR_REQUIRES_RECENT_LOGIN that Firebase Authentication
        // can give after an old sign-in.
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
