package core;

/**
 * One entry of a Store.
 */
public class Entry {
}
