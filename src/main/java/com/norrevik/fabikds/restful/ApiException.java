/*
 * Carries a request failure in three parts: the HTTP status, the error code from the reply body,
 * and a message. Wrapping another ApiException copies all three parts. Wrapping any other
 * throwable sets code to -1 and leaves statusCode at 0.
 */
package com.norrevik.fabikds.restful;

/**
 * A failed request: statusCode is the HTTP status (0 when no answer came), code the error code
 * of the reply body (the status when the body has none).
 */
public class ApiException extends Exception {
    private int code;
    private int statusCode;
    private String errorMessage;

    public ApiException(String message, int code, String errorMessage) {
        super(message);
        this.code = code;
        this.statusCode = code;
        this.errorMessage = errorMessage;
    }

    public ApiException(Throwable cause) {
        // For a non-ApiException cause, String.valueOf turns a null message into the text "null",
        // so the exception message is never null.
        super(cause instanceof ApiException ? cause.getMessage() : String.valueOf(cause.getMessage()), cause);
        if (cause instanceof ApiException) {
            ApiException other = (ApiException) cause;
            code = other.code;
            statusCode = other.statusCode;
            errorMessage = other.errorMessage;
        } else {
            code = -1;
            errorMessage = cause.getMessage();
        }
    }

    /**
     * Package-private; toError uses it, e.g. status 400 with body code 1002 gives statusCode 400
     * and code 1002, with the message doubling as errorMessage.
     */
    ApiException(int statusCode, int code, String message) {
        this(message, code, message);
        this.statusCode = statusCode;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
