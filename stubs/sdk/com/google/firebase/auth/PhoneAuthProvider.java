// Stand-in for Firebase Auth phone sign-in: "sends" a random 6-digit SMS code by logging it (tag FirebaseAuthStub) and reports onCodeSent.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * No SMS is sent, because the code only goes to the log. onVerificationCompleted and
 * onVerificationFailed are never called here, unlike Firebase, which can call both.
 */
public class PhoneAuthProvider {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        options.auth.sentCodes.put(verificationId, new String[]{options.phoneNumber, code});
        Log.i("FirebaseAuthStub", "SMS to " + options.phoneNumber + ": your verification code is " + code);
        new Handler(Looper.getMainLooper()).post(() ->
                options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
