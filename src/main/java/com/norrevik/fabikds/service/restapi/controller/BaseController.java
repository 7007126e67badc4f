/*
 * Builds error bodies for controllers and sets the matching response status, so the JSON code and
 * the HTTP status stay paired.
 */
package com.norrevik.fabikds.service.restapi.controller;

import com.norrevik.fabikds.model.ErrorMessage;

import ru.skornei.restserver.server.dictionary.ResponseStatus;
import ru.skornei.restserver.server.protocol.ResponseInfo;

public class BaseController {
    private static final String TAG = "BaseController";

    /**
     * Pairs code 520 with POS_LOCAL_SERVER_ERROR; the returned object is meant to be the response
     * body.
     */
    protected ErrorMessage setErrorLocalserver(ResponseInfo responseInfo, String msg) {
        ErrorMessage errorMessage = new ErrorMessage();

        errorMessage.setCode(520);
        errorMessage.setMessage(msg);
        responseInfo.setStatus(ResponseStatus.POS_LOCAL_SERVER_ERROR);
        return errorMessage;
    }

    /**
     * Pairs code 205 with POS_REVISION_OLD.
     */
    protected ErrorMessage setRevisonOld(ResponseInfo responseInfo, String msg) {
        ErrorMessage errorMessage = new ErrorMessage();

        errorMessage.setCode(205);
        errorMessage.setMessage(msg);
        responseInfo.setStatus(ResponseStatus.POS_REVISION_OLD);
        return errorMessage;
    }
}
