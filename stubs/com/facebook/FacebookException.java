// Stands in for FacebookException of the Facebook SDK, a sign-in service that is not rebuilt
// here: a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
