// Stands in for LoginManager of the Facebook SDK, a sign-in service that is not rebuilt here (no
// Facebook app or server is asked): a login with read permissions succeeds at once with a token
// made here, delivered to the callback registered last with a CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

  private static final LoginManager instance = new LoginManager();

  private FacebookCallback<LoginResult> callback;

  public static LoginManager getInstance() {
    return instance;
  }

  public void registerCallback(CallbackManager callbackManager,
      FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    Log.i("LoginManager", "Stand-in Facebook login granted " + permissions);
    if (callback != null) {
      callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString())));
    }
  }
}
