// Stands in for LoginResult of the Facebook SDK, a sign-in service that is not rebuilt here: what
// a successful login delivers.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

  private final AccessToken accessToken;

  public LoginResult(AccessToken accessToken) {
    this.accessToken = accessToken;
  }

  public AccessToken getAccessToken() {
    return accessToken;
  }
}
