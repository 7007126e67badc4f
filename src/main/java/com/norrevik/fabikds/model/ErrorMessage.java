/*
 * Holds an error code and message that Gson maps from the "code" and "message" JSON keys; being
 * Serializable, it can also go through Java serialization.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    @SerializedName("code")
    protected int code;

    @SerializedName("message")
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * For code 404 and message "x" this returns ErrorMessage{[message = x, code=404}.
     */
    @Override
    public String toString() {
        return "ErrorMessage{[message = " + message + ", code=" + code + "}";
    }

}
