// Stand-in for Vungle: an SDK error (code and message); the stand-in never fails, so none is raised.
package com.vungle.ads;

public class VungleError {

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
