// Stand-in for ru.skornei.restserver.server.authentication.BaseAuthentication (library not served).
package ru.skornei.restserver.server.authentication;

import ru.skornei.restserver.server.protocol.RequestInfo;

public interface BaseAuthentication {
    boolean authentication(RequestInfo requestInfo);
}
