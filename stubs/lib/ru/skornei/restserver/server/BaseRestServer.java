// Stand-in for ru.skornei.restserver.server.BaseRestServer (library not served), carried by NanoHTTPD 2.3.1.
// A subclass names its port, converter, authentication and controllers with @RestServer; each request goes to the
// controller whose @RestController path equals the URI, to its method marked with the request's verb (@GET/@POST).
// Method parameters are bound by type: RequestInfo, ResponseInfo, Context, and any other type is the request body
// read with the converter. The result is written with the converter, except String/byte[] for non-JSON @Produces.
package ru.skornei.restserver.server;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import ru.skornei.restserver.RestServerManager;
import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RequiresAuthentication;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.RestServer;
import ru.skornei.restserver.annotations.methods.GET;
import ru.skornei.restserver.annotations.methods.POST;
import ru.skornei.restserver.server.authentication.BaseAuthentication;
import ru.skornei.restserver.server.converter.BaseConverter;
import ru.skornei.restserver.server.dictionary.ResponseStatus;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

public abstract class BaseRestServer {
    private static final String TAG = "BaseRestServer";
    private static final String MIME_JSON = "application/json";

    private final BaseConverter converter;
    private final BaseAuthentication authentication;
    private final Map<String, Class<?>> controllers = new HashMap<>();
    private final NanoHTTPD httpServer;

    public BaseRestServer() {
        RestServer config = getClass().getAnnotation(RestServer.class);
        if (config == null) {
            throw new IllegalStateException(getClass().getName() + " has no @RestServer annotation");
        }
        converter = newInstance(config.converter());
        authentication = newInstance(config.authentication());
        for (Class<?> controller : config.controllers()) {
            RestController path = controller.getAnnotation(RestController.class);
            if (path != null) {
                controllers.put(normalizePath(path.value()), controller);
            }
        }
        httpServer = new NanoHTTPD(config.port()) {
            @Override
            public Response serve(IHTTPSession session) {
                return BaseRestServer.this.serve(session);
            }
        };
    }

    public void start() throws IOException {
        httpServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        httpServer.stop();
    }

    /**
     * Called when a controller method throws; the client then gets 500.
     */
    protected void onException(RequestInfo requestInfo) {
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        Class<?> controller = controllers.get(normalizePath(session.getUri()));
        if (controller == null) {
            return respond(ResponseStatus.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, new byte[0]);
        }
        Class<? extends Annotation> verb = session.getMethod() == NanoHTTPD.Method.GET ? GET.class
                : session.getMethod() == NanoHTTPD.Method.POST ? POST.class : null;
        Method method = null;
        for (Method candidate : controller.getMethods()) {
            if (verb != null && candidate.isAnnotationPresent(verb)) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            return respond(ResponseStatus.METHOD_NOT_ALLOWED, NanoHTTPD.MIME_PLAINTEXT, new byte[0]);
        }
        RequestInfo requestInfo;
        try {
            requestInfo = new RequestInfo(session.getRemoteIpAddress(), session.getHeaders(),
                    session.getParameters(), readBody(session));
        } catch (IOException e) {
            return respond(ResponseStatus.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, new byte[0]);
        }
        if (method.isAnnotationPresent(RequiresAuthentication.class)
                && !authentication.authentication(requestInfo)) {
            return respond(ResponseStatus.UNAUTHORIZED, NanoHTTPD.MIME_PLAINTEXT, new byte[0]);
        }
        Produces produces = method.getAnnotation(Produces.class);
        String mime = produces != null ? produces.value() : MIME_JSON;
        ResponseInfo responseInfo = new ResponseInfo();
        try {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == RequestInfo.class) {
                    args[i] = requestInfo;
                } else if (types[i] == ResponseInfo.class) {
                    args[i] = responseInfo;
                } else if (types[i] == Context.class) {
                    args[i] = RestServerManager.getContext();
                } else {
                    args[i] = converter.writeValue(requestInfo.getBody(), types[i]);
                }
            }
            Object result = method.invoke(controller.getDeclaredConstructor().newInstance(), args);
            byte[] body;
            if (result == null) {
                body = new byte[0];
            } else if (result instanceof byte[]) {
                body = (byte[]) result;
            } else if (result instanceof String && !mime.contains("json")) {
                body = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                body = converter.writeValueAsBytes(result);
            }
            return respond(responseInfo.getStatus(), mime, body);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.e(TAG, "controller " + controller.getName() + " failed", cause);
            onException(requestInfo);
            return respond(ResponseStatus.INTERNAL_SERVER_ERROR, NanoHTTPD.MIME_PLAINTEXT,
                    String.valueOf(cause).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readBody(NanoHTTPD.IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int size = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[size];
        InputStream in = session.getInputStream();
        int read = 0;
        while (read < size) {
            int n = in.read(body, read, size - read);
            if (n < 0) {
                throw new IOException("request body ended early");
            }
            read += n;
        }
        return body;
    }

    private static NanoHTTPD.Response respond(final ResponseStatus status, String mime, byte[] body) {
        NanoHTTPD.Response.IStatus httpStatus = new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                return status.getCode() + " " + status.getDescription();
            }

            @Override
            public int getRequestStatus() {
                return status.getCode();
            }
        };
        String type = mime.contains("charset") ? mime : mime + "; charset=UTF-8";
        return NanoHTTPD.newFixedLengthResponse(httpStatus, type, new ByteArrayInputStream(body), body.length);
    }

    private static String normalizePath(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
