package com.zensatec.wall.game.utils;

import android.content.Context;
import android.content.Intent;

import com.zensatec.wall.game.account.VerificationRequiredActivity;
import com.zensatec.wall.game.api.models.User;

import org.json.JSONObject;

/**
 * Recognises the server's verification refusal, a body like
 * {"success":false,"message":..,"email_required":true,"phone_required":false}, and sends the user
 * to VerificationRequiredActivity.
 */
public class VerificationHelper {

    /**
     * Returns true, after opening VerificationRequiredActivity, when the body asks for email or
     * phone verification. Returns false for any other body, including one that is not JSON. The
     * email extra comes from the stored user and is left out when none is stored.
     */
    public static boolean checkVerificationError(Context context, String errorBody) {
        try {
            JSONObject json = new JSONObject(errorBody);
            boolean emailRequired = json.optBoolean("email_required", false);
            boolean phoneRequired = json.optBoolean("phone_required", false);
            if (!emailRequired && !phoneRequired) return false;

            Intent intent = new Intent(context, VerificationRequiredActivity.class);
            intent.putExtra("email_required", emailRequired);
            intent.putExtra("phone_required", phoneRequired);
            User user = PreferenceManager.getUser(context);
            if (user != null && user.getEmail() != null) {
                intent.putExtra("email", user.getEmail());
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
