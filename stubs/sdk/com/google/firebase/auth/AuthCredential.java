// Stand-in for Firebase Auth: a credential to sign in with.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
