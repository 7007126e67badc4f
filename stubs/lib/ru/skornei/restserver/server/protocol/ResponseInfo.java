// Stand-in for ru.skornei.restserver.server.protocol.ResponseInfo (library not served): the status a controller sets.
package ru.skornei.restserver.server.protocol;

import ru.skornei.restserver.server.dictionary.ResponseStatus;

public class ResponseInfo {
    private ResponseStatus status = ResponseStatus.OK;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
