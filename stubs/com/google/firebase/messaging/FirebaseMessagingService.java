// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging is
// not rebuilt here): the service the app extends; a message reaches it by calling onMessageReceived().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
