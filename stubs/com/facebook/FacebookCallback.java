// Stands in for FacebookCallback of the Facebook SDK, a sign-in service that is not rebuilt here:
// receives the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {

  void onSuccess(RESULT result);

  void onCancel();

  void onError(FacebookException error);
}
