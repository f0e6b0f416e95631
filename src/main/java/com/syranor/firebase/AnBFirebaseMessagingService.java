package com.syranor.firebase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.EngineV4s.utils.MessageDialogActivity;

/**
 * Receives what FCM sends to the app: token refreshes, the outcome of upstream messages, and pushes.
 */
public class AnBFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        AnBSDK.onFCMTokenRefresh(token);
    }

    @Override
    public void onMessageSent(String msgId) {
        AnBSDK.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        AnBSDK.onSendError(msgId, exception);
    }

    /**
     * A notification that arrives while the game is in the foreground is shown in MessageDialogActivity when the game
     * asked for it (in the background, the system tray shows it).
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if ((notification == null) || !AnBSDK.IsReceivePushOnForeground) {
            return;
        }

        Bundle messageBundle = new Bundle();
        messageBundle.putString("msg", Uri.encode(notification.getBody()));

        Intent intent = new Intent(this, MessageDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", notification.getTitle());
        intent.putExtra("messageBundle", messageBundle);
        startActivity(intent);
    }
}
