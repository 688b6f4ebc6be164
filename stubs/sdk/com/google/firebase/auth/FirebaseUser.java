// Stand-in for Firebase Auth: the phone-signed-in user; its ID token is "fbstub." + base64url(UTF-8 phone number, no padding) + "." + uid, the form the backend stand-in recognises.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String phoneNumber;
    /** Derived from the phone number, so the same number always gets the same uid. */
    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String phone = Base64.encodeToString(phoneNumber.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return Tasks.forResult(new GetTokenResult("fbstub." + phone + "." + uid));
    }
}
