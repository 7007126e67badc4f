// Stand-in for ru.skornei.restserver.server.protocol.RequestInfo (library not served): what a controller sees of a request.
package ru.skornei.restserver.server.protocol;

import java.util.List;
import java.util.Map;

public class RequestInfo {
    private final String remoteIpAddress;
    private final Map<String, String> headers;
    private final Map<String, List<String>> parameters;
    private final byte[] body;

    public RequestInfo(String remoteIpAddress, Map<String, String> headers,
                       Map<String, List<String>> parameters, byte[] body) {
        this.remoteIpAddress = remoteIpAddress;
        this.headers = headers;
        this.parameters = parameters;
        this.body = body;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, List<String>> getParameters() {
        return parameters;
    }

    public byte[] getBody() {
        return body;
    }
}
