/*
 * Gson model of the success flag and message found in every server reply. Gson uses the
 * no-argument constructor when parsing, and the two-argument one builds a reply in code.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The part every server reply has: whether the call succeeded and a message for the user.
 */
public class ApiError {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public ApiError() {
    }

    public ApiError(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
