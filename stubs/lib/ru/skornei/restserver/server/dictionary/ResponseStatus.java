// Stand-in for ru.skornei.restserver.server.dictionary.ResponseStatus (library not served): HTTP statuses,
// plus the two codes of the POS local server (520, 205) that the app's controllers answer with.
package ru.skornei.restserver.server.dictionary;

public enum ResponseStatus {
    OK(200, "OK"),
    POS_REVISION_OLD(205, "Revision Old"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    NOT_FOUND(404, "Not Found"),
    METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
    POS_LOCAL_SERVER_ERROR(520, "Local Server Error");

    private final int code;
    private final String description;

    ResponseStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
