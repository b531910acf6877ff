// Stands in for com.google.firebase.auth.AuthCredential (part of the sign-in stand-in, see
// FirebaseAuth): a provider id and the token that provider gave.
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
