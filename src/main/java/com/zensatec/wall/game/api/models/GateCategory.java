package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * GateCategory Model
 *
 * Represents a gift or withdrawal category from the API with the gateways it offers. It is
 * Serializable so it can travel in an Intent extra, gateways included.
 */
public class GateCategory implements Serializable {

    @SerializedName("name")
    private String name;

    /**
     * A path relative to the backend host.
     */
    @SerializedName("image")
    private String image;

    /**
     * Hint for the account field of a request, such as "PayPal email".
     */
    @SerializedName("input_desc")
    private String inputDesc;

    /**
     * "number", "email" or anything else for plain text. Null leaves the field as it is.
     */
    @SerializedName("input_type")
    private String inputType;

    @SerializedName("gateways")
    private List<Gateway> gateways;

    // Empty constructor for Gson
    public GateCategory() {
    }

    // Getters

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getInputDesc() {
        return inputDesc;
    }

    public String getInputType() {
        return inputType;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }
}
