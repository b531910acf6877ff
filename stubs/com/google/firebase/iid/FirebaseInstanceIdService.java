// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Cloud Messaging is not
// rebuilt here): the service the app extends; a token refresh reaches it by calling onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
