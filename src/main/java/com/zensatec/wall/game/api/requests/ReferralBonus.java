package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key comes from the annotation, so renaming the field alone leaves the wire format
 * unchanged.
 */
public class ReferralBonus {
    @SerializedName("referral_code")
    private String referral_code;
    
    public ReferralBonus(String referral_code) {
        this.referral_code = referral_code;
    }
    
    public String getReferral_code() {
        return referral_code;
    }
}
