package app.callback;

/**
 * A result handed to a ResultListener.Callback.
 */
public interface ResultValue {
}
