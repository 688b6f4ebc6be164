// Stand-in for Firebase Auth (phone sign-in only): checks the SMS codes PhoneAuthProvider sent and keeps the signed-in user in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Verification id to {phone number, SMS code}, filled by PhoneAuthProvider.verifyPhoneNumber. */
    final Map<String, String[]> sentCodes = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Succeeds only for a phone credential whose code is the one sent for its verification id. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            String[] sent = sentCodes.get(phoneCredential.verificationId);
            if (sent != null && sent[1].equals(phoneCredential.smsCode)) {
                currentUser = new FirebaseUser(sent[0]);
                return Tasks.forResult(new AuthResult() { });
            }
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
