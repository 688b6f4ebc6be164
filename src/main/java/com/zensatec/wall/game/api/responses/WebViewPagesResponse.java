/*
 * Gson-mapped pair of strings keyed spin_wheel and scratch_card. Unlike the other responses here,
 * it has setters, so code can fill or replace either value.
 */
package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;

public class WebViewPagesResponse {

    @SerializedName("spin_wheel")
    private String spinWheel;

    @SerializedName("scratch_card")
    private String scratchCard;

    public String getSpinWheel() { return spinWheel; }
    public String getScratchCard() { return scratchCard; }

    public void setSpinWheel(String spinWheel) { this.spinWheel = spinWheel; }
    public void setScratchCard(String scratchCard) { this.scratchCard = scratchCard; }
}
