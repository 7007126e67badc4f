// Stand-in for ru.skornei.restserver.server.converter.BaseConverter (library not served): body <-> object.
package ru.skornei.restserver.server.converter;

public interface BaseConverter {
    Object writeValue(byte[] body, Class tClass);

    byte[] writeValueAsBytes(Object output);
}
