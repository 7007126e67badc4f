package core;

/**
 * A store of entries.
 */
public interface Store {
}
