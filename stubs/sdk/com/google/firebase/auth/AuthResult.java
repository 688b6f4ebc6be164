// Stand-in for Firebase Auth: the result of a successful sign-in (the user is read with FirebaseAuth.getCurrentUser()).
package com.google.firebase.auth;

public interface AuthResult {
}
