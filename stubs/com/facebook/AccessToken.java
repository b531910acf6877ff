// Stands in for AccessToken of the Facebook SDK, a sign-in service that is not rebuilt here: the
// token string a login hands out.
package com.facebook;

public class AccessToken {

  private final String token;

  public AccessToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
