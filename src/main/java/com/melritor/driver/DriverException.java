/*
 * Unchecked exception for driver errors, with constructors taking a message, a cause, or both.
 */
package com.melritor.driver;

public class DriverException extends RuntimeException{
    public DriverException(String message) {
        super(message);
    }

    public DriverException(String message, Throwable cause) {
        super(message, cause);
    }

    public DriverException(Throwable cause) {
        super(cause);
    }

}
