/*
 * Accepts every request, because authentication always returns true, so @RequiresAuthentication
 * endpoints accept any caller.
 */
package com.norrevik.fabikds.service.restapi;

import ru.skornei.restserver.server.authentication.BaseAuthentication;
import ru.skornei.restserver.server.protocol.RequestInfo;

public class Authentication implements BaseAuthentication {
    @Override
    public boolean authentication(RequestInfo ri) {
        return true;

    }
}
