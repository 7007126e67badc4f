// Stand-in for ru.skornei.restserver.annotations.RestServer (library not served).
package ru.skornei.restserver.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.skornei.restserver.server.authentication.BaseAuthentication;
import ru.skornei.restserver.server.converter.BaseConverter;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestServer {
    int port();

    Class<? extends BaseConverter> converter();

    Class<? extends BaseAuthentication> authentication();

    Class<?>[] controllers();
}
