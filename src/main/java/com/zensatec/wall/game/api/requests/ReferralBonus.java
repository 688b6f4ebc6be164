/*
 * Wraps a referral code into a JSON body under the key referral_code. It is set once in the
 * constructor and read back through the getter.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class ReferralBonus {
    @SerializedName("referral_code")
    private String referralCode;
    
    public ReferralBonus(String referralCode) {
        this.referralCode = referralCode;
    }
    
    public String getReferralCode() {
        return referralCode;
    }
}
