// Stands in for CallbackManager of the Facebook SDK, a sign-in service that is not rebuilt here:
// the handle a FacebookCallback is registered for. The stand-in's login starts no activity, so
// no activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public static class Factory {

    public static CallbackManager create() {
      return new CallbackManager();
    }
  }
}
