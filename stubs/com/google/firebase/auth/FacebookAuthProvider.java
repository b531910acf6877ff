// Stands in for com.google.firebase.auth.FacebookAuthProvider (part of the sign-in stand-in, see
// FirebaseAuth): the token is taken as is; the same token signs in the same user.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
