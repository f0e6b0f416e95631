// Stand-in for Firebase Cloud Messaging (firebase-messaging is served only as an AAR that needs the Play services app):
// it keeps the issued token, the subscribed topics and the messages sent. The FCM servers' calls to the messaging
// service are played by the start's launcher and the tests.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private String mToken;
    public final Set<String> topics = new LinkedHashSet<>();
    public final List<RemoteMessage> sentMessages = new ArrayList<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    // The token is issued on the first request and kept.
    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(mToken);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    public synchronized void send(RemoteMessage message) {
        sentMessages.add(message);
    }
}
