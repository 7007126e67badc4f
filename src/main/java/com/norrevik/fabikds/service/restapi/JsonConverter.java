/*
 * Converts request bodies to objects and response objects to JSON bytes with the app's shared Gson
 * instance.
 */
package com.norrevik.fabikds.service.restapi;

import com.norrevik.fabikds.app.App;

import java.nio.charset.StandardCharsets;

import ru.skornei.restserver.server.converter.BaseConverter;

public class JsonConverter implements BaseConverter {
    @Override
    public Object writeValue(byte[] body, Class tClass) {
        // Decodes with the platform default charset, which is UTF-8 on Android. Whitespace around
        // the body is trimmed before parsing.
        String jsonString = new String(body).trim();
        return App.getInstance().getGson().fromJson(jsonString, tClass);
    }

    @Override
    public byte[] writeValueAsBytes(Object output) {
        String jsonString = App.getInstance().getGson().toJson(output);
        return jsonString.getBytes(StandardCharsets.UTF_8);
    }
}
