// Stand-in for ru.skornei.restserver.annotations.methods.POST (library not served): marks the controller method for HTTP POST.
package ru.skornei.restserver.annotations.methods;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
}
